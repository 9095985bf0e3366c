/*
 * Screen where a logged-in user changes their password. onClick checks that the three fields are
 * filled and that both new entries match. It then disables the button, shows the loading overlay
 * and sends the session token as a Bearer header through UserViewModel. The view model answers in
 * ChangePassVM, which re-enables the button, hides the overlay and shows a Snackbar for "success",
 * "pass_incorrect" or "failed". loading_state is saved and restored, so the overlay comes back
 * after recreation. On success the activity closes itself.
 */
package com.valdario.bkandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProviders;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.viewmodel.UserViewModel;
import com.google.android.material.snackbar.Snackbar;

/**
 * ChangePassword activity
 */
public class ChangePassword extends BaseLoadingActivity implements View.OnClickListener, UserViewModel.iChangePassVM {
    private static final String TAG = "ChangePassword";

    private UserViewModel userViewModel;
    Intent intent;

    /**
     * Make the objects
     */
    private TextView et_cur_pass, et_new_pass, et_new_pass_confirm;
    private Button btn_save_pass;
    private ScrollView sc_change_password;

    private UserSession session;

    /**
     * onCreate app
     * @param savedInstanceState Instance state if there are bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls and initialize_views_login, because
        // they look up views in it.
        setContentView(R.layout.activity_change_password);

        /**
         * Enabling up navigation
         */
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        /**
         * Povide reference to the views
         */
        et_cur_pass = findViewById(R.id.et_cur_pass);
        et_new_pass = findViewById(R.id.et_new_pass);
        et_new_pass_confirm = findViewById(R.id.et_new_pass_confirm);
        btn_save_pass = findViewById(R.id.btn_save_pass);
        sc_change_password = findViewById(R.id.sc_change_password);

        /**
         * Init anim loading
         */
        initialize_views_login();

        // The token is read from this session at click time in onClick.
        session = new UserSession(getApplicationContext());

        // The view model is scoped to this activity, so it survives rotation, and a result still
        // pending then comes to this activity.
        userViewModel = ViewModelProviders.of(this).get(UserViewModel.class);
        // ChangePassVM below is the callback for this activity's iChangePassVM.
        userViewModel.setChangePassListener(this);

        /**
         * Set listener
         */
        btn_save_pass.setOnClickListener(this);

        setTitle("Ubah Password");
    }

    /**
     * onBackPressed back button pressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        /**
         * Send intent for animation transition
         */
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Handle actionBar item clicks here, the Home/Up button closes this activity
     * @param item item selected
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                /**
                 * Send intent for animation transition
                 */
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called before activity is destroyed
     * @param outState outState instance
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // loading_state is 1 while a request is pending. Saving it lets the new instance cover the
        // screen again after rotation.
        outState.putInt(STATE_LOADING, loading_state);
        super.onSaveInstanceState(outState);
    }

    /**
     * onRestoreInstanceState handle activity recreation
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        /**
         * Restore state
         */
        loading_state = savedInstanceState.getInt(STATE_LOADING);
        animate_loading(loading_state);
    }

    /**
     * onClick do job
     * @param v view
     */
    @Override
    public void onClick(View v) {
        String et_cur_pass_txt = et_cur_pass.getText().toString();
        String et_new_pass_txt = et_new_pass.getText().toString();
        String et_new_pass_confirm_txt = et_new_pass_confirm.getText().toString();

        // A field holding only spaces counts as filled, because the text is not trimmed.
        if (!et_cur_pass_txt.isEmpty() && !et_new_pass_txt.isEmpty()
                && !et_new_pass_confirm_txt.isEmpty()) {
            // The match is exact and case-sensitive, so "abc" against "Abc" shows the mismatch
            // toast.
            if(!et_new_pass_txt.equals(et_new_pass_confirm_txt)) {
                Toast.makeText(this, "Password Baru dan Konfirmasi Password Baru Harus Sama!", Toast.LENGTH_SHORT).show();
            } else {
                // The keyboard is dismissed before the overlay covers the form.
                hideSoftKeyboard(this, v);

                /**
                 * Disabled button, Send data, Animate loading, Capture response
                 */
                btn_save_pass.setEnabled(false);
                // Set to 1 before the request, so a rotation while it is pending saves the overlay
                // as shown.
                loading_state = 1;
                animate_loading(loading_state);
                // The token gets the same "Bearer " prefix that AsyncFragmentLogin uses for
                // logout.
                userViewModel.sendChangePass(this, "Bearer " + session.getToken(),
                        et_cur_pass_txt, et_new_pass_txt, et_new_pass_confirm_txt);
            }
        } else {
            Toast.makeText(this, "Masukkan Semua Isian Yang Tersedia!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onChangePassVM Handles results
     * @param result result succes or Failed
     */
    @Override
    public void ChangePassVM(String result) {
        /**
         * After response
         */
        btn_save_pass.setEnabled(true);
        // This reset happens for every result, so an unrecognised string only hides the overlay
        // and re-enables the button.
        loading_state = 0;
        animate_loading(loading_state);

        if(result.equals("success")) {
            /**
             * Display Snackbar as a feedback, Buka btn_save_pass
             */
            et_cur_pass.setText("");
            et_new_pass.setText("");
            et_new_pass_confirm.setText("");
            // CLOSE finishes the activity at once instead of waiting for the delayed finish below.
            Snackbar.make(sc_change_password, "Sukses, Password Anda Telah Diubah!", Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChangePassword.this.finish();
                            /**
                             * Send intent for animation transition
                             */
                            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_green_light))
                    .show();

            // Whether or not CLOSE is tapped, the activity finishes 4000 ms after a success, on
            // the thread that made this Handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChangePassword.this.finish();
                    /**
                     * Send intent for animation transition
                     */
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            }, 4000);
        } else if(result.equals("pass_incorrect")) {
            // Only the old-password field is cleared. The new password and its confirmation stay
            // for the retry.
            et_cur_pass.setText("");
            Snackbar.make(sc_change_password, "Gagal, Password Lama Anda Salah!", Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        // The empty handler means CLOSE only dismisses the Snackbar.
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        } else if(result.equals("failed")) {
            // "failed" is shown as a connection timeout.
            Snackbar.make(sc_change_password, "Gagal, Koneksi Timeout, Silahkan Coba Lagi!", Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        }
    }

    /**
     * hideSoftKeyboard hide virtual keyboard
     * @param activity activity
     * @param view view
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard with no extra conditions, using the window that the clicked
        // view belongs to.
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
}
