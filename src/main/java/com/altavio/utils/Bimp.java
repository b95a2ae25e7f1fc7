/*
 * Static shared state for the images picked when publishing: decoded bitmaps, their paths and some
 * counters.
 */
package com.altavio.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布时选中的图片: 路径与解码后的图片
 */
public class Bimp {

	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static List<String> imagePaths = new ArrayList<String>();
	/** 同 imagePaths */
	public static List<String> paths = imagePaths;
	/**
	 * These aliases are the same list objects as bitmaps and imagePaths, so a change made through
	 * any of the names shows in all of them.
	 */
	public static List<Bitmap> selectedBitmaps = bitmaps;
	public static List<String> selectedPaths = imagePaths;
	public static int sampleCount;
	public static int selectedCount;
	public static boolean loadEnabled;
}
