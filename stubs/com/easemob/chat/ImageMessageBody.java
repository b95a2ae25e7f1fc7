// Stand-in for the EaseMob IM SDK's ImageMessageBody.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    public ImageMessageBody(File imageFile) {
        super(imageFile);
    }

    @Override
    public String toString() {
        return "image:" + fileName;
    }
}
