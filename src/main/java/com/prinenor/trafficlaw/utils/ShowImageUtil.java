/*
 * Static helpers that load a network image into an ImageView through the shared ImageLoader. Each
 * helper shows a default resource while loading, for an empty URI and on failure. Each call builds
 * a fresh DisplayImageOptions and overwrites the static options field before displaying.
 */
package com.prinenor.trafficlaw.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 显示网络获取图片
 * 
 */
public class ShowImageUtil
{
	// 代表option参数设置
	private static DisplayImageOptions options;

	/**
	 * 设置主题显示图片
	 * 
	 * @param strUrl 网络图片地址
	 * @param defaultResId 默认资源图片id
	 * @param imgView 显示图片的view
	 */
	public static void setImageSrc(String strUrl, int defaultResId, ImageView imgView)
	{
		//// 首先做图片非法判断
		if (MathUtils.isStringLegal(strUrl) == false || imgView == null)
		{
			// // 默认显示资源图片
			if (imgView != null)
			{
				// An invalid URL or a missing view skips the network load entirely; the default
				// image is set directly when a view exists.
				imgView.setImageResource(defaultResId);
			}
			return;
		}

		// Decodes as RGB_565 (2 bytes per pixel rather than 4 for ARGB_8888) with integer
		// subsampling. It keeps results on disk but not in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(defaultResId).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// 加载图片资源
		ImageLoader.getInstance().displayImage(strUrl, imgView, options);
	}

	/**
	 * 重新设置图片资源后刷新
	 * 
	 * @param uri
	 * @param defaultResId
	 * @param imageView
	 */
	public static void setImageNoCatch(String uri, int defaultResId, ImageView imageView)
	{
		// 对参数imageView判断非空
		if (imageView == null)
		{
			return;
		}

		// Skips the URL check that the other helpers do, and leaves empty-URI handling to
		// showImageForEmptyUri. resetViewBeforeLoading clears any old image first, and no
		// disk-cache setting is given.
		options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId).resetViewBeforeLoading(true)
				.cacheInMemory(false).considerExifParams(true).showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	public static void setImageNoCatchWithListener(String strUrl, int defaultResId, ImageView imgView, ImageLoadingListener listener)
	{
		// 首先做图片非法判断
		if (MathUtils.isStringLegal(strUrl) == false || imgView == null)
		{
			// // 默认显示资源图片
			if (imgView != null)
			{
				imgView.setImageResource(defaultResId);
			}
			return;
		}

		// Turns off both the memory and the disk cache, and passes the caller's listener through
		// to receive loading events.
		options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId)
				.cacheInMemory(false).cacheOnDisc(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(defaultResId).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// 加载图片资源
		ImageLoader.getInstance().displayImage(strUrl, imgView, options, listener);

	}
}
