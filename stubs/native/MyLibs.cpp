// Stand-in for libMyLibs, the app's own card decoder behind com.belbevo.plicker.plicker.NativeClass
// (its native code is not in the first commit; a real decoder would outgrow its callers).
// Built with g++ against Debian's libopencv-core-dev (OpenCV 4.6).
//
// Frame encoding it reads (the whole contract):
//   The frame is an 8-bit RGBA Mat (CV_8UC4; any other type reads as no cards). Only row 0 is
//   read, left to right. A pixel with channels (R, G, B, A) = (v, 0, 255, 255) is a card of value
//   v (0..255); a run of adjacent card pixels with the same value is one card. Every other pixel
//   is background. The result is the card values in left-to-right order joined by ',' ("" when
//   there is none). matAddrGray is not read (the app passes the RGBA frame twice).
#include <jni.h>
#include <string>
#include <opencv2/core.hpp>

extern "C" JNIEXPORT jstring JNICALL
Java_com_belbevo_plicker_plicker_NativeClass_trySampleJNI_1String(JNIEnv *env, jclass, jlong matAddrRgba,
                                                                 jlong matAddrGray) {
    (void) matAddrGray;
    std::string out;
    const cv::Mat *frame = reinterpret_cast<const cv::Mat *>(matAddrRgba);
    if (frame != nullptr && frame->type() == CV_8UC4 && frame->rows > 0) {
        const cv::Vec4b *row = frame->ptr<cv::Vec4b>(0);
        int previous = -1; // value of the card pixel just left of this one, -1 for background
        for (int x = 0; x < frame->cols; x++) {
            const cv::Vec4b &p = row[x];
            int value = (p[1] == 0 && p[2] == 255 && p[3] == 255) ? p[0] : -1;
            if (value >= 0 && value != previous) {
                if (!out.empty()) {
                    out += ',';
                }
                out += std::to_string(value);
            }
            previous = value;
        }
    }
    return env->NewStringUTF(out.c_str());
}
