/*
 * Resolves one device identifier and keeps it in shared preferences and in an encrypted file on
 * external storage. The constructor runs loadId, which tries the current preferences, then two
 * older preference files, then the storage file. Only when all of these are empty does it call the
 * subclass's refresh; otherwise it calls persistId. Subclasses fill sdId and call persistId, which
 * upper-cases the value and writes it back. create chooses between AndroidIdManager and
 * SdIdManager from IxriZaIdentifier.useAndroidId.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

abstract class BaseIdentifier {

    protected static final String ORIGINAL_ID_KEY = "OriginalId";

    // 来源
    protected static final String SD_SOURCE = "sd";
    protected static final String CACHE_SOURCE = "cache";
    protected static final String UUID_SOURCE = "uuid";
    protected static final String ADID_SOURCE = "adid";
    // 持久化的信息
    private final static String PREFS_NAME = "OMTSDID";
    private final static String SDID_KEY = "SDID";
    private final static String ORIGINAL_PREFS_NAME = "SdkOriginalId";
    private final static String DATA_REPORTS_PREFS = "DataReports";
    // sd文件key
    private static String fileKey;
    protected String idSource = CACHE_SOURCE;
    protected volatile String sdId;
    protected Context appContext;
    private PrefsHelper prefs;

    /**
     * Set only when loadId read the id from the storage file, so persistId skips rewriting that
     * same file.
     */
    private boolean fromSdCard;

    protected BaseIdentifier(Context context) {
        this.appContext = context.getApplicationContext();
        // Must be set before loadId runs, because both the storage read and the storage write use
        // it as the file key.
        fileKey = EncryptUtil.md5(context.getPackageName());
        prefs = new PrefsHelper(appContext, PREFS_NAME);
        loadId();
    }

    static BaseIdentifier create(Context context) {
        if (IxriZaIdentifier.useAndroidId) {
            return AndroidIdManager.getInstance(context);
        } else {
            return SdIdManager.getInstance(context);
        }
    }

    /**
     * 初始化
     */
    private void loadId() {
        // 1. 先尝试从Prefs中获取SdId
        sdId = prefs.getString(SDID_KEY);

        // 2. 尝试获取以前的SdId
        if (TextUtils.isEmpty(sdId)) {
            PrefsHelper originalPrefs = new PrefsHelper(appContext, ORIGINAL_PREFS_NAME);
            String originalId = originalPrefs.getString(ORIGINAL_ID_KEY);
            if (TextUtils.isEmpty(originalId)) {
                originalPrefs = new PrefsHelper(appContext, DATA_REPORTS_PREFS);
                originalId = originalPrefs.getString(ORIGINAL_ID_KEY);
            }

            if (!TextUtils.isEmpty(originalId)) {
                // Ids taken from the older preference files are upper-cased, and idSource stays
                // CACHE_SOURCE for them.
                sdId = originalId.toUpperCase();
            }
        }

        // 3. 尝试从SD卡 获取
        if (TextUtils.isEmpty(sdId)) {
            sdId = SdCardUtil.readFromSdWithCheck("", fileKey, new SdCardUtil.DefaultEncryptor());
            fromSdCard = !TextUtils.isEmpty(sdId);
            if (fromSdCard) {
                idSource = SD_SOURCE;
            }
        }

        // refresh may finish asynchronously, as in SdIdManager, so sdId can still be empty when
        // the constructor returns.
        if (TextUtils.isEmpty(sdId)) {
            // 4. 生成并持久化
            refresh();
        } else {
            persistId();
        }
    }

    private void savePrefs() {
        prefs.putString2(SDID_KEY, sdId);
    }

    private void saveToSdCard() {
        SdCardUtil.saveToSdWithCheck("", fileKey, sdId, new SdCardUtil.DefaultEncryptor());
    }

    /**
     * Does nothing when sdId is empty; for example "ab12" is stored as "AB12" in preferences and,
     * unless it came from the storage file, in that file too.
     */
    protected void persistId() {
        if (!TextUtils.isEmpty(sdId)) {
            sdId = sdId.toUpperCase();
            savePrefs();
            if (!fromSdCard) {
                saveToSdCard();
            }
        }
    }

    String getSdId() {
        return sdId;
    }

    protected String readPrefsSdId() {
        return prefs.getString(SDID_KEY);
    }

    public String getIdSource() {
        return idSource;
    }

    abstract void refresh();

    abstract String getId();
}
