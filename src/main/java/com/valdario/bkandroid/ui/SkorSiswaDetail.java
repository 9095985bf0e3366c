/*
 * Shows one student's score detail: a header with the "Nama Siswa", "Kelas", "Wali Kelas" and
 * "Orang Tua" rows, and a list of the student's Kejadian. onCreate binds the views and gets the
 * ViewModel, then calls getSkorSiswaDetailAll. That method reads the id from the launching intent,
 * asks SkorSiswaViewModel for the detail using the session token, and hands the result to
 * prepareRecyclerView. Pull-to-refresh repeats the same request, and both back and the up arrow
 * close the screen with one slide animation.
 */
package com.valdario.bkandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.SkorSiswaDetailModel;
import com.valdario.bkandroid.viewmodel.SkorSiswaViewModel;

public class SkorSiswaDetail extends AppCompatActivity {

    private static final String TAG = "SkorSiswaDetail";
    /**
     * The intent extra key for the student id; SkorSiswaAdapter writes it and this activity reads
     * it as an int.
     */
    public static final String EXTRA_ID_SKOR_SISWA             = "com.valdario.bkandroid.ui.EXTRA_ID_SKOR_SISWA";

    /**
     * Kept as a field so getSkorSiswaDetailAll can read the id again on each refresh.
     */
    Intent intent;

    private SkorSiswaViewModel skorSiswaViewModel;
    private UserSession session;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvNamaJudulDetailSkor;
    private TextView tvNamaValueDetailSkor;

    private RecyclerView mRecyclerView;
    SkorSiswaDetailAdapter mSkorSiswaDetailAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skor_siswa_detail);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        intent = getIntent();
        String ID_SKOR_SISWA = "";

        if(intent.hasExtra(EXTRA_ID_SKOR_SISWA)){
            int intent_id_skor_siswa   = intent.getIntExtra(EXTRA_ID_SKOR_SISWA,-1);
            ID_SKOR_SISWA = String.valueOf(intent_id_skor_siswa);
        }

        session = new UserSession(getApplicationContext());

        // The views must be bound before getSkorSiswaDetailAll, which uses swipeRefreshLayout
        // straight away.
        initializationViews();

        // Scoped to this activity, so the ViewModel outlives configuration changes of it.
        skorSiswaViewModel = ViewModelProviders.of(this).get(SkorSiswaViewModel.class);
        getSkorSiswaDetailAll();
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getSkorSiswaDetailAll();
                    }
                }
        );

        setTitle("Detail Skor Siswa");
    }

    private void initializationViews(){
        swipeRefreshLayout = findViewById(R.id.swiperefreshskorsiswadetail);
        mRecyclerView = findViewById(R.id.skorSiswaDetailRecyclerView);
        tvNamaJudulDetailSkor = findViewById(R.id.tvNamaJudulDetailSkor);
        tvNamaValueDetailSkor = findViewById(R.id.tvNamaValueDetailSkor);
    }

    private void getSkorSiswaDetailAll(){
        swipeRefreshLayout.setRefreshing(true);
        // Without the extra, the id falls back to -1 and is passed to the ViewModel unchanged.
        int intent_id_skor_siswa   = intent.getIntExtra(EXTRA_ID_SKOR_SISWA,-1);

        // The activity is the lifecycle owner, so deliveries stop once it is destroyed. Each
        // delivery hides the indicator and rebuilds the list and header.
        skorSiswaViewModel.getSkorSiswaDetail("Bearer " + session.getToken(), intent_id_skor_siswa).observe(SkorSiswaDetail.this, new Observer<SkorSiswaDetailModel>() {
            @Override
            public void onChanged(SkorSiswaDetailModel skorSiswaDetailModelList) {
                swipeRefreshLayout.setRefreshing(false);
                prepareRecyclerView(skorSiswaDetailModelList);
            }
        });
    }

    private void prepareRecyclerView(SkorSiswaDetailModel skorSiswaDetailModel) {
        // The model's Kejadian list becomes the adapter data; a null list shows no rows, because
        // the adapter counts it as zero.
        mSkorSiswaDetailAdapter = new SkorSiswaDetailAdapter(skorSiswaDetailModel.getKejadian());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mSkorSiswaDetailAdapter);
        mSkorSiswaDetailAdapter.notifyDataSetChanged();

        // The header is filled only when all four names are non-null; otherwise both header
        // TextViews are left untouched.
        if (skorSiswaDetailModel.getNama_siswa() != null &&
                skorSiswaDetailModel.getKelassw().getNama_kelas() != null &&
                skorSiswaDetailModel.getKelassw().getUser().getName() != null &&
                skorSiswaDetailModel.getUser().getName() != null){
            String judulNama = "Nama Siswa : " + "\n" +
                    "Kelas : " + "\n" +
                    "Wali Kelas : " + "\n" +
                    "Orang Tua : ";
            tvNamaJudulDetailSkor.setText(judulNama);

            String nama_siswa = skorSiswaDetailModel.getNama_siswa();
            // A name longer than 18 characters keeps its first 17 and gets "..." appended. For
            // example, a 20-character name becomes 17 characters plus "...", while an 18-character
            // name stays whole. The class name is never shortened.
            if (nama_siswa.length() > 18){
                nama_siswa = nama_siswa.substring(0, 17) + "...";
            }

            String nama_wali = skorSiswaDetailModel.getKelassw().getUser().getName();
            if (nama_wali.length() > 18){
                nama_wali = nama_wali.substring(0, 17) + "...";
            }

            String nama_ortu = skorSiswaDetailModel.getUser().getName();
            if (nama_ortu.length() > 18){
                nama_ortu = nama_ortu.substring(0, 17) + "...";
            }

            // Values follow the same four-line order as the labels above, so each value lines up
            // with its label.
            String namaValue = nama_siswa + "\n" +
                    skorSiswaDetailModel.getKelassw().getNama_kelas() + "\n" +
                    nama_wali + "\n" +
                    nama_ortu;
            tvNamaValueDetailSkor.setText(namaValue);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the super call so the closing transition uses these animations.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate finishes the activity with the same animation as
            // back.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
