/*
 * Exposes home screen data from HomeRepository as LiveData: getAllSummary gives the summary and
 * getAllSummaryOrtu gives a student list, both keyed by the caller's token.
 */
package com.valdario.bkandroid.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.valdario.bkandroid.model.HomeRepository;
import com.valdario.bkandroid.model.HomeSummary;
import com.valdario.bkandroid.model.Siswa;

import java.util.List;

public class MainViewModel extends AndroidViewModel {

    private HomeRepository homeRepository;

    /**
     * The repository is created once per view model and lives as long as the view model does.
     */
    public MainViewModel(Application application) {
        super(application);
        homeRepository = new HomeRepository(application);
    }

    public LiveData<HomeSummary> getAllSummary(String token) {
        return homeRepository.getMutableHomeSummary(token);
    }

    public LiveData<List<Siswa>> getAllSummaryOrtu(String token) {
        return homeRepository.getMutableHomeWrapperOrtu(token);
    }
}
