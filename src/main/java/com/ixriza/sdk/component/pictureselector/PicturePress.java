/*
 * Compresses local image files and returns their bytes, either asynchronously through callbacks or
 * synchronously as return values. Every public entry point first validates its input with
 * isNormalData or isNormalDatas. The files then go through ImageCompressor at quality 80 with the
 * minSize ignore threshold, and each compressed path is passed to pressImage, which uses
 * PictureFileUtil.getBytes to produce bytes for the requested width, height and size. The async
 * methods pass the caller's callback to the worker through a static field, which
 * asynchPressOneImage and asynchPress copy into a final local before launching the compressor.
 */
package com.ixriza.sdk.component.pictureselector;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.picture.lib.compress.OnCompressListener;
import com.ixriza.picture.lib.compress.ImageCompressor;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.sdk.component.pictureselector.util.PictureFileUtil;
import com.ixriza.sdk.component.util.FileUtil;
import com.ixriza.sdk.component.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PicturePress {
    public static final String TAG = PicturePress.class.getSimpleName();
    /**
     * Passed to setIgnoreSize by all three compressor calls below.
     */
    public static final int minSize = 50;

    //图片压缩回调接口
    public static GetPressPathCallback mOnePressCallback;
    /**
     * Holds the caller's callback only while asynchPressImages calls asynchPress, which copies it
     * into a local used by its listener.
     */
    public static GetPressPathsCallback mPressCallback;

    /**
     *
     * 异步 圧縮单个图片
     *
     * @param oldPath 原图片地址
     * @param realWidth 指定的宽度
     * @param realheight 指定的高度
     * @param maxSize 指定的大小
     * @param callback 异步回调
     */
    public static void asynchPressImage(Context context,String oldPath, int realWidth,int realheight,int maxSize,GetPressPathCallback callback) {

        // A null callback ends the call after only a log line, because neither result would have
        // anywhere to go.
        if (null == callback) {
            LogUtil.i(TAG, "callback == null");
            return;
        }
        // Kept in a static field that asynchPressOneImage reads when it starts; the listener keeps
        // its own reference, so each call's result goes to its own callback.
        mOnePressCallback = callback;

        //数据有效性检查
        if (!isNormalData(context,oldPath, realWidth, realheight, maxSize)) {
            // On invalid input the static field is cleared before reporting, and happenError
            // receives null rather than bytes.
            mOnePressCallback = null;
            callback.happenError(null);
            return;
        }

        asynchPressOneImage(context,oldPath, realWidth, realheight, maxSize);
        // Clearing after launch returns leaves the field null between calls.
        mOnePressCallback = null;
    }

    /**
     * 异步 圧縮多个图片文件
     * @param context  android 环境
     * @param oldPaths 原图片地址
     * @param realWidth 指定的宽度
     * @param realheight 指定的高度
     * @param maxSize 指定的大小
     * @param callback 异步回调
     */
    public static void asynchPressImages(Context context,List<String> oldPaths, int realWidth,int realheight,int maxSize,GetPressPathsCallback callback){
        if(null == callback){
            LogUtil.i(TAG, "callback == null");
            return;
        }

        mPressCallback = callback;
        //数据有效性检查
        if(!isNormalDatas(context,oldPaths, realWidth, realheight, maxSize)){
            mPressCallback = null;
            // Invalid input reports an empty list, whereas the single-image path passes null.
            callback.happenError(new ArrayList<byte[]>());
            return;
        }
        //调用获取方法
        asynchPress(context,oldPaths, realWidth, realheight, maxSize);
        // Cleared after launch; asynchPress has already copied the callback into its listener's
        // local.
        mPressCallback = null;
    }


    //检查数据有效性
    public static boolean isNormalData(Context context,String oldPath, int realWidth,int realheight,int maxSize){
        // The checks run in order, and the first failure logs and returns false. The order is:
        // context, empty path, missing file, suffix, then non-positive width, height or size. The
        // suffix test lowercases the path first, so photo.JPG passes while photo.heic fails.
        if(context == null){
            LogUtil.e(TAG,"context is null");
            return false;
        }
        if(TextUtils.isEmpty(oldPath)){
            LogUtil.e(TAG,"oldPath is null or ''");
            return false;
        }else{
            boolean exists = FileUtil.exists(oldPath);
            if(!exists){
                LogUtil.e(TAG,"oldPath is  exists''");
                return false;
            }
            if (!oldPath.toLowerCase().endsWith(".png") && !oldPath.toLowerCase().endsWith(".jpeg") && !oldPath.toLowerCase().endsWith(".jpg")
                    && !oldPath.toLowerCase().endsWith(".gif") && !oldPath.toLowerCase().endsWith(".bmp") && !oldPath.toLowerCase().endsWith(".webp") ) {
                LogUtil.e(TAG,"oldPath is not image path");
                return false;
            }
        }
        if(realWidth <= 0 || realheight <=0 || maxSize <= 0){
            LogUtil.e(TAG,"number has errror");
            return false;
        }

        return true;
    }

    public static boolean isNormalDatas(Context context,List<String> oldPaths, int realWidth,int realheight,int maxSize){
        // Applies isNormalData's checks to every path, and also rejects a null or empty list. One
        // bad path fails the whole batch, and the numeric checks run only after every path has
        // passed.
        if(context == null){
            LogUtil.e(TAG,"context is null");
            return false;
        }

        if(null == oldPaths || oldPaths.size() == 0){
            LogUtil.e(TAG,"paths is null or  paths size is zero");
            return false;
        }

        for (String oldPath : oldPaths) {
            if (TextUtils.isEmpty(oldPath)) {
                LogUtil.e(TAG,"path is null or ''");
                return false;
            } else {
                boolean exists = FileUtil.exists(oldPath);
                if (!exists) {
                    LogUtil.e(TAG,"oldPath is  exists");
                    return false;
                }

                if (!oldPath.toLowerCase().endsWith(".png") && !oldPath.toLowerCase().endsWith(".jpeg") && !oldPath.toLowerCase().endsWith(".jpg")
                        && !oldPath.toLowerCase().endsWith(".gif") && !oldPath.toLowerCase().endsWith(".bmp") && !oldPath.toLowerCase().endsWith(".webp") ) {
                    LogUtil.e(TAG,"oldPath is not image path");
                    return false;
                }
            }
        }

        if(realWidth <= 0 || realheight <=0 || maxSize <= 0){
            LogUtil.e(TAG,"number has errror");
            return false;
        }

        return true;
    }


    //异步 压缩图片文件并返回流
    public static void asynchPressOneImage(Context context,final String oldPath, final int realWidth,final int realheight,final int maxSize) {
        final GetPressPathCallback onePressCallback = mOnePressCallback;

        // The compressor takes a list, so the single path is wrapped as a one-item list of
        // LocalMedia marked as not yet compressed.
        final List<LocalMedia> list = new ArrayList<>();
        final LocalMedia localMedia = new LocalMedia();
        localMedia.setCompressed(false);
        localMedia.setPath(oldPath);
        list.add(localMedia);

        //使用异步 多线程
        ImageCompressor.with(context).loadMediaData(list).setIgnoreSize(minSize)// 不压缩的阈值，单位为K
                .setKeepOriginalName(false)// 是否保留原文件名
                .setQuality(80)// 质量
                .setNewName("")// 重命名
                .setSyncStream(false)// 同步流
                .setPassThroughParam("")// 拼接原图透传参数
                /**
                 * 开始压缩
                 */
                .setCompressListener(new OnCompressListener() {
                    /**
                     * 压缩开始前调用，可在方法内启动loading UI
                     */
                    @Override
                    public void onStart() {
                        LogUtil.i(TAG, "onStart...");
                    }

                    /**
                     * 压缩成功后调用，返回压缩后的图片文件
                     *
                     * @param fileList 压缩后的图片
                     */
                    @Override
                    public void onSuccess(List<LocalMedia> fileList) {
                        // A null or empty result only logs; the callback receives neither getByte
                        // nor happenError in that case.
                        if (fileList != null && fileList.size() != 0) {
                            // 只取第一张压缩后的图片
                            Iterator<LocalMedia> iterator = fileList.iterator();
                            if (iterator.hasNext()) {
                                LocalMedia localMedia1 = iterator.next();
                                LogUtil.i(TAG, "localMedia getCompressPath is:" + localMedia1.getCompressPath());
                                //根据压缩后的地址获取宽 高 大小的字符流
                                final byte[] bytes = pressImage(localMedia1.getCompressPath(), realWidth, realheight, maxSize);
                                onePressCallback.getByte(bytes);
                            }
                        } else {
                            LogUtil.e(TAG, "press fail");
                        }
                    }

                    /**
                     * 当压缩过程出现问题时调用
                     *
                     * @param e 当压缩过程出现问题时调用
                     */
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(TAG, "press error");
                        // Errors report null bytes, the same as the invalid-input case in
                        // asynchPressImage.
                        onePressCallback.happenError(null);
                    }
                }).launch();

    }


    //异步 压缩图片文件并返回流
    public static void asynchPress(Context context,List<String> oldPaths, final int realWidth,final int realheight,final int maxSize) {
        final GetPressPathsCallback pressCallback = mPressCallback;

        //需要返回的字节流
        final List<byte[]> newBytes = new ArrayList<>();
        final List<LocalMedia> list = new ArrayList<>();

        for (String oldPath : oldPaths) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setCompressed(false);
            localMedia.setPath(oldPath);
            list.add(localMedia);
        }

        //使用异步 多线程
        ImageCompressor.with(context).loadMediaData(list).setIgnoreSize(minSize)// 不压缩的阈值，单位为K
                .setKeepOriginalName(false)// 是否保留原文件名
                .setQuality(80)// 质量
                .setNewName("")// 重命名
                .setSyncStream(false)// 同步流
                .setPassThroughParam("")// 拼接原图透传参数
                /**
                 * 开始压缩
                 */
                .setCompressListener(new OnCompressListener() {
                    /**
                     * 压缩开始前调用，可在方法内启动loading UI
                     */
                    @Override
                    public void onStart() {
                        LogUtil.i(TAG, "onStart...");
                    }

                    /**
                     * 压缩成功后调用，返回压缩后的图片文件
                     *
                     * @param fileList 压缩后的图片
                     */
                    @Override
                    public void onSuccess(List<LocalMedia> fileList) {
                        if (fileList != null && fileList.size() != 0) {
                            // Files are converted in the order the compressor returns them. Null
                            // results from pressImage are still added, so the list has one entry
                            // per item in fileList.
                            for (LocalMedia localMedia1 : fileList) {
                                LogUtil.i(TAG, "localMedia getCompressPath is:" + localMedia1.getCompressPath());
                                //根据压缩后的地址获取宽 高 大小的字符流
                                final byte[] bytes = pressImage(localMedia1.getCompressPath(), realWidth, realheight, maxSize);
                                newBytes.add(bytes);
                            }
                            pressCallback.getBytes(newBytes);
                        } else {
                            LogUtil.e(TAG, "press fail");
                        }
                    }

                    /**
                     * 当压缩过程出现问题时调用
                     *
                     * @param e 当压缩过程出现问题时调用
                     */
                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e(TAG, "press error");
                        pressCallback.happenError(newBytes);
                    }
                }).launch();

    }

    //对图片按照指定的宽、高、大小进行压缩
    public static byte[] pressImage(String oldPath, int realWidth,int realheight,int maxSize) {
        // Only an empty path is rejected here. Width, height and size are passed on as given to
        // PictureFileUtil.getBytes.
        if(TextUtils.isEmpty(oldPath)){
            LogUtil.e(TAG,"path is null");
            return null;
        }
        return PictureFileUtil.getBytes(oldPath, realWidth, realheight, maxSize);
    }

    //同步 压缩图片文件
    public static List<String> synchPress(Context context,List<String> oldPaths){

        List<LocalMedia> list = new ArrayList<>();
        List<String> newPath = new ArrayList<>();

        for (String oldPath : oldPaths) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setCompressed(false);
            localMedia.setPath(oldPath);
            list.add(localMedia);
        }

        List<File> files;
        try {
            // get returns the compressed files directly, so this call waits for compression to
            // finish on the calling thread.
            files = ImageCompressor.with(context).loadMediaData(list).setKeepOriginalName(false)// 是否保留原文件名
                    .setNewName("")// 重命名
                    .setQuality(80)// 质量
                    .setSyncStream(false)// 同步流
                    .setPassThroughParam("")// 拼接原图透传参数
                    .setIgnoreSize(minSize)// 不压缩的阈值，单位为K
                    .get();
            // An empty result and any exception both return null rather than an empty list, so
            // callers test for null.
            if (files == null || files.size() == 0) {
                LogUtil.e(TAG,"files is null");
                return null;
            }
        } catch (Exception e) {
            return  null;
        }
        for (File file : files) {
            newPath.add(file.getAbsolutePath());
            LogUtil.i(TAG, "PicturePress press file.getAbsolutePath() "+ file.getAbsolutePath());
        }
        return newPath;
    }

    //同步 压缩图片文件并返回流
    public static byte[] synchPressImage(Context context,String oldPath, int realWidth, int realheight, int maxSize) {
        byte[] bytes = null;
        //数据有效性检查
        if(!isNormalData(context,oldPath, realWidth, realheight, maxSize)){
            return null;
        }
        //将图片按照list放进压缩中
        List<String> paths = new ArrayList<>();
        paths.add(oldPath);
        //调用压缩，压缩后返回文件的地址集合
        List<String> newPaths = synchPress(context,paths);
        if(newPaths == null || newPaths.size() == 0){
            LogUtil.e(TAG,"asy press fail");
            return null;
        }

        // Returns the first non-null pressImage result. If every conversion gives null, the method
        // returns null.
        for (String s : newPaths) {
            //循环地址集合，取第一个结果不为空的压缩图片
            bytes = pressImage(s,realWidth,realheight,maxSize);
            if(null != bytes){
                break;
            }
        }

        return bytes;
    }


    //同步 压缩图片文件并返回流
    public static List<byte[]> synchPressImages(Context context,List<String> oldPaths, int realWidth,int realheight,int maxSize){
        //数据有效性检查
        if(!isNormalDatas(context,oldPaths, realWidth, realheight, maxSize)){
            return null;
        }

        List<String> newPaths = synchPress(context,oldPaths);

        if(newPaths == null || newPaths.size() == 0){
            LogUtil.e(TAG,"asy press fail");
            return null;
        }

        List<byte[]> bytes = new ArrayList<>();

        // Unlike synchPressImage, null entries are kept, so the result has one element per
        // compressed path.
        for (String newPath : newPaths) {
            bytes.add(pressImage(newPath, realWidth, realheight, maxSize));
        }

        return bytes;
    }


    /**
     * Single-image result: getByte receives the converted bytes, which may be null, and every
     * happenError call in this class passes null.
     */
    public interface GetPressPathCallback{
        void getByte(byte[] bytes);
        void happenError(byte[] bytes);
    }

    /**
     * Batch result: happenError receives an empty list on invalid input, and on a compressor error
     * it receives the list built so far.
     */
    public interface GetPressPathsCallback{
        void getBytes(List<byte[]> bytes);
        void happenError(List<byte[]> bytes);
    }
}
