/*
 * Connects screens that record student incidents to KejadianSiswaRepository. Listing returns the
 * repository's LiveData directly. The student list, receiver id lookup, insert, update and delete
 * use callbacks instead: each request stores the caller's listener in a field and passes this view
 * model to the repository, and the repository's call to the matching Rep method is forwarded to
 * that stored listener. Each kind of listener has one slot, so a later request replaces the
 * listener that receives results, and insert, update and delete share one slot.
 */
package com.valdario.bkandroid.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.valdario.bkandroid.model.KejadianSiswa;
import com.valdario.bkandroid.model.KejadianSiswaRepository;

import java.util.List;

public class KejadianSiswaViewModel extends AndroidViewModel implements KejadianSiswaRepository.iPopulateSiswaRep, KejadianSiswaRepository.iKejadianSiswaResultRep, KejadianSiswaRepository.iGetReceiverId {

    public interface iPopulateSiswaVM {
        void populateSiswaVM(List<List<String>> data);
    }

    public interface iGetReceiverIdVM {
        void getReceiverIDVM(String result);
    }

    public interface iKejadianSiswaResultVM {
        void kejadianSiswaResultVM(String result);
    }

    /**
     * Each slot is null until its request method runs, so the repository must call back only after
     * a matching request.
     */
    private iPopulateSiswaVM mIPopulateSiswaVM;
    private iKejadianSiswaResultVM mIKejadianSiswaResultVM;
    private iGetReceiverIdVM mIGetReceiverIdVM;
    private static final String TAG = "KejadianSiswaViewModel";

    private KejadianSiswaRepository kejadianSiswaRepository;

    public KejadianSiswaViewModel(Application application) {
        super(application);
        kejadianSiswaRepository = new KejadianSiswaRepository(application);
    }

    public LiveData<List<KejadianSiswa>> getAllKejadianSiswa(String token,
                                                             String searchQuery) {
        return kejadianSiswaRepository.getMutableKejadianSiswaData(token,
                searchQuery);
    }

    public void getAllSiswa(iPopulateSiswaVM mIPopulateSiswaVM, String token) {
        this.mIPopulateSiswaVM = mIPopulateSiswaVM;
        kejadianSiswaRepository.getSiswaList(this, token);
    }

    public void getIdReceiver(iGetReceiverIdVM mIGetReceiverIdVM,
                              String token, String idSiswa) {
        this.mIGetReceiverIdVM = mIGetReceiverIdVM;
        kejadianSiswaRepository.getReceiverId(this, token,
                idSiswa);
    }

    /**
     * Forwards the repository's result for the most recent getIdReceiver call.
     */
    @Override
    public void getReceiverId(String result) {
        mIGetReceiverIdVM.getReceiverIDVM(result);
    }

    @Override
    public void populateSiswaRep(List<List<String>> result) {
        mIPopulateSiswaVM.populateSiswaVM(result);
    }

    public void insert(iKejadianSiswaResultVM mIKejadianSiswaResultVM,
                       String token, String idSiswa,
                       String idKejadian, String tanggalKejadian, String jamKejadian) {
        // Set before calling the repository so the listener is in place when
        // kejadianSiswaResultRep is called, even if that happens during the insert call.
        this.mIKejadianSiswaResultVM = mIKejadianSiswaResultVM;
        kejadianSiswaRepository.insert(this, token, idSiswa,
                idKejadian, tanggalKejadian, jamKejadian);
    }

    @Override
    public void kejadianSiswaResultRep(String result) {
        mIKejadianSiswaResultVM.kejadianSiswaResultVM(result);
    }

    public void update(iKejadianSiswaResultVM mIKejadianSiswaResultVM,
                       String token, String idSiswa, String idKejadian, String tanggalKejadian, String jamKejadian, Integer id) {
        this.mIKejadianSiswaResultVM = mIKejadianSiswaResultVM;
        kejadianSiswaRepository.update(this, token, idSiswa, idKejadian, tanggalKejadian, jamKejadian, id);
    }

    public void delete(iKejadianSiswaResultVM mIKejadianSiswaResultVM,
                       String token, Integer id) {
        // Shares its slot with insert and update, so the latest of the three decides which
        // listener hears kejadianSiswaResultRep.
        this.mIKejadianSiswaResultVM = mIKejadianSiswaResultVM;
        kejadianSiswaRepository.delete(this, token, id);

    }
}
