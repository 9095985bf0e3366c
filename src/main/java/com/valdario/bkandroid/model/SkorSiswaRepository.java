/*
 * Loads student score data from the REST API asynchronously and publishes it through two LiveData
 * objects that live as long as the repository. getMutableSkorSiswaData fetches either the full
 * list or a keyword search, and getMutableSkorSiswaDetail fetches one student's detail by id. Each
 * method starts a Retrofit call and returns its LiveData at once. The callback sets the value
 * later if the response succeeds, and a failure is only logged.
 */
package com.valdario.bkandroid.model;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.valdario.bkandroid.service.RestApiService;
import com.valdario.bkandroid.service.RetrofitInstance;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkorSiswaRepository {

    private static final String TAG = "SkorSiswaRepository";
    private Application application;
    private ArrayList<SkorSiswa> skorSiswa = new ArrayList<>();
    private SkorSiswaDetailModel skorSiswaDetailModel;
    /**
     * The same instance is returned on every call, so an observer attached once keeps receiving
     * the results of later fetches and searches.
     */
    private MutableLiveData<List<SkorSiswa>> mutableLiveData = new MutableLiveData<>();
    private MutableLiveData<SkorSiswaDetailModel> mutableLiveDataDetail = new MutableLiveData<>();
    /**
     * Reassigned by each list request before it is enqueued, which is what lets the callback
     * recognise a response belonging to an older call.
     */
    private Call<SkorSiswaWrapper> callSkorSiswaWrap;
    private Call<SkorSiswaDetailWrapper> callSkorSiswaDetailWrap;

    public SkorSiswaRepository(Application application) {
        this.application = application;
    }

    public MutableLiveData<List<SkorSiswa>> getMutableSkorSiswaData(String token, String kataKunci) {

        RestApiService restApiService = RetrofitInstance.getApiServiceBK();

        // Without a keyword the full list is fetched, otherwise a search is made
        if (kataKunci == null) {
            callSkorSiswaWrap = restApiService.SkorSiswaList(token);
        } else {
            callSkorSiswaWrap = restApiService.SkorSiswaCariList(token, kataKunci);
        }

        // On Android, Retrofit runs the request off the main thread and delivers callbacks on the
        // main thread, which is why setValue can be used instead of postValue.
        callSkorSiswaWrap.enqueue(new Callback<SkorSiswaWrapper>() {
            @Override
            public void onResponse(Call<SkorSiswaWrapper> call, Response<SkorSiswaWrapper> response) {

                SkorSiswaWrapper skorSiswaWrap = response.body();
                // Only a successful response to the latest call replaces the published value, so
                // the previous list stays visible otherwise and an earlier search that answers
                // late does not overwrite a newer one.
                if (response.isSuccessful() && call == callSkorSiswaWrap) {
                    skorSiswa = (ArrayList<SkorSiswa>) skorSiswaWrap.getSkorSiswa();
                    mutableLiveData.setValue(skorSiswa);
                }
            }

            @Override
            public void onFailure(Call<SkorSiswaWrapper> call, Throwable t) {
                // A failed request leaves the LiveData unchanged, so observers receive no signal
                // at all.
                Log.e(TAG, "onFailure: ", t);
            }
        });

        // This returns before any response arrives, so the caller first sees the previous value,
        // or none on the first call.
        return mutableLiveData;
    }

    public MutableLiveData<SkorSiswaDetailModel> getMutableSkorSiswaDetail(String token, Integer id) {

        RestApiService restApiService = RetrofitInstance.getApiServiceBK();
        callSkorSiswaDetailWrap = restApiService.SkorSiswaDetailList(token, id);

        callSkorSiswaDetailWrap.enqueue(new Callback<SkorSiswaDetailWrapper>() {
            @Override
            public void onResponse(Call<SkorSiswaDetailWrapper> call, Response<SkorSiswaDetailWrapper> response) {

                SkorSiswaDetailWrapper skorSiswaWrap = response.body();
                if (response.isSuccessful()) {
                    skorSiswaDetailModel = skorSiswaWrap.getSkorSiswaDetailModel();
                    mutableLiveDataDetail.setValue(skorSiswaDetailModel);
                }
            }

            @Override
            public void onFailure(Call<SkorSiswaDetailWrapper> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }
        });

        // As with the list, this returns immediately, and the detail value changes only when a
        // successful response arrives.
        return mutableLiveDataDetail;
    }
}
