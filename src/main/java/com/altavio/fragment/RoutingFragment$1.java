/*
 * Checkbox listener that records the free-ride choice on the fragment as an int: 1 when checked, 0
 * when unchecked.
 */
package com.altavio.fragment;

import android.widget.CompoundButton;

class RoutingFragment$1 implements CompoundButton.OnCheckedChangeListener {
    final RoutingFragment fragment;

    RoutingFragment$1(RoutingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        this.fragment.isFreeRide = isChecked ? 1 : 0;
    }
}
