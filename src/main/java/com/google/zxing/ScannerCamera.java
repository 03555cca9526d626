package com.google.zxing;

/**
 * The camera side of the scanner as the handler and the viewfinder hold it. CameraManager
 * implements it; nothing is called through it.
 */
public interface ScannerCamera {
}
