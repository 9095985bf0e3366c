/*
 * Robolectric tests for the kejadian list reached from MainActivity's drawer. They cover which
 * roles see the row menu and the add button, the KejadianAdd form for adding and editing, and
 * delete through a confirmation dialog. openKejadian logs in and opens the list. row and rowShows
 * scroll a position into view and idle until its holder is laid out, because a reload replaces the
 * rows. Forms are built from the intent MainActivity starts for a result, and their result is
 * passed back with receiveResult. The api helper calls the server directly as user 2 to change
 * data or check what was stored.
 */
package com.valdario.bkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.valdario.bkandroid.ui.KejadianAdd;
import com.valdario.bkandroid.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

/** The kejadian list, add, edit and delete, all reached from MainActivity's drawer. */
public class KejadianTest extends AppTestSupport {

    /**
     * Set by openKejadian. Every helper that reads the list depends on it.
     */
    private MainActivity main;

    @Test
    public void listShowsRowsWithStaffControlsAndPullToRefreshReloads() throws Exception {
        openKejadian("gurubk@bk.test");
        // Four kejadian to start with. Each row's first three texts are the name, the points with
        // " Poin", and the lowercase type.
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals(List.of("Terlambat masuk sekolah", "5 Poin", "pelanggaran"), texts(row(0)).subList(0, 3));
        assertEquals(List.of("Juara lomba kelas", "15 Poin", "reward"), texts(row(3)).subList(0, 3));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_options_kejadian).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabKejadian).getVisibility());

        // The rename happens on the server only. The row keeps its old text until the
        // pull-to-refresh below.
        api("PATCH", "kejadian/1", "nama_kejadian=Terlambat+upacara&poin_kejadian=7&tipe_kejadian=pelanggaran");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swiperefreshkejadian);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called just as a pull would.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        pull.onRefresh();
        // The reload is asynchronous, so the test waits until row 0 shows the new name before
        // comparing all its texts.
        waitFor("reloaded row", () -> rowShows(0, "Terlambat upacara"));
        assertEquals(List.of("Terlambat upacara", "7 Poin", "pelanggaran"), texts(row(0)).subList(0, 3));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void guruSeesNeitherRowMenuNorAddButton() {
        // The guru role sees the rows, but neither the options view nor the add button is visible.
        openKejadian("guru@bk.test");
        assertTrue(shows(row(0), "Terlambat masuk sekolah"));
        assertNotEquals(View.VISIBLE, row(0).findViewById(R.id.tv_options_kejadian).getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.fabKejadian).getVisibility());
    }

    @Test
    public void addFromFabSavesOnServerAndShowsNewRow() throws Exception {
        openKejadian("gurubk@bk.test");
        main.findViewById(R.id.fabKejadian).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(KejadianAdd.class.getName(), started.intent.getComponent().getClassName());
        KejadianAdd add = Robolectric.buildActivity(KejadianAdd.class, started.intent).setup().get();
        // The type spinner fills after settings are loaded, so the test waits for its items before
        // selecting.
        Spinner tipe = spinnerLoaded(add);
        assertEquals("Tambah", add.getTitle().toString());
        assertEquals(List.of("Pelanggaran", "Reward"), items(tipe));

        ((EditText) add.findViewById(R.id.et_nama_kejadian)).setText("Menolong teman");
        ((EditText) add.findViewById(R.id.et_poin_kejadian)).setText("20");
        tipe.setSelection(1);
        add.findViewById(R.id.btn_saveedit_kejadian).performClick();
        assertTrue(add.isFinishing());
        // The form finishes with RESULT_OK. MainActivity then shows the toast and the new row once
        // it receives that result.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor("new row", () -> list().getAdapter().getItemCount() == 5);
        assertEquals("Kejadian berhasil disimpan!", ShadowToast.getTextOfLatestToast());
        // The server now holds five kejadian. The new one got id 5 and appears at position 4,
        // after the original four.
        assertEquals(5, server.kejadianCount());
        assertTrue(api("GET", "kejadian", null).contains(
                "{\"id\":5,\"nama_kejadian\":\"Menolong teman\",\"poin_kejadian\":20,\"tipe_kejadian\":\"reward\"}"));
        assertEquals(List.of("Menolong teman", "20 Poin", "reward"), texts(row(4)).subList(0, 3));
    }

    @Test
    public void addFormOffersPelanggaranOnlyWhenRewardsOffAndRefusesEmptyFieldsOrType() {
        // With setting 1 set to "0", the type spinner offers only Pelanggaran.
        server.setSetting(1, "0");
        openKejadian("admin@bk.test");
        main.findViewById(R.id.fabKejadian).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        KejadianAdd add = Robolectric.buildActivity(KejadianAdd.class, intent).setup().get();
        assertEquals(List.of("Pelanggaran"), items(spinnerLoaded(add)));

        EditText nama = add.findViewById(R.id.et_nama_kejadian);
        EditText poin = add.findViewById(R.id.et_poin_kejadian);
        nama.setText("   ");
        poin.setText("5");
        add.findViewById(R.id.btn_saveedit_kejadian).performClick();
        assertEquals("Masukkan nama dan poin kejadian", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        nama.setText("Membolos");
        poin.setText("");
        add.findViewById(R.id.btn_saveedit_kejadian).performClick();
        assertEquals("Masukkan nama dan poin kejadian", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // the settings could not be read (the token has expired): no type to save
        main.getSharedPreferences("Reg", 0).edit().putString("token", "expired").commit();
        // A new form with the expired token cannot read the settings.
        KejadianAdd failed = Robolectric.buildActivity(KejadianAdd.class, intent).setup().get();
        Spinner types = failed.findViewById(R.id.spinner_kejadian);
        // This waits for an adapter only, not for items, because in this case the spinner stays
        // empty and spinnerLoaded would never finish.
        waitFor("empty type spinner", () -> types.getAdapter() != null);
        ((EditText) failed.findViewById(R.id.et_nama_kejadian)).setText("Membolos");
        ((EditText) failed.findViewById(R.id.et_poin_kejadian)).setText("5");
        failed.findViewById(R.id.btn_saveedit_kejadian).performClick();
        // With no type to choose, save is refused with its own toast, and the form stays open.
        assertEquals("Tidak dapat memuat tipe kejadian, silahkan coba lagi!", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isFinishing());
    }

    @Test
    public void editFromRowMenuIsPrefilledAndUpdatesThroughMainActivity() throws Exception {
        openKejadian("kepsek@bk.test");
        // Row 3 is the reward kejadian, opened for edit by the kepsek role.
        rowMenu(3, R.id.edit_kejadian);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 2 marks an edit started from a kejadian row menu.
        assertEquals(2, started.requestCode);
        KejadianAdd edit = Robolectric.buildActivity(KejadianAdd.class, started.intent).setup().get();
        Spinner tipe = spinnerLoaded(edit);
        EditText nama = edit.findViewById(R.id.et_nama_kejadian);
        EditText poin = edit.findViewById(R.id.et_poin_kejadian);
        assertEquals("Edit", edit.getTitle().toString());
        assertEquals(edit.getString(R.string.update), ((TextView) edit.findViewById(R.id.btn_saveedit_kejadian)).getText().toString());
        assertEquals("Juara lomba kelas", nama.getText().toString());
        assertEquals("15", poin.getText().toString());
        // The stored "reward" is preselected as "Reward".
        assertEquals("Reward", tipe.getSelectedItem());

        nama.setText("Juara lomba provinsi");
        poin.setText("30");
        edit.findViewById(R.id.btn_saveedit_kejadian).performClick();
        // RESULT_OK is passed directly, while the result intent comes from the form.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor("changed row", () -> rowShows(3, "Juara lomba provinsi"));
        assertEquals(List.of("Juara lomba provinsi", "30 Poin", "reward"), texts(row(3)).subList(0, 3));
        assertEquals("Kejadian berhasil diupdate!", ShadowToast.getTextOfLatestToast());
        // The count stays at 4, so saving updated the existing row with id 4 instead of inserting
        // a new one.
        assertEquals(4, server.kejadianCount());
        assertTrue(api("GET", "kejadian", null).contains(
                "{\"id\":4,\"nama_kejadian\":\"Juara lomba provinsi\",\"poin_kejadian\":30,\"tipe_kejadian\":\"reward\"}"));
    }

    @Test
    public void deleteAsksFirstBatalKeepsHapusRemovesWithStudentsIncidents() throws Exception {
        openKejadian("admin@bk.test");
        AlertDialog dialog = deleteDialogForRow0();
        // The confirmation text is found by searching the dialog's whole view tree.
        assertTrue(shows(dialog.getWindow().getDecorView(), "menghapus kejadian Terlambat masuk sekolah?"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("dialog closed", () -> !dialog.isShowing());
        // Batal leaves the server untouched, and row 0 is unchanged.
        assertEquals(4, server.kejadianCount());
        assertTrue(shows(row(0), "Terlambat masuk sekolah"));

        deleteDialogForRow0().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("row gone", () -> list().getAdapter().getItemCount() == 3);
        assertFalse(shows(list(), "Terlambat masuk sekolah"));
        assertTrue(shows(row(0), "Tidak mengerjakan PR"));
        assertEquals("Kejadian berhasil dihapus!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.kejadianCount());
        // Student incidents drop from six to four, so deleting the kejadian also removed the two
        // kejadian siswa rows that used it.
        assertEquals(4, server.kejadianSiswaCount());
        assertFalse(api("GET", "kejadian", null).contains("Terlambat masuk sekolah"));
    }

    // ---------------------------------------------------------------- helpers

    private void openKejadian(String email) {
        main = loginAs(email);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_kejadian, 0);
        // list() is null until the fragment's view exists, so both checks are needed before
        // counting children.
        waitFor("kejadian rows", () -> list() != null && list().getChildCount() > 0);
        assertEquals("Kejadian", main.getTitle().toString());
    }

    private RecyclerView list() {
        return main.findViewById(R.id.kejadianRecyclerView);
    }

    /** The laid-out row at pos, scrolled into view first (again after a reload swaps the layout manager). */
    private View row(int pos) {
        // The test waits until the holder at pos is bound, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        waitFor("row " + pos, () -> rowShows(pos, ""));
        return list().findViewHolderForAdapterPosition(pos).itemView;
    }

    private boolean rowShows(int pos, String text) {
        // Scrolling and then idling lets the layout create the holder. It is needed again after a
        // reload replaces the rows.
        list().scrollToPosition(pos);
        idle();
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(pos);
        return holder != null && shows(holder.itemView, text);
    }

    private void rowMenu(int pos, int itemId) {
        View options = row(pos).findViewById(R.id.tv_options_kejadian);
        // Checking visibility before clicking makes a hidden menu fail the test instead of being
        // clicked anyway.
        assertEquals(View.VISIBLE, options.getVisibility());
        options.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private AlertDialog deleteDialogForRow0() {
        rowMenu(0, R.id.hapus_kejadian);
        // The delete dialog is looked up by its fragment tag. The shown check below confirms it
        // actually opened.
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Fragment_alert");
        AlertDialog dialog = (AlertDialog) shown.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static Spinner spinnerLoaded(Activity form) {
        Spinner spinner = form.findViewById(R.id.spinner_kejadian);
        // The test waits for at least one item, which tells a loaded spinner apart from an empty
        // one.
        waitFor("type spinner", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        return spinner;
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // String.valueOf compares the items as text whatever objects the adapter holds.
            out.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return out;
    }

    /** A plain call to the server behind the app's back, as staff user 2. */
    private static String api(String method, String path, String form) throws Exception {
        HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(server.apiUrl() + path))
                .header("Authorization", "Bearer " + server.issueToken(2))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        HttpResponse<String> resp = HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 fails the test, with the response body as the message.
        assertEquals(resp.body(), 200, resp.statusCode());
        return resp.body();
    }
}
