/*
 * Binds SkorSiswa items to skor_siswa_item cards. Each card shows the student's name, a breakdown
 * of points and the final points, and a tap opens SkorSiswaDetail with the student's id. The list
 * and context come in through the constructor, and ViewHolderSkorSiswa reads the outer list by
 * position in onBind.
 */
package com.valdario.bkandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.SkorSiswa;

import java.util.List;

public class SkorSiswaAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "SkorSiswaAdapter";
    private List<SkorSiswa> skorSiswaList;
    /**
     * The context is used in the card click handler to start SkorSiswaDetail.
     */
    private Context mcon;

    public SkorSiswaAdapter(Context mcon, List<SkorSiswa> skorSiswaList) {
        this.mcon = mcon;
        this.skorSiswaList = skorSiswaList;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderSkorSiswa(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.skor_siswa_item, parent, false));
    }

    public class ViewHolderSkorSiswa extends BaseViewHolder{

        TextView tvNamaSiswa;
        TextView tvDetailNamaPoin;
        TextView tvNamaPoinAkhir;
        TextView tvValuePoinAkhir;
        TextView tvDetailValuePoin;
        CardView cvSkorSiswa;

        public ViewHolderSkorSiswa(View itemView) {
            super(itemView);
            // Find all views ids
            tvNamaSiswa = itemView.findViewById(R.id.tvNamaSiswa);
            tvDetailNamaPoin = itemView.findViewById(R.id.tvDetailNamaPoin);
            tvNamaPoinAkhir = itemView.findViewById(R.id.tvNamaPoinAkhir);
            tvValuePoinAkhir = itemView.findViewById(R.id.tvValuePoinAkhir);
            tvDetailValuePoin = itemView.findViewById(R.id.tvDetailValuePoin);
            cvSkorSiswa = itemView.findViewById(R.id.cvSkorSiswa);
        }

        @Override
        protected void clear() {
            // Empties all five text fields but leaves the card's click listener, which onBind sets
            // again anyway.
            tvNamaSiswa.setText("");
            tvDetailNamaPoin.setText("");
            tvNamaPoinAkhir.setText("");
            tvValuePoinAkhir.setText("");
            tvDetailValuePoin.setText("");
        }

        public void onBind(int position) {
            super.onBind(position);

            // Declared final so the click listener below can capture it.
            final SkorSiswa skorSiswa = skorSiswaList.get(position);

            if (skorSiswa.getNama_siswa() != null)
                tvNamaSiswa.setText(skorSiswa.getNama_siswa());

            // The breakdown is written in only two cases: all three points present, or only the
            // reward missing, in which case the reward line is dropped. Any other combination,
            // such as a null initial point, leaves both detail fields as they were.
            if(skorSiswa.getPoin_awal() != null && skorSiswa.getPoin_pelanggaran() != null && skorSiswa.getPoin_reward() != null){
                String nama = "Poin Awal :" + "\n" + "Poin Pelanggaran :" + "\n" + "Poin Reward :";
                // Labels and values go into two separate TextViews, one line per entry, so line k
                // of the values matches line k of the labels. For example, 100, 20 and 5 give "100
                // \n20 \n5".
                String value = skorSiswa.getPoin_awal() + " " + "\n" + skorSiswa.getPoin_pelanggaran() + " " + "\n" + skorSiswa.getPoin_reward() ;
                tvDetailNamaPoin.setText(nama);
                tvDetailValuePoin.setText(value);
            } else if (skorSiswa.getPoin_awal() != null && skorSiswa.getPoin_pelanggaran() != null && skorSiswa.getPoin_reward() == null){
                String nama = "Poin Awal :" + "\n" + "Poin Pelanggaran :";
                String value = skorSiswa.getPoin_awal() + " " + "\n" + skorSiswa.getPoin_pelanggaran();
                tvDetailNamaPoin.setText(nama);
                tvDetailValuePoin.setText(value);


            }

            if (skorSiswa.getPoin_akhir() != null) {
                String nama = "Poin Akhir :";
                // String.valueOf makes setText take its text overload.
                String value = String.valueOf(skorSiswa.getPoin_akhir());
                tvNamaPoinAkhir.setText(nama);
                tvValuePoinAkhir.setText(value);
            }

            cvSkorSiswa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detail = new Intent(mcon, SkorSiswaDetail.class);
                    // The student id is passed, not the list position. SkorSiswaDetail reads it
                    // with getIntExtra under this same key.
                    detail.putExtra(SkorSiswaDetail.EXTRA_ID_SKOR_SISWA, skorSiswa.getId_siswa());
                    mcon.startActivity(detail);
                }
            });
        }

    }
    @Override
    public int getItemCount() {
        // A null or empty list yields zero items.
        if (skorSiswaList != null && skorSiswaList.size() > 0) {
            return skorSiswaList.size();
        }
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so onCreateViewHolder ignores viewType.
        return 0;
    }
}
