package com.ixriza.stubs.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user centre's email and Instagram calls (host userCenter): email codes, the email check,
 * password change and reset, and Instagram's register, login and bind. They work on the accounts of
 * {@link UserEndpoints} (one store per server): a code mailed here is the one a later register, bind
 * or reset must carry, a reset password is the one the next login checks, an Instagram register is
 * followed by a working Instagram login.
 */
final class LoginEndpoints {

    static final String OPT_RESET_PWD = "reset_pwd";
    static final String OPT_PASSPORT_BIND = "passport_bind";

    private LoginEndpoints() {
    }

    static void install(StandInServer server) {
        // {identifyid: email, opttype}: "mails" a code to the address. A reset needs the account, a
        // register or bind a free address.
        server.route("/user/getEmailVc", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String email = UserEndpoints.string(reqData, "identifyid");
            String optType = UserEndpoints.string(reqData, "opttype");
            if (email == null || !(OPT_RESET_PWD.equals(optType) || OPT_PASSPORT_BIND.equals(optType))) {
                return StandInServer.Response.sdkFailure(UserEndpoints.PARAM_ERROR, "identifyid and opttype needed");
            }
            boolean registered = UserEndpoints.store.byName.containsKey(email);
            if (OPT_RESET_PWD.equals(optType) && !registered) {
                return StandInServer.Response.sdkFailure(UserEndpoints.ACCOUNT_NOT_EXIST, "This account does not exist.");
            }
            if (OPT_PASSPORT_BIND.equals(optType) && registered) {
                return StandInServer.Response.sdkFailure(UserEndpoints.ACCOUNT_EXISTED, "This email is already registered.");
            }
            UserEndpoints.store.mail(email);
            return StandInServer.Response.sdkSuccess(null);
        });

        // {email}: whether the address has an account (this server is one game, so an account here is
        // also one in the game), and whether a new one must be proved with a mailed code (always)
        server.route("/user/checkEmail", request -> {
            String email = UserEndpoints.string(request.reqData().getAsJsonObject(), "email");
            if (email == null) {
                return StandInServer.Response.sdkFailure(UserEndpoints.PARAM_ERROR, "email missing");
            }
            boolean registered = UserEndpoints.store.byName.containsKey(email);
            Map<String, Object> answer = new HashMap<>();
            answer.put("ispassportcreated", registered);
            answer.put("isprojectexisted", registered);
            answer.put("isvalidflag", !registered);
            return StandInServer.Response.sdkSuccess(answer);
        });

        // {userid, oldpassword, password}, with that user's session
        server.route("/user/modifyPassword", request -> UserEndpoints.withSession(request, account -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String password = UserEndpoints.string(reqData, "password");
            if (account.password == null || password == null) {
                return StandInServer.Response.sdkFailure(UserEndpoints.PARAM_ERROR, "The account has no email password.");
            }
            if (!account.password.equals(UserEndpoints.string(reqData, "oldpassword"))) {
                return StandInServer.Response.sdkFailure(UserEndpoints.PASSWORD_ERROR, "Wrong password.");
            }
            account.password = password;
            return StandInServer.Response.sdkSuccess(account.toRspData());
        }));

        // {email, emailvc, password}: the code of the last reset mail; the old session stops working
        server.route("/user/resetPassword", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String email = UserEndpoints.string(reqData, "email");
            String password = UserEndpoints.string(reqData, "password");
            UserEndpoints.Account account = email == null ? null : UserEndpoints.store.byName.get(email);
            if (account == null || password == null) {
                return StandInServer.Response.sdkFailure(UserEndpoints.ACCOUNT_NOT_EXIST, "This account does not exist.");
            }
            String emailVc = UserEndpoints.string(reqData, "emailvc");
            if (emailVc == null || !emailVc.equals(UserEndpoints.store.mailbox.get(email))) {
                return StandInServer.Response.sdkFailure(UserEndpoints.VC_ERROR, "Wrong verification code.");
            }
            UserEndpoints.store.mailbox.remove(email);
            account.password = password;
            UserEndpoints.store.newSession(account);
            return StandInServer.Response.sdkSuccess(account.toRspData());
        });

        installInstagram(server);
    }

    /** Instagram accounts are known by the access token of the login page (the OAuth service is absent here). */
    private static void installInstagram(StandInServer server) {
        // {igaccesstoken, deviceid, originalid}: a new bound account
        server.route("/user/regIG", request -> {
            String key = instagramKey(request.reqData().getAsJsonObject());
            if (key == null) {
                return StandInServer.Response.sdkFailure(UserEndpoints.PARAM_ERROR, "igaccesstoken missing");
            }
            if (UserEndpoints.store.byKey.containsKey(key)) {
                return StandInServer.Response.sdkFailure(UserEndpoints.ACCOUNT_EXISTED, "This account is already registered.");
            }
            UserEndpoints.Account account = UserEndpoints.store.create("02");
            bindInstagram(account, key);
            account.bound();
            UserEndpoints.store.newSession(account);
            UserEndpoints.loggedIn(request, account);
            return StandInServer.Response.sdkSuccess(account.toRspData());
        });

        // {igaccesstoken, deviceid, originalid}
        server.route("/user/loginIG", request -> {
            String key = instagramKey(request.reqData().getAsJsonObject());
            UserEndpoints.Account account = key == null ? null : UserEndpoints.store.byKey.get(key);
            if (account == null) {
                return StandInServer.Response.sdkFailure(UserEndpoints.ACCOUNT_NOT_EXIST, "This account does not exist.");
            }
            UserEndpoints.store.newSession(account);
            UserEndpoints.loggedIn(request, account);
            return StandInServer.Response.sdkSuccess(account.toRspData());
        });

        // {igaccesstoken, userid, authid [, sptoken], serverid, paylevel}, with that user's session
        server.route("/visitor/bindIG", request -> UserEndpoints.withSession(request, account -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            // with a security password on, a bind needs the token of the last check
            if (account.safePassword != null
                    && (account.spToken == null || !account.spToken.equals(UserEndpoints.string(reqData, "sptoken")))) {
                return StandInServer.Response.sdkFailure(UserEndpoints.SAFE_PASS_ERROR, "Please verify your security code.");
            }
            String key = instagramKey(reqData);
            if (key == null) {
                return StandInServer.Response.sdkFailure(UserEndpoints.PARAM_ERROR, "igaccesstoken missing");
            }
            UserEndpoints.Account owner = UserEndpoints.store.byKey.get(key);
            if (owner != null && owner != account) {
                return StandInServer.Response.sdkFailure(UserEndpoints.ACCOUNT_EXISTED, "This account is already bound to another account.");
            }
            bindInstagram(account, key);
            account.bound();
            return StandInServer.Response.sdkSuccess(account.toRspData());
        }));
    }

    private static String instagramKey(JsonObject reqData) {
        String token = UserEndpoints.string(reqData, "igaccesstoken");
        return token == null ? null : "ig:" + token;
    }

    private static void bindInstagram(UserEndpoints.Account account, String key) {
        account.instagramName = "Instagram " + key.substring(key.indexOf(':') + 1);
        UserEndpoints.store.byKey.put(key, account);
    }
}
