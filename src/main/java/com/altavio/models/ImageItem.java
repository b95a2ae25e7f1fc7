/*
 * Serializable record of one image; the constructor sets id and path and clears selection, leaving
 * thumbnailPath null until assigned.
 */
package com.altavio.models;

import java.io.Serializable;

/**
 * 图片类
 */
public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String imageId;
    public String thumbnailPath;

    public String imagePath;
    public boolean isSelected = false;

    public ImageItem(String imageId, String path) {
        super();
        this.imageId = imageId;
        this.isSelected = false;
        this.imagePath = path;
    }

}
