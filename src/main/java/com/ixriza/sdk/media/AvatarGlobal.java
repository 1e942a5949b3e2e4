/*
 * Holds the avatar crop size and the folder paths and suffixes for cropped and camera images.
 * getCropSize returns 300 until setCropSize stores another value, and the directory strings are
 * built once from external storage when the class loads.
 */
package com.ixriza.sdk.media;

import android.os.Environment;

import java.io.File;

public final class AvatarGlobal{

	/**
	 * 图片裁剪后存放的文件夹名称
	 */
	public static final String CROP_DIRECTORY_NAME = "crop";

	/**
	 * 拍照的照片存放的文件夹名称
	 */
	public static final String CAMERA_DIRECTORY_NAME = "camera";

	/**
	 * 配置动态头像裁剪尺寸
	 */
	private static final int DEFAULT_CROP_SIZE = 300;
	/**
	 * -1 marks "unset"; any other stored value, zero or negative included, is returned as is by
	 * getCropSize.
	 */
	private static int customCropSize = -1;

	public static int getCropSize() {
		return customCropSize == -1 ? DEFAULT_CROP_SIZE : customCropSize;
	}

	public static void setCropSize(int cropSize) {
		AvatarGlobal.customCropSize = cropSize;
	}

	/**
	 * 存放路径
	 */
	public static final String BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +
			File.separator + "OneMTSDK" + File.separator;
	public static final String CROP_DIRECTORY = BASE_DIR + CROP_DIRECTORY_NAME + File.separator;
	public final static String CAMERA_DIRECTORY = BASE_DIR + CAMERA_DIRECTORY_NAME + File.separator;

	public static String PNG_SUFFIX = ".png";
	public static String JPG_SUFFIX = ".jpg";
}
