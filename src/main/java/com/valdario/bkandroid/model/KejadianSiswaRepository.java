/*
 * Reads and changes kejadian-siswa records through the BK REST service. The list fetch publishes
 * to one long-lived LiveData, and only the newest list request publishes. Other calls answer
 * through three listener interfaces. getSiswaList turns the dropdown answer into four parallel
 * string lists. getReceiverId reports a receiver id as text. insert, update and delete report one
 * status string each, made from the server's success text plus an operation suffix, or "failed"
 * plus that suffix. The listeners and the result are held in fields shared by calls of the same
 * kind, so overlapping calls report to the listener passed last.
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

public class KejadianSiswaRepository {

    private static final String TAG = "KejadianSiswaRepository";
    private ArrayList<KejadianSiswa> kejadianSiswa = new ArrayList<>();
    private MutableLiveData<List<KejadianSiswa>> mutableLiveData = new MutableLiveData<>();
    private MutableLiveData<String> mutableGetReceiverId = new MutableLiveData<>();

    private Application application;

    /**
     * Shared by all mutation callbacks; each one sets it just before calling the listener.
     */
    private String result;
    private iKejadianSiswaResultRep mIKejadianSiswaResultRep;
    private iPopulateSiswaRep mIPopulateSiswaRep;
    private iGetReceiverId mIGetReceiverId;

    /**
     * Holds the most recent list request, which onResponse compares against to drop answers from
     * older requests.
     */
    private Call<KejadianSiswaWrapper> callKejadianSiswaWrap;
    private Call<KejadianWrapper> callKejadianWrap;
    private Call<SiswaWrapper> callSiswaWrap;
    private Call<SiswaKejadianDropdownWrapper> callSiswaKejadianDropdownWrap;
    private Call<ReceiverIdWrapper> callReceiverIdWrap;

    /**
     * Keeps the last receiver id handed to the listener, as text.
     */
    private String receiverId;

    public KejadianSiswaRepository(Application application) {
        this.application = application;
    }

    /**
     * Receives a status ending in "insert", "update" or "delete", such as "faileddelete".
     */
    public interface iKejadianSiswaResultRep {
        void kejadianSiswaResultRep(String result);
    }

    /**
     * Receives four lists in a fixed order (siswa ids, siswa names, kejadian ids, kejadian names),
     * or an empty outer list when the request does not succeed.
     */
    public interface iPopulateSiswaRep {
        void populateSiswaRep(List<List<String>> result);
    }

    /**
     * Receives the receiver id as text, or "0" after a network failure.
     */
    public interface iGetReceiverId {
        void getReceiverId(String result);
    }

    /**
     * A null pencarian lists all records; any non-null value uses the search endpoint.
     */
    public MutableLiveData<List<KejadianSiswa>> getMutableKejadianSiswaData(String token, String pencarian) {
        RestApiService apiService = RetrofitInstance.getApiServiceBK();

        if (pencarian == null) {
            callKejadianSiswaWrap = apiService.KejadianSiswaList(token);
        } else {
            callKejadianSiswaWrap = apiService.KejadianSiswaCariList(token, pencarian);
        }

        callKejadianSiswaWrap.enqueue(new Callback<KejadianSiswaWrapper>() {
            @Override
            public void onResponse(Call<KejadianSiswaWrapper> call, Response<KejadianSiswaWrapper> response) {
                KejadianSiswaWrapper thisWrapper = response.body();

                // Only the latest call publishes, so an earlier search that answers late is dropped.
                if (response.isSuccessful() && call == callKejadianSiswaWrap) {
                    // Replaces the held list as a whole before publishing it.
                    kejadianSiswa = (ArrayList<KejadianSiswa>) thisWrapper.getKejadianSiswa();
                    mutableLiveData.setValue(kejadianSiswa);
                }
            }

            @Override
            public void onFailure(Call<KejadianSiswaWrapper> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }
        });
        return mutableLiveData;
    }

    /**
     * Looks up the receiver id for idSiswa and hands it on as text through getReceiverIdRep.
     */
    public void getReceiverId(iGetReceiverId getReceiverIdRep, String token, String idSiswa) {
        mIGetReceiverId = getReceiverIdRep;
        // The token is sent unchanged here, while the mutations and getSiswaList add "Bearer ".
        callReceiverIdWrap = RetrofitInstance.getApiServiceBK().GetReceiverId(token, idSiswa);
        callReceiverIdWrap.enqueue(new Callback<ReceiverIdWrapper>() {
            @Override
            public void onResponse(Call<ReceiverIdWrapper> call, Response<ReceiverIdWrapper> response) {
                if (response.isSuccessful()) {
                    ReceiverIdWrapper responseBody = response.body();
                    // String.valueOf turns the id into text; for example, 42 becomes "42".
                    receiverId = String.valueOf(responseBody.getIdreceiver());
                    mIGetReceiverId.getReceiverId(receiverId);
                }
            }

            @Override
            public void onFailure(Call<ReceiverIdWrapper> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
                // A network failure is reported as "0", so the listener still gets a value.
                receiverId = "0";
                mIGetReceiverId.getReceiverId(receiverId);
            }
        });
    }

    /**
     * Fetches siswa and kejadian dropdown data and flattens it into parallel id and name lists for
     * populateSiswaRep.
     */
    public void getSiswaList(iPopulateSiswaRep populateSiswaRep, String token) {
        mIPopulateSiswaRep = populateSiswaRep;

        // Created before the request and captured by all callbacks. It is filled only on success,
        // so a failure hands over an empty outer list.
        List<List<String>> result = new ArrayList<>();

        callSiswaKejadianDropdownWrap = RetrofitInstance.getApiServiceBK().ShowSiswaKejadianDropdownList("Bearer " + token);
        callSiswaKejadianDropdownWrap.enqueue(new Callback<SiswaKejadianDropdownWrapper>() {
            @Override
            public void onResponse(Call<SiswaKejadianDropdownWrapper> call, Response<SiswaKejadianDropdownWrapper> response) {

                SiswaKejadianDropdownWrapper thisWrapper = response.body();

                // Each pair of lists is filled in the same loop, so index i of an id list and
                // index i of the matching name list describe the same item.
                List<String> siswaIDs = new ArrayList<>();
                List<String> siswaNamas = new ArrayList<>();
                List<String> kejadianIDs = new ArrayList<>();
                List<String> kejadianNamas = new ArrayList<>();

                if (response.isSuccessful()) {
                    List<Siswa> siswa = thisWrapper.getData_siswa();
                    List<Kejadian> kejadian = thisWrapper.getData_kejadian();

                    for (Siswa siswaData : siswa) {
                        // A Siswa with id 7 adds "7" here and its nama_siswa at the same index in
                        // siswaNamas.
                        siswaIDs.add(String.valueOf(siswaData.getId()));
                        siswaNamas.add(siswaData.getNama_siswa());
                    }

                    for (Kejadian kejadianData : kejadian) {
                        kejadianIDs.add(String.valueOf(kejadianData.getId()));
                        kejadianNamas.add(kejadianData.getNama_kejadian());
                    }

                    // Receivers index by position: 0 siswa ids, 1 siswa names, 2 kejadian ids, 3
                    // kejadian names.
                    result.add(siswaIDs);
                    result.add(siswaNamas);
                    result.add(kejadianIDs);
                    result.add(kejadianNamas);

                    mIPopulateSiswaRep.populateSiswaRep(result);
                } else {
                    // A non-2xx answer hands over the still-empty outer list.
                    mIPopulateSiswaRep.populateSiswaRep(result);
                }
            }

            @Override
            public void onFailure(Call<SiswaKejadianDropdownWrapper> call, Throwable t) {
                mIPopulateSiswaRep.populateSiswaRep(result);
            }
        });


    }

    /**
     * Sends a new kejadian-siswa entry with the "Bearer " token. It reports the server's success
     * text plus "insert", or "failedinsert".
     */
    public void insert(iKejadianSiswaResultRep kejadianSiswaResultRep, String token, String idSiswa, String idKejadian, String tanggalKejadian, String jamKejadian) {

        Call<AnyInsertUpdateDelete> call = RetrofitInstance.getApiServiceBK()
                .KejadianSiswaInsert("Bearer " + token, idSiswa, idKejadian, tanggalKejadian, jamKejadian);

        // Replaced on every insert, update and delete. The callback reads it only when the answer
        // arrives.
        mIKejadianSiswaResultRep = kejadianSiswaResultRep;

        call.enqueue(new Callback<AnyInsertUpdateDelete>() {
            @Override
            public void onResponse(Call<AnyInsertUpdateDelete> call, Response<AnyInsertUpdateDelete> response) {

                if (!response.isSuccessful()) {
                    result = "failedinsert";
                } else {
                    AnyInsertUpdateDelete responseBody = response.body();
                    // A success value of "1" gives "1insert", so listeners match on the whole
                    // string.
                    result = responseBody.getSuccess() + "insert";
                }

                mIKejadianSiswaResultRep.kejadianSiswaResultRep(result);
            }

            @Override
            public void onFailure(Call<AnyInsertUpdateDelete> call, Throwable t) {
                result = "failedinsert";

                mIKejadianSiswaResultRep.kejadianSiswaResultRep(result);
            }
        });

    }


    /**
     * Works like insert for the record picked by id, and reports with the "update" suffix.
     */
    public void update(iKejadianSiswaResultRep kejadianSiswaResultRep, String token, String idSiswa, String idKejadian, String tanggalKejadian, String jamKejadian, Integer id) {

        Call<AnyInsertUpdateDelete> call = RetrofitInstance.getApiServiceBK()
                .KejadianSiswaUpdate("Bearer " + token, idSiswa, idKejadian, tanggalKejadian, jamKejadian, id);

        mIKejadianSiswaResultRep = kejadianSiswaResultRep;

        call.enqueue(new Callback<AnyInsertUpdateDelete>() {
            @Override
            public void onResponse(Call<AnyInsertUpdateDelete> call, Response<AnyInsertUpdateDelete> response) {

                if (!response.isSuccessful()) {
                    result = "failedupdate";
                } else {
                    AnyInsertUpdateDelete responseBody = response.body();
                    result = responseBody.getSuccess() + "update";
                }

                mIKejadianSiswaResultRep.kejadianSiswaResultRep(result);
            }

            @Override
            public void onFailure(Call<AnyInsertUpdateDelete> call, Throwable t) {
                result = "failedupdate";
                mIKejadianSiswaResultRep.kejadianSiswaResultRep(result);
            }
        });

    }

    /**
     * Removes the record with this id and reports with the "delete" suffix. id is a boxed Integer
     * here.
     */
    public void delete(iKejadianSiswaResultRep kejadianSiswaResultRep, String token, Integer id) {

        Call<AnyInsertUpdateDelete> call = RetrofitInstance.getApiServiceBK()
                .KejadianSiswaDelete("Bearer " + token, id);

        mIKejadianSiswaResultRep = kejadianSiswaResultRep;

        call.enqueue(new Callback<AnyInsertUpdateDelete>() {
            @Override
            public void onResponse(Call<AnyInsertUpdateDelete> call, Response<AnyInsertUpdateDelete> response) {

                if (!response.isSuccessful()) {
                    result = "faileddelete";
                } else {
                    AnyInsertUpdateDelete responseBody = response.body();
                    result = responseBody.getSuccess() + "delete";
                }

                mIKejadianSiswaResultRep.kejadianSiswaResultRep(result);
            }

            @Override
            public void onFailure(Call<AnyInsertUpdateDelete> call, Throwable t) {
                result = "faileddelete";
                mIKejadianSiswaResultRep.kejadianSiswaResultRep(result);
            }
        });

    }

}
