/*
 * Shows each student as a card with the student's name and the names of up to three of that
 * student's entries, with one row and one divider per entry. The row count on a card follows how
 * many entries the student has. RecyclerView calls onCreateViewHolder to inflate home_item. It
 * then calls onBindViewHolder, which passes the position to the holder's onBind, and onBind reads
 * siswaList at that position. Tapping any card asks MainActivity to open the navigation menu item
 * at index 2 and checks nav_kejadian_siswa. Because of that cast, the Context passed in must be a
 * MainActivity.
 */
package com.valdario.bkandroid.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.Kejadian;
import com.valdario.bkandroid.model.Siswa;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final String TAG = "HomeAdapter";
    /**
     * Must be a MainActivity, because onBind casts it both to find nav_view and to call
     * triggerMenu.
     */
    private Context mcon;
    /**
     * Held by reference, so getItemCount and onBind always read the list's current contents.
     */
    private List<Siswa> siswaList;

    public HomeAdapter(Context mcon, List<Siswa> laporanHome) {
        this.mcon = mcon;
        this.siswaList = laporanHome;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses home_item; attachToRoot is false because RecyclerView attaches the view
        // itself.
        return new ViewHolderHomeAdapter(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item,parent,false));
    }

    @Override
    public int getItemViewType(int position) {

        // Only one view type exists, so every holder is a ViewHolderHomeAdapter.
        return 0;
    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both give 0 rows, so onBind is never called for either.
        if (siswaList != null && siswaList.size() > 0){
            return siswaList.size();
        }
        return 0;
    }

    public class ViewHolderHomeAdapter extends BaseViewHolder {
        TextView tvNamaSiswaHome, tvNamaKejadianSiswaHome_01, tvNamaKejadianSiswaHome_02, tvNamaKejadianSiswaHome_03;
        CardView cvHome;
        View garisHome_01, garisHome_02, garisHome_03;

        public ViewHolderHomeAdapter(@NonNull View itemView) {
            super(itemView);

            tvNamaSiswaHome = itemView.findViewById(R.id.tvNamaSiswaHome);
            garisHome_01 = itemView.findViewById(R.id.garisHome_01);
            tvNamaKejadianSiswaHome_01 = itemView.findViewById(R.id.tvNamaKejadianSiswaHome_01);
            garisHome_02 = itemView.findViewById(R.id.garisHome_02);
            tvNamaKejadianSiswaHome_02 = itemView.findViewById(R.id.tvNamaKejadianSiswaHome_02);
            garisHome_03 = itemView.findViewById(R.id.garisHome_03);
            tvNamaKejadianSiswaHome_03 = itemView.findViewById(R.id.tvNamaKejadianSiswaHome_03);

            cvHome = itemView.findViewById(R.id.cvHome);
        }

        @Override
        protected void clear() {
            // Empties the four texts but leaves row visibility alone, because onBind resets
            // visibility itself.
            tvNamaSiswaHome.setText("");
            tvNamaKejadianSiswaHome_01.setText("");
            tvNamaKejadianSiswaHome_02.setText("");
            tvNamaKejadianSiswaHome_03.setText("");
        }

        public void onBind(int position) {
            super.onBind(position);
            // The holder reads the outer adapter's list directly, which is why it is an inner,
            // non-static class.
            Siswa myModel = siswaList.get(position);

            // When the name is null, setText is skipped and the view keeps whatever text it
            // already had.
            if (myModel.getNama_siswa() != null) {
                tvNamaSiswaHome.setText(myModel.getNama_siswa());
            }

            // The entry list must not be null, since its size is read below without a check.
            List<Kejadian> kejadian = myModel.getKejadian();

            // Recycled holders may still have rows hidden from a previous item
            tvNamaKejadianSiswaHome_01.setVisibility(View.VISIBLE);
            garisHome_01.setVisibility(View.VISIBLE);
            tvNamaKejadianSiswaHome_02.setVisibility(View.VISIBLE);
            garisHome_02.setVisibility(View.VISIBLE);
            tvNamaKejadianSiswaHome_03.setVisibility(View.VISIBLE);
            garisHome_03.setVisibility(View.VISIBLE);

            // The number of rows shown follows the entry count. 1 shows row 1, 2 shows rows 1–2
            // and 3 or more shows all three, with the first three entries. Zero hides every row.
            if (kejadian.size() == 1) {

                Log.d(TAG, "onBind: merah");
                tvNamaKejadianSiswaHome_02.setVisibility(View.GONE);
                garisHome_02.setVisibility(View.GONE);

                tvNamaKejadianSiswaHome_03.setVisibility(View.GONE);
                garisHome_03.setVisibility(View.GONE);
            } else if (kejadian.size() == 2) {

                Log.d(TAG, "onBind: kuning");

                tvNamaKejadianSiswaHome_03.setVisibility(View.GONE);
                garisHome_03.setVisibility(View.GONE);
            } else if (kejadian.size() >= 3) {

                Log.d(TAG, "onBind: hijau");
            } else {

                Log.d(TAG, "onBind: biru");

                // Only a size of 0 reaches this branch, so all three rows and dividers are hidden.
                tvNamaKejadianSiswaHome_01.setVisibility(View.GONE);
                garisHome_01.setVisibility(View.GONE);

                tvNamaKejadianSiswaHome_02.setVisibility(View.GONE);
                garisHome_02.setVisibility(View.GONE);

                tvNamaKejadianSiswaHome_03.setVisibility(View.GONE);
                garisHome_03.setVisibility(View.GONE);
            }

            // Fills at most the first three rows. With 5 entries, i runs from 0 to 4, but only i =
            // 0, 1 and 2 set any text. A null entry name skips its setText, so that row keeps its
            // previous text.
            for (int i = 0; i < kejadian.size(); i++) {
                if (i == 0 && kejadian.get(0).getNama_kejadian() != null) {
                    tvNamaKejadianSiswaHome_01.setText(kejadian.get(0).getNama_kejadian());
                }
                if (i == 1 && kejadian.get(1).getNama_kejadian() != null) {
                    tvNamaKejadianSiswaHome_02.setText(kejadian.get(1).getNama_kejadian());
                }
                if (i == 2 && kejadian.get(2) != null) {
                    tvNamaKejadianSiswaHome_03.setText(kejadian.get(2).getNama_kejadian());
                }
            }

            // Looked up again on every bind and captured by the click listener below.
            NavigationView navigationView = ((MainActivity) mcon).findViewById(R.id.nav_view);

            // Binding replaces the listener each time, so a recycled card never keeps an old one.
            // Every card opens the same menu item, whichever student it shows.
            cvHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) mcon).triggerMenu(navigationView.getMenu().getItem(2));
                    // Sets the drawer's checked item to nav_kejadian_siswa after triggering the
                    // item at index 2.
                    navigationView.setCheckedItem(R.id.nav_kejadian_siswa);
                }
            });
        }
    }
}
