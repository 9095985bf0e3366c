/*
 * Robolectric tests for the kejadian siswa list reached from MainActivity's drawer, together with
 * its add/edit form and delete dialog. openList logs in, opens the list and stores the activity
 * and RecyclerView that the other helpers use. Add and edit start KejadianSiswaAdd for a result.
 * The test builds that form from the recorded intent, fills its spinners and pickers, saves, and
 * passes the form's result back to MainActivity with receiveResult so the list reloads. The http
 * helper calls the test server directly as admin user 1, both to change data behind the app and to
 * check what was stored.
 */
package com.valdario.bkandroid;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.valdario.bkandroid.model.KejadianSiswaWrapper;
import com.valdario.bkandroid.ui.KejadianSiswaAdapter;
import com.valdario.bkandroid.ui.KejadianSiswaAdd;
import com.valdario.bkandroid.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.function.Consumer;

/** Kejadian Siswa from MainActivity's drawer. */
public class KejadianSiswaTest extends AppTestSupport {

    /**
     * The toast shown when the form cannot load its student and incident dropdowns. Save shows the
     * same text while nothing is loaded.
     */
    private static final String NO_DROPDOWN = "Tidak dapat mencari siswa dan kejadian, silahkan coba lagi!";
    private static final String EMPTY = "Masukkan semua isian yang tertera";
    /**
     * Formatted with the student's name first and then the incident's name.
     */
    private static final String DELETE = "Apakah anda yakin ingin menghapus siswa %s dengan kejadian %s? "
            + "\nSemua interaksi chat yang terhubung dengan kejadian ini akan dihapus!";
    /**
     * Set by openList. Any helper that uses main or list needs openList to have run first in the
     * same test.
     */
    private MainActivity main;
    private RecyclerView list;

    private void openList(String email) {
        main = loginAs(email);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_kejadian_siswa, 0);
        idle();
        list = main.findViewById(R.id.kejadianSiswaRecyclerView);
        waitFor("rows", () -> list.getChildCount() > 0);
    }

    private List<String> row(int pos) {
        return boundRow(list, pos);
    }

    /**
     * Counts adapter items, not laid-out children, so rows scrolled out of view still count.
     */
    private int rows() { return list.getAdapter().getItemCount(); }

    private void rowMenu(int itemId) {
        // Always acts on the first row's options menu.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_options_kejadian_siswa).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private AlertDialog deleteDialog() {
        rowMenu(R.id.hapus_kejadian_siswa);
        // requireDialog throws if the fragment has no dialog, so a missing confirmation fails the
        // test here.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("Fragment_alert_kejadiansiswa")).requireDialog();
    }

    private static KejadianSiswaAdd open(Intent intent) {
        KejadianSiswaAdd add = Robolectric.buildActivity(KejadianSiswaAdd.class, intent).setup().get();
        // The incident spinner gets an adapter once dropdown loading has finished, so callers can
        // select right away.
        waitFor("dropdown", () -> ((Spinner) add.findViewById(R.id.spinner_kejadian_siswa)).getAdapter() != null);
        return add;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog d) { return ((TextView) d.findViewById(android.R.id.message)).getText().toString(); }

    /** Clicks the field, set() chooses in the picker dialog, then OK. */
    private static void pick(Activity a, int field, Consumer<android.app.AlertDialog> set) {
        a.findViewById(field).performClick();
        idle();
        // The date and time pickers are framework android.app.AlertDialog instances, unlike the
        // androidx dialog used for delete.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        set.accept(d);
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Save: refused with the toast, or (toast null) closes with a result. */
    private static void save(Activity a, String toast) {
        a.findViewById(R.id.btn_saveedit_kejadian_siswa).performClick();
        // The form should finish exactly when no toast is expected, so a refused save must keep it
        // open.
        assertEquals(toast == null, a.isFinishing());
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** A plain call to the server as admin behind the app's back; returns the body. */
    private static String http(String method, String path, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiUrl() + path).openConnection();
        c.setRequestMethod(method);
        // Always uses a fresh token for user 1, independent of the app's session. Only form[0] is
        // written, as the raw request body.
        c.setRequestProperty("Authorization", "Bearer " + server.issueToken(1));
        if (form.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(form[0].getBytes());
        }
        // HttpURLConnection throws on an error status here, so a failed call fails the test.
        return new String(c.getInputStream().readAllBytes());
    }

    @Test
    public void listShowsRowsAndPullToRefreshReloads() throws Exception {
        openList("admin@bk.test");
        // The admin sees all six rows. Each row reads: name, the type label plus the incident,
        // points with " Poin", the date reformatted to dd-MM-yyyy HH:mm, and the menu glyph.
        assertEquals(6, rows());
        assertEquals(List.of("Ahmad Fauzi", "Pelanggaran: Terlambat masuk sekolah", "5 Poin", "22-01-2024 07:20", "⋮"), row(0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabKejadianSiswa).getVisibility());

        // The row is deleted on the server only, so the list still shows it until a reload.
        http("DELETE", "kejadian_siswa/4");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefreshkejadiansiswa);
        // SwipeRefreshLayout has no public way to fire its listener, so reflection reads the
        // private field and calls it just as a pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor("reloaded list", () -> rows() == 5);
        assertEquals(List.of("Candra Susilo", "Pelanggaran: Tidak mengerjakan PR", "10 Poin", "18-01-2024 11:00", "⋮"), row(0));
        // The spinner must be cleared once the reload finishes.
        assertFalse(swipe.isRefreshing());

        // a time in another form is left out, and the list still shows
        String body = http("GET", "kejadian_siswa").replace("2024-01-18 11:00:00", "18-01-2024 11:00");
        // The adapter is built directly from a response whose first time is rewritten to day-first
        // form, with the role "admin".
        list.setAdapter(new KejadianSiswaAdapter(main, new Gson().fromJson(body, KejadianSiswaWrapper.class).getKejadianSiswa(), null, "admin"));
        // The unparseable date is dropped from the row's texts rather than shown wrongly, and
        // binding the row does not throw.
        assertEquals(List.of("Candra Susilo", "Pelanggaran: Tidak mengerjakan PR", "10 Poin", "⋮"), row(0));
    }

    @Test
    public void parentSeesOwnChildrenOnlyWithoutMenuOrFab() {
        openList("ortu@bk.test");
        // The parent's list holds five rows, and none of them belongs to the student that only the
        // admin sees.
        assertEquals(5, rows());
        for (int i = 0; i < 5; i++) assertNotEquals("Candra Susilo", row(i).get(0));
        // A reward row is labelled "Reward:". There is no menu glyph in its texts because the
        // options view is invisible for this role.
        assertEquals(List.of("Ahmad Fauzi", "Reward: Juara lomba kelas", "15 Poin", "15-01-2024 13:30"), row(1));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.tv_options_kejadian_siswa).getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.fabKejadianSiswa).getVisibility());
    }

    @Test
    public void addThroughPickersInsertsAndShowsNewRow() throws Exception {
        openList("admin@bk.test");
        main.findViewById(R.id.fabKejadianSiswa).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        KejadianSiswaAdd add = open(started.intent);
        Spinner siswa = add.findViewById(R.id.spinner_siswa), kejadian = add.findViewById(R.id.spinner_kejadian_siswa);
        siswa.setSelection(2);
        kejadian.setSelection(3);

        save(add, EMPTY);
        // DatePicker months start at 0, so month 1 gives "2024-02-05". The field keeps the
        // yyyy-MM-dd form.
        pick(add, R.id.et_tanggal_kejadian, d -> ((DatePickerDialog) d).updateDate(2024, 1, 5));
        assertEquals("2024-02-05", text(add, R.id.et_tanggal_kejadian));
        // Clearing the toasts proves that the second EMPTY toast is new rather than left over.
        ShadowToast.reset();
        save(add, EMPTY);
        pick(add, R.id.et_jam_kejadian, d -> ((TimePickerDialog) d).updateTime(0, 5));
        // Hour and minute are zero-padded: 0 and 5 give "00:05".
        assertEquals("00:05", text(add, R.id.et_jam_kejadian));
        save(add, null);

        // The form's result is handed to MainActivity as the system would, and that triggers the
        // reload.
        shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor("new row", () -> rows() == 7);
        // The new row, dated after all the others, appears at position 0. Its points and type come
        // from the chosen incident.
        assertEquals(List.of("Candra Susilo", "Reward: Juara lomba kelas", "15 Poin", "05-02-2024 00:05", "⋮"), row(0));
        assertEquals("Kejadian Siswa berhasil disimpan!", ShadowToast.getTextOfLatestToast());
        assertTrue(http("GET", "kejadian_siswa").contains(
                "{\"id\":7,\"id_siswa\":3,\"id_kejadian\":4,\"tanggaljam_kejadian\":\"2024-02-05 00:05:00\""));
    }

    @Test
    public void failedDropdownLoadShowsToastInsteadOfCrashing() throws Exception {
        openList("admin@bk.test");
        main.findViewById(R.id.fabKejadianSiswa).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;

        // the session's token has expired: the server answers 401
        main.getSharedPreferences("Reg", 0).edit().putString("token", "expired").commit();
        KejadianSiswaAdd add = Robolectric.buildActivity(KejadianSiswaAdd.class, intent).setup().get();
        waitFor("toast", () -> NO_DROPDOWN.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // With nothing loaded, save is refused with the dropdown toast rather than the
        // empty-fields one.
        save(add, NO_DROPDOWN);

        // the server does not answer at all
        int closed;
        // Binding port 0 and closing the socket right away yields a local port that nothing
        // listens on, so connections there are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // The API address is switched to that port before the next form is built.
        System.setProperty("bk.api.url", "http://localhost:" + closed + "/api/");
        ShadowToast.reset();
        Robolectric.buildActivity(KejadianSiswaAdd.class, intent).setup();
        waitFor("toast", () -> NO_DROPDOWN.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editFromRowMenuPrefillsAndUpdates() throws Exception {
        openList("admin@bk.test");
        rowMenu(R.id.edit_kejadian_siswa);
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 4 marks an edit started from a row menu.
        assertEquals(4, started.requestCode);
        KejadianSiswaAdd edit = open(started.intent);
        Spinner siswa = edit.findViewById(R.id.spinner_siswa), kejadian = edit.findViewById(R.id.spinner_kejadian_siswa);
        // The form comes prefilled from the first row: title, selected student and incident, the
        // date and time split into yyyy-MM-dd and HH:mm, and the button reading Update.
        assertEquals(List.of("Edit", "Ahmad Fauzi", "Terlambat masuk sekolah", "2024-01-22", "07:20", "Update"),
                List.of(edit.getTitle().toString(), siswa.getSelectedItem(), kejadian.getSelectedItem(),
                        text(edit, R.id.et_tanggal_kejadian), text(edit, R.id.et_jam_kejadian),
                        text(edit, R.id.btn_saveedit_kejadian_siswa)));

        siswa.setSelection(1);
        kejadian.setSelection(2);
        pick(edit, R.id.et_tanggal_kejadian, d -> {
            DatePicker p = ((DatePickerDialog) d).getDatePicker();
            // The picker opens on the stored date. Month 0 is January, matching 22-01-2024.
            assertEquals(List.of(2024, 0, 22), List.of(p.getYear(), p.getMonth(), p.getDayOfMonth()));
            ((DatePickerDialog) d).updateDate(2024, 9, 10);
        });
        assertEquals("2024-10-10", text(edit, R.id.et_tanggal_kejadian));
        pick(edit, R.id.et_jam_kejadian, d -> ((TimePickerDialog) d).updateTime(13, 45));
        save(edit, null);

        shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor("changed row", () -> row(0).contains("10-10-2024 13:45"));
        // The edited row still sits first, now with the new student and incident and that
        // incident's 25 points.
        assertEquals(List.of("Bunga Citra Kusumawardani", "Pelanggaran: Berkelahi", "25 Poin", "10-10-2024 13:45", "⋮"), row(0));
        assertEquals("Kejadian Siswa berhasil diupdate!", ShadowToast.getTextOfLatestToast());
        assertTrue(http("GET", "kejadian_siswa").contains(
                "{\"id\":4,\"id_siswa\":2,\"id_kejadian\":3,\"tanggaljam_kejadian\":\"2024-10-10 13:45:00\""));
    }

    @Test
    public void deleteThroughConfirmationDialog() throws Exception {
        openList("admin@bk.test");
        AlertDialog dialog = deleteDialog();
        assertEquals(String.format(DELETE, "Ahmad Fauzi", "Terlambat masuk sekolah"), message(dialog));
        dialog.getButton(BUTTON_NEGATIVE).performClick(); // Batal deletes nothing
        idle();
        // Batal only closes the dialog. The same first row is offered again for the next delete.
        assertFalse(dialog.isShowing());

        deleteDialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor("row gone", () -> rows() == 5);
        assertEquals("Candra Susilo", row(0).get(0));
        assertEquals("Kejadian Siswa berhasil dihapus!", ShadowToast.getTextOfLatestToast());
        assertEquals(5, server.kejadianSiswaCount());
        assertFalse(http("GET", "kejadian_siswa").contains("{\"id\":4,\"id_siswa\""));
    }
}
