package com.valdario.bkandroid.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.valdario.bkandroid.model.UserRepository;

/**
 * Forwards change-password results from UserRepository to the listener given in sendChangePass.
 */
public class UserViewModel extends AndroidViewModel implements UserRepository.iChangePassRep {

    public interface iChangePassVM {
        void ChangePassVM(String result);
    }

    private UserRepository userRepository;
    private iChangePassVM mIChangePassVM;
    private static final String TAG = "UserViewModel";

    public UserViewModel(Application application) {
        super(application);
        // Only the latest listener receives a result, and it is null until sendChangePass or
        // setChangePassListener.
        userRepository = new UserRepository(application);
    }

    public void sendChangePass(iChangePassVM mIChangePassVM,String token, String old_password, String new_password, String confirm_new_password) {
        this.mIChangePassVM = mIChangePassVM;
        userRepository.changePass(this, token, old_password, new_password, confirm_new_password);
    }

    // A recreated activity takes over the result of a request that its predecessor sent.
    public void setChangePassListener(iChangePassVM mIChangePassVM) {
        this.mIChangePassVM = mIChangePassVM;
    }

    @Override
    public void getResultChangePass(String result) {
        mIChangePassVM.ChangePassVM(result);
    }

}
