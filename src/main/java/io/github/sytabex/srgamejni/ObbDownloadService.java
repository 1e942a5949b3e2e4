/*
 * Downloader service for the APK expansion file. It reports a public key and a salt held in static
 * fields, which ObbDownloader.FetchObb sets before the service starts, and it names
 * ObbDownloadAlarmReceiver as its alarm receiver.
 */
package io.github.sytabex.srgamejni;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloadService extends DownloaderService {

    public static void SetPublicKey( String key ){
        _publickey = key;
    }

    public static void SetSALT( byte[] salt ){
        _salt = salt;
    }

    @Override
    public String getAlarmReceiverClassName(){
        return ObbDownloadAlarmReceiver.class.getName();
    }

    @Override
    public String getPublicKey(){
        return _publickey;
    }

    @Override
    public byte[] getSALT(){
        return _salt;
    }

    private static String _publickey;
    private static byte[] _salt = new byte[0];

}
