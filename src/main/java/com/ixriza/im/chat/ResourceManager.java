/*
 * Finds avatar, chat bubble, VIP and avatar-theme images in two ways: as packaged resource ids, or
 * as PNG paths under the app's files directory. It also keeps those unpacked files current from a
 * ConfigResult. Both kinds of lookup are memoised in static HashMaps. downResouceZip compares each
 * URL in the config with the URL last stored in SpManager under the same name and downloads only
 * the changed ones. Each download is a zip saved to the cache dir and unpacked under filesDir; the
 * URL is recorded only after unzipping works. Emoticon packs follow the same path on a background
 * thread, after folders no longer listed are deleted, and the sensitive-word list is then
 * initialised from its unpacked properties file.
 */
package com.ixriza.im.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lqr.emoji.StickerManager;
import com.ixriza.im.chat.cache.SpManager;
import com.ixriza.im.chat.net.api.result.ConfigResult;
import com.ixriza.im.chat.sensitive.SensitiveManager;
import com.ixriza.im.chat.ui.utils.DownloadManager;
import com.ixriza.im.chat.ui.utils.ZipUtils;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.core.util.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceManager {

   private static final String PNG = ".png";

   /**
    * Maps a prefix-plus-name key to the absolute file path built by getRecoursPath; it is filled
    * lazily by the four path getters and never cleared.
    */
   public static HashMap<String, String> recoursMap = new HashMap<>();
   /**
    * Maps a resource name such as "avatar_3" to the id found by getIdentifier, including 0 when no
    * such resource exists.
    */
   public static HashMap<String, Integer> recoursIdentifierMap = new HashMap<>();

   /**
    * Looks up mipmap "avatar_" + res, e.g. res "3" gives "avatar_3". getIdentifier returns 0 for
    * an unknown name and that 0 is cached, so a miss is not looked up again; -1 comes back only
    * when the lookup throws, e.g. when no global context is set.
    */
   public static int getAvatarIdentifier(String res) {
      int idt = -1;
      try {
         String avatarKey = "avatar_" + res;
         Integer tgt = recoursIdentifierMap.get(avatarKey);
         if (tgt == null) {
            idt = ChatManager.getgContext().getResources().getIdentifier(avatarKey, "mipmap", ChatManager.getgContext()
                  .getPackageName());
            recoursIdentifierMap.put(avatarKey, idt);
         } else {
            idt = tgt;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
      return idt;
   }

   /**
    * Same memoised lookup as getAvatarIdentifier, but in the drawable type with the "chat_bubble_"
    * prefix.
    */
   public static int getChatIdentifier(String res) {
      int idt = -1;
      try {
         String key = "chat_bubble_" + res;
         Integer tgt = recoursIdentifierMap.get(key);
         if (tgt == null) {
            idt = ChatManager.getgContext().getResources().getIdentifier(key, "drawable", ChatManager.getgContext().getPackageName());
            recoursIdentifierMap.put(key, idt);
         } else {
            idt = tgt;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
      return idt;
   }

   /**
    * Same memoised lookup in mipmap with the "avatar_theme_" prefix.
    */
   public static int getAvatarThemeIdentifier(String res) {
      int idt = -1;
      try {
         String avatarThemeKey = "avatar_theme_" + res;
         Integer tgt = recoursIdentifierMap.get(avatarThemeKey);
         if (tgt == null) {
            idt = ChatManager.getgContext().getResources().getIdentifier(avatarThemeKey, "mipmap", ChatManager.getgContext()
                  .getPackageName());
            recoursIdentifierMap.put(avatarThemeKey, idt);
         } else {
            idt = tgt;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
      return idt;
   }

   /**
    * Same memoised lookup in mipmap with the "vip_number_" prefix.
    */
   public static int getVipIdentifier(String res) {
      int idt = -1;
      try {
         String key = "vip_number_" + res;
         Integer tgt = recoursIdentifierMap.get(key);
         if (tgt == null) {
            idt = ChatManager.getgContext().getResources().getIdentifier(key, "mipmap", ChatManager.getgContext()
                  .getPackageName());
            recoursIdentifierMap.put(key, idt);
         } else {
            idt = tgt;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
      return idt;
   }

   /**
    * Builds <filesDir>/key/path and adds ".png" unless path already ends with it, e.g. ("vip",
    * "12") gives <filesDir>/vip/12.png. An empty path gives <filesDir>/vip/ with no suffix.
    * Whether the file exists is not checked.
    */
   private static String getRecoursPath(String key, String path) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(unResourceZipPath());
      buffer.append(key);
      buffer.append(File.separator);
      buffer.append(path);
      if (!TextUtils.isEmpty(path) && !path.endsWith(PNG)) {
         buffer.append(PNG);
      }
      return buffer.toString();
   }

   /**
    * Always adds ".9.png", e.g. ("chat", "bubble") gives <filesDir>/chat/bubble.9.png.
    */
   private static String getRecours9Path(String key, String path) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(unResourceZipPath());
      buffer.append(key);
      buffer.append(File.separator);
      buffer.append(path);
      buffer.append(".9");
      buffer.append(PNG);

      return buffer.toString();
   }

   /**
    * Ends with a separator so callers can append folder names directly; every unpacked pack lives
    * below this directory.
    */
   public static String unResourceZipPath() {
      return ChatManager.getgContext().getFilesDir().getAbsolutePath() + File.separator;
   }

   public static String getVipNumber(String res) {
      String key = "vip" + res;
      String path = recoursMap.get(key);
      // isEmpty treats an absent key (null) as a miss, so the path is computed once and then
      // served from the map.
      if (TextUtils.isEmpty(path)) {
         path = getRecoursPath("vip", res);
         recoursMap.put(key, path);
      }
      return path;
   }

   public static String getAvatarTheme(String res) {
      String key = "avatarTheme" + res;
      String path = recoursMap.get(key);
      if (TextUtils.isEmpty(path)) {
         path = getRecoursPath("avatarTheme", res);
         recoursMap.put(key, path);
      }
      return path;
   }

   public static String getChat(String res) {
      String key = "chat" + res;
      String path = recoursMap.get(key);
      if (TextUtils.isEmpty(path)) {
         path = getRecoursPath("chat", res);
         recoursMap.put(key, path);
      }
      return path;
   }

   public static String getAvatar(String res) {
      String key = "avatar" + res;
      String path = recoursMap.get(key);
      if (TextUtils.isEmpty(path)) {
         path = getRecoursPath("avatar", res);
         recoursMap.put(key, path);
      }
      return path;
   }

   public void downResouceZip(final Context context, ConfigResult cres) {
      if (cres == null) {
         return;
      }
      SpManager instance = SpManager.getInstance();
      final ConfigResult.ResourceConfig res = cres.resource;

      // SpManager holds, under each pack name, the URL that was last unpacked for it; setUpdateSp
      // writes it.
      String avatar = instance.getValue("avatar");
      String chat = instance.getValue("chat");
      String vip = instance.getValue("vip");
      String avatarTheme = instance.getValue("avatarTheme");
      String sensitivewordStr = instance.getValue("sensitiveword");

      // Downloads run asynchronously through DownloadManager and are not awaited, so the four
      // packs may finish in any order.
      if (isCanDown(avatar, res.avatar)) {

         down("avatar", res.avatar, context, null);
      }
      if (isCanDown(avatarTheme, res.avatarTheme)) {
         down("avatarTheme", res.avatarTheme, context, null);
      }
      if (isCanDown(vip, res.vip)) {
         down("vip", res.vip, context, null);
      }
      if (isCanDown(chat, res.chat)) {
         down("chat", res.chat, context, null);
      }

      final List<ConfigResult.Emotion> expressionList = cres.expressions;

      if (expressionList != null) {
         // The emoticon work goes to a named thread because deleteEmotions walks and deletes
         // directories. Stale packs are removed before any new pack is unpacked.
         Thread emojiCleaner = ThreadPool.newNamedThread("EmojiCleaner", new Runnable() {
            @Override
            public void run() {
               deleteEmotions(expressionList);
               for (ConfigResult.Emotion emotion : expressionList) {
                  String spName = emotion.name;
                  String urlStr = emotion.url;

                  // Each emoticon's stored URL is kept under its own name, in the same store as
                  // the image packs.
                  String valueStr = instance.getValue(spName);
                  if (isCanDown(valueStr, urlStr)) {
                     downloadEmotions(spName, urlStr, context, null);
                  }
               }
            }
         });
         emojiCleaner.start();

      }

      // The word list is initialised after a fresh download finishes or fails, or at once from the
      // file already on disk when there is nothing new to fetch.
      if (isCanDown(sensitivewordStr, cres.sensitiveWord)) {
         // The callback is called directly from the download listener, not through a Handler, so
         // handleSensitive runs on whatever thread DownloadManager reports on.
         down("sensitiveword", cres.sensitiveWord, context, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
               handleSensitive();
               return false;
            }
         });
      } else {
         handleSensitive();
      }

   }

   /**
    * Deletes every folder in <filesDir>/emotions whose name is not in the list. For example, with
    * {a, b, c} on disk and a list of {a, c}, only b is deleted. An empty or null list returns
    * early and deletes nothing.
    */
   private void deleteEmotions(List<ConfigResult.Emotion> expressionList) {
      if (expressionList == null || expressionList.size() <= 0) {
         return;
      }
      String path = unResourceZipPath() + "emotions";
      File emotionsss = new File(path);
      if (!emotionsss.exists() || !emotionsss.isDirectory()) {
         return;
      }
      File[] files = emotionsss.listFiles();
      if (files == null) {
         return;
      }
      // The capacity equals the number of files and the load factor is 1, so the map is sized to
      // hold every entry.
      Map<String, File> mmap = new HashMap<>(files.length, 1);
      for (File file : files) {
         mmap.put(file.getName(), file);
      }

      for (ConfigResult.Emotion emotion : expressionList) {
         mmap.remove(emotion.name);
      }

      Set<Map.Entry<String, File>> mapSet = mmap.entrySet();
      for (Map.Entry<String, File> stringFileEntry : mapSet) {
         File file = stringFileEntry.getValue();
         FileUtil.deleteDir(file);
      }

   }

   /**
    * Unpacks into <filesDir>/emotions/<spName>. An empty name is refused, and so is a name that
    * resolves outside the emotions folder, such as "../vip". Unlike down, a failed download or
    * unzip never calls the callback.
    */
   private void downloadEmotions(final String spName, final String url, final Context context, Handler.Callback callback) {
      String cacheDir = context.getCacheDir().getAbsolutePath();
      final String unpath = unResourceZipPath() + "emotions" + File.separator + spName;
      if (TextUtils.isEmpty(spName) || !isInsideDir(new File(unResourceZipPath() + "emotions"), new File(unpath))) {
         return;
      }
      DownloadManager.get().download(url, cacheDir, new DownloadManager.OnDownloadListener() {
         @Override
         public void onSuccess(File result) {
            try {
               ZipUtils.UnZipFolder(result, unpath);
               setUpdateSp(spName, url);
               // StickerManager is told about the new folder only after it is unpacked and its URL
               // recorded.
               StickerManager.getInstance().onNewEmotionDownloaded(unpath);
               String message = "onSuccess: " + result.getName();
               if (callback != null) {
                  callback.handleMessage(new Message());
               }
            } catch (Throwable e) {
               e.printStackTrace();
            }

         }

         @Override
         public void onFail() {


         }

         @Override
         public void onProgress(int progress) {

         }
      });
   }

   /**
    * Unpacks into <filesDir>/<spName>. The URL is stored only if unzipping succeeds, so after a
    * failed unzip the next config tries again. The callback runs after success, after an unzip
    * error and after a failed download alike.
    */
   private void down(final String spName, final String url, final Context context, Handler.Callback callback) {
      String cacheDir = context.getCacheDir().getAbsolutePath();
      final String unpath = unResourceZipPath() + spName;
      DownloadManager.get().download(url, cacheDir, new DownloadManager.OnDownloadListener() {
         @Override
         public void onSuccess(File result) {
            try {
               ZipUtils.UnZipFolder(result, unpath);
               setUpdateSp(spName, url);
            } catch (Throwable e) {
               e.printStackTrace();
            }
            if (callback != null) {
               callback.handleMessage(new Message());
            }

         }

         @Override
         public void onFail() {
            if (callback != null) {
               callback.handleMessage(new Message());
            }
         }

         @Override
         public void onProgress(int progress) {

         }
      });
   }

   /**
    * Reads <filesDir>/sensitiveword/sensitiveword.properties, the file the "sensitiveword" pack is
    * unpacked into. init is called whether or not a download ever put the file there.
    */
   private void handleSensitive() {
      StringBuffer buffer = new StringBuffer();
      buffer.append(unResourceZipPath());
      buffer.append("sensitiveword");
      buffer.append(File.separator);
      buffer.append("sensitiveword");
      buffer.append(".properties");


      SensitiveManager.getInstance().init(buffer.toString());
   }

   /**
    * The trailing separator stops a sibling such as "emotions2" from matching "emotions".
    * Canonical paths resolve ".." segments first. An IOException counts as outside.
    */
   private static boolean isInsideDir(File dir, File file) {
      try {
         String base = dir.getCanonicalPath() + File.separator;
         return file.getCanonicalPath().startsWith(base);
      } catch (IOException e) {
         return false;
      }
   }

   private void setUpdateSp(String tag, String pushURL) {
      SpManager.getInstance().putStringCommit(tag, pushURL);
   }

   /**
    * True only when the config URL is non-empty and differs from the stored one. A stored "u1"
    * with a config "u2" downloads. A null stored value (never downloaded) with any URL downloads.
    * An empty config URL keeps the files already on disk.
    */
   private boolean isCanDown(String spStr, String cryptoStr) {
      if (TextUtils.isEmpty(cryptoStr) || TextUtils.equals(spStr, cryptoStr)) {
         return false;
      }
      return true;
   }


}
