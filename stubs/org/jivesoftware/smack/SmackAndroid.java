// Stands in for Smack's Android initialiser (in no released Smack jar): nothing to set up on a JVM.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
    public static void init(Context context) {
    }
}
