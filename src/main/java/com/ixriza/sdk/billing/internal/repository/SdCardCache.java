/*
 * A cache backed by files on external storage, one file per key, under a directory named from an
 * MD5 of the package name plus "_pay". save, query and delete do nothing, or return "", unless
 * write-external-storage permission is granted at the time of the call.
 */
package com.ixriza.sdk.billing.internal.repository;

import android.Manifest;
import android.content.Context;

import com.ixriza.sdk.component.permission.PermissionUtil;
import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

import java.io.File;
import java.util.Set;

class SdCardCache implements ICache {

  private Context context;
  private String cachePath;

  SdCardCache(Context context) {
    this.context = context;
    cachePath = EncryptUtil.md5(context.getPackageName() + "_pay") + File.separator + "96bfb86fe2578bde";
  }

  private boolean hasStoragePermission() {
    return PermissionUtil.isPermissionGranted(context,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @Override
  public final void delete(String key) {
    if (hasStoragePermission()) {
      SdCardUtil.deleteFromSd(cachePath, key);
    }
  }

  @Override
  public final String query(String key) {
    if (hasStoragePermission()) {
      // Reached only with permission granted; without it the method returns "", which
      // PayCacheRepository.query treats as a miss and moves to the next cache.
      return SdCardUtil.readFromSd(cachePath, key, null);
    }
    return "";
  }

  @Override
  public Set<String> queryAllKeys() {
   // Unlike the other three methods, this lists file names without checking storage permission
   // first.
   return SdCardUtil.getAllFileNamesFromSd(cachePath);
  }

  @Override
  public final void save(String key, String value) {
    if (hasStoragePermission()) {
      SdCardUtil.saveToSd(cachePath, key, value, null);
    }
  }
}
