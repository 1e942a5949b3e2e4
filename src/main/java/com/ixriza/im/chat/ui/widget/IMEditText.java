/*
 * Places an EditText in the page that only reacts to touches. A touch opens a separate input area,
 * inflated into the activity's content view, which holds the real text field. The constructor
 * needs an Activity context: it adds the area to android.R.id.content, hides it, and makes loss of
 * focus hide the area and the navigation bar. A touch-down, when canSendListener allows it, shows
 * the area with its width and padding adjusted for the navigation bar and notch, then focuses
 * edtInput and raises the soft keyboard 100 ms later. getText and addTextChangedListener are
 * redirected to edtInput, and attach and detach re-add or remove the area from the content view.
 */
package com.ixriza.im.chat.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.ixriza.chat.R;
import com.ixriza.im.DebugUtil;
import com.ixriza.im.chat.ui.conversation.ConversationInputPanel;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.utils.ServiceUtil;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;

/**
 * 用模拟的EditText监听点击事件，点击拉起软键盘
 */
public class IMEditText extends AppCompatEditText {
    /**
     * The field the user actually types into, inside mInputArea; it stays null when the content
     * view or the inflater is missing.
     */
    private EditText edtInput;
    /**
     * The activity's android.R.id.content; mInputArea is added to and removed from this view.
     */
    private ViewGroup contentView;
    /**
     * Built around mInputArea; setTag forwards View tags to it.
     */
    private SoftKeyBroadManager keyBroadManager;
    private View mInputArea;
    private SendListener sendListener;
    private View sendButton;
    private ConversationInputPanel.CanSendListener canSendListener;
    /**
     * Navigation bar size measured in showInputArea; while it is 0, the area's width is recomputed
     * on each show.
     */
    private int navSize;
    /**
     * Left safe inset of a notch screen, applied as the input area's left padding; it stays 0 on
     * other screens or when the lookup fails.
     */
    private int notchSize;
    /**
     * Wraps a caller's watcher registered on edtInput and mirrors each edit into this view's own
     * text.
     */
    private class TextChangeListenerProxy implements TextWatcher {

        private TextWatcher originWatcher;

        public TextChangeListenerProxy(TextWatcher watcher) {
            originWatcher = watcher;
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                originWatcher.afterTextChanged(s);
                // Runs after the caller's watcher, so the on-page field shows edtInput's text; an
                // exception from either step is printed and does not reach the caller.
                setText(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            originWatcher.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            originWatcher.onTextChanged(s, start, before, count);
        }
    }

    public IMEditText(Context context) {
        this(context, null);
    }

    public IMEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Both this cast and the next one require an Activity context; any other context throws
        // ClassCastException here.
        contentView = ((Activity) context).findViewById(android.R.id.content);
        ((Activity) context).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                IMLogUtil.xlogD("getActivity onSystemUiVisibilityChange:" + visibility);
                IMLogUtil.xlogD("getActivity onSystemUiVisibilityChange:" + DebugUtil.INSTANCE.stackTrace(this, 10));
            }
        });
        if (contentView != null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                // Inflated with contentView for layout params, then added explicitly below with
                // bottom gravity.
                mInputArea = inflater.inflate(R.layout.im_main_landscape_input, contentView, false);
                keyBroadManager = new SoftKeyBroadManager(mInputArea);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;
                try {
                    if (context instanceof Activity) {
                        InnerNotchProperty notchProperty = InnerNotchScreenUtil.getNotchProperty((Activity) context);
                        if (notchProperty != null && notchProperty.isNotchScreen()) {
                            // The notch's left inset is kept for the padding set in showInputArea.
                            notchSize = notchProperty.getSafeInsetRect().left;
                            params.width = params.width - notchSize;
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                contentView.addView(mInputArea, params);
                edtInput = mInputArea.findViewById(R.id.edtInput);
                // The area starts hidden until the first touch.
                hideInputArea();
                edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Loss of focus hides the area, the keyboard and the navigation bar;
                        // gaining focus brings the navigation bar back.
                        if (!hasFocus) {
                            hideInputArea();
                            ScreenUtil.hideNavigation((Activity) getContext());
                        } else {
                            ScreenUtil.showNavigation((Activity) getContext());
                        }
                    }
                });
                // A tap on the area's own background, outside its child views, closes it.
                mInputArea.setOnClickListener((view) -> {
                    hideInputArea();
                });
                mInputArea.findViewById(R.id.btnSend).setOnClickListener((view) -> {
                    if (sendListener != null) {
                        sendListener.onSend();
                    }
                });
            }
        }
        // Touch-down opens the area unless canSendListener refuses. Returning true for every event
        // consumes it, so this view never starts its own editing or keyboard.
        setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (canSendListener == null || canSendListener.canSend()) {
                    showInputArea();
                }
            }
            return true;
        });
    }

    private void showInputArea() {
        if (mInputArea != null) {
            ScreenUtil.showNavigation((Activity) getContext());
            // Width is the content view's measured width minus the navigation bar, for example
            // 2340 - 126 = 2214 px.
            if (navSize == 0) {
                navSize = ScreenUtil.getNavigationBarHeightIfRoom(getContext());
                mInputArea.getLayoutParams().width = contentView.getMeasuredWidth() - navSize;
            }
            // Left padding equals the notch inset, so the input clears the cutout; the other three
            // paddings are kept.
            mInputArea.setPadding(notchSize, mInputArea.getPaddingTop(), mInputArea.getPaddingRight(), mInputArea.getPaddingBottom());
            mInputArea.setVisibility(VISIBLE);
            // Focus and the keyboard are requested 100 ms after the area becomes visible, rather
            // than in the same frame.
            mInputArea.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edtInput.requestFocus();
                    ServiceUtil.getInputMethodManager(getContext())
                            .showSoftInput(edtInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100);
        }
    }

    private void hideInputArea() {
        if (mInputArea != null) {
            mInputArea.setVisibility(View.GONE);
            // Closes the keyboard using this view's window token, even when edtInput holds the
            // focus.
            ServiceUtil.getInputMethodManager(getContext()).hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    @Nullable
    public Editable getText() {
        // The null check covers calls made before the constructor has built the input area, and
        // pages without a content view.
        if (edtInput != null) {
            return edtInput.getText();
        }
        return super.getText();
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Watchers are registered only on edtInput, wrapped in the proxy; when edtInput is null
        // they are silently dropped.
        if (edtInput != null) {
            edtInput.addTextChangedListener(new TextChangeListenerProxy(watcher));
        }
    }

    public void setCanSendListener(ConversationInputPanel.CanSendListener canSendListener) {
        this.canSendListener = canSendListener;
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Lets callers close the input area and keyboard, for example after a send.
     */
    public void hide() {
        hideInputArea();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The input area lives in the activity's content view, so it is not detached together with
        // this view and must be removed here: after the content view has finished removing the page
        // this view is on (a removal from the same parent in the middle of that one breaks it).
        if (mInputArea != null) {
            contentView.post(() -> contentView.removeView(mInputArea));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so that it runs after any removal still pending from an earlier detach.
        if (mInputArea != null) {
            contentView.post(() -> {
                if (mInputArea.getParent() == null) {
                    contentView.addView(mInputArea);
                }
            });
        }
    }

    public interface SendListener {
        void onSend();
    }

    @Override
    public void setTag(Object tag) {
        // The tag is not stored on this view, so getTag does not return it; a View tag goes to
        // keyBroadManager.attachView and any other tag is ignored.
        if (tag instanceof View) {
            if (keyBroadManager != null) {
                keyBroadManager.attachView((View) tag);
            }
        }
    }
}
