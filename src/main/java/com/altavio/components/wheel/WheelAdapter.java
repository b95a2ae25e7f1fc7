/*
 * Contract for wheel adapters: item count, styled item text, and widest text length.
 */
package com.altavio.components.wheel;

import android.text.SpannableString;

public interface WheelAdapter {

    int getItemCount();

    SpannableString getItem(int index);

    int getMaxTextLength();
}
