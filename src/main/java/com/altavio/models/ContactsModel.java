/*
 * A contact or group member that adds a size-keyed avatar lookup on top of the user fields.
 */
package com.altavio.models;

import android.text.TextUtils;

/**
 * 联系人/群成员
 */
public class ContactsModel extends UserModel {

    private static final long serialVersionUID = 1L;

    /** 指定尺寸的压缩头像, 没有时用原图 */
    public String getUserAvatar(String sizeKey) {
        String avatar = getUserPhotoCompression().get(sizeKey);
        // Falls back to the full photo when the size key is absent or maps to an empty string.
        return TextUtils.isEmpty(avatar) ? getUserPhoto() : avatar;
    }
}
