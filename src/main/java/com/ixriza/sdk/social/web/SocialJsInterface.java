/*
 * Bridges JavaScript calls from a WebView page to native SDK features: account, config, device and
 * player data, links, permissions, image saving, choosing and uploading, sharing, a small
 * key-value store, AES helpers and game actions. A page calls request with a method name and JSON,
 * which is parsed into a JsRequestDataWrapper and handed to a static worker pool, where
 * onReceiveJsRequest routes it by name. Handlers fill the wrapper's response data and call
 * response, which strips the request params, serialises the wrapper and runs the JS callback on
 * the main thread. Image choosing spans two calls: chooseImage stores the pending request in
 * instance fields, and onActivityResult later answers it and clears them. Several handlers return
 * without replying on bad input, so the page cannot count on a response to every request.
 */
package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.permission.OnPermissionResultListener;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.BitmapUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.IxriZaPermission;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.provider.ShareProvider;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.util.DecryptUtil;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.core.util.OmtSimpleCache;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.social.R;
import com.ixriza.sdk.social.util.Base64ImageSaver;
import com.ixriza.sdk.social.util.DeviceInfoCollector;
import com.ixriza.sdk.social.util.ImageDownloader;
import com.ixriza.sdk.social.util.LinkOpener;
import com.ixriza.sdk.social.util.MediaScanner;
import com.ixriza.sdk.social.util.ThreadSwitcher;
import com.ixriza.sdk.social.util.UriPathResolver;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.social.handler.IMRequestHandler;
import com.ixriza.sdk.social.handler.ImageRequestHandler;
import com.ixriza.sdk.social.handler.ReportRequestHandler;
import com.ixriza.sdk.social.web.model.ChooseWrapper;
import com.ixriza.sdk.social.web.model.EncryptWrapper;
import com.ixriza.sdk.social.web.model.ImageWrapper;
import com.ixriza.sdk.social.web.model.JsRequestDataWrapper;
import com.ixriza.sdk.social.web.model.LinkWrapper;
import com.ixriza.sdk.social.web.model.LocalStorageWrapper;
import com.ixriza.sdk.social.web.model.PackageWrapper;
import com.ixriza.sdk.social.web.model.PermissionWrapper;
import com.ixriza.sdk.social.web.model.ShareWrapper;
import com.ixriza.sdk.social.web.model.UploadWrapper;
import com.ixriza.sdk.social.web.upload.WebUploadFileUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Builds on JsInterface, whose mActivity, hasBind and runJs are used throughout; mActivity can be
 * null here, so every step that needs an activity checks it first and otherwise does nothing.
 */
public class SocialJsInterface extends JsInterface {
    /**
     * Lowercase prefixes tested by saveImage against the lowercased uri; because "https" also
     * begins with "http", the HTTP test alone already sends both schemes to the download path.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    /**
     * Share target ids sent by the page in ShareWrapper's type field; getSharePlatform turns them
     * into platform strings, and COPYLINK (4) has no entry there, so it yields null.
     */
    public static final int FACEBOOK = 1;
    public static final int TWITTER = 2;
    public static final int WHATSAPP = 3;
    public static final int COPYLINK = 4;
    public static final int WECHATFRIENDS = 5;
    public static final int WECHATCIRCLES = 6;
    public static final int INSTAGRAM = 7;

    /**
     * Pending chooseImage request, held until onActivityResult answers it; a second chooseImage
     * before then replaces it, so only the latest request receives the chosen path.
     */
    private JsRequestDataWrapper mChooseJsRequestDataWrapper;
    /**
     * MIME type and permission messages for the pending choose; onChooseFile needs both this and
     * the pending request non-null, and clearChoose resets the two together.
     */
    private ChooseWrapper mChooseWrapper;
    /**
     * One IM handler per interface instance, so the four IM method names share its state, unlike
     * report and image requests, which get a fresh handler on every call.
     */
    private IMRequestHandler imHandler = new IMRequestHandler(new JsResponseHandler(this));

    /**
     * Only read by getNativeInfo, which sends it back to the page unchanged.
     */
    private boolean isPreload = false;
    /**
     * Evaluated once per instance; true selects MediaStore saving and UriPathResolver path lookup
     * on Android 10 and later, and skips media scanning after downloads there.
     */
    private boolean isAndroidQ = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Handed to each ReportRequestHandler; it stays null unless the String constructor was used.
     */
    private String mTraceId;

    /**
     * Static, so every instance shares it; request posts every parsed call here, so handlers run
     * off the JavaScript bridge thread, on a pool created with a size argument of 5, and several
     * requests can be in progress at once.
     */
    private static ExecutorService mExecutorService = ThreadPool.newFixedThreadPool("SocialJsInterface", 5);

    public SocialJsInterface(boolean isPreload) {
        this.isPreload = isPreload;
    }

    public SocialJsInterface() {
    }

    public SocialJsInterface(String TraceID) {
        this.mTraceId = TraceID;
    }

    /**
     * Maps a method name to its handler on a pool thread. Several names are aliases:
     * getSysSettings, getGameInfos and getGameSettings all return the server config, and the
     * paired report, image and IM names go to one handler that switches on the name itself. An
     * unknown name gets the reply {"error": "interface not exist"}.
     */
    protected void onReceiveJsRequest(String method, JsRequestDataWrapper dataWrapper) {
        switch (method) {
            case "getConfig":
                getConfig(dataWrapper);
                break;
            case "getSysSettings":
                getSysSettings(dataWrapper);
                break;
            case "openLink":
                openLink(dataWrapper);
                break;
            case "chooseImage":
                chooseImage(dataWrapper);
                break;
            case "closePage":
                closePage();
                break;
            case "getDevice":
                getDevice(dataWrapper);
                break;
            case "getGameInfos":
                getGameInfos(dataWrapper);
                break;
            case "getGameSettings":
                getGameSettings(dataWrapper);
                break;
            case "getGamePlayer":
                getGamePlayer(dataWrapper);
                break;
            case "getUser":
                getUser(dataWrapper);
                break;
            case "isPackageInstalled":
                isPackageInstalled(dataWrapper);
                break;
            case "isShowAid":
                isShowAid(dataWrapper);
                break;
            case "requestPermission":
                requestPermission(dataWrapper);
                break;
            case "requestSDCardPermission":
                requestSDCardPermission(dataWrapper);
                break;
            case "requestSharePhotoPermission":
                requestSharePhotoPermission(dataWrapper);
                break;
            case "requestSendPhotoPermission":
                requestSendPhotoPermission(dataWrapper);
                break;
            case "saveImage":
                saveImage(dataWrapper);
                break;
            case "share":
                share(dataWrapper);
                break;
            case "uploadImage":
                uploadImage(dataWrapper);
                break;
            case "openGameMall":
                openGameMall();
                break;
            case "openEventCenter":
                openGameEventCenter();
                break;
            case "localStorageSetItem":
                setLocalStorageItem(dataWrapper);
                break;
            case "localStorageGetItem":
                getLocalStorageItem(dataWrapper);
                break;
            case "localStorageRemoveItem":
                removeLocalStorageItem(dataWrapper);
                break;
            case "log":
                logWebview(dataWrapper);
                break;
            case "getNativeInfo":
                getNativeInfo(dataWrapper);
                break;
            case "getServerConfig":
                getServerConfig(dataWrapper);
                break;
            case "aesEncrypt":
                aesEncrypt(dataWrapper);
                break;
            case "aesDecrypt":
                aesDecrypt(dataWrapper);
                break;
            case "openGooglePlayLink":
                openGooglePlayLink(dataWrapper);
                break;
            case "openExternalLink":
                openExtLink(dataWrapper);
                break;
            case "reportInfo":
            case "reportError": {
                // A new handler per request, given mTraceId, which may be null.
                ReportRequestHandler reportHandler = new ReportRequestHandler(new JsResponseHandler(this), this.mTraceId);
                reportHandler.doRequest(method, dataWrapper);
            }
            break;
            case "chooseMultiImages":
            case "uploadMultiImages": {
                // Also built per request, with its own JsResponseHandler pointing back at this
                // instance.
                ImageRequestHandler imageRequestHandler = new ImageRequestHandler(new JsResponseHandler(this));
                imageRequestHandler.doRequest(method, dataWrapper);
            }
            break;
            case "setUpIMConnectServer":
            case "closeIMConnectServer":
            case "openIMSingleConversation":
            case "openIMAllConversations":
                imHandler.doRequest(method, dataWrapper);
                break;
            default:
                responseErrorInfo(dataWrapper);
                break;
        }
    }

    /**
     * URL-encodes with UTF-8; the catch returns "" and is reached only if that charset is
     * unsupported.
     */
    private String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Replies with the user id and session id exactly as AccountProvider returns them.
     */
    private void getUser(JsRequestDataWrapper dataWrapper) {
        Map<String, Object> userData = new HashMap<>();
        userData.put("userId", AccountProvider.getUserId());
        userData.put("sessionId", AccountProvider.getSessionId());

        dataWrapper.setRspData(userData);
        response(dataWrapper);
    }

    /**
     * Builds a flat map of SDK, app and device values; originalId and sdid both come from getSdId,
     * so the page receives the same value under two keys.
     */
    private void getConfig(JsRequestDataWrapper dataWrapper) {
        Map<String, Object> configData = new HashMap<>();
        configData.put("clientVersion", IxriZaCore.getSdkVersion());
        configData.put("originalId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        configData.put("deviceId", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceId());
        configData.put("sdid", IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getSdId());
        configData.put("gameVersion", IxriZaCore.getGameVersion());
        configData.put("appVersion", IxriZaCore.getAppVersion());
        configData.put("appId", IxriZaCore.getGameAppId());
        configData.put("appKey", IxriZaCore.getGameAppKey());
        configData.put("platform", DeviceUtil.getOS());
        configData.put("deviceLang", DeviceUtil.getDeviceLanguage());
        configData.put("appLang", IxriZaCore.getGameLanguageStr());
        configData.put("appName", AppUtil.getAppName(IxriZaCore.getApplicationContext()));
        configData.put("packageName", IxriZaCore.getApplicationContext().getPackageName());
        configData.put("channel",IxriZaCore.getGameChannel());
        dataWrapper.setRspData(configData);
        response(dataWrapper);
    }

    private void getSysSettings(JsRequestDataWrapper dataWrapper) {
        getServerConfig(dataWrapper);
    }

    private void getGameInfos(JsRequestDataWrapper dataWrapper) {
        getServerConfig(dataWrapper);
    }

    private void getGameSettings(JsRequestDataWrapper dataWrapper) {
        getServerConfig(dataWrapper);
    }

    /**
     * The cached config string passes through GsonUtil.escape and then parseToMap, and the map
     * becomes the whole response data; the three alias methods above share this exact reply.
     */
    private void getServerConfig(JsRequestDataWrapper dataWrapper) {
        Map<String, Object> map = GsonUtil.parseToMap(GsonUtil.escape(ServerConfigManager.getInstance().getServerConfigJsonStr()));
        dataWrapper.setRspData(map);
        response(dataWrapper);
    }

    private void getDevice(JsRequestDataWrapper dataWrapper) {
        Map<String, Object> deviceData = new HashMap<>();
        // Copies every key of the collected device JSON into the map; if collection or a get
        // throws, the error is logged and whatever was copied so far, possibly nothing, is still
        // sent, so this request is always answered.
        try {
            DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector();
            JSONObject deviceJson = deviceInfoCollector.collect(IxriZaCore.getApplicationContext());
            Iterator<String> keys = deviceJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                deviceData.put(key, deviceJson.get(key));
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }

        dataWrapper.setRspData(deviceData);
        response(dataWrapper);
    }

    private void getGamePlayer(JsRequestDataWrapper dataWrapper) {
        Map<String, Object> playerData = new HashMap<>();
        // The name is encoded twice: "a b" becomes "a+b" on the first pass and "a%2Bb" on the
        // second, so the page must decode twice to get the original back.
        playerData.put("playerName", encode(encode(IxriZaCore.getGamePlayerName())));
        playerData.put("playerId", IxriZaCore.getGamePlayerId());
        playerData.put("serverId", IxriZaCore.getGameServerId());
        // The extension string is escaped and parsed the same way as the server config, and nested
        // under "ext".
        Map<String, Object> extData = GsonUtil.parseToMap(GsonUtil.escape(IxriZaCore.getGamePlayerExtension()));
        playerData.put("ext", extData);

        dataWrapper.setRspData(playerData);
        response(dataWrapper);
    }

    private void getNativeInfo(JsRequestDataWrapper dataWrapper) {
        Map<String, Object> infoData = new HashMap<>();
        infoData.put("isPreload", isPreload);
        dataWrapper.setRspData(infoData);
        response(dataWrapper);
    }

    /**
     * Both game actions go through doGameAction, which also closes the page.
     */
    private void openGameMall() {
        doGameAction(GameSupportAction.OpenGameMall);
    }

    private void openGameEventCenter() {
        doGameAction(GameSupportAction.OpenEventCenter);
    }

    /**
     * Returns with no reply when params are missing, the parsed link is empty or no activity is
     * bound.
     */
    private void openGooglePlayLink(JsRequestDataWrapper dataWrapper) {
        if (null == dataWrapper || TextUtils.isEmpty(dataWrapper.getParams())) {
            return;
        }
        LinkWrapper linkWrapper = GsonUtil.fromJsonStr(dataWrapper.getParams(), LinkWrapper.class);
        if (null == linkWrapper || TextUtils.isEmpty(linkWrapper.getLink())) {
            return;
        }
        if (mActivity != null) {
            AppUtil.goToGooglePlayByLink(mActivity,linkWrapper.getLink());
        }
    }

    /**
     * The callback is looked up here and again on the main thread, and only the second lookup
     * decides whether action runs. setResult and finish are called on the current thread right
     * after scheduling, whether or not a callback exists, so the page closes with
     * GAME_ACTION_RESULT_CODE even when no action is delivered, and the action can run after
     * finish was requested.
     */
    private void doGameAction(final GameSupportAction action) {
        GameActionCallback gameActionCallBack = GameCallbackManager.getInstance().getGameActionCallBack();
        if (null != gameActionCallBack) {
            ThreadSwitcher.switchToMain().subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    GameActionCallback gameActionCallBack = GameCallbackManager.getInstance().getGameActionCallBack();
                    if (null != gameActionCallBack) {
                        gameActionCallBack.action(action);
                    }
                }
            });
        }
        if (mActivity != null) {
            mActivity.setResult(SocialWebViewActivity.GAME_ACTION_RESULT_CODE);
            mActivity.finish();
        }
    }

    /**
     * Opens the link through LinkOpener.openInBrowser and never replies; unlike openExtLink it
     * checks for empty params before parsing.
     */
    private void openLink(JsRequestDataWrapper dataWrapper) {
        if (TextUtils.isEmpty(dataWrapper.getParams())) {
            return;
        }
        LinkWrapper data = GsonUtil.fromJsonStr(dataWrapper.getParams(), LinkWrapper.class);
        if (data == null || TextUtils.isEmpty(data.getLink())) {
            return;
        }
        LinkOpener.openInBrowser(data.getLink());
    }

    /**
     * Relies on fromJsonStr returning null for unusable params; like openLink, no reply is sent on
     * any path.
     */
    private void openExtLink(JsRequestDataWrapper dataWrapper) {
        LinkWrapper data = GsonUtil.fromJsonStr(dataWrapper.getParams(), LinkWrapper.class);
        if (data == null || TextUtils.isEmpty(data.getLink())) {
            return;
        }
        LinkOpener.openExternalLink(data.getLink());
    }

    private void closePage() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    private void isShowAid(JsRequestDataWrapper dataWrapper) {
        // Replies {"isShowAid": boolean} as reported by FAQManager.
        response(dataWrapper, "isShowAid", Boolean.valueOf(FAQManager.getInstance().IsShowAid()));
    }

    /**
     * Always replies; result stays false when params don't parse, the package name is empty or no
     * activity is bound, so false means either not installed or not checked.
     */
    private void isPackageInstalled(JsRequestDataWrapper dataWrapper) {
        boolean result = false;
        PackageWrapper packageWrapper = GsonUtil.fromJsonStr(dataWrapper.getParams(), PackageWrapper.class);
        if (packageWrapper != null && !TextUtils.isEmpty(packageWrapper.getPackageName()) && mActivity != null) {
            result = AppUtil.isPackageInstalled(mActivity, packageWrapper.getPackageName());
        }
        responseBooleanResult(dataWrapper, result, "");
    }

    /**
     * Sends the failure reply itself when params don't parse, so callers only need to return on
     * null.
     */
    private PermissionWrapper getPermissionWrapper(JsRequestDataWrapper dataWrapper) {
        PermissionWrapper permissionWrapper = GsonUtil.fromJsonStr(dataWrapper.getParams(), PermissionWrapper.class);
        if (permissionWrapper == null) {
            responseBooleanResult(dataWrapper, false, "permission params error");
            return null;
        }
        return permissionWrapper;
    }

    /**
     * An empty permission list gets an explicit failure reply, while a missing activity returns
     * with no reply at all; otherwise SPermissionListener answers once the user decides.
     */
    private void requestPermission(JsRequestDataWrapper dataWrapper) {
        PermissionWrapper permissionWrapper = getPermissionWrapper(dataWrapper);
        if (permissionWrapper == null) {
            return;
        }
        if (permissionWrapper.isPermissionsEmpty()) {
            responseBooleanResult(dataWrapper, false, "permission empty");
            return;
        }
        if (mActivity == null) {
            return;
        }
        IxriZaPermission.requestPermission(mActivity, permissionWrapper.getRequestMsg(), permissionWrapper.getDeniedMsg(), new SPermissionListener(dataWrapper), permissionWrapper.getPermissions());
    }

    /**
     * Unlike requestPermission, the parsed permission list is not used; only the request and
     * denied messages are passed on.
     */
    private void requestSDCardPermission(JsRequestDataWrapper dataWrapper) {
        PermissionWrapper permissionWrapper = getPermissionWrapper(dataWrapper);
        if (permissionWrapper == null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        IxriZaPermission.requestSDCardPermission(mActivity, permissionWrapper.getRequestMsg(), permissionWrapper.getDeniedMsg(), new SPermissionListener(dataWrapper));
    }

    /**
     * Takes no params; with no activity bound nothing is requested and the page gets no reply.
     */
    private void requestSharePhotoPermission(JsRequestDataWrapper dataWrapper) {
        if (mActivity != null) {
            IxriZaPermission.requestSharePhotoPermission(mActivity, new SPermissionListener(dataWrapper));
        }
    }

    private void requestSendPhotoPermission(JsRequestDataWrapper dataWrapper) {
        if (mActivity != null) {
            IxriZaPermission.requestPhotoPermission(mActivity, new SPermissionListener(dataWrapper));
        }
    }

    /**
     * Checks for a non-empty uri first, then asks for save permission with the application
     * context; the saving itself happens only in onGranted, and a denial replies "permission
     * denied".
     */
    private void saveImage(final JsRequestDataWrapper dataWrapper) {
        final ImageWrapper imageWrapper = GsonUtil.fromJsonStr(dataWrapper.getParams(), ImageWrapper.class);
        if (imageWrapper == null || TextUtils.isEmpty(imageWrapper.getUri())) {
            responseBooleanResult(dataWrapper, false, "save image params error");
            return;
        }
        final Context context = IxriZaCore.getApplicationContext();
        IxriZaPermission.requestSavePhotoPermission(context, new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                // save image
                String uri = imageWrapper.getUri();
                if (uri.toLowerCase().startsWith(HTTP) || uri.toLowerCase().startsWith(HTTPS)) {
                    // download image
                    downImage(context, uri, dataWrapper);
                } else {
                    // base64
                    if (isAndroidQ) {
                        base64StringToImageForQ(context, uri, dataWrapper);
                    } else {
                        base64StringToImage(context, uri, dataWrapper);
                    }
                }
            }

            @Override
            public void onDenied(List<String> deniedList) {
                responseBooleanResult(dataWrapper, false, "permission denied");
            }
        });
    }

    private void uploadImage(final JsRequestDataWrapper dataWrapper) {
        final UploadWrapper uploadWrapper = GsonUtil.fromJsonStr(dataWrapper.getParams(), UploadWrapper.class);
        if (uploadWrapper == null || TextUtils.isEmpty(uploadWrapper.getUrl()) || TextUtils.isEmpty(uploadWrapper.getPath())) {
            responseBooleanResult(dataWrapper, false, "upload image params error");
            return;
        }
        int width = uploadWrapper.getWidth();
        int height = uploadWrapper.getHeight();
        // Only when width or height is exactly 0 are both replaced by 1280, so 800x0 becomes
        // 1280x1280 and the 800 is dropped.
        if (width == 0 || height == 0) {
            width = 1280;
            height = 1280;
        }

        // The image is compressed before upload with 300 * 1024 = 307200 as the last argument; a
        // null result answers "bitmap optimize failed" without any network call.
        final byte[] data = BitmapUtil.getBytes(uploadWrapper.getPath(), width, height, 300 * 1024);

        if (data == null) {
            responseBooleanResult(dataWrapper, false, "bitmap optimize failed");
            return;
        }
        // Upload runs through IxriZaHttp; success replies {"result": true, "data": map parsed from
        // the server body}, failure replies result false with "upload image failed".
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                return WebUploadFileUtil.uploadFile(uploadWrapper.getUrl(), uploadWrapper.getParams(), data);
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) throws Exception {
                Map<String, Object> imageData = new HashMap<>();
                imageData.put("result", true);
                Map<String, Object> param = GsonUtil.parseToMap(data);
                imageData.put("data", param);

                dataWrapper.setRspData(imageData);
                // Qualified with SocialJsInterface.this so the call reaches this class's response
                // method from inside the observer.
                SocialJsInterface.this.response(dataWrapper);
            }

            @Override
            protected void onFailed(Throwable e) {
                super.onFailed(e);
                responseBooleanResult(dataWrapper, false, "upload image failed");
            }
        });
    }

    /**
     * Returns with no reply when params lack a url or the type has no platform string.
     */
    private void share(JsRequestDataWrapper dataWrapper) {
        final ShareWrapper shareWrapper = GsonUtil.fromJsonStr(dataWrapper.getParams(), ShareWrapper.class);
        if (shareWrapper == null || TextUtils.isEmpty(shareWrapper.getUrl())) {
            return;
        }
        final String platform = getSharePlatform(shareWrapper.getType());
        if (platform == null) {
            LogUtil.d("IxriZaShare:SharePlatform could not be null!");
            return;
        }

        // The share call is made on the main thread; mActivity is checked again there, and if it
        // is null by then the request ends with no reply.
        ThreadSwitcher.switchToMain().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mActivity == null) {
                    return;
                }
                // Each outcome replies once; success and failure also show a toast when an
                // activity is bound, while cancel only replies "share cancelled".
                ShareProvider.share(mActivity, platform, shareWrapper.toShareInfo(), new ShareCallback() {
                    @Override
                    public void onShareSuccess() {
                        responseBooleanResult(dataWrapper, true, "");
                        if (mActivity != null) {
                            ToastUtil.showToastShort(mActivity, R.string.sdk_share_success_message);
                        }
                    }

                    @Override
                    public void onShareFailed(int errorCode, String msg) {
                        responseBooleanResult(dataWrapper, false, "share failed");
                        if (mActivity != null) {
                            ToastUtil.showToastShort(mActivity, R.string.sdk_share_failure_message);
                        }
                    }

                    @Override
                    public void onShareCancel() {
                        responseBooleanResult(dataWrapper, false, "share cancelled");
                    }
                });
            }
        });
    }

    /**
     * Ids 1, 2, 3, 5, 6 and 7 map to platform strings; 4 and any other value fall to default and
     * return null, which share treats as a reason to stop.
     */
    public static String getSharePlatform(int id) {
        String platform = null;
        switch (id) {
            case FACEBOOK:
                platform = "facebook";
                break;
            case TWITTER:
                platform = "twitter";
                break;
            case WHATSAPP:
                platform = "whatsapp";
                break;
            case WECHATFRIENDS:
                platform = "wxsession";
                break;
            case WECHATCIRCLES:
                platform = "wxtimeline";
                break;
            case INSTAGRAM:
                platform = "instagram";
                break;
            default:
                break;
        }
        return platform;
    }

    /**
     * Stores item under key in OmtSimpleCache; empty or unparsable params, an empty key or item,
     * or a cache exception all end silently, and no reply is sent even on success.
     */
    private void setLocalStorageItem(JsRequestDataWrapper dataWrapper) {
        String params = dataWrapper.getParams();
        if (TextUtils.isEmpty(params)) {
            return;
        }
        LocalStorageWrapper localStorageWrapper = GsonUtil.fromJsonStr(params, LocalStorageWrapper.class);
        if (localStorageWrapper == null) {
            return;
        }
        String key = localStorageWrapper.getKey();
        String item = localStorageWrapper.getItem();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(item)) {
            return;
        }
        try {
            OmtSimpleCache.get(IxriZaCore.getApplicationContext()).put(key, item);
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Only this cache method replies, with {"item": value}; parse failures, an empty key or a
     * cache exception end with no reply.
     */
    private void getLocalStorageItem(JsRequestDataWrapper dataWrapper) {
        String params = dataWrapper.getParams();
        if (TextUtils.isEmpty(params)) {
            return;
        }
        LocalStorageWrapper localStorageWrapper = GsonUtil.fromJsonStr(params, LocalStorageWrapper.class);
        if (localStorageWrapper == null) {
            return;
        }
        String key = localStorageWrapper.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            String value = OmtSimpleCache.get(IxriZaCore.getApplicationContext()).getAsString(key);
            response(dataWrapper, "item", value);
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Removes the key from the same cache; like setLocalStorageItem, it never replies.
     */
    private void removeLocalStorageItem(JsRequestDataWrapper dataWrapper) {
        String params = dataWrapper.getParams();
        if (TextUtils.isEmpty(params)) {
            return;
        }
        LocalStorageWrapper localStorageWrapper = GsonUtil.fromJsonStr(params, LocalStorageWrapper.class);
        if (localStorageWrapper == null) {
            return;
        }
        String key = localStorageWrapper.getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            OmtSimpleCache.get(IxriZaCore.getApplicationContext()).remove(key);
        } catch (Exception e) {
            //Do nothing
        }
    }

    /**
     * Shows the page's log text in a dialog only when not in release HTTP mode; params + "" turns
     * a null payload into the text "null". Errors from the main-thread switch are swallowed by the
     * empty consumer, and no reply is sent.
     */
    private void logWebview(final JsRequestDataWrapper dataWrapper) {
        if (IxriZaCore.isHttpEnvironmentReleaseMode() || dataWrapper == null) {
            return;
        }
        final String params = dataWrapper.getParams();
        ThreadSwitcher.switchToMain().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (mActivity == null) {
                    return;
                }
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setTitle("Webview调试").setMessage(params + "")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });

    }

    /**
     * Encrypts the given string with key and IV read from string resources and turned into bytes
     * with getBytes(), the platform default charset, then replies {"encryedString": result}; only
     * a parse failure gets the error reply.
     */
    private void aesEncrypt(JsRequestDataWrapper dataWrapper) {
        String params = dataWrapper.getParams();
        EncryptWrapper encryptWrapper = GsonUtil.fromJsonStr(params, EncryptWrapper.class);
        if (encryptWrapper == null) {
            responseBooleanResult(dataWrapper, false, "encrypt params error");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        String key = IxriZaCore.getApplication().getString(R.string.aes_key);
        String iv = IxriZaCore.getApplication().getString(R.string.aes_iv);
        String encryedString = DecryptUtil.aesEncrypt(encryptWrapper.getOrignalString(), key.getBytes(), iv.getBytes());
        map.put("encryedString", encryedString);
        dataWrapper.setRspData(map);
        response(dataWrapper);
    }

    /**
     * Mirror of aesEncrypt with the same key and IV: reads encryedString and replies
     * {"orignalString": result}.
     */
    private void aesDecrypt(JsRequestDataWrapper dataWrapper) {
        String params = dataWrapper.getParams();
        EncryptWrapper encryptWrapper = GsonUtil.fromJsonStr(params, EncryptWrapper.class);
        if (encryptWrapper == null) {
            responseBooleanResult(dataWrapper, false, "decrypt params error");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        String key = IxriZaCore.getApplication().getString(R.string.aes_key);
        String iv = IxriZaCore.getApplication().getString(R.string.aes_iv);
        String orignalString = DecryptUtil.aesDecrypt(encryptWrapper.getEncryedString(), key.getBytes(), iv.getBytes());
        map.put("orignalString", orignalString);
        dataWrapper.setRspData(map);
        response(dataWrapper);
    }

    /**
     * Starts a two-step flow: the request is kept in fields and a GET_CONTENT picker is opened,
     * and the answer comes later through onActivityResult. The permission messages are stored now
     * because permission is asked only after a file is chosen.
     */
    private void chooseImage(JsRequestDataWrapper dataWrapper) {
        mChooseJsRequestDataWrapper = dataWrapper;
        mChooseWrapper = new ChooseWrapper();
        mChooseWrapper.setType("image/*");
        mChooseWrapper.setRequestMsg(IxriZaCore.getApplicationContext().getString(R.string.sdk_permission_sdcard_photo_tooltip));
        mChooseWrapper.setDeniedMsg(IxriZaCore.getApplicationContext().getString(R.string.sdk_permission_sdcard_denied_photo_tooltip));
        openChooseCategory(mChooseWrapper.getType());
    }

    /**
     * Reply shape {"result", "error"}, with error "" on success; a null wrapper is ignored.
     */
    private void responseBooleanResult(JsRequestDataWrapper dataWrapper, boolean result, String errorMesage) {
        if (dataWrapper == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("result", result);
        data.put("error", errorMesage);

        dataWrapper.setRspData(data);
        response(dataWrapper);
    }

    /**
     * Used for method names that no case in onReceiveJsRequest matches.
     */
    private void responseErrorInfo(JsRequestDataWrapper dataWrapper) {
        Map<String, Object> errorData = new HashMap<>();
        errorData.put("error", "interface not exist");
        dataWrapper.setRspData(errorData);
        response(dataWrapper);
    }

    private void openChooseCategory(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
        if (mActivity != null) {
            mActivity.startActivityForResult(intent, 8888);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ShareProvider.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            if (requestCode == 8888) {
                onChooseFile(data);
            }
        } catch (Exception e) {
            IxriZaLogger.logError(e);
        }
    }

    /**
     * Needs a pending request and a returned content Uri. After SD card permission is granted,
     * Android 10 and later resolve the path with UriPathResolver, older versions with
     * BitmapUtil.getPath. An empty path or a denial clears the pending state without replying;
     * success replies {"path", "contentPath"} and then clears.
     */
    private void onChooseFile(final Intent data) {
        if (mChooseJsRequestDataWrapper == null || mChooseWrapper == null || data == null || data.getData() == null) {
            return;
        }
        IxriZaPermission.requestSDCardPermission(IxriZaCore.getApplicationContext(), mChooseWrapper.getRequestMsg(), mChooseWrapper.getDeniedMsg(), new OnPermissionResultListener() {
            @Override
            public void onGranted() {
                String path;
                if (isAndroidQ) {
                    path = UriPathResolver.resolvePath(IxriZaCore.getApplicationContext(), data.getData());
                } else {
                    path = BitmapUtil.getPath(IxriZaCore.getApplicationContext(), data.getData());
                }
                Map<String, Object> imagePathData = getImagePathMap(path);
                if (imagePathData == null) {
                    clearChoose();
                    return;
                }
                mChooseJsRequestDataWrapper.setRspData(imagePathData);
                response(mChooseJsRequestDataWrapper);
                clearChoose();
            }

            @Override
            public void onDenied(List<String> deniedList) {
                clearChoose();
            }
        });
    }

    /**
     * Resets both pending fields so a later picker result without a new chooseImage is ignored.
     */
    private void clearChoose() {
        mChooseJsRequestDataWrapper = null;
        mChooseWrapper = null;
    }

    /**
     * Replaces any existing response data with a single-entry map, so key "item" and value "v"
     * send {"item": "v"}.
     */
    public void response(JsRequestDataWrapper dataWrapper, String key, Object value) {
        if (dataWrapper == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        dataWrapper.setRspData(data);
        response(dataWrapper);
    }

    /**
     * Add image path into result of response
     * content path: content path which could be set src by web
     */
    private Map<String, Object> getImagePathMap(String path, Uri uri) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Map<String, Object> imagePathData = new HashMap<>();
        imagePathData.put("path", path);
        imagePathData.put("contentPath", "social-web-image://" + path);
        // The Uri object itself goes under "uri", beside the string entries.
        imagePathData.put("uri", uri);
        return imagePathData;
    }

    private Map<String, Object> getImagePathMap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Map<String, Object> imagePathData = new HashMap<>();
        imagePathData.put("path", path);
        imagePathData.put("contentPath", "social-web-image://" + path);
        return imagePathData;
    }

    /**
     * Puts the Uri object, not a string, under "path" and uses its toString for contentPath; a
     * null Uri returns null.
     */
    private Map<String, Object> getImageUriMap(Uri uri) {
        if (uri == null) {
            return null;
        }
        Map<String, Object> imagePathData = new HashMap<>();
        imagePathData.put("path", uri);
        imagePathData.put("contentPath", "social-web-image://" + uri.toString());
        return imagePathData;
    }

    /**
     * Turns a permission outcome into a boolean reply for the one request it was created with.
     */
    private class SPermissionListener implements OnPermissionResultListener {

        private JsRequestDataWrapper mJsRequestDataWrapper;

        private SPermissionListener(JsRequestDataWrapper jsRequestDataWrapper) {
            this.mJsRequestDataWrapper = jsRequestDataWrapper;
        }

        @Override
        public void onGranted() {
            responseBooleanResult(mJsRequestDataWrapper, true, "");
        }

        @Override
        public void onDenied(List<String> deniedList) {
            responseBooleanResult(mJsRequestDataWrapper, false, "permission denied");
        }
    }

    /**
     * Decodes into a file in DEFAULT_SAVE_IMAGE_DIR named by the current millisecond time, replies
     * with path data plus result true, and only then scans the file so it shows in the gallery; an
     * exception before the reply answers with a failure.
     */
    public void base64StringToImage(final Context context, String base64String, final JsRequestDataWrapper dataWrapper) {
        try {
            File file = Base64ImageSaver.saveToFile(base64String, WebConstants.DEFAULT_SAVE_IMAGE_DIR, System.currentTimeMillis() + "");
            if (file == null) {
                responseBooleanResult(dataWrapper, false, "base64String to image error");
                return;
            }
            String path = file.getAbsolutePath();
            Map<String, Object> imagePathData = getImagePathMap(path);
            if (imagePathData == null) {
                responseBooleanResult(dataWrapper, false, "get image path failed");
                return;
            }
            imagePathData.put("result", true);
            dataWrapper.setRspData(imagePathData);
            response(dataWrapper);
            //scan
            MediaScanner.scanFile(context, path);
        } catch (Exception e) {
            e.printStackTrace();
            responseBooleanResult(dataWrapper, false, "base64String to image error");
        }
    }

    /**
     * Saves through MediaStore, then resolves the returned Uri to a file path for the reply; no
     * separate scan is done here.
     */
    public void base64StringToImageForQ(final Context context, String base64String, final JsRequestDataWrapper dataWrapper) {
        try {
            Uri uri = Base64ImageSaver.saveToMediaStore(context, base64String, System.currentTimeMillis() + "");
            if (uri == null) {
                responseBooleanResult(dataWrapper, false, "base64String to image error");
                return;
            }
            Map<String, Object> imagePathData = getImagePathMap(UriPathResolver.resolvePath(context, uri));
            if (imagePathData == null) {
                responseBooleanResult(dataWrapper, false, "get image path failed");
                return;
            }
            imagePathData.put("result", true);
            dataWrapper.setRspData(imagePathData);
            response(dataWrapper);
        } catch (Exception e) {
            e.printStackTrace();
            responseBooleanResult(dataWrapper, false, "base64String to image error");
        }
    }

    /**
     * Downloads into DEFAULT_SAVE_IMAGE_DIR under a millisecond-time name; the emitted path is
     * checked on disk before replying, and the error consumer replies failure, so a download
     * always gets an answer.
     */
    public void downImage(final Context context, String url, final JsRequestDataWrapper dataWrapper) {
        Observable<String> imagePath = ImageDownloader.download(context, url, WebConstants.DEFAULT_SAVE_IMAGE_DIR, System.currentTimeMillis() + "");
        imagePath.subscribe(new Consumer<String>() {
            @Override
            public void accept(String path) throws Exception {
                File file = new File(path);
                if (!file.exists()) {
                    responseBooleanResult(dataWrapper, false, "download image failed");
                    return;
                }
                Map<String, Object> imagePathData = getImagePathMap(path);
                if (imagePathData == null) {
                    responseBooleanResult(dataWrapper, false, "get image path failed");
                    return;
                }
                imagePathData.put("result", true);
                dataWrapper.setRspData(imagePathData);
                response(dataWrapper);
                if (!isAndroidQ) {
                    //scanfile,画廊查看到图片
                    MediaScanner.scanFile(context, path);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                responseBooleanResult(dataWrapper, false, "download image failed");
            }
        });

    }

    @Override
    public String getJsInterfaceName() {
        return "social";
    }

    /**
     * Called by the WebView on its JavaScript bridge thread. An empty method or unparsable JSON is
     * dropped with no reply, since there is no wrapper to answer; otherwise the work is posted to
     * the pool so this call returns at once, and a failed submission is only logged.
     */
    @JavascriptInterface
    public void request(final String method, String dataJson) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        final JsRequestDataWrapper wrapper = JsRequestDataWrapper.fromJson(dataJson);
        if (wrapper == null) {
            return;
        }
        try {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    onReceiveJsRequest(method, wrapper);
                }
            });
        } catch (Throwable throwable) {
            IxriZaLogger.logError(throwable);
        }
    }

    /**
     * Sends nothing unless hasBind() is true. Params are cleared on the wrapper itself before
     * toJson, so the input is not echoed back and is gone from the wrapper afterwards; runJs is
     * posted to the main thread, and errors there are swallowed by the empty consumer.
     */
    public void response(JsRequestDataWrapper dataWrapper) {
        if (!hasBind()) {
            return;
        }
        final String response;
        if (dataWrapper == null) {
            response = "{}";
        } else {
            // params no need for serialization
            dataWrapper.setParams(null);
            response = dataWrapper.toJson();
        }

        ThreadSwitcher.switchToMain().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                runJs(RESPONSE_JS_FUNCTION, response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }
}
