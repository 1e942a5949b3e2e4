/*
 * Dialog that requests verification of an email address through EmailManager. The field is
 * prefilled with the logged-in account's name, or left empty when no account is logged in. The
 * send button validates the text and calls verifyEmail, whose callback switches the button into
 * and out of its busy state and closes the dialog on success. A question icon opens an FAQ entry.
 * Only the close icon or a successful request closes the dialog.
 */
package com.ixriza.sdk.user.email.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.core.provider.SocialProvider;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

public class VerifyEmailDialog extends BaseDialog {
    private EditText emailInput;
    private SendButton sendButton;
    private ImageView questionIcon;

    private VerifyEmailDialog(Activity activity) {
        super(activity);
    }

    public static VerifyEmailDialog create(Activity activity) {
        return new VerifyEmailDialog(activity);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_verify_email;
    }
    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        final TextView titleView = findViewById(R.id.ivTitle);
        titleView.setText(activity.getString(R.string.sdk_email_verification_title));
        emailInput = findViewById(R.id.etEmail);
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        // The account's name is used as the email to prefill.
        String email = accountInfo == null ? "" : accountInfo.getName();
        emailInput.setText(email);
        sendButton = findViewById(R.id.btnDone);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏输入法
                if ( getWindow()!=null && getWindow().getDecorView() != null) {
                    AppUtil.closeInputMethod(getWindow().getDecorView());
                }

                // Read at click time, so any edit to the prefilled value is what gets validated
                // and sent.
                final String email = emailInput.getText().toString();
                if (!CheckUtil.checkEmail(getContext(), email)) {
                    // An invalid address returns before the request, leaving the dialog open and
                    // the button idle.
                    return;
                }
                EmailManager.getInstance().verifyEmail(activity, email, new UserApiActionCallback(){
                    @Override
                    public void onSuccess() {
                        dismiss();
                    }

                    @Override
                    public void onStart() {
                        sendButton.start();
                    }

                    @Override
                    public void onComplete() {
                        sendButton.stop();
                    }
                });
            }
        });
        questionIcon = findViewById(R.id.verify_question);
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the FAQ entry with the fixed id passed here.
                SocialProvider.openFaqQuestion("100");
            }
        });
        // The back key and outside touches can't close the dialog, so the close icon is the only
        // way out besides success.
        setCancelable(false);

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
