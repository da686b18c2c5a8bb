/*
 * Declares two no-argument callbacks, one per camera and gallery action.
 */
package com.bravivel.instabang.interfase;

public interface CameraInterface {
    void openCamera();
    void openGallery();
}
