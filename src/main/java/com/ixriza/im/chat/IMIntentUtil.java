/*
 * Opens, shows, hides and closes chat pages as fragments laid over the given activity's content
 * view, each tagged with its class name. Every start* method goes through setCurrentFragment. It
 * checks the chat and user switches, then shows the already-added fragment with that tag, or
 * builds one in setCurrentShowFragment and adds it to the back stack under the same tag. onKeyDown
 * sends the back key to the newest visible chat page; backFragment, closeAllButMain and
 * destroyAllUIFragment pop back-stack entries, and requestFocus moves focus to the newest page.
 * The full-screen helpers only set system UI flags.
 */
package com.ixriza.im.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.chat.R;
import com.ixriza.im.chat.cache.SwitchManager;
import com.ixriza.im.chat.connect.ConnectDector;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.IMFragment;
import com.ixriza.im.chat.ui.black.BlackListFragment;
import com.ixriza.im.chat.ui.channel.ChannelListFragment;
import com.ixriza.im.chat.ui.forbid.ForbidFragment;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.chat.ui.user.UserSettingFragment;
import com.ixriza.im.chat.ui.widget.WarnTipDialog;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.List;

public class IMIntentUtil {
    /**
     * Fully qualified class names serve both as fragment tags and as back-stack entry names, so a
     * lookup by tag and a pop by name find the same page.
     */
    public static final String TAG_FRAGMENT_IM = IMFragment.class.getName();
    public static final String TAG_FRAGMENT_SHARE_LIST = ShareSelectListFragment.class.getName();
    public static final String TAG_FRAGMENT_BLACKLIST = BlackListFragment.class.getName();
    public static final String TAG_FRAGMENT_FORBID = ForbidFragment.class.getName();
    public static final String TAG_FRAGMENT_USER_SETTING = UserSettingFragment.class.getName();
    public static final String TAG_FRAGMENT_CHANNEL = ChannelListFragment.class.getName();

    /**
     * isAnim only decides whether the transaction joins the back stack, under the fragment's tag.
     * Whether animations run depends on the fragment type: IMFragment and ShareSelectListFragment
     * get none.
     */
    private static void addCurrentFragment(FragmentActivity activity, Fragment fragment, String tag, Bundle bundle, boolean isAnim) {
        FragmentTransaction FTT = activity.getSupportFragmentManager()
                .beginTransaction();
        // Arguments are attached before the transaction adds the fragment, so the fragment sees
        // them when it is created.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        if (!(fragment instanceof IMFragment) && !(fragment instanceof ShareSelectListFragment)) {
            FTT.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        }
        // Adding to android.R.id.content lays the page over the activity's whole content instead
        // of replacing it.
        FTT.add(android.R.id.content, fragment, tag);

        if (isAnim) {
            FTT.addToBackStack(tag);
        }

        // Commits even after the activity has saved its state; such a transaction may be lost if
        // the activity is later restored.
        FTT.commitAllowingStateLoss();
    }

    /**
     * When the tag is found, this pops the back-stack entry of the tagged fragment, with any entries
     * above it. Focus then moves to the newest IMBaseFragment. When the tag is not found, it falls
     * back to the activity's own back handling.
     */
    public static void backFragment(FragmentActivity activity, String tag) {
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment != null) {
                manager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                requestFocus(manager);
            } else {
                activity.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void callOnBackFinishFragment(FragmentActivity activity, Fragment fragment, String tag, Bundle bundle) {
        // Returns to the page before the tagged one, the same way backFragment does.
        backFragment(activity, tag);
    }

    public static void closeAllButMain(FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> fragmentList = fm.getFragments();
            if (!fragmentList.isEmpty()) {
                // Walks from newest to oldest and pops the top back-stack entry once for each chat
                // page other than IMFragment. With IMFragment, BlackListFragment and
                // ForbidFragment present, it pops twice. The popped entry is always the current
                // top, not necessarily that fragment's own entry.
                for (int i = fragmentList.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragmentList.get(i);
                    if (fragment instanceof IMBaseFragment && !(fragment instanceof IMFragment)) {
                        fm.popBackStackImmediate();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroyAllUIFragment(FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> fragmentList = fm.getFragments();
            if (fragmentList != null && !fragmentList.isEmpty()) {
                // Unlike closeAllButMain, IMFragment counts too, so three chat pages give three
                // pops of the top entry.
                for (int i = fragmentList.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragmentList.get(i);
                    if (fragment instanceof IMBaseFragment) {
                        fm.popBackStackImmediate();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fullScreen(FragmentActivity activity) {
        try {
            // Lays the window out behind the status and navigation bars and hides both; sticky
            // immersive mode lets a swipe show them only briefly.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideAllIMFragment(FragmentActivity activity) {
        try {
            // A null or finishing activity is replaced by the game activity from the core SDK. If
            // that is not a FragmentActivity, the cast fails and the Throwable handler only logs
            // it.
            if (activity == null || activity.isFinishing()) {
                activity = (FragmentActivity) IxriZaCore.getGameActivity();
            }

            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                // One transaction hides every chat page, IMFragment included, and leaves the back
                // stack untouched, so later pops still find these pages' entries.
                FragmentTransaction transaction = fm.beginTransaction();
                int size = fragments.size();
                for (int i = 0; i < size; i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof IMBaseFragment) {
                        transaction.hide(((IMBaseFragment) fragment));
                    }
                }
                transaction.commitAllowingStateLoss();
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void hideFragment(FragmentActivity activity, String tag) {
        try {
            Fragment flFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // The transaction is committed even when no fragment has the tag; in that case it
            // changes nothing.
            if (flFragment != null) {
                fragmentTransaction.hide(flFragment);
            }

            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void noFullScreen(View activityDecorView) {
        try {
            // Keeps the full-screen layout and the hidden status bar but drops the navigation and
            // immersive flags, so the navigation bar shows again.
            activityDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean onKeyDown(FragmentActivity activity, int keyCode, KeyEvent event) {
        try {
            // Only the down event of the back key is handled; the up event and all other keys fall
            // through to return false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                FragmentManager fm = activity.getSupportFragmentManager();
                List<Fragment> fragments = fm.getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    // Walks from newest to oldest: the first chat page that is not hidden takes
                    // the event, and hidden pages are skipped.
                    for (int i = fragments.size() - 1; i >= 0; i--) {
                        Fragment fragment = fragments.get(i);
                        if (fragment instanceof IMBaseFragment) {
                            IMBaseFragment baseFragment = (IMBaseFragment) fragment;
                            if (!baseFragment.isHidden()) {
                                // A fragment with its own back handling gets the event. Otherwise
                                // IMFragment's back-stack entry is popped by its tag (or it is removed
                                // when it has none) and every other page is popped.
                                if (baseFragment.isOnBackHandle()) {
                                    baseFragment.handleBack();
                                } else {
                                    if (fragment instanceof IMFragment) {
                                        if (!fm.popBackStackImmediate(TAG_FRAGMENT_IM, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                                            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.remove(fragment);
                                            fragmentTransaction.commitAllowingStateLoss();
                                        }
                                    } else {
                                        fm.popBackStackImmediate();
                                        requestFocus(fm);
                                    }
                                }

                                // The key is consumed once a visible chat page has handled it.
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no chat page is visible, the host activity keeps its own back handling.
        return false;
    }

    private static void requestFocus(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        // Focus goes to the newest chat page in the manager's list, whether or not it is hidden.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof IMBaseFragment) {
                ((IMBaseFragment) fragment).requestFocus();
                return;
            }
        }

    }

    private static void setCurrentFragment(FragmentActivity activity, String tag, Bundle bundle) {
        // With the chat switch off, the same tooltip as user switch 0 is shown and no page opens.
        if (!(SwitchManager.getInstance().isImSwitch())) {
            showWarningDialog(activity, activity.getString(R.string.sdk_im_user_set_switch_0_tooltip));
        } else {
            // User switches 0 and 1 each show their own tooltip. Any other value, including
            // IMParameter's default of -1, lets the page open.
            long userCase = IMParameter.getInstance().getUserSwitch();
            if (userCase == Config.USER_SWITCH_0) {
                showWarningDialog(activity, activity.getString(R.string.sdk_im_user_set_switch_0_tooltip));
            } else if (userCase == Config.USER_SWITCH_1) {
                showWarningDialog(activity, activity.getString(R.string.sdk_im_user_set_switch_1_tooltip));
            } else {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                // An already-added page with this tag is shown again, with the new bundle, instead
                // of adding a second copy.
                if (fragment != null && fragment.isAdded()) {
                    showCurrentFragment(activity, fragment, tag, bundle, true);
                } else {
                    // A tag with no matching page type yields null, and then nothing is added.
                    fragment = setCurrentShowFragment(tag, bundle);
                    if (fragment != null) {
                        addCurrentFragment(activity, fragment, tag, bundle, true);
                    }
                }
            }
        }
    }

    private static Fragment setCurrentShowFragment(String tag, Bundle bundle) {
        Fragment fragment = null;
        // Maps each known tag to a fresh fragment. TextUtils.equals also accepts a null tag, which
        // matches none and leaves the result null.
        if (TextUtils.equals(TAG_FRAGMENT_IM, tag)) {
            fragment = new IMFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_BLACKLIST, tag)) {
            fragment = new BlackListFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_FORBID, tag)) {
            fragment = new ForbidFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_USER_SETTING, tag)) {
            fragment = new UserSettingFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_SHARE_LIST, tag)) {
            fragment = new ShareSelectListFragment();
        } else if (TextUtils.equals(TAG_FRAGMENT_CHANNEL, tag)) {
            fragment = new ChannelListFragment();
        }
        return fragment;
    }

    public static void showAllIMFragment(FragmentActivity activity) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            if (fragments == null || fragments.isEmpty()) {
                return;
            }

            FragmentTransaction transaction = fm.beginTransaction();
            for (int i = 0, size = fragments.size(); i < size; i++) {
                Fragment fragment = fragments.get(i);
                // Only IMFragment is shown again; other chat pages hidden by hideAllIMFragment
                // stay hidden.
                if (fragment instanceof IMFragment) {
                    IMBaseFragment baseFragment = (IMBaseFragment) fragment;
                    transaction.show(baseFragment);
                    baseFragment.requestFocus();
                }
            }

            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showCurrentFragment(FragmentActivity activity, Fragment fragment, String tag, Bundle bundle, boolean isAnim) {
        FragmentTransaction FTT = activity.getSupportFragmentManager()
                .beginTransaction();
        // Only a show is committed, so the page keeps whatever back-stack entry it got when it was
        // added.
        FTT.show(fragment);
        if (fragment instanceof IMBaseFragment) {
            IMBaseFragment baseFragment = (IMBaseFragment) fragment;
            baseFragment.requestFocus();
            // An already-added page receives the new bundle through setBundle rather than through
            // its arguments.
            baseFragment.setBundle(bundle);
        }

        FTT.commitAllowingStateLoss();
    }

    private static void showWarningDialog(FragmentActivity activity, String message) {
        // The dialog is built on the game activity from the core SDK; the given activity only
        // supplies strings. It is not cancelable. Its confirm button closes every chat page,
        // clears the connection detector's flag, then disconnects the chat manager.
        new WarnTipDialog.Builder(IxriZaCore.getGameActivity())
                .setTitle(activity.getString(R.string.sdk_im_commom_alert_tooltip))
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.sdk_im_confirm_linkbutton), view -> {
                    //关闭所有的页面
                    destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
                    ConnectDector.getInstance().setDisConnect(false);
                    ChatManager.Instance().disconnect(true);
                }).setCancelable(false).build().show();
    }

    public static void startBlackListFragment(FragmentActivity activity, Bundle bundle) {
        // Each start method only passes its page's tag to setCurrentFragment, so every page goes
        // through the same switch checks.
        setCurrentFragment(activity, TAG_FRAGMENT_BLACKLIST, bundle);
    }

    public static void startChannelListFragment(FragmentActivity activity, Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_CHANNEL, bundle);
    }

    public static void startForbidFragment(FragmentActivity activity, Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_FORBID, bundle);
    }

    public static void startIMFragment(FragmentActivity activity, Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_IM, bundle);
    }

    public static void startShareSelectListFragment(FragmentActivity activity, Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_SHARE_LIST, bundle);
    }

    public static void startUserSettingFragment(FragmentActivity activity, Bundle bundle) {
        setCurrentFragment(activity, TAG_FRAGMENT_USER_SETTING, bundle);
    }

    public static void fullScreen(View activityDecorView) {
        try {
            // Sets the same flags as the activity overload, on a decor view the caller already
            // holds.
            activityDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
