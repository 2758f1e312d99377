package com.ixrador.jxiaoxi.scan.camera.open;

/**
 * Represents which camera to use on a device with multiple cameras.
 */
public enum CameraFacing {

    /**
     * The back-facing camera is the main camera located on the opposite side of the screen it is
     * controlled from.
     */
    BACK,

    /**
     * The front-facing camera is the camera pointing toward the user (for example, the camera
     * used to take a self portrait) when facing the screen.
     */
    FRONT
}
