// Stand-in for OpenCV 3.4's org.opencv.android.CameraBridgeViewBase: the OpenCV 3.4 Android API is
// not served at any version that has it, and the camera is a device. The view does not open a
// camera: whoever plays the device (here, a test) hands it RGBA frames with deliverFrame,
// which go to the listener while the view is enabled.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView {
    /** Frame size reported when the view has not been measured yet. */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private CvCameraViewListener2 listener;
    private boolean enabled;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void enableView() {
        if (enabled) {
            return;
        }
        enabled = true;
        if (listener != null) {
            boolean measured = getWidth() > 0 && getHeight() > 0;
            listener.onCameraViewStarted(measured ? getWidth() : DEFAULT_WIDTH,
                    measured ? getHeight() : DEFAULT_HEIGHT);
        }
    }

    public void disableView() {
        if (!enabled) {
            return;
        }
        enabled = false;
        if (listener != null) {
            listener.onCameraViewStopped();
        }
    }

    /**
     * The device's side: hands one RGBA (CV_8UC4) frame to the listener. Returns the Mat the
     * listener returns (what the view would show), or null when the view is disabled or has no
     * listener (the frame is dropped).
     */
    public Mat deliverFrame(final Mat rgba) {
        if (!enabled || listener == null) {
            return null;
        }
        return listener.onCameraFrame(new CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return rgba;
            }
        });
    }
}
