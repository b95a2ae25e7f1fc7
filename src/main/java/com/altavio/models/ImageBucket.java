/*
 * Plain holder for one album of local images: name, cover path, image list, counts and selection
 * state.
 */
package com.altavio.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName; // 分类的名字
    public String coverPath;// 分类的封面图片路径
    public int imageCount;// 分类的图片个数
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
    public int position;// 在专辑列表中的位置
    public int selectedCount;// 已选图片个数
}
