/*
 * A modal warning dialog with an optional title, a message and up to two buttons, configured
 * through the nested Builder. Builder setters collect text, listeners, colors and resource ids.
 * build() copies them into an Options holder, constructs the dialog for the weakly held activity
 * and applies the two cancel flags. Views are touched only in onCreate, which adjusts the window,
 * looks up the views in initViews and then fills them in initDatas. A click on either button runs
 * its listener, if one is set, and then dismisses the dialog.
 */
package com.ixriza.im.chat.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.Language;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.LanguageUtil;

import java.lang.ref.WeakReference;

public class WarnTipDialog extends Dialog implements View.OnClickListener {


    private String message;

    /**
     * The positive button text
     */
    private String positiveBtnText;
    /**
     * The negative button text
     */
    private String negativeBtnText;

    /**
     * Either listener may be null, in which case onClick only dismisses the dialog.
     */
    private OnPositiveButtonClickListener onPositiveButtonClickListener;
    private OnNegativeButtonClickListener onNegativeButtonClickListener;

    private Button positiveButton;
    private Button negativeButton;

    private TextView message_tv;

    private View container;
    /**
     * A value of -1 means "not set", and the layout's own color is kept. Opaque white (0xFFFFFFFF)
     * is also -1 as an int, so it falls into the same case.
     */
    private int titleTextColor;
    private int messageTextColor;

    /**
     * These resource ids are applied only when they are greater than 0, so the default of 0 keeps
     * the layout's drawables.
     */
    private int positiveDrawableResId;
    private int negativeDrawableResId;
    private int backgroundResId;
    private String title;
    private TextView title_tv;

    /**
     * Private, so dialogs are made only through Builder.build(). The language update runs before
     * any view exists, and the fields are copied one by one from the Options holder.
     */
    private WarnTipDialog(Activity context, Options options) {
        super(context, R.style.warnDialog);

        Language.updateLanguage(getContext(), IMParameter.getInstance().getLanguage());

        this.message = options.message;
        this.positiveBtnText = options.positiveBtnText;
        this.negativeBtnText = options.negativeBtnText;
        this.onPositiveButtonClickListener = options.onPositiveButtonClickListener;
        this.onNegativeButtonClickListener = options.onNegativeButtonClickListener;
        this.titleTextColor = options.titleTextColor;
        this.messageTextColor = options.messageTextColor;
        this.positiveDrawableResId = options.positiveDrawableResId;
        this.negativeDrawableResId = options.negativeDrawableResId;
        this.backgroundResId = options.backgroundResId;
        this.title = options.title;
    }


    /**
     * Runs once, from onCreate, after initViews has filled the view fields. It relies on those
     * references being non-null.
     */
    private void initDatas() {
        message_tv.setText(message);
        // A button is shown, and wired to onClick, only when its text is non-empty. A null or
        // empty text hides it with GONE and attaches no listener.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveBtnText);
            positiveButton.setOnClickListener(this);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeBtnText)) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeBtnText);
            negativeButton.setOnClickListener(this);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // Applied after the visibility choice, so a background id is set on a button even when it
        // is hidden.
        if (positiveDrawableResId > 0){
            positiveButton.setBackgroundResource(positiveDrawableResId);
        }

        if (negativeDrawableResId > 0){
            negativeButton.setBackgroundResource(negativeDrawableResId);
        }

        // An empty title normally hides the title view. The layout can force it to show by tagging
        // the view "show", and then it shows with empty text.
        title_tv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        Object tag = title_tv.getTag();

        if(tag != null && "show".equals(tag.toString())){
            title_tv.setVisibility(View.VISIBLE);
        }

        // Null is turned into "" so setText always gets a string.
        title_tv.setText(TextUtils.isEmpty(title) ? "" : title);

        if(messageTextColor != -1){
            message_tv.setTextColor(messageTextColor);
        }

        if(titleTextColor != -1){
            title_tv.setTextColor(titleTextColor);
        }

        // The background goes on the container view, not on the window.
        if(backgroundResId > 0){
            container.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Must run before initDatas. It only works once setContentView has inflated dialog_warn_tip,
     * which holds all of these ids.
     */
    private void initViews() {
        container = findViewById(R.id.container);
        positiveButton = (Button) this.findViewById(R.id.positive_btn);
        negativeButton = (Button) this.findViewById(R.id.negative_btn);
        message_tv = (TextView) this.findViewById(R.id.message_tv);
        title_tv = (TextView) this.findViewById(R.id.tv_center_title);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the positive button counts as negative. Only the two buttons
        // get this listener, so that means the negative button.
        if (v.getId() == positiveButton.getId()) {
            if (onPositiveButtonClickListener != null) {
                onPositiveButtonClickListener.onClick(v);
            }
        } else {
            if (onNegativeButtonClickListener != null) {
                onNegativeButtonClickListener.onClick(v);
            }
        }
        // Dismissal follows the listener call on both branches, so a listener cannot keep the
        // dialog open by returning.
        dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getOwnerActivity is cast to FragmentActivity. Any exception, such as a
        // ClassCastException for a plain Activity owner, is printed and ignored so the dialog
        // still builds.
        try {
            IMIntentUtil.fullScreen((FragmentActivity) getOwnerActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called before setContentView, so the layout is inflated after this language update.
        LanguageUtil.updateLanguage(getContext(), IxriZaCore.getGameLanguage());
        setContentView(R.layout.dialog_warn_tip);
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();

            // In landscape the window is stretched to fill both dimensions. Otherwise its size is
            // left alone and the area behind it is dimmed to 0.85.
            if(ScreenUtil.isLandscape(getContext())){
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            }else{
                params.dimAmount = .85f;
            }

            // The changed attributes take effect only once they are written back to the window.
            window.setAttributes(params);
        }
        this.initViews();
        initDatas();
    }

    /**
     * These setters only store values for initDatas to read. They must be called before the first
     * show to have any visible effect.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageTextColor(int messageTextColor) {
        this.messageTextColor = messageTextColor;
    }

    public void setNegativeBtnText(String negativeBtnText) {
        this.negativeBtnText = negativeBtnText;
    }

    public void setNegativeDrawableResId(int negativeDrawableResId) {
        this.negativeDrawableResId = negativeDrawableResId;
    }

    public void setOnNegativeButtonClickListener(OnNegativeButtonClickListener onNegativeButtonClickListener) {
        this.onNegativeButtonClickListener = onNegativeButtonClickListener;
    }

    public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener onPositiveButtonClickListener) {
        this.onPositiveButtonClickListener = onPositiveButtonClickListener;
    }

    public void setPositiveBtnText(String positiveBtnText) {
        this.positiveBtnText = positiveBtnText;
    }

    public void setPositiveDrawableResId(int positiveDrawableResId) {
        this.positiveDrawableResId = positiveDrawableResId;
    }

    /**
     * Overloads Dialog.setTitle with a String parameter. It only stores the text for the centered
     * title view and does not pass it to the window title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public interface OnPositiveButtonClickListener {
        void onClick(View v);
    }

    public interface OnNegativeButtonClickListener {
        void onClick(View v);
    }

    /**
     * Collects settings in any order and returns itself from each setter for chaining. The int
     * overloads turn resource ids into strings or colors at once through the held activity.
     */
    public static class Builder {
        /**
         * Both default to true, so the dialog closes on back press and on outside touch unless
         * these are turned off.
         */
        private boolean isCancelable = true;
        private boolean isCanceledOnTouchOutside = true;

        private String message;
        private OnPositiveButtonClickListener okBtnClickListener;
        private String positiveBtnText;
        private String negativeBtnText;

        /**
         * The activity is held weakly. Every int-based setter, and build(), call get() on it, so
         * they expect the activity to still be alive.
         */
        private WeakReference<Activity> weakReference;

        private OnNegativeButtonClickListener cancelBtnClickListener;
        private String title;

        /**
         * Starts at -1, the "not set" marker that initDatas checks. The drawable and background
         * ids start at 0 for the same purpose.
         */
        private int titleTextColor = -1;
        private int messageTextColor = -1;
        private int positiveDrawableResId;
        private int negativeDrawableResId;
        private int backgroundResId;


        public Builder(Activity context) {
            this.weakReference = new WeakReference<>(context);
        }

        /**
         * Each call creates a new dialog from the current settings. Later Builder changes do not
         * reach dialogs already built.
         */
        public WarnTipDialog build() {
            Options options = new Options();
            options.message = message;
            options.onPositiveButtonClickListener = okBtnClickListener;
            options.positiveBtnText = positiveBtnText;
            options.onNegativeButtonClickListener = cancelBtnClickListener;
            options.negativeBtnText = negativeBtnText;
            options.weakReference = weakReference;
            options.title = title;
            options.titleTextColor = titleTextColor;
            options.messageTextColor = messageTextColor;
            options.negativeDrawableResId = negativeDrawableResId;
            options.positiveDrawableResId = positiveDrawableResId;
            options.backgroundResId = backgroundResId;

            // The activity is read from the weak reference here and passed to the Dialog
            // constructor.
            WarnTipDialog gameBtnDialog = new WarnTipDialog(weakReference.get(), options);

            gameBtnDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            gameBtnDialog.setCancelable(isCancelable);
            return gameBtnDialog;
        }

        public Builder setBackgroudResId(int backgroundResId) {
            this.backgroundResId = backgroundResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Takes a color resource id, not a color value, and resolves it to an ARGB int right away.
         * That int is what initDatas later compares with -1.
         */
        public Builder setMessageColor(int colorResourceId) {
            this.messageTextColor = weakReference.get().getResources().getColor(colorResourceId);
            return this;
        }

        public Builder setNegativeButton(String text, OnNegativeButtonClickListener cancelBtnClickListener) {
            this.negativeBtnText = text;
            this.cancelBtnClickListener = cancelBtnClickListener;
            return this;
        }

        public Builder setNegativeDrawableResId(int negativeDrawableResId) {
            this.negativeDrawableResId = negativeDrawableResId;
            return this;
        }

        public Builder setPositiveButton(String text, OnPositiveButtonClickListener okBtnClickListener) {
            this.positiveBtnText = text;
            this.okBtnClickListener = okBtnClickListener;
            return this;
        }

        public Builder setPositiveDrawableResId(int positiveDrawableResId) {
            this.positiveDrawableResId = positiveDrawableResId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Builds a new dialog on every call and shows it. The caller gets no reference to it, so
         * it can only be closed through its buttons or by cancelling.
         */
        public void show() {
            build().show();
        }

        public Builder setMessage(int messageId) {
            String string = weakReference.get().getString(messageId);
            return setMessage(string);
        }

        public Builder setTitle(int titleId) {
            String string = weakReference.get().getString(titleId);
            return this.setTitle(string);
        }

        public Builder setMessage(int messageId, int colorResourceId) {
            String string = weakReference.get().getString(messageId);
            // The message is set first and the color second. Both return this same builder, so the
            // chained call is equivalent to two separate calls.
            return setMessage(string).setMessageColor(colorResourceId);
        }

        public Builder setNegativeButton(int messageId, OnNegativeButtonClickListener cancelBtnClickListener) {
            String string = weakReference.get().getString(messageId);
            return setNegativeButton(string,cancelBtnClickListener);
        }

        public Builder setPositiveButton(int messageId, OnPositiveButtonClickListener okBtnClickListener) {
            String string = weakReference.get().getString(messageId);
            return setPositiveButton(string,okBtnClickListener);
        }

        /**
         * Sets the title color directly, with no setter of its own, then the text. For example,
         * setTitle(id, colorId) gives the same result as setTitle(id) plus a resolved
         * titleTextColor.
         */
        public Builder setTitle(int titleId, int colorResourceId) {
            String string = weakReference.get().getString(titleId);
            this.titleTextColor = weakReference.get().getResources().getColor(colorResourceId);
            return this.setTitle(string);
        }
    }

    /**
     * Parameters
     */
    private static class Options {
        /**
         * A plain value holder, filled field by field in Builder.build() and read in the dialog's
         * constructor.
         */
        String message;
        WeakReference<Activity> weakReference;
        String negativeBtnText;

        String positiveBtnText;
        OnPositiveButtonClickListener onPositiveButtonClickListener;
        OnNegativeButtonClickListener onNegativeButtonClickListener;

        String title;
        int titleTextColor;
        int messageTextColor;
        int positiveDrawableResId;
        int negativeDrawableResId;
        int backgroundResId;

    }
}
