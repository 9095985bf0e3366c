/*
 * Lists entries, each showing a name, a formatted point value and a type. Some user levels also
 * get a per-row options menu. Choosing Edit starts KejadianAdd for a result, passes the entry's
 * current values as extras and uses KejadianFragment.EDIT_KEJADIAN_REQUEST as the request code, so
 * the calling Activity receives the result. Choosing Delete only hands the entry to the
 * OnRecyclerClickDelete callback, which does the actual removal. The Context must be an Activity,
 * because the edit path casts it.
 */
package com.valdario.bkandroid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.Kejadian;

import java.util.List;

public class KejadianAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mcon;
    private static final String TAG = "KejadianAdapter";
    /**
     * Receives the entry picked for deletion; the adapter itself never changes kejadianList.
     */
    private OnRecyclerClickDelete mClickDelete;
    private List<Kejadian> kejadianList;
    /**
     * Compared against three role names in onBind; it must not be null, since equals is called on
     * it.
     */
    private String level;

    public KejadianAdapter(Context con, List<Kejadian> kejadianList, OnRecyclerClickDelete mClick, String level) {
        this.mcon = con;
        this.mClickDelete = mClick;
        this.kejadianList = kejadianList;
        this.level = level;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates kejadian_item, and there is a single view type.
        return new ViewHolderKejadian(LayoutInflater.from(parent.getContext()).inflate(R.layout.kejadian_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {

        // A null list and an empty list both give 0 rows.
        if (kejadianList != null && kejadianList.size() > 0) {
            return kejadianList.size();
        }
        return 0;
    }

    public class ViewHolderKejadian extends BaseViewHolder {
        TextView tvNamaKejadian, tvPoinKejadian, tvTipeKejadian, tv_options_kejadian;

        public ViewHolderKejadian(@NonNull View itemView) {
            super(itemView);
            tvNamaKejadian = itemView.findViewById(R.id.tvNamaKejadian);
            tvPoinKejadian = itemView.findViewById(R.id.tvPoinKejadian);
            tvTipeKejadian = itemView.findViewById(R.id.tvTipeKejadian);
            tv_options_kejadian = itemView.findViewById(R.id.tv_options_kejadian);

        }

        @Override
        protected void clear() {
            tvNamaKejadian.setText("");
            tvPoinKejadian.setText("");
            tvTipeKejadian.setText("");
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Kejadian myModel = kejadianList.get(position);

            if (myModel.getNama_kejadian() != null) {
                tvNamaKejadian.setText(myModel.getNama_kejadian());
            }


            if (myModel.getPoin_kejadian() != null) {
                // Builds the text from the poin_kejadian string resource, with the entry's point
                // value as its format argument.
                String poin = itemView.getContext()
                        .getResources().getString(R.string.poin_kejadian, myModel.getPoin_kejadian());
                tvPoinKejadian.setText(poin);
            }

            if (myModel.getTipe_kejadian() != null) {
                tvTipeKejadian.setText(myModel.getTipe_kejadian());
            }

            // The options button stays as laid out only for "guru_bk", "kepala_sekolah" and
            // "admin". Any other level hides it with INVISIBLE, which keeps its space in the row.
            if (level.equals("guru_bk") || level.equals("kepala_sekolah") || level.equals("admin")) {
            } else {
                tv_options_kejadian.setVisibility(View.INVISIBLE);
            }
            tv_options_kejadian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new PopupMenu is built on every tap and anchored to the options view.
                    PopupMenu popupMenu = new PopupMenu(itemView.getContext(), tv_options_kejadian);
                    popupMenu.inflate(R.menu.menu_kejadian);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                // Sending EXTRA_ID_KEJADIAN is what makes KejadianAdd open in edit
                                // mode and prefill these values.
                                case R.id.edit_kejadian:
                                    Intent intent = new Intent(mcon, KejadianAdd.class);
                                    intent.putExtra(KejadianAdd.EXTRA_ID_KEJADIAN, myModel.getId());
                                    intent.putExtra(KejadianAdd.EXTRA_NAMA_KEJADIAN, myModel.getNama_kejadian());
                                    Log.d(TAG, "onMenuItemClick: " + myModel.getPoin_kejadian());
                                    intent.putExtra(KejadianAdd.EXTRA_POIN_KEJADIAN, myModel.getPoin_kejadian());
                                    intent.putExtra(KejadianAdd.EXTRA_TIPE_KEJADIAN, myModel.getTipe_kejadian());
                                    ((Activity) mcon).startActivityForResult(intent, KejadianFragment.EDIT_KEJADIAN_REQUEST);
                                    ((Activity) mcon).overridePendingTransition(R.anim.enter, R.anim.exit);
                                    // Returning true marks the menu click as handled.
                                    return true;
                                case R.id.hapus_kejadian:
                                    // Passes the bound model straight to the owner, with no
                                    // confirmation step here.
                                    mClickDelete.onDeleteClick(myModel);
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popupMenu.show();

                }
            });

        }

    }

    /**
     * Package-private, so only classes in this package can implement it and be passed to the
     * constructor.
     */
    interface OnRecyclerClickDelete {
        void onDeleteClick(Kejadian myModel);
    }
}
