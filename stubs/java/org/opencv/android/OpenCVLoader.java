// Stand-in for OpenCV 3.4's org.opencv.android.OpenCVLoader: the OpenCV 3.4 Android API is not
// served at any version that has it. It loads Debian's OpenCV natives (libopencv_java460) from
// java.library.path; there is no OpenCV Manager, so initAsync loads them at once and reports.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

import org.opencv.core.Core;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("OpenCVLoader", "Cannot load " + Core.NATIVE_LIBRARY_NAME + ": " + e.getMessage());
            return false;
        }
    }

    /** The version is not checked: Debian's OpenCV is the only one here. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean loaded = initDebug();
        callback.onManagerConnected(loaded ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return loaded;
    }
}
