/*
 * Stand-in written for this project for the Android-AlertView library (com.bigkoo.alertview);
 * it is not the library's code. Called with the AlertView and the picked position:
 * 0, 1, ... for the destructive entries then the other entries, in order; -1 for cancel.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
