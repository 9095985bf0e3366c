package com.valdario.bkandroid.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.Chat;

import java.util.List;

/**
 * ChatAdapter
 */
public class ChatAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "ChatAdapter";

    private Context mcon;
    private List<Chat> mChat;
    /**
     * The value is compared with equals in getItemViewType, not with ==.
     */
    private Integer id_current_user;

    public static final int MSG_TYPE_LEFT = 0;
    public static final int MSG_TYPE_RIGHT = 1;

    private UserSession session;

    /**
     * Constructro
     * @param mcon Context application
     * @param mChat A mChat
     * @param id_current_user id of the current user
     */
    public ChatAdapter(Context mcon, List<Chat> mChat, Integer id_current_user) {
        this.mcon = mcon;
        this.mChat = mChat;
        this.id_current_user = id_current_user;
    }

    /**
     * onCreateViewHolder call layout item to viewholder
     * @param parent Viewgroup parent
     * @param viewType ViewType
     * @return ViewHolderChat
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: dipanggil");
        // The current user's messages use the right-hand layout and all others the left. Both
        // layouts must contain show_sender, show_message and show_time, since one holder class
        // serves both.
        if (viewType == MSG_TYPE_RIGHT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_right, parent, false);
            return new ChatAdapter.ViewHolderChat(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_left, parent, false);
            return new ChatAdapter.ViewHolderChat(view);
        }
    }

    /**
     * onBindViewHolder
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBind(position);
    }

    /**
     * getItemCount total item
     * @return total item
     */
    @Override
    public int getItemCount() {
        return mChat.size();
    }

    /**
     * Check Sender Type On Itemview
     * @param position position of the item
     * @return view type left/right
     */
    @Override
    public int getItemViewType(int position) {
        // equals compares the Integer values. == would compare boxed references and can fail for
        // ids outside the small-integer cache.
        if (mChat.get(position).getId_user().equals(id_current_user)) {
            return MSG_TYPE_RIGHT;
        } else {
            return MSG_TYPE_LEFT;
        }
    }

    /**
     * ViewHolderChat
     */
    public class ViewHolderChat extends BaseViewHolder {
        public TextView show_sender, show_message, show_time;

        /**
         * ViewHolderChat
         * @param itemView view
         */
        public ViewHolderChat(View itemView) {
            super(itemView);

            show_sender = itemView.findViewById(R.id.show_sender);
            show_message = itemView.findViewById(R.id.show_message);
            show_time = itemView.findViewById(R.id.show_time);
        }

        /**
         * To recycle views
         */
        @Override
        protected void clear() {
            show_sender.setText("");
            show_message.setText("");
            show_time.setText("");
        }

        /**
         * onBind shows a item
         * @param position position of the item
         */
        @Override
        public void onBind(int position) {
            // super.onBind clears all three fields first. A field whose data is null therefore
            // stays empty instead of showing a recycled item's text.
            super.onBind(position);
            Chat displayedChat = mChat.get(position);

            // The sender line is set only when both name and level are present.
            if(null != displayedChat.getNama_user() && null != displayedChat.getLevel_user()) {
                /**
                 * Get level user then format it e.g. /super_admin to super admin,
                 * /wali_kelas to wali kelas
                 */
                String title_level_user = displayedChat.getLevel_user();
                // Example: "wali_kelas" splits into ["wali", "kelas"] and becomes "Wali Kelas".
                // Each word needs at least one character for substring(0, 1).
                String temptitle_level_user[] = title_level_user.replaceAll("_", " ").split(" ");
                StringBuilder titlebuilder = new StringBuilder();
                Integer temptitlecounter = 0;
                for (String w : temptitle_level_user) {
                    String first = w.substring(0, 1);
                    String afterfirst = w.substring(1);
                    temptitlecounter++;
                    // temptitlecounter-1 equals the word's index, so this is true only for the
                    // last word, which gets no trailing space.
                    if (temptitlecounter-1 == temptitle_level_user.length-1) {
                        titlebuilder.append(first.toUpperCase() + afterfirst);
                    } else {
                        titlebuilder.append(first.toUpperCase() + afterfirst + " ");
                    }
                }
                show_sender.setText(displayedChat.getNama_user() + " (" + titlebuilder.toString() + ")");
            }
            if(displayedChat.getKomentar_user() != null) {
                show_message.setText(displayedChat.getKomentar_user());
            }
            if(displayedChat.getTanggal_komentar_user() != null) {
                show_time.setText(displayedChat.getTanggal_komentar_user());
            }

        }
    }
}
