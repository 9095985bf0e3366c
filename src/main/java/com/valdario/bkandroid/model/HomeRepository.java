/*
 * Fetches two results from the BK REST service and exposes each through a LiveData that lives as
 * long as the repository. Each getter enqueues a Retrofit call and returns its LiveData at once.
 * The value arrives later, when a successful response sets it on the callback. Repeated calls
 * return the same LiveData object, so observers see each newer answer replace the previous one.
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

public class HomeRepository {

    private static final String TAG = "HomeRepository";
    private List<HomeSummary> thisHomeSummary = new ArrayList<>();
    private MutableLiveData<HomeSummary> mutableLiveData = new MutableLiveData<>();
    private Application application;

    private ArrayList<Siswa> thisSiswaWrapper = new ArrayList<>();
    private MutableLiveData<List<Siswa>> mutableLiveDataOrtu = new MutableLiveData<>();

    public HomeRepository(Application application) {
        this.application = application;
    }

    /**
     * Returns before the request finishes, so the LiveData keeps its earlier value (null on first
     * use) until a successful answer arrives.
     */
    public MutableLiveData<HomeSummary> getMutableHomeSummary(String token) {
        Log.d(TAG, "getMutableHomeSummary: emmm");
        RestApiService apiService = RetrofitInstance.getApiServiceBK();
        // The token is sent as given, with no "Bearer " prefix added here.
        Call<HomeSummary> callSummary = apiService.SummaryHome(token);
        callSummary.enqueue(new Callback<HomeSummary>() {
            @Override
            public void onResponse(Call<HomeSummary> call, Response<HomeSummary> response) {
                Log.d("HomeRepository", "onResponse: masuk");

                if (response.isSuccessful()) {
                    // Retrofit on Android runs callbacks on the main thread, which is what lets
                    // setValue be used here instead of postValue.
                    mutableLiveData.setValue(response.body());
                }
            }

            @Override
            public void onFailure(Call<HomeSummary> call, Throwable t) {
                // A failure is only logged, and the LiveData keeps its last value.
                Log.e(TAG, "onFailure: ", t);
            }
        });
        return mutableLiveData;

    }

    public MutableLiveData<List<Siswa>> getMutableHomeWrapperOrtu(String idOrtu) {
        RestApiService apiService = RetrofitInstance.getApiServiceBK();
        Call<HomeWrapper> call = apiService.SummaryHomeOrtu(idOrtu);
        call.enqueue(new Callback<HomeWrapper>() {
            @Override
            public void onResponse(Call<HomeWrapper> call, Response<HomeWrapper> response) {
                HomeWrapper thisWrapper = response.body();

                if (response.isSuccessful()) {
                    // The list is kept in thisSiswaWrapper and is also published to observers.
                    thisSiswaWrapper = (ArrayList<Siswa>) thisWrapper.getSiswa();
                    mutableLiveDataOrtu.setValue(thisSiswaWrapper);
                }
            }

            @Override
            public void onFailure(Call<HomeWrapper> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }
        });
        return mutableLiveDataOrtu;

    }

}
