/*
 * Callback contract that reports the position of a tapped item in a comments list.
 */
package com.valnotra.android.reader.interfaces;

public interface BookCommentsCallbackListener {
    void onCommentsListItemClick(int position);
}
