/*
 * Shows the student score list in a pull-to-refresh list and keeps an optional search filter when
 * the fragment is recreated. Once the activity is created, it restores the saved query, binds the
 * views, gets the activity-scoped SkorSiswaViewModel and loads data. getSkorSiswaAll is the one
 * loading path, used by the first load, pull-to-refresh, triggerSearch and triggerReset, and each
 * result rebuilds the list adapter. searchQuery is the shared state: every load reads it, and the
 * trigger methods and state restore write it.
 */
package com.valdario.bkandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.SkorSiswa;
import com.valdario.bkandroid.viewmodel.SkorSiswaViewModel;

import java.util.List;

public class SkorSiswaFragment extends Fragment {

    private static final String TAG = "SkorSiswaFragment";

    SkorSiswaAdapter mSkorSiswaAdapter;
    private UserSession session;
    private RecyclerView mRecyclerView;

    private SkorSiswaViewModel skorSiswaViewModel;
    /**
     * Null means no filter, and it is passed unchanged to the view model on every load.
     */
    private String searchQuery;
    static final String STATE_SEARCH = "search_state";
    private SwipeRefreshLayout swipeRefreshLayout;

    public SkorSiswaFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skor_siswa, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query is restored before the first load below, so a recreated fragment reloads with
        // the same filter.
        if (savedInstanceState != null) {
            // restore
            searchQuery = savedInstanceState.getString(STATE_SEARCH);
        }
        session = new UserSession(getActivity().getApplicationContext());

        // Must run before getSkorSiswaAll and the listener setup, since both use
        // swipeRefreshLayout; getView() is available here because onCreateView has already
        // returned the layout.
        initializationViews();

        // Scoped to the activity, so the same instance is shared with the activity and survives
        // configuration changes.
        skorSiswaViewModel = ViewModelProviders.of(getActivity()).get(SkorSiswaViewModel.class);
        getSkorSiswaAll();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSkorSiswaAll();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: fragment");
        outState.putString(STATE_SEARCH, searchQuery);
        super.onSaveInstanceState(outState);
    }

    /**
     * init method
     */
    private void initializationViews() {
        swipeRefreshLayout = getView().findViewById(R.id.swiperefreshskorsiswa);
        mRecyclerView = getView().findViewById(R.id.skorSiswaRecyclerView);
    }

    /**
     * Mengambil seluruh skor siswa
     */
    public void getSkorSiswaAll() {
        // The spinner is shown for manual and programmatic loads alike and is hidden in onChanged
        // when data arrives. Each call registers an observer bound to the view lifecycle, which is
        // removed when the view is destroyed.
        swipeRefreshLayout.setRefreshing(true);
        skorSiswaViewModel.getAllSkorSiswa("Bearer " + session.getToken(), searchQuery).observe(getViewLifecycleOwner(), new Observer<List<SkorSiswa>>() {
            @Override
            public void onChanged(@Nullable List<SkorSiswa> skorSiswas) {
                swipeRefreshLayout.setRefreshing(false);
                prepareRecyclerView(skorSiswas);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pembuatan recycler view untuk format list
     */
    private void prepareRecyclerView(List<SkorSiswa> skorSiswas) {
        // A new adapter is built for every delivered list, and that list may be null, as onChanged
        // declares.
        mSkorSiswaAdapter = new SkorSiswaAdapter(getActivity(), skorSiswas);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mSkorSiswaAdapter);
        mSkorSiswaAdapter.notifyDataSetChanged();
    }

    /**
     * Memicu pencarian data dengan menggunakan searchQuery
     * @param searchQuery
     */
    public void triggerSearch(String searchQuery) {
        Log.d(TAG, "triggerSearch: ");
        this.searchQuery = searchQuery;
        getSkorSiswaAll();
    }

    /**
     * Memicu pengembalian data seperti semula
     * @param keepSearch
     */
    public void triggerReset(Boolean keepSearch) {
        Log.d(TAG, "triggerReset: ");
        // The filter is always cleared; keepSearch only decides whether a reload follows, so with
        // true the shown list stays until the next load.
        this.searchQuery = null;

        if(!keepSearch){
            getSkorSiswaAll();
        }
    }
}
