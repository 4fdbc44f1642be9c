/*
 * Callbacks that a gesture detector delivers: drag deltas, a fling's start point with its
 * velocity, and a scale factor about a focus point.
 */
package com.lanravan.xzh.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
