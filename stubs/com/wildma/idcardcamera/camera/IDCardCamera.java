package com.wildma.idcardcamera.camera;

/**
 * Stand-in for the ID-card camera library, which no registry here serves: only the field the app
 * reads, the photo data of the last capture.
 */
public class IDCardCamera {
    public static String IMAGE_DATA = "";
}
