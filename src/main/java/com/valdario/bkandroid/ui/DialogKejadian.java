/*
 * Confirmation dialog shown before a delete. The fragment tag picks one of two messages: deleting
 * a kejadian, or deleting a student's kejadian. The id and message come from the arguments.
 * "Hapus" hands the id to the host through DialogEvents, and "Batal" just closes the dialog. The
 * host must implement DialogEvents, and onStart colours the two buttons.
 */
package com.valdario.bkandroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * DialogKejadian
 */
public class DialogKejadian extends AppCompatDialogFragment {
    private static final String TAG = "DialogKejadian";

    /**
     * Argument keys: DIALOG_ID carries the int passed back on confirm, and DIALOG_MESSAGE carries
     * the text put into the prompt.
     */
    public static final String DIALOG_ID = "id";
    public static final String DIALOG_MESSAGE = "message";
    public static final String DIALOG_POSITIVE_RID = "positive_rid";
    public static final String DIALOG_NEGATIVE_RID = "negative_rid";

    /**
     * Set in onAttach and called only from the positive buttons.
     */
    private DialogEvents mDialogEvents;

    private String messageString;
    /**
     * Stays -1 when no arguments are given, and that -1 is what the host then receives.
     */
    private int dialogId;

    /**
     * DialogEvents interface
     */
    interface DialogEvents {
        /**
         * onPositiveDialogResult spesified onClick action
         * @param dialogId dialogId
         */
        void onPositiveDialogResult(int dialogId);
    }

    /**
     * onAttach method
     * @param context application context
     */
    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach: Entering onAttachm activity is " + context.toString());
        super.onAttach(context);
        // Activities using this must implement the AppDialog.DialogEvents
        // interface
        if (!(context instanceof DialogEvents)) {
            // Fails when the dialog attaches, not later when Hapus is tapped.
            throw new ClassCastException(context.toString()
                    + " must implement AppDialog.DialogEvents interface");
        }

        mDialogEvents = (DialogEvents) context;
    }

    /**
     * onStart make a button red
     */
    @Override
    public void onStart() {
        super.onStart();
        // The cast holds because onCreateDialog returns an AlertDialog. The buttons exist only
        // once the dialog is shown, which is why they are coloured here and not in onCreateDialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    /**
     * onCreateDialog builds the confirmation dialog
     * @param savedInstanceState Instance state if there are bundle
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // get arguments from bundle
        Bundle arguments = getArguments();
        // assign default values
        dialogId = -1;
        messageString = null;

        if (arguments != null) {
            // getInt gives 0 when the arguments lack DIALOG_ID.
            dialogId = arguments.getInt(DIALOG_ID);
            messageString = arguments.getString(DIALOG_MESSAGE);
        }

        // The tag is the one given when the dialog was shown. A tag matching neither branch gives
        // a dialog with no title, message or buttons.
        if(this.getTag().equals("Fragment_alert")) {
            builder.setTitle("Information")
                    .setMessage("Apakah anda yakin ingin menghapus kejadian " + messageString + "? \nSemua kejadian siswa yang terhubung dengan kejadian ini akan dihapus!")
                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialogEvents.onPositiveDialogResult(dialogId);
                        }
                    })
                    .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        } else if(this.getTag().equals("Fragment_alert_kejadiansiswa")) {
            // The message must be "siswa-kejadian". It is split on every "-", so "A-B" gives siswa
            // "A" and kejadian "B", and anything after a second dash is dropped.
            String tempmessageString[] = messageString.split("-");
            String siswa = tempmessageString[0];
            String kejadian = tempmessageString[1];
            builder.setTitle("Information")
                    .setMessage("Apakah anda yakin ingin menghapus siswa " + siswa + " dengan kejadian " + kejadian + "? " +
                            "\nSemua interaksi chat yang terhubung dengan kejadian ini akan dihapus!")
                    .setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The same dialogId is returned for both tags, so the host tells the
                            // two deletes apart by its own state.
                            mDialogEvents.onPositiveDialogResult(dialogId);
                        }
                    })
                    .setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        // AlertDialog dismisses itself after any button tap, so this empty handler
                        // just closes the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
