/*
 * Static queries the game makes for device facts: the default locale's country code, the id
 * returned by Udid.getUid(), the names of regular files in a directory, and the display cutout's
 * safe insets read from the game activity's window.
 */
package io.github.sytabex.srgamejni;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.io.File;
import java.util.Locale;

public class DeviceHelper {

    private static final String LOG_TAG = "Unity3d C#CALLJava";

    public static String getDeviceCountry(){
        String country = Locale.getDefault().getCountry();
        String countryTmp = "getDeviceCountry: " + country;
        return country;
    }

    public static String getDeviceUid(){
        String uid = Udid.getUid();
        String uidTmp = "getDeviceUid: " + uid;
        return uid;
    }

    /**
     * Joins the names of regular files directly inside path with '|' and skips subdirectories; a
     * missing or unlistable path gives an empty string. For a directory holding a.txt, b.bin and
     * sub/, the result is "a.txt|b.bin", in listFiles order.
     */
    public static String getDirFileNames(String path){
        StringBuilder returnString = new StringBuilder();
        File f = new File(path);
        if(f.exists()){
            File[] files = f.listFiles();
            if(files != null){
                for(File file : files){
                    if(file.isFile()){
                        if(returnString.length() > 0)
                            returnString.append('|');
                        returnString.append(file.getName());
                    }
                }
            }
        }
        return returnString.toString();
    }

    public static int[] getDisplayCutout(){
        // The order is left, right, top, bottom. All four stay 0 below API 28, when there is no
        // cutout, or when any exception occurs, such as null insets before the decor view is
        // attached.
        int[] rst = new int[]{0,0,0,0};
        if(Build.VERSION.SDK_INT >= 28){
            try {
                WindowInsets windowInsets = Jni.GetGameActivity().getWindow().getDecorView().getRootWindowInsets();
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if(displayCutout != null){
                    rst[0] = displayCutout.getSafeInsetLeft();
                    rst[1] = displayCutout.getSafeInsetRight();
                    rst[2] = displayCutout.getSafeInsetTop();
                    rst[3] = displayCutout.getSafeInsetBottom();
                }
            }catch (Exception e){

            }
        }
        return rst;
    }

}
