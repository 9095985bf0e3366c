/*
 * RecyclerView adapter that shows one card per student incident: the student's name, the incident
 * type and name, its points, and the time of the incident reformatted for display. Each card's
 * options menu either opens the edit screen prefilled with the record's ids and formatted date and
 * time, or hands the record to the delete callback. The options button is made invisible for the
 * orang_tua level. Tapping the card ensures that a child keyed by the record id exists under the
 * Firebase "Chats" node, then opens the chat screen with the record's details. The context is cast
 * to Activity to launch both screens, so it must be an Activity.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.KejadianSiswa;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KejadianSiswaAdapter  extends RecyclerView.Adapter<BaseViewHolder> {

    private static final String TAG = "KejadianSiswaAdapter";

    private List<KejadianSiswa> kejadianSiswaList;
    private Context mcon;
    private OnRecyclerClickDelete mClickDelete;
    private String level;
    /**
     * Points to the top-level "Chats" node and is shared by every row's click handler.
     */
    DatabaseReference reference;

    /**
     * siswaLevel is compared with "orang_tua" on every bind, so it must be non-null.
     */
    public KejadianSiswaAdapter(Context con, List<KejadianSiswa> kejadianSiswas, OnRecyclerClickDelete clickDelete, String siswaLevel) {
        mcon = con;
        mClickDelete = clickDelete;
        this.kejadianSiswaList = kejadianSiswas;
        this.level = siswaLevel;

        reference = FirebaseDatabase.getInstance().getReference("Chats");
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);

    }

    @Override
    public int getItemViewType(int position) {
        // Only one view type exists, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolderKejadianSiswa(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.kejadian_siswa_item, parent, false)
        );

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        if (kejadianSiswaList != null && kejadianSiswaList.size() > 0) {
            return kejadianSiswaList.size();
        } else {
            return 0;
        }
    }

    /**
     * Implemented by the host, which receives the record chosen from the popup's delete item.
     */
    interface OnRecyclerClickDelete {
        void onDeleteClick(KejadianSiswa clickedKejadianSiswa);
    }

    public class ViewHolderKejadianSiswa extends BaseViewHolder{

        TextView tvNamaSiswa,tvNamaKejadianSiswa,tvPoinKejadianSiswa,tvTanggalKejadianSiswa,tv_options_kejadian_siswa;
        CardView cvKejadianSiswa;

        public ViewHolderKejadianSiswa(View itemView) {
            super(itemView);

            tvNamaSiswa = itemView.findViewById(R.id.tvNamaSiswa);
            tvNamaKejadianSiswa = itemView.findViewById(R.id.tvNamaKejadianSiswa);
            tvPoinKejadianSiswa = itemView.findViewById(R.id.tvPoinKejadianSiswa);
            tvTanggalKejadianSiswa = itemView.findViewById(R.id.tvTanggalKejadianSiswa);
            tv_options_kejadian_siswa = itemView.findViewById(R.id.tv_options_kejadian_siswa);
            cvKejadianSiswa = itemView.findViewById(R.id.cvKejadianSiswa);
        }

        @Override
        protected void clear() {
            // Empties the four text fields of this row.
            tvNamaSiswa.setText("");
            tvNamaKejadianSiswa.setText("");
            tvPoinKejadianSiswa.setText("");
            tvTanggalKejadianSiswa.setText("");
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            final KejadianSiswa kejadianSiswa = kejadianSiswaList.get(position);

            // Nama Siswa
            if(kejadianSiswa.getSiswa().getNama_siswa() != null){
                tvNamaSiswa.setText(kejadianSiswa.getSiswa().getNama_siswa());
            }

            // Nama Kejadian
            if(kejadianSiswa.getKejadian().getNama_kejadian() != null && kejadianSiswa.getKejadian().getTipe_kejadian() != null){
                String tipekejadian = kejadianSiswa.getKejadian().getTipe_kejadian();
                // Capitalises only the first character of the type, so a type "abc" with name "X"
                // shows as "Abc: X".
                String capitalledtipekejadian = tipekejadian.substring(0,1).toUpperCase() + tipekejadian.substring(1);
                tvNamaKejadianSiswa.setText(capitalledtipekejadian+": "+kejadianSiswa.getKejadian().getNama_kejadian());
            }

            // POIN KEJADIAN
            if(kejadianSiswa.getKejadian().getPoin_kejadian() != null){
                // The point value is formatted through the poin_kejadian string resource.
                String point_text = itemView.getContext().getResources().getString(R.string.poin_kejadian, kejadianSiswa.getKejadian().getPoin_kejadian());
                tvPoinKejadianSiswa.setText(point_text);
            }

            // TANGGAL KEJADIAN
            String tanggal = null;
            String jam = null;
            if(kejadianSiswa.getTanggaljam_kejadian() != null){
                /*
                    FORMAT TANGGAL KEJADIAN DIUBAH DARI YYYY-MM-DD KE DD-MM-YYYY
                 */
                String tanggaljam_kejadian = kejadianSiswa.getTanggaljam_kejadian();
                // HH is the 0–23 hour field, so 00:15 stays "00:15" and an edit sends it back as is.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date timeStamp = null;
                try {
                    // Expects "yyyy-MM-dd HH:mm:ss". On failure the ParseException is logged and
                    // timeStamp stays null.
                    timeStamp = dateFormat.parse(tanggaljam_kejadian);
                } catch (ParseException e) {
                    Log.e(TAG, "onBind: ",e );
                }

                // A timestamp that does not parse is treated like a missing one.
                if (timeStamp != null) {
                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat targetTime = new SimpleDateFormat("HH:mm");
                    // Date and time are kept separate so they can be sent as two extras to the
                    // edit and chat screens. A value of the form yyyy-MM-dd HH:mm:ss becomes
                    // "dd-MM-yyyy" plus "HH:mm".
                    tanggal = targetFormat.format(timeStamp);
                    jam = targetTime.format(timeStamp);

                    tvTanggalKejadianSiswa.setText(tanggal+" "+jam);
                }

            }

            // Tombol Edit dan Delete di Hide jika Orang Tua
            if(level.equals("orang_tua")){
                // INVISIBLE keeps the button's space in the layout but hides it, so a parent
                // cannot open the menu.
                tv_options_kejadian_siswa.setVisibility(View.INVISIBLE);
            }

            // Effectively final copies for the listeners below. Both stay null when the row has no
            // timestamp or one that does not parse.
            String finalTanggal = tanggal;
            String finalJam = jam;
            tv_options_kejadian_siswa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // A new popup, anchored to the options view, is built on each click.
                        PopupMenu popupMenu = new PopupMenu(itemView.getContext(), tv_options_kejadian_siswa);
                        popupMenu.inflate(R.menu.menu_kejadian_siswa);

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.edit_kejadian_siswa:
                                        Intent intent = new Intent(mcon, KejadianSiswaAdd.class);
                                        // The edit screen receives the record id, incident id,
                                        // student id and the formatted date and time.
                                        intent.putExtra(KejadianSiswaAdd.EXTRA_ID_KEJADIAN_SISWA, kejadianSiswa.getId());
                                        intent.putExtra(KejadianSiswaAdd.EXTRA_ID_KEJADIAN,kejadianSiswa.getId_kejadian());
                                        intent.putExtra(KejadianSiswaAdd.EXTRA_ID_SISWA,kejadianSiswa.getId_siswa());
                                        intent.putExtra(KejadianSiswaAdd.EXTRA_TANGGAL_KEJADIAN, finalTanggal);
                                        intent.putExtra(KejadianSiswaAdd.EXTRA_JAM_KEJADIAN, finalJam);

                                        ((Activity)mcon).startActivityForResult(intent, KejadianSiswaFragment.EDIT_KEJADIAN_SISWA_REQUEST);
                                        ((Activity)mcon).overridePendingTransition(R.anim.enter,R.anim.exit);
                                        // Returning true marks the menu click as handled.
                                        return true;
                                    case R.id.hapus_kejadian_siswa:
                                        mClickDelete.onDeleteClick(kejadianSiswa);
                                        return true;
                                    default:
                                        // Any other menu item is left unhandled.
                                        return false;
                                }
                            }
                        });
                        popupMenu.show();
                }

            });

            cvKejadianSiswa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single read of the whole "Chats" node, not a continuing listener.
                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // The entry is created only when no child with this record id exists,
                            // so existing chat data is not overwritten; the new child holds an
                            // empty string.
                            if(!dataSnapshot.hasChild(kejadianSiswa.getId().toString())){
                                Map<String, Object> datamap = new HashMap<>();
                                datamap.put(kejadianSiswa.getId().toString(), "");

                                // updateChildren writes only this key and leaves sibling chats
                                // untouched.
                                reference.updateChildren(datamap);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                    // Started right after the read is registered, without waiting for the read or
                    // write to finish.
                    Intent intent = new Intent(mcon, KejadianSiswaChat.class);
                    intent.putExtra(KejadianSiswaChat.EXTRA_ID_KEJADIAN_SISWA, kejadianSiswa.getId());
                    intent.putExtra(KejadianSiswaChat.EXTRA_ID_KEJADIAN,kejadianSiswa.getId_kejadian());
                    intent.putExtra(KejadianSiswaChat.EXTRA_NAMA_KEJADIAN,kejadianSiswa.getKejadian().getNama_kejadian());
                    // The student id is sent as a String here, unlike the edit screen's extra.
                    intent.putExtra(KejadianSiswaChat.EXTRA_ID_SISWA,String.valueOf(kejadianSiswa.getId_siswa()));
                    intent.putExtra(KejadianSiswaChat.EXTRA_NAMA_SISWA,kejadianSiswa.getSiswa().getNama_siswa());
                    intent.putExtra(KejadianSiswaChat.EXTRA_TANGGAL_KEJADIAN, finalTanggal);
                    intent.putExtra(KejadianSiswaChat.EXTRA_JAM_KEJADIAN, finalJam);

                    // Requires an Activity context because overridePendingTransition is then
                    // called through a cast.
                    mcon.startActivity(intent);
                    ((Activity)mcon).overridePendingTransition(R.anim.enter,R.anim.exit);
                }
            });

        }
    }

}
