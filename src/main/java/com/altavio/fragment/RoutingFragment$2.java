/*
 * Drawer-close listener that clears the handle button's selected state, so the handle's look
 * follows the drawer being shut.
 */
package com.altavio.fragment;

import com.altavio.components.MultiDirectionSlidingDrawer;

class RoutingFragment$2 implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {
    final RoutingFragment fragment;

    RoutingFragment$2(RoutingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClose() {
        this.fragment.btnHandle.setSelected(false);
    }
}
