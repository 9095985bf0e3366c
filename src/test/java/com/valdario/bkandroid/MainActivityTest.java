/*
 * Drives MainActivity under Robolectric for several user accounts. It switches screens through the
 * navigation drawer menu and checks both the fragment in fragment_container and the activity
 * title. Tests log in through the inherited loginAs helper and synchronise with idle and waitFor,
 * because lists and home counts arrive from the BK API server and the in-process Firebase tree
 * after the screen first shows. Some tests change server data directly over HTTP with an admin
 * token and then check that the app reflects it. The tall h1400dp qualifier gives each
 * RecyclerView room for its rows, which names() needs because it reads only attached children.
 */
package com.valdario.bkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.valdario.bkandroid.model.Chat;
import com.valdario.bkandroid.model.HomeWrapper;
import com.valdario.bkandroid.ui.ChangePassword;
import com.valdario.bkandroid.ui.HomeAdapter;
import com.valdario.bkandroid.ui.KejadianFragment;
import com.valdario.bkandroid.ui.KejadianSiswaFragment;
import com.valdario.bkandroid.ui.MainActivity;
import com.valdario.bkandroid.ui.MainFragment;
import com.valdario.bkandroid.ui.SkorSiswaFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** MainActivity's drawer, the home dashboard for staff and parents, and the toolbar search. */
@Config(qualifiers = "h1400dp")
public class MainActivityTest extends AppTestSupport {

    /**
     * Every kejadian name and every student name as the admin sees them with no search, in list
     * order; tests compare whole lists with equals, so both order and count matter.
     */
    private static final List<String> ALL_KEJADIAN = List.of("Terlambat masuk sekolah",
            "Tidak mengerjakan PR", "Berkelahi", "Juara lomba kelas");
    private static final List<String> ALL_SISWA = List.of("Ahmad Fauzi", "Bunga Citra Kusumawardani", "Candra Susilo");

    @Test
    public void drawerItemsStandInOrderAndOpenTheirScreens() {
        MainActivity main = loginAs("admin@bk.test");
        int[] ids = {R.id.nav_home, R.id.nav_kejadian, R.id.nav_kejadian_siswa, R.id.nav_skor_siswa,
                R.id.nav_change_password, R.id.nav_logout};
        // Drawer items are checked by position, so inserting a menu item anywhere shifts every
        // later index and fails this loop.
        for (int i = 0; i < ids.length; i++) {
            assertEquals("drawer item " + i, ids[i], nav(main).getMenu().getItem(i).getItemId());
        }
        // Right after login the home fragment is shown, before any drawer selection.
        assertScreen(main, MainFragment.class, "Home");

        select(main, R.id.nav_kejadian);
        assertScreen(main, KejadianFragment.class, "Kejadian");
        // The kejadian list fills asynchronously, so the test waits for the full list before
        // switching screens.
        waitFor("kejadian list", () -> names(main, R.id.kejadianRecyclerView, R.id.tvNamaKejadian).equals(ALL_KEJADIAN));
        select(main, R.id.nav_kejadian_siswa);
        assertScreen(main, KejadianSiswaFragment.class, "Kejadian Siswa");
        select(main, R.id.nav_skor_siswa);
        assertScreen(main, SkorSiswaFragment.class, "Skor Siswa");
        waitFor("skor list", () -> names(main, R.id.skorSiswaRecyclerView, R.id.tvNamaSiswa).equals(ALL_SISWA));
        select(main, R.id.nav_home);
        assertScreen(main, MainFragment.class, "Home");

        // Change password opens no fragment: it starts a ChangePassword activity, taken from the
        // shadow's started-activity queue and built with that same intent to check its title.
        select(main, R.id.nav_change_password);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
        assertEquals("Ubah Password", Robolectric.buildActivity(ChangePassword.class, next).setup().get().getTitle().toString());
    }

    @Test
    public void staffHomeCountsFromServerAndFirebaseAndCardsOpenLists() {
        // Five chat messages are pushed, three under child "1" and two under child "5"; the home
        // card expects 5, the total across both chat children.
        DatabaseReference chats = FirebaseDatabase.getInstance().getReference("Chats");
        for (int i = 0; i < 5; i++) {
            chats.child(i < 3 ? "1" : "5").push().setValue(new Chat(6, "Rina Kusuma", "orang_tua", "pesan " + i, "2024-01-22 08:00:00"));
        }
        // A value under a different root, Tokens, must not count as a chat, so the expected
        // interaction total stays 5.
        FirebaseDatabase.getInstance().getReference("Tokens").child("2").child("token").setValue("not a chat");
        // Runs pending work so the Firebase writes are in place before the home screen reads them.
        idle();

        MainActivity main = loginAs("gurubk@bk.test");
        View home = shown(main).getView();
        // 4 matches the four kejadian and 6 matches the six kejadian siswa rows the admin lists
        // elsewhere in this class; the third figure comes from the Firebase chats above.
        waitFor("home summary", () -> shows(home, "4 Kejadian Sekolah") && shows(home, "6 Kejadian Siswa")
                && shows(home, "5 Interaksi Orang Tua & Guru"));

        // Clicking a home card must swap the fragment and also move the drawer's checked item,
        // keeping the drawer highlight in step with the screen.
        home.findViewById(R.id.tv_home_detail1).performClick();
        idle();
        assertScreen(main, KejadianFragment.class, "Kejadian");
        assertEquals(R.id.nav_kejadian, nav(main).getCheckedItem().getItemId());

        select(main, R.id.nav_home);
        // The home view is looked up again after returning home instead of reusing the one
        // captured before navigating away.
        shown(main).getView().findViewById(R.id.tv_home_detail2).performClick();
        idle();
        assertScreen(main, KejadianSiswaFragment.class, "Kejadian Siswa");
        assertEquals(R.id.nav_kejadian_siswa, nav(main).getCheckedItem().getItemId());
    }

    @Test
    public void onlyGuruWithoutWaliClassLosesCardsTwoAndThree() {
        // A guru account keeps only the first card: cards two and three are GONE, and no "Kejadian
        // Siswa" text may appear anywhere in the home view.
        MainActivity guru = loginAs("guru@bk.test");
        View home = shown(guru).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_view1).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.card_view2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.card_view3).getVisibility());
        waitFor("guru summary", () -> shows(home, "4 Kejadian Sekolah"));
        assertFalse(shows(home, "Kejadian Siswa"));
        // Logging out finishes this activity, so the wali account below logs in on a fresh
        // MainActivity.
        select(guru, R.id.nav_logout);
        waitFor("logout", guru::isFinishing);

        // The wali account sees all three cards; no chat messages are written in this test, so its
        // interaction count is 0.
        View wali = shown(loginAs("wali@bk.test")).getView();
        waitFor("wali summary", () -> shows(wali, "6 Kejadian Siswa") && shows(wali, "0 Interaksi Orang Tua & Guru"));
        assertEquals(View.VISIBLE, wali.findViewById(R.id.card_view2).getVisibility());
        assertEquals(View.VISIBLE, wali.findViewById(R.id.card_view3).getVisibility());
    }

    @Test
    public void parentHomeListsOwnChildrenAndCardOpensKejadianSiswa() {
        // The parent's home list has one row per own child: Ahmad with three incident names, Bunga
        // with one, and no row for Candra.
        MainActivity main = loginAs("ortu@bk.test");
        RecyclerView list = shown(main).getView().findViewById(R.id.homeRecyclerView);
        waitFor("children", () -> list.getChildCount() == 2);
        assertEquals(List.of("Ahmad Fauzi", "Terlambat masuk sekolah", "Juara lomba kelas", "Tidak mengerjakan PR"),
                texts(list.getChildAt(0)));
        assertEquals(List.of("Bunga Citra Kusumawardani", "Berkelahi"), texts(list.getChildAt(1)));
        // In a row with a single incident, garisHome_02 is expected to be GONE.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.garisHome_02).getVisibility());
        assertFalse(shows(list, "Candra"));

        // Clicking a child row opens the kejadian siswa screen, which for this parent lists only
        // its own children's rows: four for Ahmad and one for Bunga.
        list.getChildAt(1).performClick();
        idle();
        assertScreen(main, KejadianSiswaFragment.class, "Kejadian Siswa");
        assertEquals(R.id.nav_kejadian_siswa, nav(main).getCheckedItem().getItemId());
        waitFor("own rows only", () -> names(main, R.id.kejadianSiswaRecyclerView, R.id.tvNamaSiswa).equals(List.of(
                "Ahmad Fauzi", "Ahmad Fauzi", "Bunga Citra Kusumawardani", "Ahmad Fauzi", "Ahmad Fauzi")));
    }

    @Test
    public void parentCardShowsOnlyTheNameWithoutIncidentsAndTheFirstThreeOfMore() throws Exception {
        // After kejadian_siswa row 6 is deleted on the server, ortu2's only child, Candra, is
        // expected to show just the name, with garisHome_01 GONE.
        assertEquals(200, http("DELETE", "kejadian_siswa/6", null));
        MainActivity main = loginAs("ortu2@bk.test");
        RecyclerView list = shown(main).getView().findViewById(R.id.homeRecyclerView);
        waitFor("child", () -> list.getChildCount() == 1);
        assertEquals(List.of("Candra Susilo"), texts(list.getChildAt(0)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.garisHome_01).getVisibility());

        // a server that sends a child's four incidents
        HomeWrapper home = new Gson().fromJson("{\"siswa\":[{\"id\":3,\"nama_siswa\":\"Candra Susilo\",\"kejadian\":["
                + "{\"nama_kejadian\":\"A\"},{\"nama_kejadian\":\"B\"},{\"nama_kejadian\":\"C\"},{\"nama_kejadian\":\"D\"}]}]}", HomeWrapper.class);
        // Swapping in an adapter fed the parsed four-incident HomeWrapper checks the cap without
        // changing server data: boundRow reads row 0 and expects only A, B and C after the name.
        list.setAdapter(new HomeAdapter(main, home.getSiswa()));
        assertEquals(List.of("Candra Susilo", "A", "B", "C"), boundRow(list, 0));
    }

    @Test
    public void searchFiltersEachListOnTheServerAndClosingShowsAllAgain() {
        MainActivity main = loginAs("admin@bk.test");
        select(main, R.id.nav_kejadian);
        // Each search call submits a query, checks the filtered rows, collapses the search and
        // checks that every row comes back.
        search(main, R.id.kejadianRecyclerView, R.id.tvNamaKejadian, "lomba", List.of("Juara lomba kelas"), ALL_KEJADIAN);

        select(main, R.id.nav_kejadian_siswa);
        // "tidak mengerjakan" matches two of the six rows, Candra's and then Ahmad's.
        search(main, R.id.kejadianSiswaRecyclerView, R.id.tvNamaSiswa, "tidak mengerjakan", List.of("Candra Susilo",
                "Ahmad Fauzi"), List.of("Ahmad Fauzi", "Candra Susilo", "Ahmad Fauzi", "Bunga Citra Kusumawardani", "Ahmad Fauzi", "Ahmad Fauzi"));

        select(main, R.id.nav_skor_siswa);
        // The lower-case "bunga" still matches "Bunga Citra Kusumawardani", so matching ignores
        // case.
        search(main, R.id.skorSiswaRecyclerView, R.id.tvNamaSiswa, "bunga", List.of("Bunga Citra Kusumawardani"), ALL_SISWA);
    }

    @Test
    public void movingToAnotherScreenWhileSearchingClosesTheSearch() {
        MainActivity main = loginAs("admin@bk.test");
        select(main, R.id.nav_kejadian);
        // Passing null for the full list leaves the search expanded, so the next drawer selection
        // happens mid-search.
        search(main, R.id.kejadianRecyclerView, R.id.tvNamaKejadian, "berkelahi", List.of("Berkelahi"), null);

        select(main, R.id.nav_skor_siswa);
        // Leaving the screen must collapse the search, and both the skor list and, on return, the
        // kejadian list show every row unfiltered.
        assertFalse(searchItem(main).isActionViewExpanded());
        assertScreen(main, SkorSiswaFragment.class, "Skor Siswa");
        waitFor("all scores", () -> names(main, R.id.skorSiswaRecyclerView, R.id.tvNamaSiswa).equals(ALL_SISWA));

        select(main, R.id.nav_kejadian);
        waitFor("all kejadian", () -> names(main, R.id.kejadianRecyclerView, R.id.tvNamaKejadian).equals(ALL_KEJADIAN));
    }

    @Test
    public void pullToRefreshDuringSearchKeepsTheQuery() throws Exception {
        MainActivity main = loginAs("admin@bk.test");
        select(main, R.id.nav_kejadian_siswa);
        // The search stays open here; "berkelahi" matches one row, Bunga's.
        search(main, R.id.kejadianSiswaRecyclerView, R.id.tvNamaSiswa, "berkelahi", List.of("Bunga Citra Kusumawardani"), null);

        // A new incident for student 3 adds a row that the open query also matches, Candra's.
        assertEquals(200, http("POST", "kejadian_siswa", "id_siswa=3&id_kejadian=3&tanggal_kejadian=2024-02-01&jam_kejadian=08:30"));
        SwipeRefreshLayout swipe = shown(main).getView().findViewById(R.id.swiperefreshkejadiansiswa);
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly runs the app's refresh without a drag gesture, but ties the test to that
        // internal field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh the list must still be filtered by the open query and include the new
        // row, listed before Bunga's.
        waitFor("refreshed search", () -> names(main, R.id.kejadianSiswaRecyclerView, R.id.tvNamaSiswa)
                .equals(List.of("Candra Susilo", "Bunga Citra Kusumawardani")));
    }

    private static NavigationView nav(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    /**
     * The fragment currently in fragment_container, which is what every screen check inspects.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void select(MainActivity main, int id) {
        // Triggers the drawer item's action as a tap would; idle then lets the fragment change and
        // title update finish.
        nav(main).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void assertScreen(MainActivity main, Class<? extends Fragment> screen, String title) {
        assertEquals(screen, shown(main).getClass());
        assertEquals(title, main.getTitle().toString());
    }

    /** The text of view id in each shown row of the list listId, top to bottom. */
    private static List<String> names(MainActivity main, int listId, int id) {
        // Reads only rows currently attached as children, so the result depends on the list
        // fitting the screen.
        List<String> out = new ArrayList<>();
        RecyclerView list = shown(main).getView().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static MenuItem searchItem(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    }

    /** Opens the toolbar search, submits query, expects only matches; closes it, expects all (if given). */
    private static void search(MainActivity main, int listId, int id, String query, List<String> matches, List<String> all) {
        MenuItem item = searchItem(main);
        // expandActionView returns true only when the item actually expands, so the test fails if
        // the search cannot open.
        assertTrue(item.expandActionView());
        idle();
        ((SearchView) item.getActionView()).setQuery(query, true);
        waitFor("matches of " + query, () -> names(main, listId, id).equals(matches));
        if (all != null) {
            // Collapsing must also succeed, and it is what brings back the unfiltered rows.
            assertTrue(item.collapseActionView());
            waitFor("all rows after closing the search", () -> names(main, listId, id).equals(all));
        }
    }

    /** A write on the server behind the app's back (as the admin). */
    private static int http(String method, String path, String form) throws Exception {
        // Only the HTTP status is returned; the response body is never read.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + server.issueToken(1));
        // A null form sends no body and no Content-Type, which is how the DELETE call is made.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request if it has not gone yet and waits for the status.
        return c.getResponseCode();
    }
}
