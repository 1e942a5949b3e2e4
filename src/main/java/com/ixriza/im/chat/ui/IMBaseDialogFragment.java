/*
 * Sizes a dialog-style panel from the screen size and orientation, inflates the subclass's
 * dialogContentLayout into its container, and then runs the base fragment setup. Subclasses may
 * override widthRatio and heightRatio, and in portrait a touch-down on the root pops the back
 * stack.
 */
package com.ixriza.im.chat.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.utils.ScreenUtil;

public abstract class IMBaseDialogFragment extends IMBaseFragment {

    private View clFrame;
    private View clContainer;
    private boolean isLandScape;

    /**
     * Outside touches close the panel only in portrait; isLandScape is set at the start of
     * initViews, so a call before that sees false.
     */
    protected boolean cancellableOutside() {
        return !isLandScape;
    }

    @Override
    protected int contentLayout() {
        return R.layout.base_dialog;
    }

    @Override
    protected void initViews(View view) {
        isLandScape = ScreenUtil.isLandscape(getContext());
        clFrame = view.findViewById(getResources().getIdentifier("clFrame", "id", getContext().getPackageName()));
        clContainer = view.findViewById(getResources().getIdentifier("clContainer", "id", getContext().getPackageName()));
        if (isLandScape) {
            if (null != clContainer) {
                // A ratio of zero or less falls back to the default; on a 2340 by 1080 px
                // landscape screen, 0.82 × 1080 gives 885 px high and 0.42 × 2340 gives 982 px
                // wide.
                float heightRatio = heightRatio(isLandScape) > 0 ? heightRatio(isLandScape) : 0.82f;
                float widthRatio = widthRatio(isLandScape) > 0 ? widthRatio(isLandScape) : 0.42f;
                clContainer.getLayoutParams().height = (int) (heightRatio * ScreenUtil.getScreenHeight(getActivity()));
                clContainer.getLayoutParams().width = (int) (widthRatio * ScreenUtil.getScreenWidth(getActivity()));
                if (0 != dialogContentLayout()) {
                    View.inflate(getActivity(), dialogContentLayout(), (ViewGroup) clContainer);
                }
            }
        } else {
            // In portrait only the outer frame's height is set, 0.7 of the screen height by
            // default.
            float heightRatio = heightRatio(isLandScape) > 0 ? heightRatio(isLandScape) : 0.7f;
            float widthRatio = widthRatio(isLandScape) > 0 ? widthRatio(isLandScape) : 1;
            clFrame.getLayoutParams().height = (int) (heightRatio * ScreenUtil.getScreenHeight(getContext()));
            if (null != clContainer && 0 != dialogContentLayout()) {
                View.inflate(getActivity(), dialogContentLayout(), (ViewGroup) clContainer);
            }
        }
        // Runs after inflation so the base class can find the back, title and close views inside
        // the dialog content, and so it sets mRootView.
        super.initViews(view);

        if (cancellableOutside()) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returning zero or less makes initViews use its defaults: 0.42 width and 0.82 height in
     * landscape, 0.7 height in portrait.
     */
    protected float widthRatio(boolean isLandscape) {
        return -1f;
    }

    protected float heightRatio(boolean isLandscape) {
        return -1f;
    }

    protected abstract int dialogContentLayout();
}
