/*
 * Drives the reset-password step for one email address: the user types a new password twice and a
 * verification code, and the dialog submits them through EmailManager. A java.util.Timer fires
 * every second on a background thread and only posts message 1 to a Handler. The Handler calls
 * tickCountDown on the thread that built the dialog, which counts down before the resend link
 * comes back. A successful resend restarts the same timer, and dismiss cancels it. The back button
 * reopens ForgetEmailPasswordDialog with the stored fromPage.
 */
package com.ixriza.sdk.user.email.dialog;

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
import com.ixriza.sdk.component.util.ViewUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaLanguage;
import com.ixriza.sdk.core.widget.dialog.BaseDialog;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.util.CheckUtil;
import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.EmailManager;
import com.ixriza.sdk.user.email.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <i>ResetEmailPasswordDialog</i> is a sub class of <i>BaseDialog</i>
 * 是有关邮箱密码重置的对话框界面
 * 监听了若干控件的点击事件
 * <ul>
 * 重置密码页面的各个控件的功能描述：
 * <li>新密码输入框 (etNewPassword)</li>
 * <li>重新输入新密码框(etReNewPassword)</li>
 * <li>验证码输入框 (etVCode)</li>
 * <li>倒计时显示（不可用状态，可以重新发送） (tvCountDown)</li>
 * <li>显示重新发送，作为可点击按钮 (tvResend)</li>
 * <li>重置按钮 (btnDone)</li>
 * <li>返回按钮 (btnback)</li>
 *
 *
 * </ul>
 *
 */
public class ResetEmailPasswordDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These inputs are read only when the done button is clicked; the countdown and resend views
     * are swapped by tickCountDown and startCountDown.
     */
    private EditText newPasswordEdit, reNewPasswordEdit, verifyCodeEdit;
    private TextView countDownView, resendView;
    private SendButton doneButton;
    private Button backButton;

    //initial value of count time
    private final int initialCountDown = 60;
    //countdown timer of sending verify code
    private Timer countDownTimer;
    //period of count down in ms
    private static final int COUNT_DOWN_PERIOD_MS = 1000;
    //current count down value
    private int remainingCountDown = initialCountDown;

    //email address
    private String email;
    /**
     * Cached in onCreateDialog before the first tick, because tickCountDown uses it as the prefix
     * of the countdown label.
     */
    private String resendText;
    //the page this dialog was opened from
    private int fromPage;


    /**
     *static method of creating <i>ResetEmailPasswordDialog</i>.Use this method to create dialog
     * @param activity current Activity
     * @param email email address
     * @param from the entrance to login game
     * @return new instance
     */
    public static ResetEmailPasswordDialog create(Activity activity, String email, int from) {
        // The constructor is private, so this factory is the only way to build the dialog; from is
        // kept so the back button can reopen the previous dialog with the same value.
        return new ResetEmailPasswordDialog(activity, email, from);
    }

    //three param constructor
    private ResetEmailPasswordDialog(Activity activity, String email, int from) {
        super(activity);
        this.email = email;
        this.fromPage = from;
        // The no-argument Handler constructor binds to the Looper of the calling thread, so tick
        // messages are handled on the thread that constructs the dialog.
        countDownHandler = new CountDownTimerHandler(this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.ixriza_user_reset_password;
    }

    @Override
    protected void onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // Outside touches do not close the dialog, so the user leaves it through the back button
        // or the reset request.
        setCanceledOnTouchOutside(false);

        // Must be set before startTimer, since the first tick runs immediately and builds its text
        // from this string.
        resendText = activity.getString(R.string.sdk_resend_linkbutton);

        //initial value
        newPasswordEdit = (EditText) findViewById(R.id.etNewPassword);
        ViewUtil.disableCopyAndPaste(newPasswordEdit);
        reNewPasswordEdit = (EditText) findViewById(R.id.etReNewPassword);
        ViewUtil.disableCopyAndPaste(reNewPasswordEdit);
        verifyCodeEdit = (EditText) findViewById(R.id.etVCode);
        countDownView = (TextView) findViewById(R.id.tvCountDown);
        resendView = (TextView) findViewById(R.id.tvResend);
        resendView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        doneButton = (SendButton) findViewById(R.id.btnDone);
        backButton = (Button) findViewById(R.id.btnback);
        TextView titleView = (TextView) findViewById(R.id.ivTitle);
        titleView.setText(activity.getString(R.string.sdk_reset_password_title));

        // German gets smaller text in the inputs and in the countdown and resend labels.
        if (IxriZaCore.getGameLanguage() == IxriZaLanguage.DEUTSCH) {
            //Corresponding to German,change font size
            verifyCodeEdit.setTextSize(12);
            newPasswordEdit.setTextSize(12);
            reNewPasswordEdit.setTextSize(12);
            countDownView.setTextSize(11);
            resendView.setTextSize(11);
        }

        //click event
        resendView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        //start timer
        startTimer();
    }


    //handle the click events: resend, reset and back
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvResend) {
            // The countdown restarts only in onSuccess; if the request fails, the resend link
            // stays visible and can be clicked again.
            EmailManager.getInstance().sendVerifyCodeToEmailV5(activity, email, EmailManager.CODE_TYPE_RESET, new UserApiActionCallback() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    startCountDown();
                }
            });

        } else if (view.getId() == R.id.btnDone) {
            AppUtil.closeInputMethod(getWindow().getDecorView());
            String newPassword = newPasswordEdit.getText().toString();
            String reNewPassword = reNewPasswordEdit.getText().toString();
            String verifyCode = verifyCodeEdit.getText().toString();
            // All three values go to CheckUtil.checkVerifyCode, and a false result stops the click
            // before any request is sent.
            if (!CheckUtil.checkVerifyCode(getContext(), newPassword, reNewPassword, verifyCode)) return;
            // Only onStart and onComplete are overridden, so the done button's busy state follows
            // the request and the dialog stays open afterwards.
            EmailManager.getInstance().resetEmailPassword(activity, email, verifyCode, newPassword, new UserApiActionCallback() {
                @Override
                public void onStart() {
                    doneButton.start();
                }

                @Override
                public void onComplete() {
                    doneButton.stop();
                }
            });

        } else if (view.getId() == backButton.getId()) {
            // The previous dialog is shown first, then dismiss also cancels this dialog's
            // countdown timer.
            ForgetEmailPasswordDialog.create(activity, fromPage).show();
            this.dismiss();
        }
    }

    /**
     * Cancelling the timer stops new tick messages once the dialog is gone; the null check covers
     * a dismiss before startTimer ever ran.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * start countDown
     */
    public void startCountDown() {
        // Resend becomes visible only after a countdown reaches zero, and that tick resets
        // remainingCountDown to 60, so each resend starts a full run.
        resendView.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
        startTimer();
    }

    //the handler handle the ui event
    private Handler countDownHandler;
    /**
     * Static with a WeakReference, so queued messages do not keep the dialog alive; if it has been
     * collected, messages are dropped.
     */
    private static class CountDownTimerHandler extends Handler {
        private WeakReference<ResetEmailPasswordDialog> dialogRef;

        public CountDownTimerHandler(ResetEmailPasswordDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            ResetEmailPasswordDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    dialog.tickCountDown();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The previous Timer is cancelled so only one task posts ticks. A cancelled Timer cannot
     * schedule again, so a new one is created each time.
     */
    private void startTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new Timer();

        TimerTask resetCountDownTimerTask = new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's own thread, so it only posts a message and leaves
                // all view changes to the Handler.
                countDownHandler.sendEmptyMessage(1);
            }
        };
        countDownTimer.schedule(resetCountDownTimerTask, 0, COUNT_DOWN_PERIOD_MS);
    }

    /**
     * Example: with 60 the label reads resendText plus "(60)". After about 59 s it reads "(1)".
     * The tick at about 60 s takes the else branch and shows resend again.
     */
    private void tickCountDown() {
        if (remainingCountDown > 0) {
            countDownView.setText(resendText + "(" + String.valueOf(remainingCountDown) + ")");
            remainingCountDown--;
        } else {
            // The counter is reset to 60 here, so the next startCountDown begins a full run
            // without resetting it again.
            countDownTimer.cancel();
            remainingCountDown = initialCountDown;
            countDownView.setVisibility(View.GONE);
            resendView.setVisibility(View.VISIBLE);
        }
    }
}
