/*
 * Base for the chat screens: onCreateView inflates contentLayout once, initViews keeps the root in
 * mRootView, adds a blurred or tinted backdrop in landscape, sets the root height and wires the
 * back and close buttons, and handleNotch then adjusts for a display cutout. IMFragment and
 * ShareSelectListFragment report visibility to CallGameProxy: true on view creation and unhide,
 * false on hide and view destruction. The blurred overlay lives in the activity's content view, so
 * hiding the fragment or destroying its view removes it there.
 */
package com.ixriza.im.chat.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.ui.forbid.ForbidFragment;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.chat.ui.utils.ResourceUtil;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public abstract class IMBaseFragment extends Fragment {

    /**
     * Root view set by initViews and returned by onCreateView on later calls instead of inflating
     * again; onDestroyView does not clear it.
     */
    public View mRootView = null;

    /**
     * Blurred snapshot added over the activity's content in landscape; null when no overlay is
     * attached.
     */
    protected ImageView blurredView;
    private DisplayMetrics originMetric;
    private Configuration originConfig;
    public TextView tv_title;
    public RelativeLayout rl_back;
    private View llBack;
    private ImageView ivClose;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this instanceof IMFragment || this instanceof ShareSelectListFragment) {
            CallGameProxy.getInstance().onUIChanged(true);
        }
        // Captured so that onConfigurationChanged can hand this configuration, not the new one, to
        // the superclass.
        originConfig = getResources().getConfiguration();
        originMetric = getResources().getDisplayMetrics();
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage());
        if (mRootView == null) {
            // initViews assigns mRootView unless it returns early
            View view = inflater.inflate(contentLayout(), container, false);
            view.setId(R.id.rootId);
            // initViews may return early and leave mRootView null; handleNotch then fails inside
            // its catch, and the inflated view is still returned.
            initViews(view);
            // Applied only when the lookup yields a positive id, so without an im_global_bg color
            // the layout keeps its own background.
            int color = ResourceUtil.getIdentifier("im_global_bg", "color");
            if (color > 0) {
                view.setBackgroundColor(getResources().getColor(color));
            }
            handleNotch();
            return view;
        }

        return mRootView;
    }

    /**
     * Pads for a display cutout. In landscape, a strip as wide as the left safe inset (for example
     * 80 px) is inserted as the root's first child. In portrait, the top inset is added to the app
     * bars' top padding and to ivBar's height, so a 200 px bar with a 96 px inset becomes 296 px.
     */
    private void handleNotch() {
        try {
            InnerNotchProperty notchProperty = InnerNotchScreenUtil.getNotchProperty(getActivity());
            if (notchProperty != null && notchProperty.isNotchScreen()) {
                if (isLandscape()) {
                    View notchImageView = new View(getActivity());
                    ViewGroup.LayoutParams notchLayoutParams = new ViewGroup.LayoutParams(notchProperty.getSafeInsetRect().left, ViewGroup.LayoutParams.MATCH_PARENT);
                    ((ViewGroup) mRootView).addView(notchImageView, 0, notchLayoutParams);
                    int color = ResourceUtil.getIdentifier("notchColor", "color");
                    if (color > 0) {
                        notchImageView.setBackgroundColor(ResourceUtil.getColor(color));
                    }
                } else {
                    View appbarConversation = mRootView.findViewById(ResourceUtil.getIdentifier("appbar_conversation", "id"));
                    View appbar = mRootView.findViewById(ResourceUtil.getIdentifier("appbar", "id"));
                    // Either app bar id may be absent from a given layout; null entries are
                    // skipped.
                    List<View> views = new ArrayList<>();
                    views.add(appbarConversation);
                    views.add(appbar);
                    for (View v : views) {
                        if (v == null) {
                            continue;
                        }
                        v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + notchProperty.getSafeInsetRect().top,
                                v.getPaddingRight(), v.getPaddingBottom());
                    }
                    View ivBarImageView = mRootView.findViewById(ResourceUtil.getIdentifier("ivBar", "id"));
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivBarImageView.getLayoutParams();
                    layoutParams.height += notchProperty.getSafeInsetRect().top;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setBundle(Bundle bundle) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage());
        super.onConfigurationChanged(originConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the true sent in onCreateView, so the game side hears that the UI closed when
        // the view goes away.
        if (this instanceof IMFragment || this instanceof ShareSelectListFragment) {
            CallGameProxy.getInstance().onUIChanged(false);
        }
        removeBlurredView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public String getTitle() {
        if (tv_title != null) {
            return tv_title.getText().toString();
        }
        return "";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding reports false and drops the blurred overlay; showing again reports true but does
        // not rebuild the overlay, since initViews runs only for a freshly inflated view.
        if (hidden) {
            if (this instanceof IMFragment || this instanceof ShareSelectListFragment) {
                CallGameProxy.getInstance().onUIChanged(false);
            }
            removeBlurredView();
        } else {
            if (this instanceof IMFragment || this instanceof ShareSelectListFragment) {
                CallGameProxy.getInstance().onUIChanged(true);
            }
        }
    }

    /**
     * Default hook returning false; subclasses can override it together with handleBack.
     */
    public boolean isOnBackHandle() {
        return false;
    }

    public void handleBack() {

    }

    /**
     * Sets mRootView and wires back and close. It returns before doing so, leaving mRootView null,
     * when a landscape blur is configured, no overlay exists yet and there is no activity.
     * IMFragment and ShareSelectListFragment lay no blurred overlay.
     */
    protected void initViews(final View root) {

        // The blur radius and alpha come from IMParameter and only change the backdrop in
        // landscape.
        int blurRadius = IMParameter.getInstance().getBlurRadius();
        if (ScreenUtil.isLandscape(root.getContext())) {
            if (blurRadius > 0) {
                // The null check keeps a second call from adding another overlay while one is
                // attached.
                if (blurredView == null && !(this instanceof IMFragment) && !(this instanceof ShareSelectListFragment)) {
                    if (getActivity() == null) {
                        return;
                    }
                    blurredView = new ImageView(root.getContext());
                    ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
                    // The overlay fills the activity content view, and Blurry draws a blurred
                    // capture of the whole decor view into it at the configured radius.
                    contentView.addView(blurredView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    Blurry.with(getActivity()).radius(blurRadius).capture(getActivity().getWindow().getDecorView()).into(blurredView);
                }
            } else {
                if (blurredView != null) {
                    ViewGroup contentView = (ViewGroup) getActivity().findViewById(android.R.id.content);
                    contentView.removeView(blurredView);
                }
                // Without blur, the root gets a black tint whose alpha comes from IMParameter; for
                // example, 128 gives roughly half-opaque black, and zero or less leaves it fully
                // transparent.
                int alpha = IMParameter.getInstance().getAlpha();
                if (alpha > 0) {
                    root.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                } else {
                    root.setBackgroundColor(Color.argb(0, 0, 0, 0));
                }
            }
        }
        mRootView = root;
        try {
            // The height is the decor view's height minus the configured bottom height, for
            // example 1920 − 120 = 1800 px. A root without layout params or a missing activity
            // throws here, which is caught and leaves the height unchanged.
            if (!(this instanceof ShareSelectListFragment)
                    && !(this instanceof ForbidFragment)) {
                ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                layoutParams.height = (int) (getActivity().getWindow().getDecorView().getHeight() - IMParameter.getInstance().getBottomHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rl_back = (RelativeLayout) root.findViewById(R.id.rv_back);
        tv_title = (TextView) root.findViewById(R.id.tv_center_title);
        ivClose = (ImageView) root.findViewById(getResources().getIdentifier("ivClose", "id", getContext().getPackageName()));
        if (rl_back != null) {
            // The back button passes this fragment's class name so IMIntentUtil can go back from
            // it.
            rl_back.setOnClickListener(v -> {
                String name = getClass().getName();
                IMIntentUtil.backFragment(getActivity(), name);
            });
        }
        if (ivClose != null) {
            ivClose.setOnClickListener(v -> IMIntentUtil.closeAllButMain(getActivity()));
        }

    }

    /**
     * Detaches the overlay from its parent and clears the field; an exception, for example when
     * the overlay has no parent, is printed and the field is kept.
     */
    private void removeBlurredView() {
        try {
            if (blurredView != null) {
                ((ViewGroup) blurredView.getParent()).removeView(blurredView);
                blurredView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void callOnBackFinishFragment(String fragmentName) {
        IMIntentUtil.callOnBackFinishFragment(getActivity(), this, fragmentName, null);
    }

    public void setTitle(CharSequence title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refocuses the root on every resume so its key listener keeps receiving key events.
        requestFocus();
    }

    public void requestFocus() {
        final View view = mRootView;
        IMLogUtil.xlogD("requestFocus: " + (view == null));
        if (view != null) {
            view.setClickable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning true for the back key's release marks it handled while the root
                    // has focus; the press and all other keys pass on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    protected boolean isLandscape() {
        return ScreenUtil.isLandscape(getContext());
    }

    protected void hideBack() {
        if (null != rl_back) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            rl_back.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideClose() {
        if (null != ivClose) {
            ivClose.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Layout resource inflated once by onCreateView and passed to initViews.
     */
    protected abstract int contentLayout();
}
