/*
 * Opens the Skor Siswa screen from the drawer as different accounts and checks each card's point
 * lines and final score, the detail activity started from a card, the reward setting and
 * pull-to-refresh. Cards are found by student name among laid-out rows. The detail activity is
 * built from the intent captured by Robolectric's shadow, then awaited until its header text is
 * filled. One test changes server data directly over HTTP to check that a refresh reloads it.
 */
package com.valdario.bkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.valdario.bkandroid.ui.MainActivity;
import com.valdario.bkandroid.ui.SkorSiswaDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The Skor Siswa list and its detail screen, opened from the drawer. */
public class SkorSiswaTest extends AppTestSupport {

    /**
     * Selecting the drawer item and idling replaces the screen, but the list may still be empty,
     * so callers wait for a row before reading it.
     */
    private static RecyclerView openSkorList(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_skor_siswa, 0);
        idle();
        RecyclerView rv = main.findViewById(R.id.skorSiswaRecyclerView);
        assertNotNull("skor siswa list shown", rv);
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The laid-out card of the student with that name, or null. */
    private static View row(RecyclerView rv, String name) {
        // Only attached children are searched, so a student scrolled off screen is reported as
        // null.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (name.equals(text(rv.getChildAt(i), R.id.tvNamaSiswa))) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i), R.id.tvNamaSiswa));
        }
        return out;
    }

    private static SkorSiswaDetail openDetail(MainActivity main, View card) {
        // The click goes to the inner cvSkorSiswa view; Robolectric only records the started
        // intent, so the detail activity is built from it here.
        card.findViewById(R.id.cvSkorSiswa).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SkorSiswaDetail.class.getName(), next.getComponent().getClassName());
        SkorSiswaDetail detail = Robolectric.buildActivity(SkorSiswaDetail.class, next).setup().get();
        TextView values = detail.findViewById(R.id.tvNamaValueDetailSkor);
        // The header fills after the server replies, so an empty header means the detail has not
        // loaded yet.
        waitFor("detail header", () -> values.getText().length() > 0);
        return detail;
    }

    @Test
    public void listShowsEachStudentsPointsFromTheServer() {
        MainActivity main = loginAs("admin@bk.test");
        RecyclerView rv = openSkorList(main);
        waitFor("Ahmad's score", () -> row(rv, "Ahmad Fauzi") != null);
        View ahmad = row(rv, "Ahmad Fauzi");
        assertEquals("Poin Awal :\nPoin Pelanggaran :\nPoin Reward :", text(ahmad, R.id.tvDetailNamaPoin));
        // Values are joined by " \n", with no trailing space after the last one.
        assertEquals("100 \n20 \n15", text(ahmad, R.id.tvDetailValuePoin));
        assertEquals("Poin Akhir :", text(ahmad, R.id.tvNamaPoinAkhir));
        // Final score is start minus violations plus rewards: 100 - 20 + 15 = 95.
        assertEquals("95", text(ahmad, R.id.tvValuePoinAkhir));
        assertEquals("Skor Siswa", main.getTitle().toString());
    }

    @Test
    public void detailShowsStudentClassWaliParentAndIncidents() {
        MainActivity main = loginAs("admin@bk.test");
        RecyclerView list = openSkorList(main);
        waitFor("Ahmad's card", () -> row(list, "Ahmad Fauzi") != null);
        SkorSiswaDetail detail = openDetail(main, row(list, "Ahmad Fauzi"));

        assertEquals("Nama Siswa : \nKelas : \nWali Kelas : \nOrang Tua : ",
                ((TextView) detail.findViewById(R.id.tvNamaJudulDetailSkor)).getText().toString());
        assertEquals("Ahmad Fauzi\nX IPA 1\nBudi Santoso\nRina Kusuma",
                ((TextView) detail.findViewById(R.id.tvNamaValueDetailSkor)).getText().toString());

        RecyclerView rv = detail.findViewById(R.id.skorSiswaDetailRecyclerView);
        // Ahmad has four incidents; each row is scrolled to before reading, because a view holder
        // exists only for a laid-out position.
        assertEquals(4, rv.getAdapter().getItemCount());
        // latest first; 13:30 shows the 24-hour clock
        String[][] want = {
                {"Terlambat masuk sekolah", "pelanggaran", "5", "22-01-2024 07:20"},
                {"Juara lomba kelas", "reward", "15", "15-01-2024 13:30"},
                {"Tidak mengerjakan PR", "pelanggaran", "10", "10-01-2024 10:00"},
                {"Terlambat masuk sekolah", "pelanggaran", "5", "08-01-2024 07:15"}};
        for (int i = 0; i < want.length; i++) {
            rv.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            assertNotNull("row " + i + " laid out", vh);
            View r = vh.itemView;
            assertEquals(want[i][0], text(r, R.id.tvIsiNamaKejadian));
            assertEquals(want[i][1], text(r, R.id.tvIsiTipeKejadian));
            assertEquals(want[i][2], text(r, R.id.tvIsiPoinKejadian));
            assertEquals(want[i][3], text(r, R.id.tvIsiTanggalKejadian));
        }
    }

    @Test
    public void withRewardsOffTheRewardLineIsLeftOut() {
        // server.setSetting(1, "0") is the switch this test treats as rewards off: the reward line
        // disappears and rewards stop counting, so 100 - 20 = 80.
        server.setSetting(1, "0");
        MainActivity main = loginAs("gurubk@bk.test");
        RecyclerView rv = openSkorList(main);
        waitFor("Ahmad's score", () -> row(rv, "Ahmad Fauzi") != null);
        View ahmad = row(rv, "Ahmad Fauzi");
        assertEquals("Poin Awal :\nPoin Pelanggaran :", text(ahmad, R.id.tvDetailNamaPoin));
        assertEquals("100 \n20", text(ahmad, R.id.tvDetailValuePoin));
        assertEquals("80", text(ahmad, R.id.tvValuePoinAkhir));
    }

    @Test
    public void pullToRefreshShowsAServerSideChange() throws Exception {
        MainActivity main = loginAs("admin@bk.test");
        RecyclerView rv = openSkorList(main);
        waitFor("Ahmad's score", () -> row(rv, "Ahmad Fauzi") != null);
        assertEquals("95", text(row(rv, "Ahmad Fauzi"), R.id.tvValuePoinAkhir));

        // "Berkelahi" (25 pelanggaran) recorded for Ahmad behind the app's back
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + "kejadian_siswa").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + server.issueToken(1));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write("id_siswa=1&id_kejadian=3&tanggal_kejadian=2024-02-01&jam_kejadian=08:00"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The insert must return 200 before refreshing, so a failed write is not mistaken for a
        // stale list.
        assertEquals(200, c.getResponseCode());
        c.disconnect();

        SwipeRefreshLayout srl = main.findViewById(R.id.swiperefreshskorsiswa);
        // Reads SwipeRefreshLayout's private listener to trigger the app's refresh directly,
        // without a drag gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
        // After the reload, violations are 20 + 25 = 45, so 100 - 45 + 15 = 70.
        waitFor("reloaded score", () -> row(rv, "Ahmad Fauzi") != null
                && "70".equals(text(row(rv, "Ahmad Fauzi"), R.id.tvValuePoinAkhir)));
        assertEquals("100 \n45 \n15", text(row(rv, "Ahmad Fauzi"), R.id.tvDetailValuePoin));
        // The refresh spinner must also be turned off once the reload is done.
        waitFor("spinner hidden", () -> !srl.isRefreshing());
    }

    @Test
    public void parentSeesOnlyOwnChildrenAndLongNamesAreCut() {
        MainActivity main = loginAs("ortu@bk.test");
        RecyclerView rv = openSkorList(main);
        waitFor("children's scores", () -> row(rv, "Bunga Citra Kusumawardani") != null);
        // The parent sees only its own two children; Bunga's final score is 75.
        assertEquals(List.of("Ahmad Fauzi", "Bunga Citra Kusumawardani"), names(rv));
        assertEquals("75", text(row(rv, "Bunga Citra Kusumawardani"), R.id.tvValuePoinAkhir));

        SkorSiswaDetail detail = openDetail(main, row(rv, "Bunga Citra Kusumawardani"));
        // 25 characters -> first 17 + "..."
        assertEquals("Bunga Citra Kusum...\nXI IPS 2\nAgus Setiawan\nRina Kusuma",
                ((TextView) detail.findViewById(R.id.tvNamaValueDetailSkor)).getText().toString());
    }
}
