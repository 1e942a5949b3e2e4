/*
 * Picks an image from the gallery, crops it to a 100x100 square and saves it for the game.
 * openAlbum sends a pick intent through JumpActivity with ALBUM. Its result arrives in
 * onActivityResult, which starts a crop intent through JumpActivity with RESULT. The bitmap the
 * crop returns is written to temp.png under cropPath, and that path is sent to Unity's
 * OnPhotoBack. A step that finds no data or fails stops without a message to Unity.
 */
package io.github.sytabex.srgamejni;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class PhotoPicker {

    private static final String LOG_TAG = "Unity3d PhotoService";
    private static PhotoPicker instnace;
    private static final String IMAGE_UNSPECIFIED = "image/*";
    private static final String CROP_NAME = "temp.png";
    private static final String IMAGES_FOLDER = "images";
    /**
     * This is computed when the class is initialized, from the game activity current at that
     * moment, so Jni.GetGameActivity() must return an activity by then.
     */
    private static final String PERSISTANT_PATH = "/Android/data/" + Jni.GetGameActivity().getPackageName() + "/files";
    /**
     * External storage path ending in Android/data/<package>/files/images, where the cropped image
     * is saved.
     */
    private String cropPath = Environment.getExternalStorageDirectory().getAbsolutePath() + PERSISTANT_PATH +"/"+ IMAGES_FOLDER;

    private PhotoPicker(){};

    private boolean SaveBitmap(Bitmap bitmap) throws IOException {
        if(bitmap == null){
            return false;
        }
        FileOutputStream fos = null;
        try {
            File appDir = new File(cropPath);
            if (!appDir.exists()) {
                // Creates the images folder on the first save; if the folder still doesn't exist,
                // the stream below throws and the method returns false.
                appDir.mkdirs();
            }
            fos = new FileOutputStream(cropPath + "/" + CROP_NAME);
            // Writes JPEG data at quality 100 into the file named CROP_NAME, replacing the
            // previous pick; if compress returns false, the method returns false and Unity is not
            // told.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return false;
            }
            fos.flush();
            String createPath = "SaveBitmap:" + cropPath + "/" +  CROP_NAME;
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "SaveBitmap failed", e);
            return false;
        } finally {
            if (null != fos) {
                fos.close();
            }
        }
    }

    static PhotoPicker getInstnace(){
        if (instnace == null){
            instnace = new PhotoPicker();
        }
        return instnace;
    }

    private void startPhotoZoom(Uri uri)
    {
        String srcPath = "startPhotoZoom:" + uri.toString();
        // The crop request asks for a 1:1 region scaled to 100x100 and, through return-data, for
        // the bitmap in the result's extras, which the RESULT branch reads as "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        Intent data = new Intent(Jni.GetGameActivity(), JumpActivity.class);
        data.putExtra(JumpActivity.OpKeyName, JumpActivity.RESULT);
        data.putExtra(JumpActivity.OpValueName, intent);
        Jni.GetGameActivity().startActivity(data);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data){
        try {
            if (requestCode == JumpActivity.ALBUM) {
                if(data == null){
                    return;
                }
                Uri originalUri = data.getData();
                if(originalUri != null){
                    startPhotoZoom(originalUri);
                }
            } else if (requestCode == JumpActivity.RESULT) {
                if(data == null){
                    return;
                }
                Bundle extras = data.getExtras();
                if(extras == null){
                    return;
                }
                // Only a bitmap under the "data" extra is used; a crop app that returns none
                // produces no callback.
                Bitmap bitmap = extras.getParcelable("data");
                if(bitmap != null){
                    if (SaveBitmap(bitmap)){
                        UnityPlayer.UnitySendMessage(Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER,Jni.CALL_UNITY_OBJECT_PLATFORMCALLRECEIVER_ONPHOTOBACK,cropPath  + "/" +CROP_NAME);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "onActivityResult failed", e);
        }
    }

    void openAlbum(){
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        Intent data = new Intent(Jni.GetGameActivity(), JumpActivity.class);
        data.putExtra(JumpActivity.OpKeyName, JumpActivity.ALBUM);
        data.putExtra(JumpActivity.OpValueName, albumIntent);
        Jni.GetGameActivity().startActivity(data);
    }

}
