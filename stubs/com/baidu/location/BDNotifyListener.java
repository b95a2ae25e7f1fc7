// Stand-in for the Baidu location SDK's BDNotifyListener: a position-reminder callback (never registered here).
package com.baidu.location;

public class BDNotifyListener {
    public void onNotify(BDLocation location, float distance) {
    }
}
