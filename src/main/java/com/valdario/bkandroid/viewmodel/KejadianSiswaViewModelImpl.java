/*
 * Package-private view model that only loads the student list: getAllSiswa stores the listener and
 * hands itself to KejadianSiswaRepository, and populateSiswaRep forwards the result to that
 * listener. Its nested iPopulateSiswaVM is a different type from the one in
 * KejadianSiswaViewModel, so the two listeners are not interchangeable.
 */
package com.valdario.bkandroid.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.valdario.bkandroid.model.KejadianSiswaRepository;

import java.util.List;

class KejadianSiswaViewModelImpl extends AndroidViewModel implements KejadianSiswaRepository.iPopulateSiswaRep {

    public interface iPopulateSiswaVM {
        void populateSiswaVM(List<List<String>> data);
    }

    private iPopulateSiswaVM mIPopulateSiswaVM;
    private static final String TAG = "KejadianSiswaViewModel";

    private KejadianSiswaRepository kejadianSiswaRepository;

    public KejadianSiswaViewModelImpl(Application application) {
        super(application);
        kejadianSiswaRepository = new KejadianSiswaRepository(application);
    }

    public void getAllSiswa(iPopulateSiswaVM mIPopulateSiswaVM, String token) {
        this.mIPopulateSiswaVM = mIPopulateSiswaVM;
        kejadianSiswaRepository.getSiswaList(this, token);
    }

    @Override
    public void populateSiswaRep(List<List<String>> result) {
        mIPopulateSiswaVM.populateSiswaVM(result);
    }
}
