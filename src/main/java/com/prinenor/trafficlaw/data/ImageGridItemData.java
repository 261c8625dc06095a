/*
 * One grid image. ImageGrideAdapter shows fileName as a local file and uses isNeedReload for the
 * reload icon.
 */
package com.prinenor.trafficlaw.data;

import android.graphics.Bitmap;

import java.io.File;

public class ImageGridItemData {

    public String fileName = "";
    public int imageType = -1;
    public File imageFile = null;
    public Bitmap bmp =null;
    //是否需要重新加载
    public boolean isNeedReload = false;

}
