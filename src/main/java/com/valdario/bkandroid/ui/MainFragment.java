/*
 * Shows the home screen, and the session level decides both its layout and its data. The
 * "orang_tua" level gets a RecyclerView of students, while every other level gets three summary
 * cards filled from MainViewModel and from a single Firebase read of "Chats". onCreateView picks
 * the layout, and onActivityCreated then wires the card clicks and pull-to-refresh and starts the
 * loads. getMainSummary shows the swipe indicator; the list observer hides it directly, while for
 * the card layout removeLoadingIcon hides it once the shared counter reaches two.
 */
package com.valdario.bkandroid.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.HomeSummary;
import com.valdario.bkandroid.model.Siswa;
import com.valdario.bkandroid.viewmodel.MainViewModel;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class MainFragment extends Fragment{
    private static final String TAG = "MainFragment";
    private MainViewModel mainViewModel;
    private RecyclerView mRecyclerView;
    HomeAdapter mHomeAdapter;

    private UserSession session;
    private SwipeRefreshLayout swipeRefreshLayout;

    DatabaseReference reference;
    /**
     * Counts finished loads for the card layout. The summary observer and the chat count each add
     * one through removeLoadingIcon.
     */
    Integer checkpoint_loading_state = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: hohoho");
        // The session is assigned here because onActivityCreated reads its level without creating
        // it, so this method must have run first.
        session = new UserSession(getActivity().getApplicationContext());

        // Every later findViewById must match the layout chosen here: homeRecyclerView is looked
        // up only for "orang_tua", the cards and info texts only otherwise, and swiperefreshmain
        // and tv_announcement in both.
        if(session.getLevel().equals("orang_tua")){
            View root = inflater.inflate(R.layout.fragment_main_for_ortu, container, false);
            return root;
        }else{
            View root = inflater.inflate(R.layout.fragment_main, container, false);
            return root;

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!session.getLevel().equals("orang_tua")){
            // The drawer belongs to the hosting activity, not to this fragment's view, so it is
            // found through getActivity(). The click handlers also cast that host to MainActivity.
            final NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
            getView().findViewById(R.id.tv_home_detail1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).triggerMenu(navigationView.getMenu().getItem(1));
                    // The checked entry is set by hand next to triggerMenu, so the drawer
                    // highlight follows the card that was tapped.
                    navigationView.setCheckedItem(R.id.nav_kejadian);
                }
            });
            getView().findViewById(R.id.tv_home_detail2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).triggerMenu(navigationView.getMenu().getItem(2));
                    navigationView.setCheckedItem(R.id.nav_kejadian_siswa);

                }
            });
            // The third card opens the same menu item (index 2) and checks the same entry as the
            // second.
            getView().findViewById(R.id.tv_home_detail3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).triggerMenu(navigationView.getMenu().getItem(2));
                    navigationView.setCheckedItem(R.id.nav_kejadian_siswa);

                }
            });

            CardView cv1 = getView().findViewById(R.id.card_view1);
            CardView cv2 = getView().findViewById(R.id.card_view2);
            CardView cv3 = getView().findViewById(R.id.card_view3);
            // A "guru" whose getIsGuruWali() is 0 sees only the first card; all other non-parent
            // levels keep all three.
            if (session.getLevel().equals("guru") && session.getIsGuruWali() == 0){
                cv2.setVisibility(View.GONE);
                cv3.setVisibility(View.GONE);
            }
        }else{
            mRecyclerView = getView().findViewById(R.id.homeRecyclerView);
        }

        swipeRefreshLayout = getView().findViewById(R.id.swiperefreshmain); // initiate the widget

        TextView tvMain = getView().findViewById(R.id.tv_announcement);
        tvMain.setText("Selamat Datang " + session.getName());
        // Scoping to the activity shares one MainViewModel with anything else in that activity
        // that requests it the same way.
        mainViewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        // The first load runs at once. The refresh listener below repeats only the summary load,
        // not the chat count.
        getMainSummary();
        // set function to call when reloading
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getMainSummary();
                    }
                }
        );

        Log.d(TAG, "onActivityCreated: heyheyhey");
        // This must be assigned before getCountInteraksi reads from it.
        reference = FirebaseDatabase.getInstance().getReference().child("Chats");
        if(!session.getLevel().equals("orang_tua")){
            // The chat count writes to info_text3 and feeds the loading counter, and only the card
            // layout uses either.
            getCountInteraksi();
        }
    }

    private void getCountInteraksi(){
        final TextView content3 = getView().findViewById(R.id.info_text3);
        content3.setText("... Interaksi Orang Tua & Guru");
        // The node is read once and not watched afterwards, so later chat changes appear only when
        // this method runs again.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int sum = 0;
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // Each direct child of "Chats" adds the number of its own children. For
                    // example, two children holding 3 and 5 entries give a total of 8.
                    sum += ds.getChildrenCount();
                }
                content3.setText(sum + " Interaksi Orang Tua & Guru");
                removeLoadingIcon(1);
            }

            // A cancelled read leaves the "..." placeholder but still counts as one completion,
            // so the refresh indicator stops.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                removeLoadingIcon(1);
            }
        });
    }

    private void getMainSummary(){
        swipeRefreshLayout.setRefreshing(true);
        if(session.getLevel().equals("orang_tua")){
            // The token is sent with a "Bearer " prefix. Observing with the view's lifecycle owner
            // stops deliveries once the fragment's view is destroyed. On each delivered list, the
            // parent branch hides the indicator directly, without the counter.
            mainViewModel.getAllSummaryOrtu("Bearer " + session.getToken()).observe(getViewLifecycleOwner(), new Observer<List<Siswa>>() {
                @Override
                public void onChanged(List<Siswa> siswaList) {
                    swipeRefreshLayout.setRefreshing(false);
                    prepareRecyclerView(siswaList);
                }
            });
        }else{
            final TextView content1 = getView().findViewById(R.id.info_text1);
            final TextView content2 = getView().findViewById(R.id.info_text2);
            final TextView content3 = getView().findViewById(R.id.info_text3);

            // These placeholders show "..." until the summary arrives; info_text3 gets its
            // placeholder in getCountInteraksi.
            content1.setText("... Kejadian Sekolah");
            content2.setText("... Kejadian Siswa");

            mainViewModel.getAllSummary("Bearer " + session.getToken()).observe(getViewLifecycleOwner(), new Observer<HomeSummary>() {
                @Override
                public void onChanged(HomeSummary homeSummary) {
                    // The summary counts as one of the two completions the indicator waits for.
                    removeLoadingIcon(1);
                    content1.setText(homeSummary.getKejadian_count() + " Kejadian Sekolah");
                    content2.setText(homeSummary.getKejadian_siswa_count() + " Kejadian Siswa");
                }
            });

        }

    }

    // The refresh indicator stops once both the summary and the chat count have loaded
    private void removeLoadingIcon(int count){
        checkpoint_loading_state += count;
        // The check uses >= rather than ==, so any completion after the second still hides the
        // indicator.
        if(checkpoint_loading_state >= 2){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Each delivery builds a new adapter and layout manager, which replace the previous ones
     * instead of updating them.
     */
    private void prepareRecyclerView(List<Siswa> siswaList) {
        mHomeAdapter = new HomeAdapter(getActivity(), siswaList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mHomeAdapter);
        mHomeAdapter.notifyDataSetChanged();
    }
}
