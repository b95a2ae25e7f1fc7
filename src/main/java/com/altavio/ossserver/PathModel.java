/*
 * Holds the four folder prefixes the app server returns for ride, mycar, blog and user uploads,
 * and OssUtil picks one by PathType.
 */
package com.altavio.ossserver;

import com.renrelin.frame.models.AbsModel;

/**
 * 获取路径信息
 */
public class PathModel extends AbsModel {
    /**
     * Unlike the wallet models, these fields stay null until set.
     */
    public String ride;
    public String mycar;
    public String blog;
    public String user;

    public PathModel() {
        super();
    }

    public void setRide(String ride) {
        this.ride = ride;
    }

    public void setMycar(String mycar) {
        this.mycar = mycar;
    }

    public void setBlog(String blog) {
        this.blog = blog;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
