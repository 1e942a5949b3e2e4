/*
 * Reads game data from two stores: the APK's assets through an AssetManager, and the APK expansion
 * (OBB) zip, whose entries are looked up under the assets/ prefix. It also reads CRCs from any zip
 * file and reports free space. The asset manager and the OBB file are static and are created
 * lazily on first use. A failed OBB load is remembered, so the OBB readers give up at once until
 * IsObbReady calls InitObb again. Read and lookup failures are caught and turned into false, -1,
 * null or an empty array.
 */
package io.github.sytabex.srgamejni;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileService {

    private static final String LOG_TAG = "Unity3d FileServer";
    private static AssetManager _assetMgr;
    private static boolean _obbInitFailed;
    private static ZipResourceFile _obbFile;
    /**
     * This prefix goes before every OBB lookup, so a caller's "data/x.bin" is read from the zip
     * entry "assets/data/x.bin".
     */
    public static final String ObbDirRoot = "assets/";

    /**
     * Returns true only when a non-null zip was closed without an IOException.
     */
    public static boolean CloseZipFile(ZipFile zipFile){
        try {
            if (zipFile != null) {
                zipFile.close();
                return true;
            }
        } catch (IOException e) {
        }
        return false;
    }

    public static boolean Exists(String filePath){
        if (_assetMgr == null)
            InitFileService();
        boolean isExist = false;
        InputStream fss = null;
        try{
            // AssetManager.open throws for a missing asset, so the asset exists exactly when the
            // open succeeds; the stream is closed right after.
            fss = _assetMgr.open(filePath);
            if (fss != null)
                isExist = true;
        }catch (Exception e){

        }finally {
            if (fss != null){
                try {
                    fss.close();
                } catch (Exception e) {
                }
            }
        }
        return isExist;
    }

    public static boolean ExistsInObb(String filePath){
        if (_obbInitFailed) return false;
        if (_obbFile == null)
            InitObb();
        boolean isExist = false;
        InputStream fss = null;
        try{
            fss = _obbFile.getInputStream(ObbDirRoot + filePath);
            if (fss != null)
                isExist = true;
        }catch (Exception e){

        }finally {
            if (fss != null){
                try {
                    fss.close();
                } catch (Exception e) {
                }
            }
        }
        return isExist;
    }

    public static long GetDirFreeSpace(final String dirPath){
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()){
            return dir.getFreeSpace();
        }
        // -1 marks a path that is not an existing directory, which keeps it apart from a real free
        // space of 0 bytes.
        return -1;
    }

    public static String GetMyPath(){
        return UnityPlayer.currentActivity.getPackageCodePath();
    }

    public static ZipFile GetZipFile(String zipFileName){
        ZipFile z = null;
        try {
            z = new ZipFile(zipFileName);
        } catch (IOException e1) {
        }
        return z;
    }

    public static long GetZipFileCrc(ZipFile zipFile, String filePath){
        if (zipFile != null){
            ZipEntry zipEntry = zipFile.getEntry(filePath);
            if (zipEntry != null){
                return zipEntry.getCrc();
            }
        }
        // -1 covers a null zip, a missing entry, and ZipEntry's own -1 for an unknown CRC.
        return -1;
    }

    /**
     * Opens the zip once, looks up each path in order, and closes the zip before returning.
     * Returns null if the zip can't be opened; otherwise there is one slot per path, e.g. paths
     * ["a", "b"] with only a present give [crcOfA, -1].
     */
    public static long[] GetZipFileEntriesCrc(String zipFileName, String... filePath){
        ZipFile zipFile = GetZipFile(zipFileName);
        if (zipFile == null) return null;
        long[] crcs = new long[filePath.length];
        for(int i=0;i<filePath.length;i++){
            crcs[i] = GetZipFileCrc(zipFile,filePath[i]);
        }
        CloseZipFile(zipFile);
        return crcs;
    }

    public static void InitFileService(){
        _assetMgr = UnityPlayer.currentActivity.getApplicationContext().getAssets();
    }

    public static void InitObb(){
        try {
            Context context = Jni.GetGameActivity();
            // Passes the app's versionCode as the main expansion version and 0 as the patch
            // version; an exception skips the assignment.
            _obbFile = APKExpansionSupport.getAPKExpansionZipFile(context, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode,0);
        } catch (Exception e) {
            String errorMessage = "InitObb Exception:" + e.toString() + "\n" + Log.getStackTraceString(e);
        }
        // The flag is recomputed on every call, so a later successful InitObb clears an earlier
        // failure.
        _obbInitFailed = _obbFile == null;
    }

    public static boolean IsObbReady(){
        if (_obbFile == null)
            InitObb();
        // Unlike the OBB readers, this retries InitObb whenever no file is loaded, even after an
        // earlier failure.
        return _obbFile != null && !_obbInitFailed;
    }

    /**
     * Returns the whole asset as bytes, or an empty array on any failure; it never returns null.
     * The array is sized from available() and filled by reading until it is full.
     */
    public static byte[] ReadBytes(String filePath, boolean needInit){
        if (_assetMgr == null)
            InitFileService();
        byte[] buffer = null;
        InputStream fss = null;
        try
        {
            fss = _assetMgr.open(filePath);
            // available() sets the buffer size, so an asset of length 0 returns an empty array,
            // the same result as a failure.
            buffer = new byte[fss.available()];
            int off = 0;
            while (off < buffer.length) {
                int n = fss.read(buffer, off, buffer.length - off);
                // A stream that ends before the buffer is full counts as a failure and yields an
                // empty array.
                if (n < 0) throw new IOException("Unexpected end of stream");
                off += n;
            }
        }
        catch (Exception e)
        {
            buffer = null;
            String logStr = "Create InputStream Exception:" + e.toString() + "\n" + Log.getStackTraceString(e);
        }
        finally
        {
            if (fss != null){
                try {
                    fss.close();
                } catch (Exception e) {
                    String logStr = "close InputStream Exception:" + e.toString() + "\n" + Log.getStackTraceString(e);
                }
            }
        }
        if (buffer == null) buffer = new byte[0];
        return buffer;
    }

    public static byte[] ReadBytesFromObb(String filePath, boolean needInit){
        // Uses the same read loop and empty-array fallback as ReadBytes, but reads the OBB entry
        // under ObbDirRoot; it returns at once after a failed InitObb.
        if (_obbInitFailed) return new byte[0];
        if (_obbFile == null)
            InitObb();
        byte[] buffer = null;
        InputStream fss = null;
        try
        {
            fss = _obbFile.getInputStream(ObbDirRoot + filePath);
            buffer = new byte[fss.available()];
            int off = 0;
            while (off < buffer.length) {
                int n = fss.read(buffer, off, buffer.length - off);
                if (n < 0) throw new IOException("Unexpected end of stream");
                off += n;
            }
        }
        catch (Exception e)
        {
            buffer = null;
            String logStr = "Create InputStream Exception:" + e.toString() + "\n" + Log.getStackTraceString(e);
        }
        finally
        {
            if (fss != null){
                try {
                    fss.close();
                } catch (Exception e) {
                    String logStr = "close InputStream Exception:" + e.toString() + "\n" + Log.getStackTraceString(e);
                }
            }
        }
        if (buffer == null) buffer = new byte[0];
        return buffer;
    }

}
