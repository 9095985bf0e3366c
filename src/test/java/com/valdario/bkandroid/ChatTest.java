/*
 * Robolectric tests for the chat opened from a kejadian siswa card, and for storing the device's
 * messaging token. Each chat test logs in, opens Kejadian Siswa from the drawer, taps the first
 * card and builds the chat activity from the intent that tap started. It then types into the input
 * field, clicks send and checks three places: the RecyclerView, the Firebase database under
 * Chats/4, and the push requests the test server records. Tokens saved under Tokens/<user id>
 * decide which devices a message reaches. readAs turns a one-shot listener into a plain read by
 * calling idle() and then asserting that the callback ran.
 */
package com.valdario.bkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.valdario.bkandroid.Notifications.Token;
import com.valdario.bkandroid.ui.KejadianSiswaChat;
import com.valdario.bkandroid.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Chat on a kejadian siswa and the device token. */
public class ChatTest extends AppTestSupport {

    /** The latest row (id 4): Ahmad Fauzi, "Terlambat masuk sekolah", 2024-01-22 07:20. */
    private static final String FIRST_ROW = "Diskusi tentang Ahmad Fauzi dengan kejadian Terlambat masuk sekolah pada 22-01-2024 07:20";

    @Test
    public void tappingACardOpensItsChatAndShowsOwnAndOthersMessages() {
        KejadianSiswaChat chat = openFirstChat("gurubk@bk.test");
        // Opening the chat leaves Chats/4 holding an empty string, which is neither absent nor a
        // list of messages.
        assertEquals("", read("Chats/4"));
        assertEquals(FIRST_ROW, text(chat, R.id.tv_penjelasan_chat));

        send(chat, "Mohon datang ke ruang BK");
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        // The message reaches the list only through the database listener, so the check waits
        // rather than asserting right after the click.
        waitFor("own message", () -> rv.getChildCount() == 1);
        View own = rv.getChildAt(0);
        assertEquals(Gravity.END, ((LinearLayout) own).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("Siti Rahayu (Guru Bk)", text(own, R.id.show_sender));
        assertEquals("Mohon datang ke ruang BK", text(own, R.id.show_message));
        // The own message is stamped from the clock, so only its dd-MM-yyyy HH:mm shape is
        // checked.
        assertTrue(text(own, R.id.show_time).matches("\\d{2}-\\d{2}-\\d{4} \\d{2}:\\d{2}"));
        assertEquals("", text(chat, R.id.et_send));

        // A message written straight into Chats/4 with the same keys the app stores, as another
        // user's device would. Only the listener can bring it into the list.
        Map<String, Object> other = new HashMap<>();
        other.put("id_user", 6);
        other.put("nama_user", "Rina Kusuma");
        other.put("level_user", "orang_tua");
        other.put("komentar_user", "Baik, saya sampaikan");
        other.put("tanggal_komentar_user", "01-02-2024 08:00");
        FirebaseDatabase.getInstance().getReference("Chats/4").push().setValue(other);
        waitFor("other's message", () -> rv.getChildCount() == 2);
        View left = rv.getChildAt(1);
        assertEquals(Gravity.START, ((LinearLayout) left).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals("Rina Kusuma (Orang Tua)", text(left, R.id.show_sender));
        assertEquals("Baik, saya sampaikan", text(left, R.id.show_message));
        // Another user's time is shown exactly as stored, without reformatting.
        assertEquals("01-02-2024 08:00", text(left, R.id.show_time));
    }

    @Test
    public void openingKejadianSiswaStoresTheDeviceToken() {
        MainActivity main = loginAs("gurubk@bk.test");
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_kejadian_siswa, 0));
        // The token the instance-id API hands out here. The logged-in staff account is user 2, so
        // the token must be written under Tokens/2.
        String expected = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor("Tokens/2", () -> read("Tokens/2") != null);
        assertEquals(expected, ((Token) readAs("Tokens/2", Token.class)).getToken());
    }

    @Test
    public void staffMessageNotifiesTheParentOnceAndEmptyTextIsRefused() {
        KejadianSiswaChat chat = openFirstChat("gurubk@bk.test");
        // User 6 is the parent in this data. The idle() call lets the token write land before any
        // message is sent.
        FirebaseDatabase.getInstance().getReference("Tokens/6").setValue(new Token("tok-ortu"));
        idle();

        send(chat, "   ");
        assertEquals("Maaf kolom chat harus diisi.", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("", read("Chats/4"));

        send(chat, "Halo Bu Rina");
        waitFor("push", () -> server.pushes().size() == 1);
        JsonObject push = server.pushes().get(0);
        assertEquals("tok-ortu", push.get("to").getAsString());
        JsonObject data = push.getAsJsonObject("data");
        // The push body is the sender's first name, a colon and the message. id_kejadian_siswa 4
        // ties the notification to this chat.
        assertEquals("Siti: Halo Bu Rina", data.get("body").getAsString());
        assertEquals("Pesan Baru Dari Guru BK", data.get("title").getAsString());
        assertEquals(4, data.get("id_kejadian_siswa").getAsInt());

        // a second message, then the parent's device gets a new token: nothing is sent again
        send(chat, "Mohon datang besok");
        waitFor("second push", () -> server.pushes().size() == 2);
        // After the second push has arrived, the parent's token changes. sleepIdle gives any late
        // listener time to react. The count must stay at 2, so pushes follow messages and not
        // token changes.
        FirebaseDatabase.getInstance().getReference("Tokens/6").setValue(new Token("tok-ortu-baru"));
        sleepIdle();
        assertEquals(2, server.pushes().size());
    }

    @Test
    public void parentMessageNotifiesWaliKelasAndGuruBk() {
        KejadianSiswaChat chat = openFirstChat("ortu@bk.test");
        FirebaseDatabase.getInstance().getReference("Tokens/4").setValue(new Token("tok-wali"));
        FirebaseDatabase.getInstance().getReference("Tokens/2").setValue(new Token("tok-bk"));
        FirebaseDatabase.getInstance().getReference("Tokens/8").setValue(new Token("tok-wali2"));
        idle();

        send(chat, "Terima kasih");
        waitFor("two pushes", () -> server.pushes().size() >= 2);
        // Waiting for at least two pushes and then idling longer means a third, late push would
        // still be counted.
        sleepIdle();
        List<JsonObject> pushes = server.pushes();
        assertEquals(2, pushes.size());
        // Sorted because the two pushes may arrive in either order.
        assertEquals(List.of("tok-bk", "tok-wali"), pushes.stream().map(p -> p.get("to").getAsString()).sorted().toList());
        for (JsonObject p : pushes) {
            assertEquals("Rina: Terima kasih", p.getAsJsonObject("data").get("body").getAsString());
            assertEquals("Pesan Baru Dari Orang Tua", p.getAsJsonObject("data").get("title").getAsString());
        }
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        waitFor("own message", () -> rv.getChildCount() == 1);
        assertEquals("Rina Kusuma (Orang Tua)", text(rv.getChildAt(0), R.id.show_sender));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, opens Kejadian Siswa from the drawer, taps the first card and builds the chat it starts. */
    private static KejadianSiswaChat openFirstChat(String email) {
        MainActivity main = loginAs(email);
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_kejadian_siswa, 0));
        idle();
        RecyclerView list = main.findViewById(R.id.kejadianSiswaRecyclerView);
        waitFor("kejadian siswa rows", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.cvKejadianSiswa).performClick();
        idle();
        // The card click only records the intent under Robolectric. The chat is then built by hand
        // from that intent so its extras carry over.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(KejadianSiswaChat.class.getName(), next.getComponent().getClassName());
        KejadianSiswaChat chat = Robolectric.buildActivity(KejadianSiswaChat.class, next).setup().get();
        // Sending before the chat enables its button would not go through, so every caller starts
        // only once it is enabled.
        waitFor("getreceiverid", () -> chat.findViewById(R.id.btn_send).isEnabled());
        return chat;
    }

    /**
     * This does not idle; each caller waits for the effect it checks.
     */
    private static void send(KejadianSiswaChat chat, String message) {
        ((EditText) chat.findViewById(R.id.et_send)).setText(message);
        chat.findViewById(R.id.btn_send).performClick();
    }

    private static String text(Object from, int id) {
        // Accepts either a row view or the chat activity, so one helper reads labels from both.
        View v = from instanceof View ? ((View) from).findViewById(id) : ((KejadianSiswaChat) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Lets any late call reach the server and its answer come back. */
    private static void sleepIdle() {
        // 30 rounds of idle() plus a 10 ms sleep give about 300 ms for work on other threads to
        // finish and post its callbacks.
        for (int i = 0; i < 30; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static Object read(String path) {
        return readAs(path, Object.class);
    }

    private static Object readAs(String path, Class<?> type) {
        // One-element arrays serve as holders because the anonymous listener can only capture
        // effectively final locals.
        Object[] out = {null};
        boolean[] done = {false};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue(type);
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // If the callback has not run after idle(), or onCancelled fired instead, done stays false
        // and the read fails rather than returning a misleading null.
        assertTrue(done[0]);
        return out[0];
    }
}
