/*
 * Drives the login form. onClick checks the fields locally, then locks the button, shows the
 * loading overlay and hands the credentials to mFragmentLogin. handleTask later undoes the lock
 * and either moves on or asks for the password again.
 */
package com.valdario.bkandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valdario.bkandroid.R;

/**
 * Launcher screen. A logged-in user goes straight on to MainActivity; otherwise email and
 * password are sent through AsyncFragmentLogin, which stores the session on success.
 */
public class LoginActivity extends BaseLoadingActivity implements View.OnClickListener, AsyncFragmentLogin.MyTaskHandler {
    private static final String TAG = "LoginActivity";

    private EditText et_email, et_password;
    private Button btn_login;

    private UserSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session check comes before setContentView, so a logged-in user leaves without the
        // form being inflated or any listener being set.
        session = new UserSession(getApplicationContext());
        if (session.isUserLoggedIn()) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);

        initialize_views_login();

        initialize_fragment_login();

        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Email is trimmed, so an entry of only blanks counts as empty; the password is taken
        // exactly as typed.
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString();

        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Masukkan Email dan Password!", Toast.LENGTH_SHORT).show();
            return;
        }
        ChangePassword.hideSoftKeyboard(this, v);
        // The button stays disabled and the overlay stays shown until handleTask runs, so a second
        // tap sends no second login while one is pending.
        btn_login.setEnabled(false);
        loading_state = 1;
        animate_loading(loading_state);
        mFragmentLogin.runTask(email, password);
    }

    /**
     * Login result from AsyncFragmentLogin: "success" once the session is stored, else "failed".
     */
    @Override
    public void handleTask(String result) {
        loading_state = 0;
        animate_loading(loading_state);
        btn_login.setEnabled(true);

        if (result.equals("success")) {
            openMain();
        } else {
            // Any result other than "success" is a refusal: only the password is cleared, and the
            // email stays for another try.
            et_password.setText("");
            Toast.makeText(this, "Gagal, Email atau Password Anda Salah!", Toast.LENGTH_SHORT).show();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps LoginActivity out of the back stack, so Back from MainActivity does not
        // return to the form.
        finish();
    }
}
