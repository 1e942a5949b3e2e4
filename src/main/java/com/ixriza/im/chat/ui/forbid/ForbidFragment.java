/*
 * Shows the forbid screen as a dialog built from activity_forbid and keeps itself registered with
 * the ForbidInstance singleton while its view exists. initViews looks up the views by resource
 * name, adds this fragment as a forbid listener, then hides the back button and clears the title.
 * The listener is removed again in onDestroyView. When the layout has an ivBack view, tapping it
 * waits 200 ms on the chat main handler, then restores full screen and pops this fragment by its
 * class name.
 */
package com.ixriza.im.chat.ui.forbid;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.client.remote.ChatManager;

public class ForbidFragment extends IMBaseDialogFragment implements ForbidInstance.IForbidListener {


    private ImageView ivBack;

    private TextView tv_forever_forbid;

    private RelativeLayout rv_time;

    private LinearLayout ll_day;

    @Override
    protected int dialogContentLayout() {
        return R.layout.activity_forbid;
    }

    @Override
    protected void initViews(View dialog) {
        super.initViews(dialog);
        // Views are looked up before the listener is added, and both happen before the base
        // class's back button and title are changed.
        findView(dialog);
        init();
        hideBack();
        this.setTitle("");
    }

    private void findView(View dialog) {
        // The ids are resolved by name at runtime through getIdentifier, which returns 0 when the
        // layout resources have no id of that name.
        int ll_day_id = getResources().getIdentifier("ll_day", "id", getContext().getPackageName());
        ll_day = dialog.findViewById(ll_day_id);

        int tv_forever_forbid_id = getResources().getIdentifier("tv_forever_forbid", "id", getContext().getPackageName());
        tv_forever_forbid = dialog.findViewById(tv_forever_forbid_id);

        int ivBack_id = getResources().getIdentifier("ivBack", "id", getActivity().getPackageName());
        ivBack = dialog.findViewById(ivBack_id);
        // Full screen and the back handler are set up only when the inflated layout contains an
        // ivBack view.
        if (ivBack != null) {
            IMIntentUtil.fullScreen(mRootView);
            ivBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The 200 ms delay on the chat main handler runs the full-screen call and the
                    // fragment pop after the click returns.
                    ChatManager.Instance().getMainHandler().postDelayed(() -> {
                        String fragment = ForbidFragment.class.getName();
                        IMIntentUtil.fullScreen(getActivity());
                        IMIntentUtil.backFragment(getActivity(), fragment);
                    }, 200);
                }
            });
        }
    }

    private void init() {
        // Registration is paired with the removal in onDestroyView; without it the singleton's
        // list would keep calling this fragment after its view is gone.
        ForbidInstance.getInstance().addForbidListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ForbidInstance.getInstance().removeForbidListener(this);
    }
    private void updateForbidUi() {
        ll_day.setVisibility(View.GONE);
        rv_time.setVisibility(View.GONE);
        tv_forever_forbid.setVisibility(View.GONE);
    }

    @Override
    public void updateForbidUI() {
    }
}
