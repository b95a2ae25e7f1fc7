/*
 * An android.graphics.Point giving a tag's position, built from x and y.
 */
package com.altavio.models;

import android.graphics.Point;

/**
 * 标签位置 (x, y)
 */
public class PointModel extends Point {

    public PointModel(int x, int y) {
        super(x, y);
    }
}
