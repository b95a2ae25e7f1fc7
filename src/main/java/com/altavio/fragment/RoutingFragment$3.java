/*
 * Drawer-open listener that marks the handle button selected. Paired with the close listener, it
 * keeps the handle in step with the drawer.
 */
package com.altavio.fragment;

import com.altavio.components.MultiDirectionSlidingDrawer;

class RoutingFragment$3 implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
    final RoutingFragment fragment;

    RoutingFragment$3(RoutingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpen() {
        this.fragment.btnHandle.setSelected(true);
    }
}
