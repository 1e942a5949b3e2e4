/*
 * Hosts one PhotoFragment in tab_content and passes the permission result to PermissionRequester.
 * On a fresh start the fragment is added under the tag "picture". After recreation it is looked up
 * by that tag instead, because the fragment manager restores it and adding it again would create a
 * second copy.
 */
package com.ixriza.sdk.component.pictureselector;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.util.PermissionRequester;

public class PhotoFragmentActivity extends AppCompatActivity {


    private PhotoFragment fragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simp);
        if (savedInstanceState == null) {
            fragment = new PhotoFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.tab_content, fragment, "picture").show(fragment).commit();
        } else {
            fragment = (PhotoFragment) getSupportFragmentManager().findFragmentByTag("picture");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionRequester.REQUEST_CODE) {
            // Each grantResults entry is handled separately. With two permissions granted,
            // onPermissionGranted runs twice, and each denied permission shows its own toast.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    PermissionRequester.onPermissionGranted(PhotoFragmentActivity.this, MediaTypeConfig.ofImage());
                } else {
                    Toast.makeText(PhotoFragmentActivity.this,
                            getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

    }

}
