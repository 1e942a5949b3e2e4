package com.ixriza.sdk.user.email.dialog;

/**
 * What the email fragments ask of the activity that hosts them: the operation type and the next
 * screen.
 */
public interface Navigation {

    /**
     * 1 register, 2 bind, 3 login, 4 switch (EmailDialog's types).
     */
    int getType();

    /**
     * The email has no account yet: set a password, and a code when needVerify.
     */
    void openNotRegistered(String email, boolean needVerify);

    /**
     * The email has an account: enter its password.
     */
    void openRegistered(String email);

    /**
     * Set a new password with the code mailed to the email.
     */
    void openResetPwd(String email);

    void finish();
}
