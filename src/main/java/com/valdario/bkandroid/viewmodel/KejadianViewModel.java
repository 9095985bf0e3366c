/*
 * Connects incident-type screens to KejadianRepository. getAllKejadian returns the repository's
 * LiveData for a token and an optional search query. The other requests store the caller's
 * listener, pass this view model to the repository and forward the repository's callback to that
 * listener. Insert, update and delete share the result slot, so the latest of them receives
 * kejadianResult, while dropdownDecision has its own slot.
 */
package com.valdario.bkandroid.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.valdario.bkandroid.model.Kejadian;
import com.valdario.bkandroid.model.KejadianRepository;

import java.util.List;

public class KejadianViewModel extends AndroidViewModel implements KejadianRepository.kejadianResultRep,
        KejadianRepository.kejadianDecisionPopulateRep {

    public interface kejadianResultVM {
        void kejadianResult(String data);
    }

    public interface kejadianDecisionPopulateVM {
        void kejadianDecision(String data);
    }

    private KejadianRepository kejadianRepository;
    private kejadianResultVM mKejadianResultVM;
    /**
     * Both listener fields stay null until their request method runs, so a repository callback
     * before that would fail.
     */
    private kejadianDecisionPopulateVM mKejadianDecision;
    private static final String TAG = "KejadianViewModel";

    public KejadianViewModel(Application application) {
        super(application);
        kejadianRepository = new KejadianRepository(application);
    }

    public LiveData<List<Kejadian>> getAllKejadian(String token, String searchQuery) {
        return kejadianRepository.getMutableKejadianData(token, searchQuery);
    }

    public void insert(kejadianResultVM mKejadianResultVM, String token, String namaKejadian, Integer poinKejadian, String tipeKejadian) {
        this.mKejadianResultVM = mKejadianResultVM;
        kejadianRepository.insert(this, token, namaKejadian, poinKejadian, tipeKejadian);
    }

    @Override
    public void kejadianResult(String result) {
        mKejadianResultVM.kejadianResult(result);
    }


    public void dropdownDecision(kejadianDecisionPopulateVM mKejadianDecision, String token) {
        this.mKejadianDecision = mKejadianDecision;
        kejadianRepository.dropdownDecision(this, token);
    }

    /**
     * Receives the repository's dropdown data as one string and passes it unchanged to the
     * listener from the latest dropdownDecision call.
     */
    @Override
    public void kejadianDecision(String decision) {
        mKejadianDecision.kejadianDecision(decision);
    }

    public void update(kejadianResultVM mKejadianResultVM, String token, String namaKejadian, Integer poinKejadian, String tipeKejadian, Integer id) {
        this.mKejadianResultVM = mKejadianResultVM;
        kejadianRepository.update(this, token, namaKejadian, poinKejadian, tipeKejadian, id);
    }

    /**
     * Takes a primitive id, unlike update, so a null Integer cannot be passed here.
     */
    public void delete(kejadianResultVM mKejadianResultVM, String token, int id) {
        this.mKejadianResultVM = mKejadianResultVM;
        kejadianRepository.delete(this, token, id);
    }
}
