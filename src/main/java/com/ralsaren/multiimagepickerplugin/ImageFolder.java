/*
 * Serializable description of an image folder: its name, path, cover image and contained images.
 * Two folders are equal when both path and name match ignoring case; for an object that is not an
 * ImageFolder, the cast fails and identity equality from Object decides.
 */
package com.ralsaren.multiimagepickerplugin;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片文件夹封装类
 */
public class ImageFolder implements Serializable {
    public String name;                            //当前文件夹的名字
    public String path;                            //当前文件夹的路径
    public ImageItem cover;                        //当前文件夹需要要显示的缩略图
    public ArrayList<ImageItem> images;    //当前文件夹下所有图片的集合

    @Override
    public boolean equals(Object o) {
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }
}
