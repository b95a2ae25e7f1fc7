package com.altavio.components.wheel;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {

    /**
     * Receives the changed wheel with its previous and new values.
     */
    void onChanged(WheelView view, int oldValue, int newValue);
}
