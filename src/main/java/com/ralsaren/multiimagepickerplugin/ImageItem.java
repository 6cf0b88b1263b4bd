/*
 * Plain holder for one image's path and picked flag, Serializable so it can be put into an Intent
 * or Bundle.
 */
package com.ralsaren.multiimagepickerplugin;

import java.io.Serializable;

/**
 * 图片信息。One object stands for one image everywhere, so picks are matched by identity.
 */
public class ImageItem implements Serializable {
    public String path;                            //图片的路径
    public boolean isPick;                         //是否已选择
}
