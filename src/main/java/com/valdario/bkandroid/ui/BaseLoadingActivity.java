/*
 * Base activity for screens with a full-screen loading overlay. Subclasses call
 * initialize_views_login after setContentView, then animate_loading with loading_state to show or
 * hide the overlay while a request runs. initialize_fragment_login attaches the shared
 * AsyncFragmentLogin by tag.
 */
package com.valdario.bkandroid.ui;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.valdario.bkandroid.R;

/**
 * BaseLoadingActivity
 */
public class BaseLoadingActivity extends AppCompatActivity {
    private static final String TAG = "BaseLoadingActivity";

    /**
     * Tags
     */
    final static String STATE_LOADING = "loading_state";
    final static String FRAGMENT_TAG_LOGIN = "FRAGMENT_TAG_LOGIN";

    /**
     * Fragment Login data
     */
    AsyncFragmentLogin mFragmentLogin;

    /**
     * Animate Loading views
     */
    AlphaAnimation inAnimation;
    AlphaAnimation outAnimation;
    /**
     * Stays null until initialize_views_login runs, so animate_loading must not be called before
     * it.
     */
    ConstraintLayout constraintOverlay;
    ProgressBar progressBar;

    /**
     * State variables
     */
    int loading_state = 0;

    /**
     * Animate loading state
     * @param state loading state (1 shows the overlay, 0 hides it)
     */
    public void animate_loading(int state) {
        Log.d(TAG, "animate_loading: id constraint loading adalah: " + constraintOverlay);
        // Any state other than 1 or 0 leaves the overlay as it is.
        if (state == 1) {
            constraintOverlay.setVisibility(View.VISIBLE);
            Log.d(TAG, "animate_loading: aku tutup");
        } else if (state == 0) {
            constraintOverlay.setVisibility(View.GONE);
            Log.d(TAG, "animate_loading: aku buka");
        }
    }

    public void initialize_views_login() {
        constraintOverlay = findViewById(R.id.constraint_overlay);
        progressBar = findViewById(R.id.progress_bar);
        // The layout must hold constraint_overlay and progress_bar. SRC_IN keeps the spinner's
        // shape but paints it in progress_color.
        progressBar.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.progress_color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Finds this activity's retained AsyncFragmentLogin, or adds it, so a running login or logout
     * reports to the activity that shows now.
     */
    public void initialize_fragment_login() {
        FragmentManager fm = getSupportFragmentManager();
        mFragmentLogin = (AsyncFragmentLogin) fm.findFragmentByTag(FRAGMENT_TAG_LOGIN);
        // After the activity is recreated, the fragment is found by its tag, so a second one is
        // not added.
        if (mFragmentLogin == null) {
            mFragmentLogin = new AsyncFragmentLogin();
            // The fragment has no view, so it is added by tag alone with no container. commit only
            // schedules the add, so it does not run at once.
            fm.beginTransaction().add(mFragmentLogin, FRAGMENT_TAG_LOGIN).commit();
        }
    }
}
