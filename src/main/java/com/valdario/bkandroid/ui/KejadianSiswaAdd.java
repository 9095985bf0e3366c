/*
 * Collects a student, an incident type, a date and a time in an add-or-edit form and returns them
 * to the calling screen as the activity result. onCreate wires the views and switches to edit mode
 * when the intent carries EXTRA_ID_KEJADIAN_SISWA. It then asks KejadianSiswaViewModel for the
 * student and incident lists, and the view model answers through populateSiswaVM, which fills both
 * spinners and preselects the edited entry. The save button gets its listener only in that
 * callback, so nothing can be saved before the lists arrive. The date and time fields open picker
 * fragments, whose choices come back through onDateSet and onTimeSet.
 */
package com.valdario.bkandroid.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.viewmodel.KejadianSiswaViewModel;

import java.util.ArrayList;
import java.util.List;

public class KejadianSiswaAdd extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, KejadianSiswaViewModel.iPopulateSiswaVM, View.OnClickListener {
    private static final String TAG = "KejadianSiswaAdd";

    /**
     * These keys serve twice: they read the extras of the incoming intent, and they key the result
     * intent built in onClick.
     */
    public static final String EXTRA_ID_KEJADIAN_SISWA =
            "com.valdario.bkandroid.ui.EXTRA_ID_KEJADIAN_SISWA";
    public static final String EXTRA_ID_SISWA =
            "com.valdario.bkandroid.ui.EXTRA_ID_SISWA";
    public static final String EXTRA_ID_KEJADIAN =
            "com.valdario.bkandroid.ui.EXTRA_ID_KEJADIAN";
    public static final String EXTRA_TANGGAL_KEJADIAN =
            "com.valdario.bkandroid.ui.EXTRA_TANGGAL_KEJADIAN";
    public static final String EXTRA_JAM_KEJADIAN =
            "com.valdario.bkandroid.ui.EXTRA_JAM_KEJADIAN";

    private KejadianSiswaViewModel mKejadianSiswaViewModel;
    private Button btn_saveedit_kejadian_siswa;
    Intent intent;
    private UserSession session;

    /**
     * Paired lists: the id at index i belongs to the name at index i. populateSiswaVM replaces all
     * four lists as a whole.
     */
    private List<String> pop_id_kejadian = new ArrayList<>();
    private List<String> pop_nama_kejadian = new ArrayList<>();

    private List<String> pop_id_siswa = new ArrayList<>();
    private List<String> pop_nama_siswa = new ArrayList<>();

    private Spinner spinner_siswa;
    private Spinner spinner_kejadian_siswa;
    private EditText et_tanggal_kejadian;
    private EditText et_jam_kejadian;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kejadian_siswa_add);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        spinner_siswa = findViewById(R.id.spinner_siswa);
        spinner_kejadian_siswa = findViewById(R.id.spinner_kejadian_siswa);
        et_tanggal_kejadian = findViewById(R.id.et_tanggal_kejadian);
        et_jam_kejadian = findViewById(R.id.et_jam_kejadian);
        btn_saveedit_kejadian_siswa = findViewById(R.id.btn_saveedit_kejadian_siswa);

        session = new UserSession(getApplicationContext());

        mKejadianSiswaViewModel = ViewModelProviders.of(this).get(KejadianSiswaViewModel.class);

        intent = getIntent();
        // The presence of the record id alone selects edit mode. The date and time extras read
        // below must then also be present.
        if(intent.hasExtra(EXTRA_ID_KEJADIAN_SISWA)){
            setTitle("Edit");

            Log.d(TAG, "onCreate: "+intent.getStringExtra(EXTRA_TANGGAL_KEJADIAN));
            // The date extra is expected as three dash-separated parts, year first, and is shown
            // with the parts reversed, day first. A null extra or fewer than three parts throws
            // here.
            String[] split = intent.getStringExtra(EXTRA_TANGGAL_KEJADIAN).split("-");
            Log.d(TAG, "onCreate: "+split);
            String yyyy = split[0];
            String mm = split[1];
            String dd = split[2];
            et_tanggal_kejadian.setText(dd+"-"+mm+"-"+yyyy);
            et_jam_kejadian.setText(intent.getStringExtra(EXTRA_JAM_KEJADIAN));
            btn_saveedit_kejadian_siswa.setText(R.string.update);
        }else{
            setTitle("Tambah");
        }

        et_tanggal_kejadian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();

                // Only non-blank text is forwarded, under "dateBundle", so the picker gets
                // arguments only when a value already exists. An empty field shows the picker with
                // no arguments.
                if(et_tanggal_kejadian.getText().toString().trim().length() > 0){
                    Bundle bundle = new Bundle();
                    bundle.putString("dateBundle", et_tanggal_kejadian.getText().toString());
                    newFragment.setArguments(bundle);
                }

                newFragment.show(getSupportFragmentManager(), "datepicker");
            }
        });

        et_jam_kejadian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment();

                // The same rule applies here, with the current time text passed under
                // "timeBundle".
                if(et_jam_kejadian.getText().toString().trim().length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("timeBundle", et_jam_kejadian.getText().toString());
                    newFragment.setArguments(bundle);
                }

                newFragment.show(getSupportFragmentManager(), "timepicker");
            }
        });

        populateSiswa();
    }

    private void populateSiswa() {
        // The view model receives this activity as its callback target, together with the session
        // token. The result arrives later in populateSiswaVM.
        mKejadianSiswaViewModel.getAllSiswa(this, session.getToken());
    }

    @Override
    public void populateSiswaVM(List<List<String>> list_siswa_kejadian) {
        if(list_siswa_kejadian != null && !list_siswa_kejadian.isEmpty()){

            // The outer list is read by position: 0 is student ids, 1 is student names, 2 is
            // incident ids and 3 is incident names. The spinners show the name lists, so spinner
            // position i lines up with id i.
            pop_id_siswa = list_siswa_kejadian.get(0);
            pop_nama_siswa = list_siswa_kejadian.get(1);
            pop_id_kejadian = list_siswa_kejadian.get(2);
            pop_nama_kejadian = list_siswa_kejadian.get(3);

            ArrayAdapter<String> adapter_siswa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_siswa_kejadian.get(1));
            adapter_siswa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_siswa.setAdapter(adapter_siswa);

            ArrayAdapter<String> adapter_kejadian = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list_siswa_kejadian.get(3));
            adapter_kejadian.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_kejadian_siswa.setAdapter(adapter_kejadian);

            intent = getIntent();
            // Both ids are read as int extras and turned into strings, so they can be found in the
            // string id lists. For example, 12 becomes "12", and its index in the id list is also
            // the spinner position of the matching name.
            if(intent.hasExtra(EXTRA_ID_SISWA) && intent.hasExtra(EXTRA_ID_KEJADIAN)){
                // intent dari update
                String id_siswa = String.valueOf(intent.getIntExtra(EXTRA_ID_SISWA, -1));
                String id_kejadian = String.valueOf(intent.getIntExtra(EXTRA_ID_KEJADIAN, -1));
                spinner_siswa.setSelection(pop_id_siswa.indexOf(id_siswa));
                spinner_kejadian_siswa.setSelection(pop_id_kejadian.indexOf(id_kejadian));
            }
        }else {
            Toast.makeText(this, "Tidak dapat mencari siswa dan kejadian, silahkan coba lagi!", Toast.LENGTH_SHORT).show();
        }

        // The listener is attached on both the success and the failure branch, but only once the
        // view model has answered.
        btn_saveedit_kejadian_siswa.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The spinners are empty when the lists failed to load, so there is nothing to save.
        if (spinner_siswa.getSelectedItem() == null || spinner_kejadian_siswa.getSelectedItem() == null) {
            Toast.makeText(this, "Tidak dapat mencari siswa dan kejadian, silahkan coba lagi!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The selected name is mapped back to its id through the first matching name. If two
        // students share a name, both resolve to the first one's id.
        String selected_id_siswa = pop_id_siswa.get(pop_nama_siswa.indexOf(spinner_siswa.getSelectedItem().toString()));
        String selected_id_kejadian = pop_id_kejadian.get(pop_nama_kejadian.indexOf(spinner_kejadian_siswa.getSelectedItem().toString()));
        String tanggal_kejadian = et_tanggal_kejadian.getText().toString();
        String jam_kejadian = et_jam_kejadian.getText().toString();

        // Both fields are required; text made only of spaces counts as empty. The two spinners
        // were already checked above.
        if(!tanggal_kejadian.trim().isEmpty() && !jam_kejadian.trim().isEmpty()){
            Intent data = new Intent();
            data.putExtra(EXTRA_ID_SISWA, selected_id_siswa);
            data.putExtra(EXTRA_ID_KEJADIAN, selected_id_kejadian);
            data.putExtra(EXTRA_TANGGAL_KEJADIAN, tanggal_kejadian);
            data.putExtra(EXTRA_JAM_KEJADIAN, jam_kejadian);

            // The record id is copied into the result only in edit mode. The -1 default marks add
            // mode, so the caller can tell an add from an edit by whether the extra is present.
            int id = getIntent().getIntExtra(EXTRA_ID_KEJADIAN_SISWA, -1);
            if(id != -1){
                data.putExtra(EXTRA_ID_KEJADIAN_SISWA, id);
            }

            setResult(RESULT_OK, data);
            finish();
            // The transition is applied right after finish, so the close animation replaces the
            // default one. onBackPressed and the Up button use the same pair.
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }else {
            Toast.makeText(this, "Masukkan semua isian yang tertera", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String mss, dds;
        // month comes in zero-based, so month+1 is the calendar month. Month 8 gives "09" and
        // month 9 gives "10", which is why the padding test is month < 9 rather than < 10.
        if(month < 9){
            mss = "0"+String.valueOf(month+1);
        }else {
            mss = String.valueOf(month+1);
        }
        if(day < 10){
            dds = "0"+String.valueOf(day);
        }else {
            dds = String.valueOf(day);
        }
        // The field is written year first, while edit mode in onCreate fills it day first.
        et_tanggal_kejadian.setText(year+"-"+mss+"-"+dds);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        String hours, minutes;
        // Each part is padded to two digits. Hour 9 and minute 5 give "09:05", and hour 14 and
        // minute 30 give "14:30".
        if(hour < 10){
            hours = "0"+String.valueOf(hour);
        }else {
            hours = String.valueOf(hour);
        }
        if(minute < 10){
            minutes = "0"+String.valueOf(minute);
        }else {
            minutes = String.valueOf(minute);
        }
        et_jam_kejadian.setText(hours+":"+minutes);
    }
}
