package com.valdario.bkandroid.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.valdario.bkandroid.model.LoginWrapper;
import com.valdario.bkandroid.model.Logout;
import com.valdario.bkandroid.service.RetrofitInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loader Fragment Login
 */
public class AsyncFragmentLogin extends Fragment {
    private static final String TAG = "AsyncFragmentLogin";

    /**
     * Task handler
     */
    public interface MyTaskHandler {
        /**
         * To check success or failure after finishing doing task
         * @param result is result string success/failed
         */
        void handleTask(String result);
    }
    private MyTaskHandler mTaskHandler;

    private UserSession session;

    /**
     * onCreate onCreate activity
     * @param savedInstanceState Instance state if there are bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so a call enqueued below
        // still reports to the same object. onAttach then rebinds mTaskHandler to the new host
        // activity.
        setRetainInstance(true);
    }

    /**
     * onActivityCreated after activity created
     * @param savedInstanceState savedInstanceState Instance state if there are bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The session is built from the application context, which outlives the activity. Login
        // success uses it, so runTask must not run before this point.
        session = new UserSession(getActivity().getApplicationContext());
    }

    /**
     * Run task login
     * @param u username or nip User
     * @param p password User
     */
    public void runTask(String u, String p) {
        getLoginData(u, p);
    }

    /**
     * Run task logout
     * @param token token User
     */
    public void runTaskLogout(String token) {
        getLogoutData(token);
    }

    /**
     * onAttach activity if already created
     * @param context context application
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: fragment attached");
        // The handler is only set when the host implements MyTaskHandler. The callbacks below skip
        // it while no host is attached.
        if (context instanceof MyTaskHandler) {
            mTaskHandler = (MyTaskHandler) context;
        }
    }

    /**
     * onDetach drops the host activity, so a call that answers later does not reach a dead one
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mTaskHandler = null;
    }

    /**
     * Hands a result to the host, skipped while no host is attached
     * @param result is result string success/failed
     */
    private void report(String result) {
        if (mTaskHandler != null) {
            mTaskHandler.handleTask(result);
        }
    }

    /**
     * Get data login from web and store it in the user session when success
     * @param username username or nip User
     * @param password password User
     */
    private void getLoginData(String username, String password) {
        // enqueue runs the request off the main thread. On Android, Retrofit delivers onResponse
        // and onFailure back on the main thread, so the handler may touch views.
        Call<LoginWrapper> call = RetrofitInstance.getApiServiceBK().loginUser(username, password);
        call.enqueue(new Callback<LoginWrapper>() {
            @Override
            public void onResponse(Call<LoginWrapper> call, Response<LoginWrapper> response) {
                Log.d(TAG, "onResponse: masukBK");
                // Only HTTP 2xx counts as success. Any other status reports "failed" and writes
                // nothing to the session.
                if(response.isSuccessful()) {
                    Log.d(TAG, "onResponse: wah sukses" + response.body().getLogin().getUsername());
                    String token = response.body().getLogin().getToken();
                    int id = response.body().getLogin().getId();
                    String username = response.body().getLogin().getUsername();
                    String name = response.body().getLogin().getName();
                    String email = response.body().getLogin().getEmail();
                    String level = response.body().getLogin().getLevel();
                    String nomor_telepon = response.body().getLogin().getNomor_telepon();
                    String alamat = response.body().getLogin().getAlamat();
                    Integer isguruwali = response.body().getLogin().getIsguruwali();
                    Log.d(TAG, "onResponse: " + id+username+name+email+level+nomor_telepon+alamat+isguruwali);
                    /**
                     * Create session
                     */
                    session.createUserLoginSession(token, id, username, name, email, level, nomor_telepon, alamat, isguruwali);
                    report("success");
                } else {
                    Log.d(TAG, "onResponse: wah sukses tapi login failed");
                    report("failed");
                }
            }

            @Override
            public void onFailure(Call<LoginWrapper> call, Throwable t) {
                Log.d(TAG, "onFailure: masukBKTidak");
                Log.e(TAG, "onFailure: ", t );
                // Network or parsing errors report the same "failed" as rejected credentials.
                report("failed");
            }
        });
    }

    /**
     * Do task logout
     * @param token token User
     */
    private void getLogoutData(String token) {
        // The caller passes the raw token, and the "Bearer " prefix is added here.
        Call<Logout> call = RetrofitInstance.getApiServiceBK().logoutUser("Bearer " + token);
        call.enqueue(new Callback<Logout>() {
            @Override
            public void onResponse(Call<Logout> call, Response<Logout> response) {
                Log.d(TAG, "onResponse: masuk1");
                // This method does not change the stored session. The handler decides what to do
                // with the result.
                if(response.isSuccessful()) {
                    report("success");
                } else {
                    report("failed");
                }
            }

            @Override
            public void onFailure(Call<Logout> call, Throwable t) {
                report("failed");
            }
        });
    }
}
