/*
 * Hosts the signed-in part of the app. The drawer picks which fragment fills fragment_container.
 * Toolbar searches, search resets, activity results and DialogKejadian confirmations are forwarded
 * to whichever fragment is shown there, chosen by its type. Logout goes through the shared
 * AsyncFragmentLogin and comes back in handleTask, which is where the session is cleared.
 */
package com.valdario.bkandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.valdario.bkandroid.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Main screen: a drawer that swaps the shown fragment, a search field in the toolbar for the
 * list fragments, and log out. A logged-out user is sent to LoginActivity.
 */
public class MainActivity extends BaseLoadingActivity implements NavigationView.OnNavigationItemSelectedListener,
        AsyncFragmentLogin.MyTaskHandler, DialogKejadian.DialogEvents {
    private static final String TAG = "MainActivity";

    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Null until onCreateOptionsMenu runs, which is why triggerMenu checks it before use.
     */
    private MenuItem searchItem;
    private UserSession session;

    /**
     * True while the search field is closed by a move to another screen, so the old list is not
     * reloaded.
     */
    private boolean skipReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new UserSession(getApplicationContext());
        // When nobody is logged in, checkLogin returns true and LoginActivity is started, as
        // AuthTest checks; returning before setContentView leaves the drawer and toolbar unset.
        if (session.checkLogin()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        initialize_views_login();

        initialize_fragment_login();

        // On recreation the FragmentManager restores the shown fragment itself, so only a first
        // start opens the first drawer item; doing it again would replace the restored screen.
        if (savedInstanceState == null) {
            triggerMenu(navigationView.getMenu().getItem(0));
            navigationView.setCheckedItem(R.id.nav_home);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_search, menu);
        searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only the three list fragments search; on any other screen a submitted query does
                // nothing but drop focus from the field.
                Fragment shown = shownFragment();
                if (shown instanceof KejadianFragment) {
                    ((KejadianFragment) shown).triggerSearch(query);
                } else if (shown instanceof KejadianSiswaFragment) {
                    ((KejadianSiswaFragment) shown).triggerSearch(query);
                } else if (shown instanceof SkorSiswaFragment) {
                    ((SkorSiswaFragment) shown).triggerSearch(query);
                }
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling, so lists are
                // searched only on submit, not on each keystroke.
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search lets the shown list reset. skipReload is true only while
                // triggerMenu closes it just before that list is replaced, so no reload is started
                // for a screen about to go away.
                Fragment shown = shownFragment();
                if (shown instanceof KejadianFragment) {
                    ((KejadianFragment) shown).triggerReset(skipReload);
                } else if (shown instanceof KejadianSiswaFragment) {
                    ((KejadianSiswaFragment) shown).triggerReset(skipReload);
                } else if (shown instanceof SkorSiswaFragment) {
                    ((SkorSiswaFragment) shown).triggerReset(skipReload);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        triggerMenu(item);
        return true;
    }

    /**
     * Does what a tap on the drawer item does: shows its screen, opens Ubah Password, or logs out.
     */
    public void triggerMenu(MenuItem item) {
        // collapseActionView calls onMenuItemActionCollapse at once, while the old fragment is
        // still in the container. The flag is therefore set around that call and cleared right
        // after, so a later close by the user reloads the list again.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            skipReload = true;
            searchItem.collapseActionView();
            skipReload = false;
        }
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new MainFragment(), item);
                break;
            case R.id.nav_kejadian:
                showFragment(new KejadianFragment(), item);
                break;
            case R.id.nav_kejadian_siswa:
                showFragment(new KejadianSiswaFragment(), item);
                break;
            case R.id.nav_skor_siswa:
                showFragment(new SkorSiswaFragment(), item);
                break;
            case R.id.nav_change_password:
                startActivity(new Intent(this, ChangePassword.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            // Logout only shows the overlay and sends the stored token; the session is cleared in
            // handleTask once the server agrees.
            case R.id.nav_logout:
                loading_state = 1;
                animate_loading(loading_state);
                mFragmentLogin.runTaskLogout(session.getToken());
                break;
        }
        // Every item closes the drawer, including the two that open no fragment.
        drawer.closeDrawer(GravityCompat.START);
    }

    private void showFragment(Fragment fragment, MenuItem item) {
        // replace removes the earlier fragment, but commit runs later on the main loop, so
        // shownFragment returns the old fragment until then.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
        setTitle(item.getTitle());
    }

    private Fragment shownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The adapters start the edit screens from this activity (request codes 2 and 4), so their
     * results are handed on to the shown fragment. Results of the fragments' own requests reach
     * them through super, and their codes match nothing the fragment checks here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment shown = shownFragment();
        if (shown != null) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * "Hapus" in DialogKejadian: the shown list deletes the row with that id.
     */
    @Override
    public void onPositiveDialogResult(int dialogId) {
        Fragment shown = shownFragment();
        // Only the two kejadian lists delete rows; with any other screen shown the confirmation is
        // dropped.
        if (shown instanceof KejadianFragment) {
            ((KejadianFragment) shown).DeletePositive(dialogId);
        } else if (shown instanceof KejadianSiswaFragment) {
            ((KejadianSiswaFragment) shown).DeletePositive(dialogId);
        }
    }

    /**
     * Logout result from AsyncFragmentLogin.
     */
    @Override
    public void handleTask(String result) {
        // The overlay is hidden on either outcome. On success logoutUser clears the stored session
        // and LoginActivity opens, as AuthTest checks. On failure the token and the screen are
        // kept so the user can try again.
        loading_state = 0;
        animate_loading(loading_state);
        if (result.equals("success")) {
            session.logoutUser();
            finish();
        } else {
            Toast.makeText(this, "Logout gagal, silahkan coba lagi!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a further press leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
