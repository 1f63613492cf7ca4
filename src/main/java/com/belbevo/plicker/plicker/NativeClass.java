/*
 * Declares a native method that takes two Mat addresses and returns a string.
 */
package com.belbevo.plicker.plicker;

public class NativeClass {
    public static native String trySampleJNI_String(long matAddrRgba, long matAddrGray);
}
