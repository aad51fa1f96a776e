/*
 * Callback receiving yaw, pitch and roll whenever the phone rotates.
 */
package com.vallavan.vallavan.set;

interface OnRotateListener {
    /**
     * 手机旋转时值
     */
    void onRotate(float yaw, float pitch, float roll);
}
