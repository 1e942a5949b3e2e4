/*
 * Hosts the email account screens as one activity whose fragments take turns in a single
 * container, under a title bar with a back arrow and a close icon. Each open method builds an
 * argument bundle, replaces the container content and pushes that change onto the back stack. The
 * back arrow and the system back key then pop one screen at a time and finish the activity once
 * nothing is left to pop. A back-stack listener shows the arrow only while there is something to
 * pop. Subclasses must call onCreate here first, because it sets up fragmentManager and the views
 * before they set opType, the title and the first fragment.
 */
package com.ixriza.sdk.user.email.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.fragment.NotRegisteredFragment;
import com.ixriza.sdk.user.email.dialog.fragment.RegisteredFragment;
import com.ixriza.sdk.user.email.dialog.fragment.ResetPasswordFragment;

public class BaseDialogActivity extends AppCompatActivity implements Navigation {
    public static final String EMAIL = "email";
    public static final String NEED_VERIFY = "need_verify";
    public static final String TYPE = "type";
    protected FragmentManager fragmentManager;
    /**
     * Operation mode that fragments read through getType; it stays 0 unless a subclass assigns it.
     */
    public int opType;
    private TextView titleView;
    private View backButton;


    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new BackStackChangedListener();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixriza_user_email_base);
        titleView = findViewById(R.id.tv_title);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden onBackPressed, so the arrow pops a screen instead of
                // always closing.
                onBackPressed();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole activity no matter how many screens are stacked.
                finish();
            }});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(fragmentManager!=null) {
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        }
    }

    private class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {
        @Override
        public void onBackStackChanged() {
            updateBackButton();
        }
    }
    /**
     * Runs only when the back stack changes, so before the first change the arrow keeps the
     * visibility set in the layout; INVISIBLE keeps its space in the title bar.
     */
    private void updateBackButton(){
        if(fragmentManager !=null&& fragmentManager.getBackStackEntryCount() == 0){
            backButton.setVisibility(View.INVISIBLE);
        }else{
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getType() {
        return opType;
    }

    @Override
    public void onBackPressed() {
        // For example, after openRegistered and then openResetPwd the count is 2: back pops to
        // Registered, then to the first screen, and a third press with a count of 0 finishes the
        // activity.
        if(fragmentManager!=null&&fragmentManager.getBackStackEntryCount()>0){
            fragmentManager.popBackStack();
        }else {
            finish();
        }
    }
    @Override
    public void openNotRegistered(String email, boolean needVerify) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A NotRegistered fragment already in the manager is reused, and its arguments are
        // overwritten with the new bundle.
        Fragment fragment = findOrCreateFragment("NotRegisteredFragment", NotRegisteredFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("email",email);
        bundle.putBoolean("need_verify", needVerify);
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment, "NotRegisteredFragment");
        transaction.addToBackStack("NotRegisteredFragment");
        transaction.commit();
    }

    @Override
    public void openRegistered(String email) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = findOrCreateFragment("RegisteredFragment", RegisteredFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("email",email);
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment, "RegisteredFragment");
        transaction.addToBackStack("RegisteredFragment");
        transaction.commit();
    }

    @Override
    public void openResetPwd(String email) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = findOrCreateFragment("ResetPasswordFragment", ResetPasswordFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("email",email);
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment, "ResetPasswordFragment");
        transaction.addToBackStack("ResetPasswordFragment");
        transaction.commit();
    }

    /**
     * Returns the fragment found under the tag after committing a separate transaction that
     * removes it. Otherwise it creates one through the no-argument constructor, and if that throws
     * it falls back to a plain empty Fragment. Callers then add or replace it under the same tag.
     */
    protected Fragment findOrCreateFragment(String tag, Class<? extends Fragment> cls){
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if(fragment == null){
            try {
                fragment = cls.newInstance();
            } catch (Exception e) {
                fragment = new Fragment();
            }
        }else{
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
        return fragment;
    }

    protected void setTitleText(String title){
        titleView.setText(title);
    }

    /**
     * Forces the arrow visible; the next back-stack change may hide it again.
     */
    protected void showBackButton(){
        backButton.setVisibility(View.VISIBLE);
    }
}
