/*
 * Static form validators for the user SDK's email, login, sign-up, password-change, password-reset
 * and security-password screens. Each method checks its fields in a fixed order, shows a short
 * toast for the first check that fails and returns at once, so the user sees one message at a
 * time. Blank checks for every field run before any format check. The equality check between a
 * password and its re-entry runs only after both have passed StringUtil.isPasswordValid. The
 * boolean methods return true only when every check passes; the int methods return one of the
 * RESULT_CHECK_SECURITY_PWD_ codes below instead.
 */
package com.ixriza.sdk.user.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.user.base.R;

/**
 * 校验工具类 validate on forms
 */
public class CheckUtil {

    /**
     * Result codes for the int-returning security-password checks; success is positive and every
     * failure code is negative, so callers can test the sign.
     */
    public static final int RESULT_CHECK_SECURITY_PWD_SUCCESS = 1;
    /**
     * Returned by the int methods for every failure except a mismatch, including blank fields and
     * a malformed verification code, so on its own it does not say which field failed.
     */
    public static final int RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE = -1;
    /**
     * Returned only after both entries are non-blank and pass the password format check but still
     * differ.
     */
    public static final int RESULT_CHECK_SECURITY_PWD_NOT_MATCH = -2;
    public static final int RESULT_CHECK_SECURITY_PWD_VERIFICATION_CODE_INVALID = -3;

    /**
     * Validates a lone email field. TextUtils.isEmpty treats null and "" alike, so a null email
     * gets the blank message and never reaches email.length().
     */
    public static boolean checkEmail(Context context, String email) {

        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_cannot_be_blank_message);
            return false;
        }

        // Length 50 or more is rejected, so the longest accepted address has 49 characters; a
        // 50-character one stops here, before the format check.
        if (email.length() >= 50) {
            ToastUtil.showToastShort(context, R.string.sdk_email_out_of_range_message);
            return false;
        }

        if (!StringUtil.isEmailValid(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_format_invalid_message);
            return false;
        }
        return true;
    }

    /**
     * Applies the same three email checks as checkEmail, then requires a non-blank password that
     * passes StringUtil.isPasswordValid; there is no re-entry field here.
     */
    public static boolean checkLogin(Context context, String email, String password) {
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_cannot_be_blank_message);
            return false;
        }

        if (email.length() >= 50) {
            ToastUtil.showToastShort(context, R.string.sdk_email_out_of_range_message);
            return false;
        }

        if (!StringUtil.isEmailValid(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_format_invalid_message);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        return true;
    }

    /**
     * Sign-up adds a re-entered password. Both blank checks come before either format check, so an
     * empty re-entry is reported even when the first password is malformed.
     */
    public static boolean checkSignup(Context context, String email, String password, String rePassword) {

        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_cannot_be_blank_message);
            return false;
        }

        if (email.length() >= 50) {
            ToastUtil.showToastShort(context, R.string.sdk_email_out_of_range_message);
            return false;
        }

        if (!StringUtil.isEmailValid(email)) {
            ToastUtil.showToastShort(context, R.string.sdk_email_format_invalid_message);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message);
            return false;
        }

        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        // Exact, case-sensitive comparison. Both strings are non-null here because the blank
        // checks already returned on null. If both pass the format check, "Abc123" and "abc123"
        // still differ here and get the mismatch message.
        if (!password.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return false;
        }

        return true;
    }

    /**
     * Change-password form. The current password must also pass the format check, but only the new
     * password and its re-entry are compared with each other.
     */
    public static boolean checkPassword(Context context, String currentPassword, String newPassword, String rePassword) {

        if (TextUtils.isEmpty(currentPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_current_password_cannot_be_blank_message);
            return false;
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);
            return false;
        }

        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(currentPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        if (!newPassword.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return false;
        }

        return true;
    }

    /**
     * Single-field overload of checkPassword, with the same blank-then-format order and the
     * generic password-blank message.
     */
    public static boolean checkPassword(Context context, String password) {

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message);
            return false;
        }


        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        return true;
    }

    /**
     * Checks a re-entry field alone without comparing it to anything, so callers that need a match
     * must compare the two entries separately, as isPasswordEquals does.
     */
    public static boolean checkRePassword(Context context, String rePassword) {

        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        return true;
    }

    /**
     * Reset-by-code form. All three blank checks run first, but the code's own format check comes
     * last, after the match test. With all fields filled, mismatched passwords and a malformed
     * code, the user sees the mismatch message.
     */
    public static boolean checkVerifyCode(Context context, String newPassword, String rePassword, String verifyCode) {

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);
            return false;
        }

        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }

        if (TextUtils.isEmpty(verifyCode)) {

            ToastUtil.showToastShort(context, R.string.sdk_verification_code_cannot_be_blank_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        if (!newPassword.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return false;
        }

        if (!StringUtil.isEmailVCodeValid(verifyCode)) {
            ToastUtil.showToastShort(context, R.string.sdk_verification_code_invalid_message);
            return false;
        }

        return true;
    }

    /**
     * Int form of the code check. A blank code and a code rejected by StringUtil.isEmailVCodeValid
     * both give RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE (-1); a valid code gives 1.
     */
    public static int checkSecurityPwdVerifyCode(Context context, String verifyCode) {

        if (TextUtils.isEmpty(verifyCode)) {

            ToastUtil.showToastShort(context, R.string.sdk_verification_code_cannot_be_blank_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!StringUtil.isEmailVCodeValid(verifyCode)) {
            ToastUtil.showToastShort(context, R.string.sdk_verification_code_invalid_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        return CheckUtil.RESULT_CHECK_SECURITY_PWD_SUCCESS;
    }

    /**
     * Same order as the four-argument checkPassword, but it reports a mismatch as -2 and every
     * other failure as -1, so callers can tell the two apart.
     */
    public static int checkModifySecurityPassword(Context context, String currentPassword, String newPassword,String rePassword) {
        if (TextUtils.isEmpty(currentPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_current_password_cannot_be_blank_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!StringUtil.isPasswordValid(currentPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!StringUtil.isPasswordValid(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!newPassword.equals(rePassword)) {

            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_NOT_MATCH;
        }

        return CheckUtil.RESULT_CHECK_SECURITY_PWD_SUCCESS;
    }

    /**
     * Checks one security password; the blank case uses the new-password message rather than the
     * generic one.
     */
    public static int checkVerifySecurityPassword(Context context, String newPassword) {
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!StringUtil.isPasswordValid(newPassword)) {

            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        return CheckUtil.RESULT_CHECK_SECURITY_PWD_SUCCESS;
    }


    /**
     * Setting a security password: blank checks, then format checks for both entries, then the
     * match test, with -2 only for the final mismatch.
     */
    public static int checkSetSecurityPassword(Context context, String password, String rePassword) {
        if (TextUtils.isEmpty(password)) {
            // A blank first entry shows the new-password message. isPasswordEquals runs the same
            // steps with the generic password message and returns a boolean.
            ToastUtil.showToastShort(context, R.string.sdk_new_password_cannot_be_blank_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_OUT_OF_RANGE;
        }

        if (!password.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);

            return CheckUtil.RESULT_CHECK_SECURITY_PWD_NOT_MATCH;
        }

        return CheckUtil.RESULT_CHECK_SECURITY_PWD_SUCCESS;
    }

    /**
     * Boolean twin of checkSetSecurityPassword; it returns false for a mismatch and for any
     * earlier failure alike.
     */
    public static boolean isPasswordEquals(Context context, String password, String rePassword) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message);
            return false;
        }

        if (TextUtils.isEmpty(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_reenter_password_cannot_be_blank_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        if (!StringUtil.isPasswordValid(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_out_of_range_message);
            return false;
        }

        if (!password.equals(rePassword)) {
            ToastUtil.showToastShort(context, R.string.sdk_passwords_do_not_match_message);
            return false;
        }

        return true;
    }


}
