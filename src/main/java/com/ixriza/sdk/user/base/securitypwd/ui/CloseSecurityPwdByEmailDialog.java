/*
 * Closes the security password using a code sent by email. Building the dialog fills in the hint
 * with the logged-in account's email and requests a code at once; once the request succeeds, a
 * 60-second countdown takes the place of the resend link. A java.util.Timer posts a tick message
 * every second to a Handler that holds the dialog weakly. Each tick rewrites the countdown label
 * until secondsLeft reaches zero, and then resetCountDown brings the link back. Confirm validates
 * the typed code and submits it through SecurityPwdManager, and back reopens
 * CloseSecurityPwdDialog.
 */
package com.ixriza.sdk.user.base.securitypwd.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserEventReportManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CloseSecurityPwdByEmailDialog extends BaseDialog implements View.OnClickListener {
    private static final int TICK_INTERVAL_MS = 1000;
    private static final int COUNTDOWN_SECONDS = 60;
    private static final int MSG_TICK = 1;

    /**
     * Seconds still to show in the label; resetCountDown puts it back to COUNTDOWN_SECONDS each
     * time.
     */
    private int secondsLeft = COUNTDOWN_SECONDS;
    /**
     * Only true between startCountDown and the next resetCountDown; the handler drops ticks while
     * it is false, so messages already queued when the countdown stops have no effect.
     */
    private boolean counting = false;
    private Timer countDownTimer;
    /**
     * Handler's no-argument constructor binds it to the looper of the thread that constructs the
     * dialog, and tick messages are handled there instead of on the Timer's background thread.
     */
    private Handler handler = new CountDownTimerHandler(this);
    /**
     * Cached in onCreateDialog; each tick prints it as "label (n)".
     */
    private String resendLabel;

    private EditText securityPwdInput;
    private TextView resendEmailView;
    private TextView countdownView;
    private SendButton confirmButton;
    private Button backButton;

    public static CloseSecurityPwdByEmailDialog create(Activity activity) {
        return new CloseSecurityPwdByEmailDialog(activity);
    }

    private CloseSecurityPwdByEmailDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the timer and removes queued ticks after dismissal, so the Timer thread no longer
        // posts messages for a dialog that is gone.
        resetCountDown();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_close_security_pwd_by_email;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resend_security_pwd_email) {
            sendEmailCode();
        } else if (v.getId() == R.id.confirm_btn) {
            // Hides the soft keyboard before validation runs.
            if (getWindow() != null && getWindow().getDecorView() != null) {
                AppUtil.closeInputMethod(getWindow().getDecorView());
            }
            String securityPwd = securityPwdInput.getText().toString();
            // A result of 1 means the code passed local checks and is sent to the server. A result
            // of -1 only logs client event 1, and any other value does nothing here.
            int result = CheckUtil.checkSecurityPwdVerifyCode(getContext(), securityPwd);
            if (result == 1) {
                // onStart puts the confirm button into its busy state and onComplete takes it out.
                // onSuccess dismisses, which also resets the countdown.
                SecurityPwdManager.getInstance().closeSecurityPwdByEmailVC(activity, securityPwd, new UserApiActionCallback() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        confirmButton.stop();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        confirmButton.start();
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        CloseSecurityPwdByEmailDialog.this.dismiss();
                    }
                });
            } else if (result == -1) {
                UserEventReportManager.getInstance().logSecurityCodeCloseByMailByClient(1);
            }
        } else if (v.getId() == R.id.back_btn) {
            // Shows the previous dialog first and then dismisses this one.
            CloseSecurityPwdDialog.create(activity).show();
            dismiss();
        }
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TextView title = findViewById(R.id.title);
        title.setText(getContext().getString(R.string.sdk_close_security_pwd_title));

        resendLabel = getContext().getString(R.string.sdk_resend_linkbutton);
        // Without a logged-in account the email stays an empty string, and the hint is still
        // filled in with it.
        AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
        String email = "";
        if (accountInfo != null) {
            email = accountInfo.getEmail();
        }
        String hintContent = getContext().getString(R.string.sdk_close_security_pwd_by_email_hint);
        hintContent = StringUtil.documentReplace(hintContent, email);
        TextView hint = findViewById(R.id.close_security_pwd_by_email_hint);
        hint.setText(hintContent);
        securityPwdInput = findViewById(R.id.security_pwd);
        resendEmailView = findViewById(R.id.resend_security_pwd_email);
        // setFlags replaces the paint's flags outright, leaving only underline and anti-aliasing.
        resendEmailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        countdownView = findViewById(R.id.countdown_resend_security_pwd_email);
        confirmButton = findViewById(R.id.confirm_btn);
        backButton = findViewById(R.id.back_btn);
        resendEmailView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The back key and outside touches do not close the dialog; iv_close is the explicit way
        // out.
        setCancelable(false);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (IxriZaCore.getGameLanguage() == IxriZaLanguage.DEUTSCH) {
            securityPwdInput.setTextSize(12);
            resendEmailView.setTextSize(11);
            countdownView.setTextSize(11);
        }
        // Starts with the resend link showing. The countdown begins only when the request below
        // succeeds, so if it fails the link stays available to retry.
        resendEmailView.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);
        sendEmailCode();
    }

    /**
     * Called once from onCreateDialog and again on each resend click. The link is hidden while
     * counting, so it can only be clicked after a reset.
     */
    private void sendEmailCode() {
        SecurityPwdManager.getInstance().getSecurityPwdEmailVC(activity, new UserApiActionCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                startCountDown();
            }
        });
    }

    /**
     * Cancels the timer, clears pending ticks, shows the link again and restores 60 seconds.
     * Repeated calls are harmless, because cancelling an already-cancelled Timer does nothing.
     */
    private void resetCountDown() {
        counting = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (handler != null) {
            handler.removeMessages(MSG_TICK);
        }
        resendEmailView.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);
        secondsLeft = COUNTDOWN_SECONDS;
    }

    private void startCountDown() {
        // Resets first so any earlier Timer is cancelled before the field is replaced; otherwise
        // two timers would tick together and count down twice as fast.
        resetCountDown();
        counting = true;
        countDownTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_TICK);
            }
        };
        // A delay of 0 shows the first label at once, then every 1000 ms. The task only posts a
        // message, and views change on the handler's thread.
        countDownTimer.schedule(timerTask, 0, TICK_INTERVAL_MS);
        resendEmailView.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);
    }

    /**
     * Trace: the first tick shows "(60)" and leaves 59, and the 60th shows "(1)" and leaves 0. The
     * 61st tick finds 0 and calls resetCountDown, which restores the link about 60 seconds after
     * the start.
     */
    private void tickCountDown() {
        if (counting && secondsLeft > 0) {
            // Visibility is checked again on each tick, in case something changed it since
            // startCountDown.
            if (resendEmailView.getVisibility() != View.GONE) {
                resendEmailView.setVisibility(View.GONE);
            }
            if (countdownView.getVisibility() != View.VISIBLE) {
                countdownView.setVisibility(View.VISIBLE);
            }
            countdownView.setText(resendLabel + " (" + secondsLeft + ")");
            secondsLeft--;
        } else {
            resetCountDown();
        }
    }

    // Holds the dialog weakly so pending timer ticks do not keep it alive.
    private static class CountDownTimerHandler extends Handler {
        private WeakReference<CloseSecurityPwdByEmailDialog> dialogRef;

        CountDownTimerHandler(CloseSecurityPwdByEmailDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the dialog has been collected, or counting has stopped, the message is dropped.
            CloseSecurityPwdByEmailDialog dialog = dialogRef.get();
            if (dialog != null && dialog.counting && msg.what == MSG_TICK) {
                dialog.tickCountDown();
            }
        }
    }
}
