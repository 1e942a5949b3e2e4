package com.ixriza.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The user centre (host userCenter): device, channel and account logins, register, bind, sync,
 * session check, email verification and the security password. Accounts live in memory for the
 * life of one server: a register is followed by a working login, a bind by the bound name in every
 * later answer. Answers are the account in the JSON the SDK's AccountInfo reads.
 * <p>
 * The store is reachable in this package ({@link #store}) for the other userCenter endpoints
 * (email codes, password change and reset, Instagram). Codes "mailed" to an address are read back
 * with {@link #mailbox(String)}, the mail a user would open.
 */
public final class UserEndpoints {

    /** The codes the SDK's error handling looks for, and the ones it only shows. */
    static final String SESSION_ERROR = "BUSINESS_SESSION_ERROR";
    static final String EMAIL_BINDED = "BUSINESS_EMAIL_BINDED";
    static final String ACCOUNT_NOT_EXIST = "BUSINESS_ACCOUNT_NOT_EXIST";
    static final String ACCOUNT_EXISTED = "BUSINESS_ACCOUNT_EXISTED";
    static final String PASSWORD_ERROR = "BUSINESS_PASSWORD_ERROR";
    static final String VC_ERROR = "BUSINESS_VC_ERROR";
    static final String SAFE_PASS_ERROR = "BUSINESS_SAFEPASS_ERROR";
    static final String PARAM_ERROR = "PARAM_ERROR";

    /** One account of the user centre. */
    static final class Account {
        final String userId;
        /** "01" guest, "02" normal (bound), "03" channel */
        String userType;
        String sessionId;
        String passportId;
        /** the email account: its name and password (as the SDK sends it, already hashed) */
        String name;
        String password;
        /** the verified email */
        String email;
        String facebookId;
        String facebookName;
        String googleName;
        String instagramName;
        /** the security password (as sent) and the token its check hands out */
        String safePassword;
        String spToken;

        Account(String userId, String userType) {
            this.userId = userId;
            this.userType = userType;
        }

        /** The account as AccountInfo reads it. */
        Map<String, Object> toRspData() {
            Map<String, Object> map = new HashMap<>();
            map.put("userid", userId);
            map.put("usertype", userType);
            map.put("sessionid", sessionId);
            map.put("passportid", passportId);
            map.put("name", name);
            map.put("email", email);
            map.put("fbid", facebookId);
            map.put("fbname", facebookName);
            map.put("ggname", googleName);
            map.put("igname", instagramName);
            return map;
        }

        /** Bound accounts get a passport. */
        void bound() {
            userType = "02";
            if (passportId == null) {
                passportId = "p" + userId;
            }
        }
    }

    /** The accounts of one server. */
    static final class Store {
        private final AtomicLong nextId = new AtomicLong(10001);
        final Map<String, Account> byUserId = new ConcurrentHashMap<>();
        /** device, channel and third-party keys ("device:<id>", "channel:<code>:<user>", "fb:<id>", "gg:<code>", "ig:<token>") */
        final Map<String, Account> byKey = new ConcurrentHashMap<>();
        /** email account names */
        final Map<String, Account> byName = new ConcurrentHashMap<>();
        /** the last code mailed to each address */
        final Map<String, String> mailbox = new ConcurrentHashMap<>();
        /** the account each device (the request's sdid) last logged into */
        final Map<String, Account> lastLogin = new ConcurrentHashMap<>();

        Account create(String userType) {
            Account account = new Account(String.valueOf(nextId.getAndIncrement()), userType);
            byUserId.put(account.userId, account);
            return account;
        }

        /** A new session for each login (but the device's auto-login); the old one stops working. */
        void newSession(Account account) {
            account.sessionId = UUID.randomUUID().toString().replace("-", "");
        }

        /** "Mails" a 6-digit code to the address and returns it. */
        String mail(String address) {
            String code = String.valueOf(100000 + (int) (Math.random() * 900000));
            mailbox.put(address, code);
            return code;
        }
    }

    static volatile Store store = new Store();

    private UserEndpoints() {
    }

    /** The last code mailed to this address, or null. */
    public static String mailbox(String address) {
        return store.mailbox.get(address);
    }

    static void install(StandInServer server) {
        // each server starts with no accounts
        store = new Store();

        // {imei, mac, sn, androidid}: the account the device last logged into, else the device's
        // own account, a new guest the first time; a new session only for an account with none
        server.route("/user/autoLogin", request -> {
            JsonObject body = request.json().getAsJsonObject();
            JsonObject reqData = request.reqData().getAsJsonObject();
            String device = firstOf(reqData, "androidid", "imei");
            if (device == null) {
                device = string(body, "deviceid");
            }
            if (device == null) {
                return StandInServer.Response.sdkFailure(PARAM_ERROR, "device unknown");
            }
            String sdid = string(body, "sdid");
            Account account = sdid == null ? null : store.lastLogin.get(sdid);
            if (account == null) {
                account = store.byKey.computeIfAbsent("device:" + device, key -> store.create("01"));
            }
            // the account's session stays, so the sessions the app saved at its logins keep working
            if (account.sessionId == null) {
                store.newSession(account);
            }
            return StandInServer.Response.sdkSuccess(account.toRspData());
        });

        // {channelcode, channeluser, imei, mac, sn}: the channel user's account
        server.route("/user/loginWithChannel", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String code = string(reqData, "channelcode");
            String user = string(reqData, "channeluser");
            if (code == null || user == null) {
                return StandInServer.Response.sdkFailure(PARAM_ERROR, "channel missing");
            }
            Account account = store.byKey.computeIfAbsent("channel:" + code + ":" + user, key -> store.create("03"));
            store.newSession(account);
            loggedIn(request, account);
            return StandInServer.Response.sdkSuccess(account.toRspData());
        });

        // {userid}, with that user's session: the account as it is now (getInfo: a switch to an
        // account by its saved session)
        server.route("/user/sync", request -> withSession(request, account ->
                StandInServer.Response.sdkSuccess(account.toRspData())));
        server.route("/user/getInfo", request -> withSession(request, account -> {
            loggedIn(request, account);
            return StandInServer.Response.sdkSuccess(account.toRspData());
        }));

        // {identifytype: email {name, password} | fb {fbaccesstoken} | gg {ggauthcode}}
        server.route("/user/login", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String type = string(reqData, "identifytype");
            Account account;
            if ("email".equals(type)) {
                account = store.byName.get(String.valueOf(string(reqData, "name")));
                if (account == null) {
                    return StandInServer.Response.sdkFailure(ACCOUNT_NOT_EXIST, "This account does not exist.");
                }
                if (!account.password.equals(string(reqData, "password"))) {
                    return StandInServer.Response.sdkFailure(PASSWORD_ERROR, "Wrong password.");
                }
            } else {
                String key = thirdPartyKey(type, reqData);
                if (key == null) {
                    return StandInServer.Response.sdkFailure(PARAM_ERROR, "identifytype " + type);
                }
                account = store.byKey.get(key);
                if (account == null) {
                    return StandInServer.Response.sdkFailure(ACCOUNT_NOT_EXIST, "This account does not exist.");
                }
            }
            store.newSession(account);
            loggedIn(request, account);
            return StandInServer.Response.sdkSuccess(account.toRspData());
        });

        // {identifytype: email {name, password [, emailvc]} | fb | gg}: a new bound account
        server.route("/user/register", request -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String type = string(reqData, "identifytype");
            Account account;
            if ("email".equals(type)) {
                String name = string(reqData, "name");
                String password = string(reqData, "password");
                if (name == null || password == null) {
                    return StandInServer.Response.sdkFailure(PARAM_ERROR, "name and password needed");
                }
                if (store.byName.containsKey(name)) {
                    return StandInServer.Response.sdkFailure(ACCOUNT_EXISTED, "This email is already registered.");
                }
                String emailVc = string(reqData, "emailvc");
                if (emailVc != null && !emailVc.equals(store.mailbox.get(name))) {
                    return StandInServer.Response.sdkFailure(VC_ERROR, "Wrong verification code.");
                }
                account = store.create("02");
                account.name = name;
                account.password = password;
                // a code from the mail proves the address
                if (emailVc != null) {
                    account.email = name;
                }
                store.byName.put(name, account);
            } else {
                String key = thirdPartyKey(type, reqData);
                if (key == null) {
                    return StandInServer.Response.sdkFailure(PARAM_ERROR, "identifytype " + type);
                }
                if (store.byKey.containsKey(key)) {
                    return StandInServer.Response.sdkFailure(ACCOUNT_EXISTED, "This account is already registered.");
                }
                account = store.create("02");
                bindThirdParty(account, type, key);
            }
            account.bound();
            store.newSession(account);
            loggedIn(request, account);
            return StandInServer.Response.sdkSuccess(account.toRspData());
        });

        // {identifytype, userid, email {name, password [, emailvc]} | fb | gg [, sptoken], serverid, paylevel}
        server.route("/user/bind", request -> withSession(request, account -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            StandInServer.Response refused = checkSpToken(account, reqData);
            if (refused != null) {
                return refused;
            }
            String type = string(reqData, "identifytype");
            if ("email".equals(type)) {
                String name = string(reqData, "name");
                String password = string(reqData, "password");
                if (name == null || password == null) {
                    return StandInServer.Response.sdkFailure(PARAM_ERROR, "name and password needed");
                }
                Account owner = store.byName.get(name);
                if (owner != null && owner != account) {
                    return StandInServer.Response.sdkFailure(ACCOUNT_EXISTED, "This email is already bound to another account.");
                }
                String emailVc = string(reqData, "emailvc");
                if (emailVc != null && !emailVc.equals(store.mailbox.get(name))) {
                    return StandInServer.Response.sdkFailure(VC_ERROR, "Wrong verification code.");
                }
                account.name = name;
                account.password = password;
                if (emailVc != null) {
                    account.email = name;
                }
                store.byName.put(name, account);
            } else {
                String key = thirdPartyKey(type, reqData);
                if (key == null) {
                    return StandInServer.Response.sdkFailure(PARAM_ERROR, "identifytype " + type);
                }
                Account owner = store.byKey.get(key);
                if (owner != null && owner != account) {
                    return StandInServer.Response.sdkFailure(ACCOUNT_EXISTED, "This account is already bound to another account.");
                }
                bindThirdParty(account, type, key);
            }
            account.bound();
            return StandInServer.Response.sdkSuccess(account.toRspData());
        }));

        // {userid, email, language [, sptoken], serverid, paylevel}: the confirmation link is
        // "clicked" at once, so later answers carry the email
        server.route("/user/verify", request -> withSession(request, account -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            StandInServer.Response refused = checkSpToken(account, reqData);
            if (refused != null) {
                return refused;
            }
            String email = string(reqData, "email");
            if (email == null) {
                return StandInServer.Response.sdkFailure(PARAM_ERROR, "email missing");
            }
            for (Account other : store.byUserId.values()) {
                if (other != account && email.equals(other.email)) {
                    return StandInServer.Response.sdkFailure(EMAIL_BINDED, "This email is already bound to another account.");
                }
            }
            account.email = email;
            return StandInServer.Response.sdkSuccess(null);
        }));

        installSecurityPassword(server);
    }

    /** The security password, keyed by the user id and checked against its session. */
    private static void installSecurityPassword(StandInServer server) {
        server.route("/safePass/getUserSafePassStatus", request -> withSession(request, account -> {
            Map<String, Object> status = new HashMap<>();
            status.put("status", account.safePassword == null ? "disable" : "enable");
            return StandInServer.Response.sdkSuccess(status);
        }));
        server.route("/safePass/setUserSafePass", request -> withSession(request, account -> {
            String safePassword = string(request.reqData().getAsJsonObject(), "safepassword");
            if (safePassword == null) {
                return StandInServer.Response.sdkFailure(PARAM_ERROR, "safepassword missing");
            }
            if (account.safePassword != null) {
                return StandInServer.Response.sdkFailure(SAFE_PASS_ERROR, "A security code is already set.");
            }
            account.safePassword = safePassword;
            return StandInServer.Response.sdkSuccess(null);
        }));
        server.route("/safePass/checkSafePassword", request -> withSession(request, account -> {
            if (!matchesSafePassword(account, string(request.reqData().getAsJsonObject(), "safepassword"))) {
                return StandInServer.Response.sdkFailure(SAFE_PASS_ERROR, "Wrong security code.");
            }
            account.spToken = UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> token = new HashMap<>();
            token.put("sptoken", account.spToken);
            return StandInServer.Response.sdkSuccess(token);
        }));
        server.route("/safePass/modifySafePassword", request -> withSession(request, account -> {
            JsonObject reqData = request.reqData().getAsJsonObject();
            String newPassword = string(reqData, "newpassword");
            if (!matchesSafePassword(account, string(reqData, "oldpassword")) || newPassword == null) {
                return StandInServer.Response.sdkFailure(SAFE_PASS_ERROR, "Wrong security code.");
            }
            account.safePassword = newPassword;
            return StandInServer.Response.sdkSuccess(null);
        }));
        server.route("/safePass/closeBySafePass", request -> withSession(request, account -> {
            if (!matchesSafePassword(account, string(request.reqData().getAsJsonObject(), "safepassword"))) {
                return StandInServer.Response.sdkFailure(SAFE_PASS_ERROR, "Wrong security code.");
            }
            closeSafePassword(account);
            return StandInServer.Response.sdkSuccess(null);
        }));
        // the code goes to the account's verified email, else to its email name
        server.route("/safePass/getEmailVc", request -> withSession(request, account -> {
            String address = account.email != null ? account.email : account.name;
            if (address == null) {
                return StandInServer.Response.sdkFailure(PARAM_ERROR, "The account has no email.");
            }
            store.mail(address);
            return StandInServer.Response.sdkSuccess(null);
        }));
        server.route("/safePass/closeByEmailVc", request -> withSession(request, account -> {
            String address = account.email != null ? account.email : account.name;
            String emailVc = string(request.reqData().getAsJsonObject(), "emailvc");
            if (address == null || emailVc == null || !emailVc.equals(store.mailbox.get(address))) {
                return StandInServer.Response.sdkFailure(VC_ERROR, "Wrong verification code.");
            }
            store.mailbox.remove(address);
            closeSafePassword(account);
            return StandInServer.Response.sdkSuccess(null);
        }));
        server.route("/safePass/isNeedSpCheck", request -> withSession(request, account -> {
            Map<String, Object> answer = new HashMap<>();
            answer.put("needspcheck", account.safePassword != null);
            return StandInServer.Response.sdkSuccess(answer);
        }));
    }

    /** The device of the request (its sdid) logged into the account: its device login answers it from now on. */
    static void loggedIn(StandInServer.Request request, Account account) {
        String sdid = string(request.json().getAsJsonObject(), "sdid");
        if (sdid != null) {
            store.lastLogin.put(sdid, account);
        }
    }

    /** Answers for the request's "userid" when the body's session is that user's, else a session error. */
    static StandInServer.Response withSession(StandInServer.Request request, AccountAction action) throws Exception {
        String userId = string(request.reqData().getAsJsonObject(), "userid");
        Account account = userId == null ? null : store.byUserId.get(userId);
        String sessionId = string(request.json().getAsJsonObject(), "sessionid");
        if (account == null || account.sessionId == null || !account.sessionId.equals(sessionId)) {
            return StandInServer.Response.sdkFailure(SESSION_ERROR, "Your session has expired.");
        }
        return action.answer(account);
    }

    interface AccountAction {
        StandInServer.Response answer(Account account) throws IOException;
    }

    /** With a security password on, a bind or verify needs the token of the last check. */
    private static StandInServer.Response checkSpToken(Account account, JsonObject reqData) {
        if (account.safePassword != null
                && (account.spToken == null || !account.spToken.equals(string(reqData, "sptoken")))) {
            return StandInServer.Response.sdkFailure(SAFE_PASS_ERROR, "Please verify your security code.");
        }
        return null;
    }

    private static boolean matchesSafePassword(Account account, String safePassword) {
        return account.safePassword != null && account.safePassword.equals(safePassword);
    }

    private static void closeSafePassword(Account account) {
        account.safePassword = null;
        account.spToken = null;
    }

    /** Facebook is known by its access token, Google by its auth code (the sign-in services are absent here). */
    private static String thirdPartyKey(String type, JsonObject reqData) {
        if ("fb".equals(type) && string(reqData, "fbaccesstoken") != null) {
            return "fb:" + string(reqData, "fbaccesstoken");
        }
        if ("gg".equals(type) && string(reqData, "ggauthcode") != null) {
            return "gg:" + string(reqData, "ggauthcode");
        }
        return null;
    }

    private static void bindThirdParty(Account account, String type, String key) {
        String id = key.substring(key.indexOf(':') + 1);
        if ("fb".equals(type)) {
            account.facebookId = id;
            account.facebookName = "Facebook " + id;
        } else {
            account.googleName = "Google " + id;
        }
        store.byKey.put(key, account);
    }

    static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() || element.getAsString().isEmpty() ? null : element.getAsString();
    }

    private static String firstOf(JsonObject json, String... keys) {
        for (String key : keys) {
            String value = string(json, key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
