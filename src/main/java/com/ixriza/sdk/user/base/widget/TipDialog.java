package com.ixriza.sdk.user.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixriza.sdk.user.base.R;

/**
 * A message with an optional title and one or two buttons. Either button dismisses the dialog
 * before its listener runs. Built with {@link Builder}.
 */
public class TipDialog extends Dialog {

    public interface OnPositiveButtonClickListener {
        void onClick(View v);
    }

    public interface OnNegativeButtonClickListener {
        void onClick(View v);
    }

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private OnPositiveButtonClickListener positiveListener;
    private OnNegativeButtonClickListener negativeListener;

    private TipDialog(Context context) {
        super(context, R.style.IxriZaTipDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixriza_tip_dialog);

        TextView titleView = findViewById(R.id.tip_title);
        // No title hides the title row.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        TextView messageView = findViewById(R.id.tip_message);
        messageView.setText(message);

        Button positiveButton = findViewById(R.id.tip_positive_btn);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        Button negativeButton = findViewById(R.id.tip_negative_btn);
        // The negative button shows only when one was set.
        if (negativeText == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                }
            });
        }
    }

    public static class Builder {
        private final Context context;
        private final TipDialog dialog;

        public Builder(Context context) {
            this.context = context;
            this.dialog = new TipDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.title = context.getString(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            dialog.message = context.getString(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        /**
         * A null listener only dismisses.
         */
        public Builder setPositiveButton(int textId, OnPositiveButtonClickListener listener) {
            dialog.positiveText = context.getString(textId);
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnNegativeButtonClickListener listener) {
            dialog.negativeText = context.getString(textId);
            dialog.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public TipDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
