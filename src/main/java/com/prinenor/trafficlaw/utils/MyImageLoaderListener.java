/*
 * Image-loader callback that keeps every bitmap delivered by a completed load, so that a later
 * clearBitmaps call can release them all at once. A failed load has its reason type matched, but
 * no branch acts on it.
 */
package com.prinenor.trafficlaw.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyImageLoaderListener implements ImageLoadingListener
{
	List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Recycles each stored bitmap that is non-null and not already recycled, then empties the list
	 * so that the same bitmaps are not recycled twice.
	 */
	public void clearBitmaps()
	{
		if (mBitmaps.size() > 0)
		{
			for (int i = 0; i < mBitmaps.size(); i++) 
			{
				Bitmap bitmap = mBitmaps.get(i);
				if (bitmap != null)
				{
					if (!bitmap.isRecycled())
					{
						bitmap.recycle();
					}
				}
			}
			
			mBitmaps.clear();
		}
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) 
	{
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
	{
		mBitmaps.add(bitmap);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason reason)
	{
		switch (reason.getType())
        {
            case IO_ERROR:
                break;
            case DECODING_ERROR:
                break;
            case NETWORK_DENIED:
                break;
            case OUT_OF_MEMORY:
                break;
            case UNKNOWN:
                break;
            default:
                break;
        }
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) 
	{
	}

}
