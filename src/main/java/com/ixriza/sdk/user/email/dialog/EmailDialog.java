/*
 * Entry activity for the email sign-in flows, chosen by the TYPE intent extra. SWITCH opens the
 * account-switch screen, LOGIN the login screen, and any other value the email input screen; the
 * title is then set to match the type. The first screen is added without a back-stack entry, so
 * back from it finishes the activity.
 */
package com.ixriza.sdk.user.email.dialog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.fragment.EmailInputFragment;
import com.ixriza.sdk.user.email.dialog.fragment.LoginFragment;
import com.ixriza.sdk.user.email.dialog.fragment.SwitchFragment;

@Route(path = "/omt_sdk_account_email/email/entry")
public class EmailDialog extends BaseDialogActivity {
    public static final int REGISTER = 1;
    public static final int BIND = 2;
    public static final int LOGIN = 3;
    public static final int SWITCH = 4;
    public static final String NEED_VERIFY = "need_verify";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, opType keeps its current value of 0, which matches no case below.
        opType = getIntent().getIntExtra(TYPE, opType);
        // Runs only on a fresh start; after recreation the fragment manager restores the screens,
        // and adding another would stack a second copy in the container.
        if(savedInstanceState == null && opType == SWITCH) {
            Fragment switchFragment = findOrCreateFragment("switchFragment", SwitchFragment.class);
            fragmentManager.beginTransaction().add(R.id.container, switchFragment, "switchFragment").commit();
        }else if(savedInstanceState == null && opType == LOGIN){
            Fragment loginFragment = findOrCreateFragment("loginFragment", LoginFragment.class);
            fragmentManager.beginTransaction().add(R.id.container, loginFragment, "loginFragment").commit();
        }else if(savedInstanceState == null){
            Fragment emailInputFragment = findOrCreateFragment("emailInputFragment", EmailInputFragment.class);
            fragmentManager.beginTransaction().add(R.id.container, emailInputFragment, "emailInputFragment").commit();
        }
        // A type outside 1 to 4 leaves the title as the layout set it.
        switch (opType){
            case REGISTER:
                setTitleText(getString(R.string.sdk_uc_reg_email_title));
                break;
            case BIND:
                setTitleText(getString(R.string.sdk_bind_account_for_email_title));
                break;
            case LOGIN:
                setTitleText(getString(R.string.sdk_login_view_title));
                break;
            case SWITCH:
                setTitleText(getString(R.string.sdk_switch_account_for_email_title));
                break;
            default:
                break;

        }

    }
}
