package com.valdario.bkandroid.model;

import android.app.Application;

import com.valdario.bkandroid.service.RestApiService;
import com.valdario.bkandroid.service.RetrofitInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the password and reports the outcome to iChangePassRep as one of the strings "success",
 * "pass_incorrect" or "failed".
 */
public class UserRepository {

    private Application application;
    private Call<AnyInsertUpdateDelete> callAnyInsertUpdateDelete;

    public UserRepository(Application application) {
        this.application = application;
    }

    public interface iChangePassRep {
        void getResultChangePass(String s);
    }

    public void changePass(iChangePassRep mIChangePassRep, String token, String curPass, String newPass, String newPassConfirm) {
        // Each response goes to the listener of its own call, so a second call made before the
        // first finishes does not take over the first one's result.
        RestApiService restApiService = RetrofitInstance.getApiServiceBK();
        callAnyInsertUpdateDelete = restApiService.UpdatePassword(token, curPass, newPass, newPassConfirm);

        callAnyInsertUpdateDelete.enqueue(new Callback<AnyInsertUpdateDelete>() {
            @Override
            public void onResponse(Call<AnyInsertUpdateDelete> call, Response<AnyInsertUpdateDelete> response) {
                if(response.isSuccessful()){
                    mIChangePassRep.getResultChangePass("success");
                } else if (response.code() == 401) {
                    // 401 means the current password was wrong
                    mIChangePassRep.getResultChangePass("pass_incorrect");
                } else {
                    // Any other status, such as a validation or server error, is a failure too.
                    mIChangePassRep.getResultChangePass("failed");
                }
            }

            @Override
            public void onFailure(Call<AnyInsertUpdateDelete> call, Throwable t) {
                // In Retrofit, onFailure means no HTTP response was usable, such as a network or
                // conversion error. HTTP error codes arrive in onResponse instead.
                mIChangePassRep.getResultChangePass("failed");
            }
        });
    }
}
