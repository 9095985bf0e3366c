/*
 * Exercises login, logout and password change end to end through the real activities, against the
 * BkApiServer that AppTestSupport starts and reseeds before each test. Each test drives the UI as
 * a user would: typing into fields, clicking buttons and firing drawer items. It then waits on the
 * paused main looper for the Retrofit callback. Finally it checks both the screen (toasts,
 * snackbars, overlay, button state) and the effect in the "Reg" preferences or on the server, the
 * latter through plain HTTP logins that bypass the app.
 */
package com.valdario.bkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.valdario.bkandroid.ui.ChangePassword;
import com.valdario.bkandroid.ui.LoginActivity;
import com.valdario.bkandroid.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stub.BkApiServer;

/** Start, log in, log out and change password against the stand-in server. */
public class AuthTest extends AppTestSupport {

    /**
     * Each seeded user logs in with this password, which is why loginAs works for every email used
     * here.
     */
    private static final String PASSWORD = BkApiServer.PASSWORD;

    @Test
    public void startShowsLoginFormOrGoesStraightOnToMain() {
        // Logged out: MainActivity sends the user to LoginActivity and finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // create() is enough: with no session, onCreate finishes before inflating anything.
        assertTrue(main.isFinishing());
        // The redirect is started from the application context, not from the activity, so it is
        // read from the application's shadow.
        Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_email).isShown());
        assertTrue(login.findViewById(R.id.et_password).isShown());
        // A Button is a TextView, so shows finds its label.
        assertTrue(shows(login.findViewById(R.id.btn_login), "Login"));

        // Logged in: launching LoginActivity goes straight on to MainActivity.
        loginAs("gurubk@bk.test");
        // loginAs left a stored session, so this new LoginActivity finishes during setup and
        // starts MainActivity itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginWithRightPasswordStoresSessionAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, R.id.et_email).setText("gurubk@bk.test");
        text(login, R.id.et_password).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);

        SharedPreferences reg = reg();
        // The stored token must be one the server issued and still accepts, and level and name
        // come from the login response.
        assertTrue(server.tokenValid(reg.getString("token", "")));
        assertEquals("guru_bk", reg.getString("level", null));
        assertEquals("Siti Rahayu", reg.getString("name", null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
        // The home screen greets the user by the name just stored.
        assertTrue(shows(main.getWindow().getDecorView(), "Selamat Datang Siti Rahayu"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView email = text(login, R.id.et_email), password = text(login, R.id.et_password);
        View button = login.findViewById(R.id.btn_login), overlay = login.findViewById(R.id.constraint_overlay);

        // The password is still empty, so this click is refused locally with a toast and sends
        // nothing.
        email.setText("admin@bk.test");
        button.performClick();
        assertEquals("Masukkan Email dan Password!", ShadowToast.getTextOfLatestToast());
        email.setText("   "); // blanks only count as empty
        password.setText(PASSWORD);
        button.performClick();
        // A count of 2 proves that both clicks produced a toast, not only that the latest text
        // matches.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Masukkan Email dan Password!", ShadowToast.getTextOfLatestToast());
        // Local refusals never show the loading overlay.
        assertEquals(View.GONE, overlay.getVisibility());

        email.setText("admin@bk.test");
        password.setText("salah");
        button.performClick();
        // The overlay and the disabled button appear synchronously on click, before the server has
        // answered.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(button.isEnabled());
        // The third toast is the server's refusal, delivered through handleTask.
        waitFor("refusal toast", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("Gagal, Email atau Password Anda Salah!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(button.isEnabled());
        assertEquals("", password.getText().toString());
        assertFalse(login.isFinishing());
        // A refused login opens nothing and leaves no logged-in flag.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(reg().getBoolean("IsUserLoggedIn", false));
    }

    @Test
    public void logoutFromDrawerRevokesTokenClearsSessionAndOpensLogin() {
        MainActivity main = loginAs("admin@bk.test");
        String token = reg().getString("token", "");
        // Checked first, so that the later false can only come from the logout.
        assertTrue(server.tokenValid(token));

        drawer(main).performIdentifierAction(R.id.nav_logout, 0);
        // The overlay shows at once while the logout request is pending.
        assertEquals(View.VISIBLE, main.findViewById(R.id.constraint_overlay).getVisibility());
        waitFor("logout", main::isFinishing);

        assertFalse(server.tokenValid(token));
        // logoutUser empties the whole "Reg" file, not just the token.
        assertTrue(reg().getAll().isEmpty());
        // As on a start without a session, LoginActivity is started from the application context.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_email).isShown());
    }

    @Test
    public void changePasswordFromDrawerChangesItOnServerAndCloses() throws Exception {
        ChangePassword screen = openChangePassword(loginAs("wali@bk.test"));
        submit(screen, PASSWORD, "baru123", "baru123");
        waitFor("success snackbar", () -> shows(decor(screen), "Sukses, Password Anda Telah Diubah!"));

        // Checked directly on the server: the new password logs in, and the old one is refused
        // with 401.
        assertEquals(200, serverLogin("wali@bk.test", "baru123"));
        assertEquals(401, serverLogin("wali@bk.test", PASSWORD));
        // The new password field is cleared on success.
        assertEquals("", text(screen, R.id.et_new_pass).getText().toString());
        assertFalse(screen.isFinishing());
        // The screen closes on a delayed post; advancing the looper clock by 4000 ms is enough for
        // it to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordRefusesEmptyFieldsMismatchWrongCurrentAndServerErrors() throws Exception {
        ChangePassword screen = openChangePassword(loginAs("guru@bk.test"));
        View overlay = screen.findViewById(R.id.constraint_overlay), button = screen.findViewById(R.id.btn_save_pass);

        submit(screen, "", "baru123", "baru123");
        // An empty current password is refused before any request is sent.
        assertEquals("Masukkan Semua Isian Yang Tersedia!", ShadowToast.getTextOfLatestToast());
        submit(screen, PASSWORD, "baru123", "baru124");
        assertEquals("Password Baru dan Konfirmasi Password Baru Harus Sama!", ShadowToast.getTextOfLatestToast());
        // Neither local refusal shows the overlay.
        assertEquals(View.GONE, overlay.getVisibility());

        submit(screen, "salah", "baru123", "baru123");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(button.isEnabled());
        waitFor("refusal snackbar", () -> shows(decor(screen), "Gagal, Password Lama Anda Salah!"));
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(button.isEnabled());
        // After a wrong current password only that field is cleared; the new password stays for
        // another try.
        assertEquals("", text(screen, R.id.et_cur_pass).getText().toString());
        assertEquals("baru123", text(screen, R.id.et_new_pass).getText().toString());
        // The server still holds the old password.
        assertEquals(200, serverLogin("guru@bk.test", PASSWORD));
        assertEquals(401, serverLogin("guru@bk.test", "baru123"));
        // any other refusal of the server is reported too, and unlocks the form
        System.setProperty("bk.api.url", server.baseUrl() + "missing/");
        // The API base URL property changed just before, so RetrofitInstance builds a new Retrofit
        // for a path the server refuses. That refusal is reported with the timeout message and
        // unlocks the form. resetBackends sets the property back for the next test.
        submit(screen, PASSWORD, "baru123", "baru123");
        waitFor("failure snackbar", () -> shows(decor(screen), "Gagal, Koneksi Timeout, Silahkan Coba Lagi!"));
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(button.isEnabled());
    }

    @Test
    public void changePasswordResultReachesTheScreenRecreatedWhileWaiting() {
        MainActivity main = loginAs("wali@bk.test");
        drawer(main).performIdentifierAction(R.id.nav_change_password, 0);
        ActivityController<ChangePassword> controller =
                Robolectric.buildActivity(ChangePassword.class, shadowOf(main).getNextStartedActivity()).setup();
        synchronized (server) { // the stand-in answers only after the rotation
            submit(controller.get(), PASSWORD, "baru123", "baru123");
            // recreate destroys the activity while the request is still pending, as a rotation
            // does.
            controller.recreate();
        }
        // controller.get() now returns the new instance. Its overlay is already visible, so the
        // pending state carried over, and the result then lands on this instance rather than the
        // destroyed one.
        ChangePassword screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.constraint_overlay).getVisibility());
        waitFor("success snackbar", () -> shows(decor(screen), "Sukses, Password Anda Telah Diubah!"));
        assertEquals(View.GONE, screen.findViewById(R.id.constraint_overlay).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_save_pass).isEnabled());
    }

    @Test
    public void refusedLogoutKeepsTheSessionAndSaysSo() {
        MainActivity main = loginAs("admin@bk.test");
        String token = reg().getString("token", "");
        server.reset(); // the server forgets every token, so it refuses this logout
        drawer(main).performIdentifierAction(R.id.nav_logout, 0);
        // A refused logout is reported only by a toast.
        waitFor("logout toast", () -> "Logout gagal, silahkan coba lagi!".equals(ShadowToast.getTextOfLatestToast()));
        // The screen and the stored token survive, and the overlay is hidden again.
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.constraint_overlay).getVisibility());
        assertEquals(token, reg().getString("token", ""));
    }

    /**
     * Opens Ubah Password through the drawer as a user does, checks which activity was started,
     * and sets it up.
     */
    private static ChangePassword openChangePassword(MainActivity main) {
        drawer(main).performIdentifierAction(R.id.nav_change_password, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), intent.getComponent().getClassName());
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
        assertEquals("Ubah Password", screen.getTitle().toString());
        return screen;
    }

    /**
     * Fills the three fields in screen order and taps save; the local checks run inside the click,
     * so their toasts can be asserted right away.
     */
    private static void submit(ChangePassword screen, String current, String fresh, String confirm) {
        text(screen, R.id.et_cur_pass).setText(current);
        text(screen, R.id.et_new_pass).setText(fresh);
        text(screen, R.id.et_new_pass_confirm).setText(confirm);
        screen.findViewById(R.id.btn_save_pass).performClick();
    }

    /** Status of a plain login request to the stand-in server. */
    private static int serverLogin(String email, String password) throws Exception {
        // Posts the form straight to the login endpoint and reads only the status code, so the
        // server's stored password can be checked without touching the app's session.
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    private static Menu drawer(MainActivity main) {
        // performIdentifierAction on this menu runs the drawer listener as a tap does.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static SharedPreferences reg() {
        // The preferences file the app keeps its session in; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Reg", 0);
    }
}
