/*
 * Shows a form for adding or editing an entry's name, points and type, then returns the values to
 * the caller as a result. onCreate binds the views and a UserSession. It then asks
 * KejadianViewModel, using the session token, which types the user may choose. The ViewModel
 * answers through kejadianDecision, which fills the spinner. When an id extra is present it also
 * prefills the fields, and it attaches the save listener. onClick checks the input, puts the
 * values in an Intent with RESULT_OK and finishes, leaving any saving to the caller.
 */
package com.valdario.bkandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.viewmodel.KejadianViewModel;

import java.util.ArrayList;
import java.util.List;

public class KejadianAdd extends AppCompatActivity implements View.OnClickListener, KejadianViewModel.kejadianDecisionPopulateVM{
    public static final String EXTRA_ID_KEJADIAN = "com.valdario.bkandroid.ui.EXTRA_ID_KEJADIAN";
    public static final String EXTRA_NAMA_KEJADIAN = "com.valdario.bkandroid.ui.EXTRA_NAMA_KEJADIAN";
    public static final String EXTRA_POIN_KEJADIAN = "com.valdario.bkandroid.ui.EXTRA_POIN_KEJADIAN";
    public static final String EXTRA_TIPE_KEJADIAN = "com.valdario.bkandroid.ui.EXTRA_TIPE_KEJADIAN";

    private static final String TAG = "KejadianAdd";

    private EditText et_nama_kejadian;
    private EditText et_poin_kejadian;
    private Spinner kejadian_spinner;

    private KejadianViewModel kejadianViewModel;
    private UserSession session;

    private Button btn_saveedit_kejadian;

    /**
     * Parallel lists, where index i in both describes the same type. The ids go into the result,
     * and the names are what the spinner shows.
     */
    private List<String> pop_id_kejadian = new ArrayList<>();
    private List<String> pop_nama_kejadian = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kejadian_add);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        et_nama_kejadian = findViewById(R.id.et_nama_kejadian);
        et_poin_kejadian = findViewById(R.id.et_poin_kejadian);
        kejadian_spinner = findViewById(R.id.spinner_kejadian);
        btn_saveedit_kejadian = findViewById(R.id.btn_saveedit_kejadian);

        session = new UserSession(getApplicationContext());
        kejadianViewModel = ViewModelProviders.of(this).get(KejadianViewModel.class);

        // Spinner contents and the save listener are only set once the decision callback arrives,
        // so until then the button does nothing.
        getDropdownDecision();



    }

    private void getDropdownDecision() {

        // The session token goes to the ViewModel, which reports back by calling kejadianDecision
        // on this activity.
        kejadianViewModel.dropdownDecision(this, session.getToken());
    }

    @Override
    public void kejadianDecision(String isi) {
        // "1" offers both types and "0" offers only Pelanggaran. "failed", or any other value,
        // adds nothing, which leaves the spinner empty.
        switch (isi){
            case "1":
                pop_id_kejadian.add("pelanggaran");
                pop_id_kejadian.add("reward");
                pop_nama_kejadian.add("Pelanggaran");
                pop_nama_kejadian.add("Reward");
                break;

            case "0":
                pop_id_kejadian.add("pelanggaran");
                pop_nama_kejadian.add("Pelanggaran");
                break;
            case "failed":
                break;
        }
        // The array is sized from the id list but filled from the name list, so the two must stay
        // the same length.
        String[] items = new String[pop_id_kejadian.size()];
        for (int i = 0; i < pop_id_kejadian.size(); i++) {
            items[i] = pop_nama_kejadian.get(i);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, items);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        kejadian_spinner.setAdapter(dataAdapter);

        // Edit Kejadian
        Intent intent = getIntent();
        // Edit mode is chosen only by whether the id extra is present, as KejadianAdapter sends
        // it.
        if (intent.hasExtra(EXTRA_ID_KEJADIAN)) {
            setTitle("Edit");
            et_nama_kejadian.setText(intent.getStringExtra(EXTRA_NAMA_KEJADIAN));
            // Points are read as an int, and 0 is shown when the extra is absent.
            et_poin_kejadian.setText(String.valueOf(intent.getIntExtra(EXTRA_POIN_KEJADIAN, 0)));
            // The type id's index in pop_id_kejadian is used as the spinner position, which works
            // because the lists are parallel. For example, "reward" is at index 1, so "Reward" is
            // selected.
            kejadian_spinner.setSelection(pop_id_kejadian.indexOf(intent.getStringExtra(EXTRA_TIPE_KEJADIAN)));
            btn_saveedit_kejadian.setText(R.string.update);
        } else {
            setTitle("Tambah");
        }
        // End Edit Kejadian
        btn_saveedit_kejadian.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        String nama_kejadian = et_nama_kejadian.getText().toString();
        String poin_kejadian = et_poin_kejadian.getText().toString();
        // The spinner is empty when the decision failed to load, so there is nothing to save.
        if (kejadian_spinner.getSelectedItem() == null) {
            Toast.makeText(this, "Tidak dapat memuat tipe kejadian, silahkan coba lagi!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Maps the shown name back to its id through the parallel lists; for example, "Reward" is
        // at index 1, which gives "reward".
        String tipe_kejadian = pop_id_kejadian.get(pop_nama_kejadian.indexOf(kejadian_spinner.getSelectedItem().toString()));
        // Whitespace-only input counts as empty, and nothing is returned to the caller.
        if (nama_kejadian.trim().isEmpty() || poin_kejadian.trim().isEmpty()) {
            Toast.makeText(this,"Masukkan nama dan poin kejadian", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_NAMA_KEJADIAN, nama_kejadian);
        // Points go back as the raw text typed, not as a number.
        data.putExtra(EXTRA_POIN_KEJADIAN, poin_kejadian);
        data.putExtra(EXTRA_TIPE_KEJADIAN, tipe_kejadian);
        // -1 means add mode, so the id is returned only when editing, and the caller can tell the
        // two cases apart.
        int id_kejadian = getIntent().getIntExtra(EXTRA_ID_KEJADIAN, -1);
        if (id_kejadian != -1) {
            data.putExtra(EXTRA_ID_KEJADIAN, id_kejadian);
        }
        Log.d(TAG,"onClickku: "+id_kejadian);
        // The result must be set before finish for the caller to receive it.
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide animation as the save path.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Leaving through the Up arrow sets no result, so the caller gets RESULT_CANCELED.
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    private void saveKejadian() {

    }
}
