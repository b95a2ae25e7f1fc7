/*
 * Holds one vehicle-certification image: its review status code and two URLs, one for the full
 * image and one for a compressed copy. Nothing is parsed or checked here.
 */
package com.altavio.models;

import com.renrelin.frame.models.AbsModel;

/**
 * 车辆认证图片: status 0 已上传, 1 审核中, 3 通过, 其余失败
 */
public class CarImageModel extends AbsModel {

    /**
     * Kept as received text, so checks against the status codes are string comparisons.
     */
    private String status;
    private String imgUrl;
    private String compressionImgUrl;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCompressionImgUrl() {
        return compressionImgUrl;
    }

    public void setCompressionImgUrl(String compressionImgUrl) {
        this.compressionImgUrl = compressionImgUrl;
    }
}
