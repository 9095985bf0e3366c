package com.valdario.bkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.valdario.bkandroid.ui.LoginActivity;
import com.valdario.bkandroid.ui.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.BkApiServer;

/**
 * Shared setup of the tests: the stand-in server, started once, reseeded before each test; the
 * Firebase stand-in emptied; waiting for callbacks on the paused main looper; logging in through
 * LoginActivity; reading what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static BkApiServer server;

    @Before
    public void resetBackends() throws ReflectiveOperationException {
        if (server == null) {
            server = BkApiServer.start(0);
        }
        System.setProperty("bk.api.url", server.apiUrl());
        System.setProperty("bk.fcm.url", server.baseUrl());
        server.reset();
        // Each test is a new app process: a new database, with no listeners of earlier tests.
        Field firebase = FirebaseDatabase.class.getDeclaredField("instance");
        firebase.setAccessible(true);
        firebase.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds (Retrofit answers on its own thread first). */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through LoginActivity as a user does and opens the MainActivity it starts. */
    protected static MainActivity loginAs(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(BkApiServer.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The texts of every shown TextView under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** Texts of list's row at pos, bound afresh by its adapter (rows past the small window too). */
    protected static List<String> boundRow(RecyclerView list, int pos) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, 0);
        a.bindViewHolder(h, pos);
        return texts(h.itemView);
    }

    protected static boolean shows(View view, String text) {
        return texts(view).stream().anyMatch(t -> t.contains(text));
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
