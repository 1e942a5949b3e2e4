package com.ixriza.sdk.user.email.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.fragment.ForgetEmailPasswordFragment;

/**
 * Reset-password screen hosting only ForgetEmailPasswordFragment. The email comes from the EMAIL
 * extra and is null when that extra is absent.
 */
@Route(path = "/omt_sdk_account_email/email/reset_pwd")
public class ResetPasswordDialog extends BaseDialogActivity{
    private String email;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent()!=null){
            email = getIntent().getStringExtra(EMAIL);
        }
        // A fresh fragment is created on first launch only; after recreation the restored one is kept.
        // It is not pushed, so back finishes the activity.
        if (savedInstanceState == null) {
            Fragment emailFragment = new ForgetEmailPasswordFragment();
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            emailFragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.container, emailFragment, "forgetEmailPasswordFragment").commit();
        }
        setTitleText(getString(R.string.sdk_reset_password_title));
    }
}
