/*
 * Reads and changes kejadian records through the BK REST service. The list fetch publishes to one
 * long-lived LiveData, and only the newest list request may publish. The other calls answer
 * through listener interfaces. dropdownDecision reports one value from the settings list. insert,
 * update and delete each report one status string, built as the server's success text plus an
 * operation suffix, or "failed" plus that suffix. The result and listener fields are shared by all
 * calls of a kind. If two calls of the same kind are in flight, both answers go to the listener
 * passed last.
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

public class KejadianRepository {

    private static final String TAG = "KejadianRepository";
    /**
     * Holds the last published list. A successful answer replaces it as a whole and does not merge
     * into it.
     */
    private ArrayList<Kejadian> kejadian = new ArrayList<>();
    private MutableLiveData<List<Kejadian>> mutableLiveData = new MutableLiveData<>();
    private Application application;

    /**
     * Holds the most recent list request, and onResponse compares the answering call against it.
     */
    private Call<KejadianWrapper> callKejadianWrap;

    /**
     * Shared by dropdownDecision and every mutation callback; each callback sets it just before
     * handing it on.
     */
    private String result;
    private kejadianResultRep mKejadianResultRep;
    private kejadianDecisionPopulateRep mKejadianDecisionPopulateRep;

    public KejadianRepository(Application application) {
        this.application = application;
    }

    /**
     * Receives a status that ends in "insert", "update" or "delete", such as "failedupdate".
     */
    public interface kejadianResultRep {
        void kejadianResult(String result);
    }

    /**
     * Receives the value read from the settings list, or "failed".
     */
    public interface kejadianDecisionPopulateRep {
        void kejadianDecision(String getBerbasisPoinFromPengaturan);
    }

    /**
     * A null pencarian lists all records; any non-null value goes to the search endpoint instead.
     */
    public MutableLiveData<List<Kejadian>> getMutableKejadianData(String token, String pencarian) {
        RestApiService apiService = RetrofitInstance.getApiServiceBK();

        if (pencarian == null) {
            callKejadianWrap = apiService.KejadianList(token);
        } else {
            callKejadianWrap = apiService.KejadianCariList(token, pencarian);
        }

        // Only the latest call is held in callKejadianWrap. An earlier request is not cancelled,
        // but its answer is dropped, so it cannot overwrite the LiveData if it answers later.
        callKejadianWrap.enqueue(new Callback<KejadianWrapper>() {
            @Override
            public void onResponse(Call<KejadianWrapper> call, Response<KejadianWrapper> response) {
                Log.d(TAG, "onResponse: masuk");
                KejadianWrapper thisWrapper = response.body();

                if (response.isSuccessful() && call == callKejadianWrap) {
                    // Replaces the held list before publishing it.
                    kejadian = (ArrayList<Kejadian>) thisWrapper.getKejadian();
                    mutableLiveData.setValue(kejadian);
                }
            }

            @Override
            public void onFailure(Call<KejadianWrapper> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }
        });
        return mutableLiveData;
    }

    /**
     * Asks for the settings list and reports the value of one entry through the listener. A
     * non-2xx answer and a network failure both report "failed".
     */
    public void dropdownDecision(kejadianDecisionPopulateRep dropdownDecisionRep, String token) {

        // Here the token gets the "Bearer " prefix, while getMutableKejadianData sends its token
        // unchanged.
        Call<PengaturanWrapper> call = RetrofitInstance.getApiServiceBK().ShowPengaturanList("Bearer " + token);

        // The callback reads the listener from this field when the answer comes, so a later
        // dropdownDecision call replaces it.
        mKejadianDecisionPopulateRep = dropdownDecisionRep;
        call.enqueue(new Callback<PengaturanWrapper>() {
            @Override
            public void onResponse(Call<PengaturanWrapper> call, Response<PengaturanWrapper> response) {
                if (!response.isSuccessful()) {
                    result = "failed";
                } else {
                    PengaturanWrapper responseBody = response.body();
                    List<Pengaturan> pengaturanData = responseBody.getPengaturan();
                    // Index 1 is the second setting in server order. For settings [a, b, c], the
                    // result is b's nilai_pengaturan.
                    result = pengaturanData.get(1).getNilai_pengaturan();
                }

                mKejadianDecisionPopulateRep.kejadianDecision(result);
            }

            @Override
            public void onFailure(Call<PengaturanWrapper> call, Throwable t) {
                result = "failed";

                mKejadianDecisionPopulateRep.kejadianDecision(result);
            }
        });
    }

    /**
     * Sends a new kejadian with the "Bearer " token and reports the outcome as one string through
     * resultRep.
     */
    public void insert(kejadianResultRep resultRep, String token, String nama_kejadian, Integer poin_kejadian, String tipe_kejadian) {

        Call<AnyInsertUpdateDelete> call = RetrofitInstance.getApiServiceBK()
                .KejadianInsert("Bearer " + token, nama_kejadian, poin_kejadian, tipe_kejadian);

        mKejadianResultRep = resultRep;

        call.enqueue(new Callback<AnyInsertUpdateDelete>() {
            @Override
            public void onResponse(Call<AnyInsertUpdateDelete> call, Response<AnyInsertUpdateDelete> response) {

                if (!response.isSuccessful()) {
                    result = "failedinsert";
                } else {
                    AnyInsertUpdateDelete responseBody = response.body();
                    // The suffix is appended to the server's text. A success value of "1" gives
                    // "1insert", so listeners match on the whole string.
                    result = responseBody.getSuccess() + "insert";
                }

                mKejadianResultRep.kejadianResult(result);


            }

            @Override
            public void onFailure(Call<AnyInsertUpdateDelete> call, Throwable t) {
                result = "failedinsert";

                mKejadianResultRep.kejadianResult(result);
            }
        });

    }

    /**
     * Works like insert for the record picked by id, and reports with the "update" suffix.
     */
    public void update(kejadianResultRep kejadianResultRep, String token, String nama_kejadian, Integer poin_kejadian, String tipe_kejadian, Integer id) {
        Call<AnyInsertUpdateDelete> call = RetrofitInstance.getApiServiceBK()
                .KejadianUpdate("Bearer " + token, nama_kejadian, poin_kejadian, tipe_kejadian, id);

        mKejadianResultRep = kejadianResultRep;

        call.enqueue(new Callback<AnyInsertUpdateDelete>() {
            @Override
            public void onResponse(Call<AnyInsertUpdateDelete> call, Response<AnyInsertUpdateDelete> response) {

                if (!response.isSuccessful()) {
                    result = "failedupdate";
                } else {
                    AnyInsertUpdateDelete responseBody = response.body();
                    result = responseBody.getSuccess() + "update";
                }

                mKejadianResultRep.kejadianResult(result);
            }

            @Override
            public void onFailure(Call<AnyInsertUpdateDelete> call, Throwable t) {
                result = "failedupdate";

                mKejadianResultRep.kejadianResult(result);
            }
        });
    }

    /**
     * Removes the record with this id and reports with the "delete" suffix. Here id is a primitive
     * int, unlike update's Integer.
     */
    public void delete(kejadianResultRep kejadianResultRep, String token, int id) {
        Call<AnyInsertUpdateDelete> call = RetrofitInstance.getApiServiceBK()
                .KejadianDelete("Bearer " + token, id);

        mKejadianResultRep = kejadianResultRep;

        call.enqueue(new Callback<AnyInsertUpdateDelete>() {
            @Override
            public void onResponse(Call<AnyInsertUpdateDelete> call, Response<AnyInsertUpdateDelete> response) {

                if (!response.isSuccessful()) {
                    result = "faileddelete";
                } else {
                    AnyInsertUpdateDelete responseBody = response.body();
                    result = responseBody.getSuccess() + "delete";
                }

                mKejadianResultRep.kejadianResult(result);
            }

            @Override
            public void onFailure(Call<AnyInsertUpdateDelete> call, Throwable t) {
                result = "faileddelete";
                mKejadianResultRep.kejadianResult(result);
            }
        });
    }
}
