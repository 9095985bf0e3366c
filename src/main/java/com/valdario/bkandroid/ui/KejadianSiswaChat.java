/*
 * Shows the chat thread for one student incident, kept in Firebase Realtime Database under
 * "Chats/<incident id>", and sends a push notification through Firebase Cloud Messaging for each
 * message sent. onCreate reads the launch extras, attaches a live listener that rebuilds the
 * message list on every change, and asks the view model for the receiver's id. The view model
 * answers through getReceiverIDVM, which stores the id and enables the send button. Sending writes
 * one child under the chat node, then reads the receiver's device token from "Tokens" and posts a
 * notification through Retrofit. The listener is removed in onDestroy.
 */
package com.valdario.bkandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdario.bkandroid.Notifications.APIService;
import com.valdario.bkandroid.Notifications.Client;
import com.valdario.bkandroid.Notifications.Data;
import com.valdario.bkandroid.Notifications.MyResponse;
import com.valdario.bkandroid.Notifications.Sender;
import com.valdario.bkandroid.Notifications.Token;
import com.valdario.bkandroid.R;
import com.valdario.bkandroid.model.Chat;
import com.valdario.bkandroid.viewmodel.KejadianSiswaViewModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the view-model callback so the receiver id looked up in onCreate can be handed back
 * to this screen.
 */
public class KejadianSiswaChat extends AppCompatActivity implements KejadianSiswaViewModel.iGetReceiverIdVM {
    /**
     * Callers must put EXTRA_ID_KEJADIAN_SISWA as an int, because it is read with getIntExtra. The
     * other extras are read as strings.
     */
    public static final String EXTRA_ID_KEJADIAN_SISWA = "com.valdario.bkandroid.ui.EXTRA_ID_KEJADIAN_SISWA";
    public static final String EXTRA_ID_KEJADIAN = "com.valdario.bkandroid.ui.EXTRA_ID_KEJADIAN";
    public static final String EXTRA_NAMA_KEJADIAN = "com.valdario.bkandroid.ui.EXTRA_NAMA_KEJADIAN";
    public static final String EXTRA_ID_SISWA = "com.valdario.bkandroid.ui.EXTRA_ID_SISWA";
    public static final String EXTRA_NAMA_SISWA = "com.valdario.bkandroid.ui.EXTRA_NAMA_SISWA";
    public static final String EXTRA_TANGGAL_KEJADIAN = "com.valdario.bkandroid.ui.EXTRA_TANGGAL_KEJADIAN";
    public static final String EXTRA_JAM_KEJADIAN = "com.valdario.bkandroid.ui.EXTRA_JAM_KEJADIAN";
    private static final String TAG = "KejadianSiswaChat";

    private TextView tv_penjelasan_chat;
    private RecyclerView rv_chat;
    private EditText et_send;
    private ImageButton btn_send;
    private UserSession session;
    private KejadianSiswaViewModel kejadianSiswaViewModel;
    /**
     * Stays null until getReceiverIDVM runs. The send button is disabled until then, so a click
     * never reaches sendMessage without a receiver.
     */
    private String grab_idreceiver;
    ChatAdapter chatAdapter;
    List<Chat> mchat;
    /**
     * Points to "Chats/<incident id>". readMessages listens on it, sendMessage writes to it and
     * onDestroy detaches from it.
     */
    DatabaseReference reference;
    /**
     * Kept so that onDestroy can remove exactly this listener.
     */
    ValueEventListener messagesListener;
    /**
     * Kept as a field because the notification callbacks read the launch extras again long after
     * onCreate.
     */
    Intent intent;
    APIService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kejadian_siswa_chat);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Forum Kejadian");
        // Retrofit client for the FCM base URL. Each notification is posted through
        // apiService.sendNotification.
        apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService.class);

        tv_penjelasan_chat = findViewById(R.id.tv_penjelasan_chat);
        rv_chat = findViewById(R.id.rv_chat);
        et_send = findViewById(R.id.et_send);
        btn_send = findViewById(R.id.btn_send);
        // Off until the view model returns the receiver id.
        btn_send.setEnabled(false);

        rv_chat.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Stacking from the end anchors the list to the bottom, so the newest messages are visible
        // first.
        linearLayoutManager.setStackFromEnd(true);
        rv_chat.setLayoutManager(linearLayoutManager);

        session = new UserSession(getApplicationContext());
        intent = getIntent();

        // When the incident extra is missing, only the header is skipped. Setup continues, and the
        // chat path falls back to the child "0".
        if(intent.hasExtra(EXTRA_ID_KEJADIAN_SISWA)){
            // The format string gets the student name, the incident name, and the date and time
            // joined by one space.
            tv_penjelasan_chat.setText(getResources().getString(R.string.sr_tv_penjelasan_chat, intent.getStringExtra(EXTRA_NAMA_SISWA), intent.getStringExtra(EXTRA_NAMA_KEJADIAN),intent.getStringExtra(EXTRA_TANGGAL_KEJADIAN)+ " " +intent.getStringExtra(EXTRA_JAM_KEJADIAN)));
        }else{
            Toast.makeText(this, "Unknown Error Occured. Please Try Again!", Toast.LENGTH_SHORT).show();
        }

        // The view model is scoped to this activity and survives configuration changes.
        kejadianSiswaViewModel = ViewModelProviders.of(this).get(KejadianSiswaViewModel.class);

        // The int extra becomes the string key of the chat node. With no extra, the default 0
        // gives "Chats/0".
        reference = FirebaseDatabase.getInstance().getReference().child("Chats").child(String.valueOf(intent.getIntExtra(EXTRA_ID_KEJADIAN_SISWA, 0)));

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String komentar_user = et_send.getText().toString();
                // The timestamp is formatted as day-month-year hour:minute in the device's default
                // time zone. It is stored as plain text, not as a sortable value.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                Date date = new Date();
                String currentDate = simpleDateFormat.format(date);
                // Only whitespace is rejected, but the untrimmed text is what gets sent.
                if(komentar_user.trim().isEmpty()){
                    Toast.makeText(KejadianSiswaChat.this, "Maaf kolom chat harus diisi.", Toast.LENGTH_SHORT).show();
                }else{
                    // The sender's id, name and level come from the stored session. The receiver
                    // is the id the view model delivered.
                    sendMessage(session.getId(), session.getName(), session.getLevel(), komentar_user, currentDate, grab_idreceiver);
                    // The field is cleared at once. The sent message reappears in the list when
                    // the database listener fires.
                    et_send.setText("");
                }
            }
        });
        // The listener is attached before the receiver lookup starts. Both complete
        // asynchronously, in no fixed order.
        readMessages();
        getReceiverId(intent.getStringExtra(EXTRA_ID_SISWA));
    }

    private void getReceiverId(String id_siswa) {
        // The session token is sent as a Bearer header. The answer comes back through
        // getReceiverIDVM, not as a return value.
        kejadianSiswaViewModel.getIdReceiver(this, "Bearer " + session.getToken(), id_siswa);
    }

    /**
     * The keys of this map must match the fields of Chat, because readMessages maps every child
     * back with getValue(Chat.class).
     */
    private void sendMessage(Integer id_user, String nama_user, String level_user, String komentar_user, String tanggal_komentar_user, String receiver) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id_user", id_user);
        map.put("nama_user", nama_user);
        map.put("level_user", level_user);
        map.put("komentar_user", komentar_user);
        map.put("tanggal_komentar_user", tanggal_komentar_user);
        // push() creates a unique key that sorts by creation time, so children are read back in
        // the order they were sent. The write is not awaited.
        reference.push().setValue(map);

        // The notification is requested whether or not the database write succeeds. The sender id
        // is passed as text.
        sendNotification(receiver, String.valueOf(session.getId()), komentar_user);

    }

    private void readMessages(){
        mchat = new ArrayList<>();
        // A value listener fires once with the current data and again on every change below the
        // chat node, each time with the full snapshot.
        messagesListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is cleared first because each snapshot holds the whole thread;
                // appending would duplicate every earlier message.
                mchat.clear();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    Chat chat = snapshot.getValue(Chat.class);
                    mchat.add(chat);
                }
                // A new adapter is built on each change and given the current user's id along with
                // the full list.
                chatAdapter = new ChatAdapter(KejadianSiswaChat.this, mchat, session.getId());
                rv_chat.setAdapter(chatAdapter);
            }

            // Read errors leave the list as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The messages listener is released with the screen, so it no longer updates this adapter.
        reference.removeEventListener(messagesListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the same slide animation as the up arrow when leaving with the back button.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen the same way as back.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void getReceiverIDVM(String id_receiver) {
        grab_idreceiver = id_receiver;
        btn_send.setEnabled(true);
    }

    private void sendNotification(String receiver, String send, String message){
        // Device tokens are stored under "Tokens/<user id>" (see updateToken in
        // KejadianSiswaFragment), so a key query matches at most one child.
        DatabaseReference tokens = FirebaseDatabase.getInstance().getReference("Tokens");
        // Each token is read once per message, so a later change of the token sends nothing again.
        Query query = tokens.orderByKey().equalTo(receiver);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                    Token token = snapshot.getValue(Token.class);
                    // The role label comes from the sender's level. Any other level leaves it
                    // empty, and the title becomes just "Pesan Baru Dari ".
                    String role = "";
                    if(session.getLevel().equals("guru_bk")){
                        role = "Guru BK";
                    }else if(session.getLevel().equals("guru")){
                        role = "Guru";
                    }else if(session.getLevel().equals("orang_tua")){
                        role = "Orang Tua";
                    }else if(session.getLevel().equals("kepala_sekolah")){
                        role = "Kepala Sekolah";
                    }else if(session.getLevel().equals("admin")){
                        role = "Admin";
                    }
                    String message_notif = "";
                    // Splitting with a limit of 2 keeps only the first word of the sender's name.
                    // For example, "A B" with message "hi" gives "A: hi".
                    String[] parts = session.getName().split(" ", 2);
                    message_notif = parts[0]+": "+message;

                    // The payload carries the same incident extras this screen was opened with,
                    // along with the sender, the receiver, the title and the body.
                    Data data = new Data(send, R.drawable.bklogo, message_notif,"Pesan Baru Dari "+role, receiver, intent.getIntExtra(EXTRA_ID_KEJADIAN_SISWA, 0), intent.getStringExtra(EXTRA_NAMA_SISWA), intent.getStringExtra(EXTRA_NAMA_KEJADIAN), intent.getStringExtra(EXTRA_TANGGAL_KEJADIAN), intent.getStringExtra(EXTRA_JAM_KEJADIAN), intent.getStringExtra(EXTRA_ID_SISWA));
                    // The stored token is the FCM destination of this one notification.
                    Sender sender = new Sender(data, token.getToken());

                    apiService.sendNotification(sender)
                            .enqueue(new Callback<MyResponse>() {
                                @Override
                                public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                    // Only HTTP 200 is examined. A body success value of 1 counts
                                    // as delivered; any other status shows nothing.
                                    if(response.code() == 200){
                                        if(response.body().success !=1 ){
                                            Toast.makeText(KejadianSiswaChat.this, "Failed", Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(KejadianSiswaChat.this, "Sukses loh padahal", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                // Network failures are dropped without feedback.
                                @Override
                                public void onFailure(Call<MyResponse> call, Throwable t) {

                                }
                            });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Messages from a parent also notify the token stored under key "2"
        if(session.getLevel().equals("orang_tua")){
            // This payload still names the original receiver. Only the destination token comes
            // from key "2".
            Query query1 = tokens.orderByKey().equalTo("2");
            query1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                        Token token = snapshot.getValue(Token.class);
                        String role = "";
                        if(session.getLevel().equals("guru_bk")){
                            role = "Guru BK";
                        }else if(session.getLevel().equals("guru")){
                            role = "Guru";
                        }else if(session.getLevel().equals("orang_tua")){
                            role = "Orang Tua";
                        }else if(session.getLevel().equals("kepala_sekolah")){
                            role = "Kepala Sekolah";
                        }else if(session.getLevel().equals("admin")){
                            role = "Admin";
                        }
                        String message_notif = "";
                        String[] parts = session.getName().split(" ", 2);
                        message_notif = parts[0]+": "+message;
                        Data data = new Data(send, R.drawable.bklogo, message_notif,"Pesan Baru Dari "+role, receiver, intent.getIntExtra(EXTRA_ID_KEJADIAN_SISWA, 0), intent.getStringExtra(EXTRA_NAMA_SISWA), intent.getStringExtra(EXTRA_NAMA_KEJADIAN), intent.getStringExtra(EXTRA_TANGGAL_KEJADIAN), intent.getStringExtra(EXTRA_JAM_KEJADIAN), intent.getStringExtra(EXTRA_ID_SISWA));
                        Sender sender = new Sender(data, token.getToken());

                        apiService.sendNotification(sender)
                                .enqueue(new Callback<MyResponse>() {
                                    @Override
                                    public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                                        if(response.code() == 200){
                                            if(response.body().success !=1 ){
                                                Toast.makeText(KejadianSiswaChat.this, "Failed", Toast.LENGTH_SHORT).show();
                                            }else{
                                                // Same check as above, but the success toast also
                                                // shows the student's name.
                                                Toast.makeText(KejadianSiswaChat.this, "Sukses loh padahal " + intent.getStringExtra(EXTRA_NAMA_SISWA), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<MyResponse> call, Throwable t) {

                                    }
                                });
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
}
