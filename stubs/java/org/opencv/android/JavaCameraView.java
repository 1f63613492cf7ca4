// Stand-in for OpenCV 3.4's org.opencv.android.JavaCameraView: the OpenCV 3.4 Android API is not
// served at any version that has it, and the camera is a device (see CameraBridgeViewBase).
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;

public class JavaCameraView extends CameraBridgeViewBase {

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
