/*
 * Lists kejadian records fetched through a view model shared with the host activity, and lets the
 * guru_bk, kepala_sekolah and admin levels add them. onActivityCreated wires the add button,
 * restores the search query, reads the session and loads the list. The same load, getKejadianAll,
 * also runs on swipe-to-refresh, on search or reset, and after a successful insert, update or
 * delete reported back through kejadianResult. Results from the add and edit screens arrive in
 * onActivityResult and are passed to the view model with this fragment as the callback. A delete
 * first goes through a confirmation dialog, whose positive action calls DeletePositive.
 * searchQuery is sent with every load and is kept across recreation through the saved state.
 */
package com.valdario.bkandroid.ui;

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

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.Kejadian;
import com.valdario.bkandroid.viewmodel.KejadianViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import static android.app.Activity.RESULT_OK;

public class KejadianFragment extends Fragment implements KejadianViewModel.kejadianResultVM,
                                                            KejadianAdapter.OnRecyclerClickDelete{

    private static final String TAG = "KejadianFragment";

    /**
     * Replaced with a new adapter each time the observed list emits, in prepareRecyclerView.
     */
    KejadianAdapter mKejadianAdapter;
    private UserSession session;
    private KejadianViewModel kejadianViewModel;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The two request codes choose which branch of onActivityResult handles a returned result.
     */
    public static final int ADD_KEJADIAN_REQUEST = 1;
    public static final int EDIT_KEJADIAN_REQUEST = 2;

    /*
        SEARCH STATE
     */
    private String searchQuery;
    /**
     * Bundle key under which searchQuery is saved in onSaveInstanceState and read back in
     * onActivityCreated.
     */
    static final String STATE_SEARCH = "search_state";



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kejadian, container, false);
        
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: heybelumdicalltapicalled");
        super.onActivityCreated(savedInstanceState);

        // getView() is available here because onCreateView has already returned the inflated
        // layout.
        FloatingActionButton mFab = getView().findViewById(R.id.fabKejadian);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), KejadianAdd.class);
                startActivityForResult(intent, ADD_KEJADIAN_REQUEST);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString(STATE_SEARCH);
        }

        session = new UserSession(getActivity().getApplicationContext());

        // Only these three levels keep the add button, and every other level has it hidden.
        if(session.getLevel().equals("guru_bk") || session.getLevel().equals("kepala_sekolah") || session.getLevel().equals("admin")){
            /*do nothing*/
        }else {
            mFab.hide();
        }

        // Must run before getKejadianAll, which immediately uses swipeRefreshLayout.
        this.initializationViews();

        // ViewModel instance
        kejadianViewModel = ViewModelProviders.of(getActivity()).get(KejadianViewModel.class);
        // Get all kejadian
        getKejadianAll();
        // Pulling down re-runs the same load with the current searchQuery.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getKejadianAll();
            }
        });

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: fragment");
        // searchQuery may be null, meaning no filter is active.
        outState.putString(STATE_SEARCH, searchQuery);
        super.onSaveInstanceState(outState);
    }

    private void initializationViews() {
         swipeRefreshLayout = getView().findViewById(R.id.swiperefreshkejadian);
         mRecyclerView = getView().findViewById(R.id.kejadianRecyclerView);

    }

    public void getKejadianAll() {
        Log.d(TAG, "getKejadianAll: dan searchquery adalah: "+searchQuery);
        // The spinner is shown before the request and cleared in onChanged once a list arrives.
        swipeRefreshLayout.setRefreshing(true);
        // The token is sent with a "Bearer " prefix together with the current query, and the
        // observer is bound to the view's lifecycle.
        kejadianViewModel.getAllKejadian("Bearer "+session.getToken(),searchQuery).observe(getViewLifecycleOwner(), new Observer<List<Kejadian>>() {
            @Override
            public void onChanged(List<Kejadian> kejadianList) {
                swipeRefreshLayout.setRefreshing(false);

                prepareRecyclerView(kejadianList);


            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ADD_KEJADIAN_REQUEST && resultCode == RESULT_OK){
            String namaKejadian = data.getStringExtra(KejadianAdd.EXTRA_NAMA_KEJADIAN);
            // The points arrive as a String extra and are parsed into an Integer before insert.
            Integer poinKejadian = Integer.parseInt(data.getStringExtra(KejadianAdd.EXTRA_POIN_KEJADIAN));
            String tipeKejadian = data.getStringExtra(KejadianAdd.EXTRA_TIPE_KEJADIAN);

            // Passing this registers the fragment as the kejadianResultVM callback, so the outcome
            // comes back through kejadianResult.
            kejadianViewModel.insert(this,session.getToken(),namaKejadian,poinKejadian,tipeKejadian);
            Log.d(TAG, "onActivityResult: ");

        }else if(requestCode == EDIT_KEJADIAN_REQUEST && resultCode == RESULT_OK){
            String namaKejadian = data.getStringExtra(KejadianAdd.EXTRA_NAMA_KEJADIAN);
            Integer poinKejadian = Integer.parseInt(data.getStringExtra(KejadianAdd.EXTRA_POIN_KEJADIAN));
            String tipeKejadian = data.getStringExtra(KejadianAdd.EXTRA_TIPE_KEJADIAN);
            // Falls back to id 0 when the extra is absent.
            Integer idKejadian = data.getIntExtra(KejadianAdd.EXTRA_ID_KEJADIAN,0);

            kejadianViewModel.update(this,session.getToken(),namaKejadian,poinKejadian,tipeKejadian,idKejadian);
        }
    }

    @Override
    public void kejadianResult(String message) {
        // Outcomes arrive as fixed strings. Success codes reload the list and show a toast,
        // failure codes only show a toast, and any other string shows the generic error.
        if(message.equals("successinsert")){
            getKejadianAll();
            Toast.makeText(getActivity(), "Kejadian berhasil disimpan!", Toast.LENGTH_SHORT).show();
        }else if (message.equals("failedinsert")){
            Toast.makeText(getActivity(), "Kejadian gagal disimpan!", Toast.LENGTH_SHORT).show();
        }else if(message.equals("successupdate")){
            getKejadianAll();
            Toast.makeText(getActivity(), "Kejadian berhasil diupdate!", Toast.LENGTH_SHORT).show();
        }else if(message.equals("failedupdate")){
            Toast.makeText(getActivity(), "Kejadian gagal diupdate!", Toast.LENGTH_SHORT).show();
        }else if(message.equals("successdelete")){
            getKejadianAll();
            Toast.makeText(getActivity(), "Kejadian berhasil dihapus!", Toast.LENGTH_SHORT).show();
        }else if(message.equals("faileddelete")){
            Toast.makeText(getActivity(), "Kejadian gagal dihapus!", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getActivity(), "Unknown Error Occured!", Toast.LENGTH_SHORT).show();
        }
    }

    private void prepareRecyclerView(List<Kejadian> kejadianList){
        // The adapter receives the session level and this fragment as its delete-click listener.
        mKejadianAdapter = new KejadianAdapter(getActivity(),kejadianList,this,session.getLevel());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mKejadianAdapter);
        mKejadianAdapter.notifyDataSetChanged();

    }

    // Reload the list filtered by the given search query
    public void triggerSearch(String searchQuery){
        Log.d(TAG, "triggerSearch: ");
        // Stored so later refreshes and the saved state use the same filter.
        this.searchQuery = searchQuery;
        getKejadianAll();
    }

    public void triggerReset(Boolean reset){
        Log.d(TAG, "triggerReset: ");
        this.searchQuery = null;
        // The query is always cleared. When reset is true nothing reloads; otherwise the list
        // reloads without a filter.
        if(reset != true){
            getKejadianAll();
        }

    }

    @Override
    public void onDeleteClick(Kejadian kejadian) {

        // Casts the context to MainActivity, so this fragment must be hosted there.
        FragmentManager fm = ((MainActivity)getContext()).getSupportFragmentManager();

        DialogKejadian dialogKejadian = new DialogKejadian();

        Bundle bundle = new Bundle();
        // The dialog receives the record's id and name through its arguments.
        bundle.putInt(DialogKejadian.DIALOG_ID,kejadian.getId());
        bundle.putString(DialogKejadian.DIALOG_MESSAGE,kejadian.getNama_kejadian());
        dialogKejadian.setArguments(bundle);

        dialogKejadian.show(fm, "Fragment_alert");


    }

    /**
     * Receives the id confirmed in the dialog and passes this fragment as the callback, as insert
     * and update do.
     */
    public void DeletePositive(int id) {
        kejadianViewModel.delete(this,session.getToken(),id);
    }
}
