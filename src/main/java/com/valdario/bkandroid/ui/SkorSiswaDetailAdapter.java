/*
 * Binds a student's Kejadian list to skor_siswa_detail_item rows, each showing name, type, points
 * and a reformatted date and time. The list comes in through the constructor, and
 * ViewHolderSkorSiswaDetail reads it by position in onBind.
 */
package com.valdario.bkandroid.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.Kejadian;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SkorSiswaDetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "SkorSiswaDetailAdapter";
    private List<Kejadian> kejadianList;

    public SkorSiswaDetailAdapter(List<Kejadian> kejadianList) {
        this.kejadianList = kejadianList;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderSkorSiswaDetail(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.skor_siswa_detail_item, parent, false));
    }

    public class ViewHolderSkorSiswaDetail extends BaseViewHolder{
        TextView tvIsiNamaKejadian;
        TextView tvIsiTipeKejadian;
        TextView tvIsiPoinKejadian;
        TextView tvIsiTanggalKejadian;

        public ViewHolderSkorSiswaDetail(View itemView) {
            super(itemView);
            // Find all views ids
            tvIsiNamaKejadian = itemView.findViewById(R.id.tvIsiNamaKejadian);
            tvIsiTipeKejadian = itemView.findViewById(R.id.tvIsiTipeKejadian);
            tvIsiPoinKejadian = itemView.findViewById(R.id.tvIsiPoinKejadian);
            tvIsiTanggalKejadian = itemView.findViewById(R.id.tvIsiTanggalKejadian);
        }
        @Override
        protected void clear() {
            // Empties all four text fields of the row.
            tvIsiNamaKejadian.setText("");
            tvIsiTipeKejadian.setText("");
            tvIsiPoinKejadian.setText("");
            tvIsiTanggalKejadian.setText("");
        }
        public void onBind(int position) {
            super.onBind(position);

            // Each field below is written only when non-null; a null field leaves its view as it
            // was.
            final Kejadian kejadian = kejadianList.get(position);

            if (kejadian.getNama_kejadian() != null)
                tvIsiNamaKejadian.setText(kejadian.getNama_kejadian());

            if (kejadian.getTipe_kejadian() != null)
                tvIsiTipeKejadian.setText(kejadian.getTipe_kejadian());

            if (kejadian.getPoin_kejadian() != null)
                tvIsiPoinKejadian.setText(String.valueOf(kejadian.getPoin_kejadian()));

            // The date string comes from the incident's pivot object, not from the incident
            // itself.
            if (kejadian.getPivot().getTanggaljam_kejadian() != null){
                String parsedDate = kejadian.getPivot().getTanggaljam_kejadian();
                // Input looks like "yyyy-MM-dd HH:mm:ss" and is shown as "dd-MM-yyyy HH:mm", with
                // hours 00 to 23. Parsing and formatting use the
                // same default time zone, so the clock time does not change.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = formatter.parse(parsedDate);
                } catch (ParseException e) {
                    Log.e(TAG, "onBind: ", e);
                }
                if (date != null) {
                    formatter = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat time = new SimpleDateFormat("HH:mm");
                    // Date and time are formatted separately and joined by one space. For example,
                    // an input ending in 14:07:30 is shown with the day first, then 14:07, and the
                    // seconds are dropped.
                    String hariTanggal = formatter.format(date);
                    String jam = time.format(date);
                    String tanggaljam = hariTanggal + " " + jam;
                    tvIsiTanggalKejadian.setText(tanggaljam);
                }
            }


        }
    }
    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (kejadianList != null && kejadianList.size() > 0) {
            return kejadianList.size();
        }
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so onCreateViewHolder ignores viewType.
        return 0;
    }
}
