/*
 * Lists student incidents fetched through KejadianSiswaViewModel, with swipe-to-refresh and an
 * optional search query that survives recreation. Adds and edits come back through
 * onActivityResult and go to the view model's insert and update. The view model reports the
 * outcome through kejadianSiswaResultVM as a short status string, and each success reloads the
 * list. Deletes open DialogKejadian, and DeletePositive runs the delete for a chosen id. On start
 * the fragment also stores this device's FCM token under "Tokens/<user id>", which
 * KejadianSiswaChat reads to address notifications.
 */
package com.valdario.bkandroid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valdario.bkandroid.Notifications.Token;
import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.KejadianSiswa;
import com.valdario.bkandroid.viewmodel.KejadianSiswaViewModel;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.List;

/**
 * Receives view-model results and delete clicks from the adapter rows.
 */
public class KejadianSiswaFragment extends Fragment implements KejadianSiswaViewModel.iKejadianSiswaResultVM, KejadianSiswaAdapter.OnRecyclerClickDelete{
    private static final String TAG = "KejadianSiswaFragment";
    /**
     * Request codes tell add results apart from edit results in onActivityResult.
     */
    public static final int ADD_KEJADIAN_SISWA_REQUEST = 3;
    public static final int EDIT_KEJADIAN_SISWA_REQUEST = 4;
    private KejadianSiswaViewModel kejadianSiswaViewModel;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    KejadianSiswaAdapter mKejadianSiswaAdapter;
    /**
     * Passed straight to the list request. It is null after triggerReset and kept across
     * recreation through STATE_SEARCH.
     */
    private String searchQuery;
    final static String STATE_SEARCH = "search_state";
    private UserSession session;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_kejadian_siswa, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so getView() is already available here.
        FloatingActionButton fabAdd = getView().findViewById(R.id.fabKejadianSiswa);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KejadianSiswaAdd.class);
                startActivityForResult(intent, ADD_KEJADIAN_SISWA_REQUEST);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        // The saved query is restored before the first load, so the list comes back filtered the
        // same way.
        if(savedInstanceState != null){
            searchQuery = savedInstanceState.getString(STATE_SEARCH);
        }

        session = new UserSession(getActivity().getApplicationContext());

        // Users at level "orang_tua" cannot add incidents, so the add button is hidden for them.
        if(session.getLevel().equals("orang_tua")){
            fabAdd.hide();
        }

        // The views must be looked up before getKejadianSiswaAll, which uses swipeRefreshLayout at
        // once.
        initializationViews();
        // Scoped to the host activity, so other parts of that activity get the same view-model
        // instance.
        kejadianSiswaViewModel = ViewModelProviders.of(getActivity()).get(KejadianSiswaViewModel.class);

        getKejadianSiswaAll();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getKejadianSiswaAll();
            }
        });

        // Registers the current FCM token for this user. The success callback is tied to the
        // activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        updateToken(token, session.getId());
                    }
                });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: fragment" );
        outState.putString(STATE_SEARCH, searchQuery);
        super.onSaveInstanceState(outState);
    }

    private void initializationViews(){
        swipeRefreshLayout = getView().findViewById(R.id.swiperefreshkejadiansiswa);
        mRecyclerView = getView().findViewById(R.id.kejadianSiswaRecyclerView);


    }

    public void getKejadianSiswaAll(){
        // The spinner turns on here and off in onChanged. Each call observes the LiveData returned
        // for the current query, bound to the view lifecycle.
        swipeRefreshLayout.setRefreshing(true);
        kejadianSiswaViewModel.getAllKejadianSiswa("Bearer " + session.getToken(), searchQuery).observe(getViewLifecycleOwner(), new Observer<List<KejadianSiswa>>() {
            @Override
            public void onChanged(List<KejadianSiswa> kejadianSiswas) {
                swipeRefreshLayout.setRefreshing(false);
                prepareRecyclerView(kejadianSiswas);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results count only with RESULT_OK. A cancelled add or edit changes nothing.
        if(requestCode == ADD_KEJADIAN_SISWA_REQUEST && resultCode == Activity.RESULT_OK){
            String id_siswa = data.getStringExtra(KejadianSiswaAdd.EXTRA_ID_SISWA);
            String id_kejadian = data.getStringExtra(KejadianSiswaAdd.EXTRA_ID_KEJADIAN);
            String tanggal_kejadian_siswa = data.getStringExtra(KejadianSiswaAdd.EXTRA_TANGGAL_KEJADIAN);
            String jam_kejadian_siswa = data.getStringExtra(KejadianSiswaAdd.EXTRA_JAM_KEJADIAN);
            kejadianSiswaViewModel.insert(this, session.getToken(), id_siswa, id_kejadian, tanggal_kejadian_siswa, jam_kejadian_siswa);
        }else if (requestCode == EDIT_KEJADIAN_SISWA_REQUEST && resultCode == Activity.RESULT_OK) {
            String id_siswa = data.getStringExtra(KejadianSiswaAdd.EXTRA_ID_SISWA);
            String id_kejadian = data.getStringExtra(KejadianSiswaAdd.EXTRA_ID_KEJADIAN);
            String tanggal_kejadian_siswa = data.getStringExtra(KejadianSiswaAdd.EXTRA_TANGGAL_KEJADIAN);
            String jam_kejadian_siswa = data.getStringExtra(KejadianSiswaAdd.EXTRA_JAM_KEJADIAN);
            // With no id extra the default is 0, and update is still called with it.
            Integer id = data.getIntExtra(KejadianSiswaAdd.EXTRA_ID_KEJADIAN_SISWA, 0);

            kejadianSiswaViewModel.update(this, session.getToken(), id_siswa, id_kejadian, tanggal_kejadian_siswa, jam_kejadian_siswa, id);
        }
    }

    @Override
    public void kejadianSiswaResultVM(String message) {
        // Each success reloads the list before showing its message. Any code not listed here gives
        // the generic error toast.
        if(message.equals("successinsert")){
            getKejadianSiswaAll();
            Toast.makeText(getActivity(), "Kejadian Siswa berhasil disimpan!", Toast.LENGTH_SHORT).show();
        }else if(message.equals("failedinsert")){
            Toast.makeText(getActivity(), "Kejadian Siswa gagal disimpan!", Toast.LENGTH_SHORT).show();
        }else if(message.equals("successupdate")){
            getKejadianSiswaAll();
            Toast.makeText(getActivity(), "Kejadian Siswa berhasil diupdate!", Toast.LENGTH_SHORT).show();
        }else if(message.equals("failedupdate")){
            Toast.makeText(getActivity(), "Kejadian Siswa gagal diupdate!", Toast.LENGTH_SHORT).show();
        }else if(message.equals("successdelete")){
            getKejadianSiswaAll();
            Toast.makeText(getActivity(), "Kejadian Siswa berhasil dihapus!", Toast.LENGTH_SHORT).show();
        }
        else if(message.equals("faileddelete")){
            Toast.makeText(getActivity(), "Kejadian Siswa gagal dihapus!", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getActivity(), "Unknown Error Occured!", Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareRecyclerView(List<KejadianSiswa> kejadianSiswas) {
        // A new adapter is built for every result, with the user's level passed in alongside the
        // list.
        mKejadianSiswaAdapter = new KejadianSiswaAdapter(getActivity(), kejadianSiswas, KejadianSiswaFragment.this, session.getLevel());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mKejadianSiswaAdapter);
        mKejadianSiswaAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the query and reloads at once. The query also stays in place for later refreshes.
     */
    public void triggerSearch(String querySearch){
        Log.d(TAG, "triggerSearch: " );
        searchQuery = querySearch;
        getKejadianSiswaAll();
    }

    /**
     * Clears the filter. With skipLoad true the list is not refetched, so the rows on screen stay
     * as they were until the next load.
     */
    public void triggerReset(Boolean skipLoad){
        Log.d(TAG, "triggerReset: " );
        this.searchQuery = null;
        if(!skipLoad){
            getKejadianSiswaAll();
        }
    }

    @Override
    public void onDeleteClick(KejadianSiswa currentKejadianSiswa) {
        // Casts the context to MainActivity, so this fragment works only when hosted by that
        // activity.
        FragmentManager frg = ((MainActivity) getContext()).getSupportFragmentManager();
        DialogKejadian alert = new DialogKejadian();
        Bundle args = new Bundle();
        args.putInt(DialogKejadian.DIALOG_ID, currentKejadianSiswa.getId());
        // The dialog receives the record id and a "student-incident" label built from the nested
        // objects.
        args.putString(DialogKejadian.DIALOG_MESSAGE,currentKejadianSiswa.getSiswa().getNama_siswa()+"-"+currentKejadianSiswa.getKejadian().getNama_kejadian());
        alert.setArguments(args);
        alert.show(frg, "Fragment_alert_kejadiansiswa");
    }

    /**
     * Deletes by record id. The outcome arrives through kejadianSiswaResultVM.
     */
    public void DeletePositive(int id){
        kejadianSiswaViewModel.delete(this, session.getToken(), id);
    }

    /**
     * Writes the token under the user's id, replacing any earlier token for that user.
     * KejadianSiswaChat looks it up by this key.
     */
    private void updateToken(String s, int id) {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference("Tokens");
        Token token = new Token(s);
        db.child(String.valueOf(id)).setValue(token);
    }
}
