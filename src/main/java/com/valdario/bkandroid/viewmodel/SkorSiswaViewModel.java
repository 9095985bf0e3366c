/*
 * Exposes student score data from SkorSiswaRepository as LiveData: the list, filtered by an
 * optional search query, and a single student's detail by id. SkorSiswaFragment reaches it through
 * the activity-scoped provider.
 */
package com.valdario.bkandroid.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.valdario.bkandroid.model.SkorSiswa;
import com.valdario.bkandroid.model.SkorSiswaDetailModel;
import com.valdario.bkandroid.model.SkorSiswaRepository;

import java.util.List;

public class SkorSiswaViewModel extends AndroidViewModel {

    private static final String TAG = "SkorSiswaViewModel";
    private SkorSiswaRepository skorSiswaRepository;

    public SkorSiswaViewModel(Application application) {
        super(application);
        skorSiswaRepository = new SkorSiswaRepository(application);
    }

    /**
     * A null searchQuery is passed on as is; SkorSiswaFragment sends null when no search is
     * active.
     */
    public LiveData<List<SkorSiswa>> getAllSkorSiswa(String token, String searchQuery) {
        return skorSiswaRepository.getMutableSkorSiswaData(token, searchQuery);
    }

    public LiveData<SkorSiswaDetailModel> getSkorSiswaDetail(String token, Integer id){
        return skorSiswaRepository.getMutableSkorSiswaDetail(token, id);
    }
}
