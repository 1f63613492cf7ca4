// Stand-in for OpenCV 3.4's org.opencv.android.LoaderCallbackInterface: the OpenCV 3.4 Android API
// is not served at any version that has it. Only the members the app uses.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
