/*
 * Contract for a touch gesture detector that consumes MotionEvents, reports whether scaling is
 * under way, and takes a listener.
 */
package com.lanravan.xzh.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
