/*
 * Runs the pupil meter. Once the phone passes authorization, it loads OpenCV and shows a
 * full-screen SurfaceView. When that surface exists, it opens the camera and previews into it.
 * Every preview frame is converted to RGB and passed to HoughEyeTracer, and the circle found, or
 * its absence, is written to the title. The camera lives only between surfaceCreated and
 * surfaceDestroyed.
 */
package edu.neu.madcourse.pupilresponsemeter;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.io.IOException;

import edu.neu.mobileClass.PhoneCheckAPI;

/**
 * Starts behind the phone authorization, previews the camera and traces the pupil in each frame.
 */
public class MainActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private EyeTracer eyeTracer;

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a failed authorization, onCreate returns before OpenCV loads or any view is set, so
        // no surface and no camera are created; MainActivityTest expects a toast and a finishing
        // activity here.
        if (!PhoneCheckAPI.doAuthorization(this)) {
            return;
        }
        // The native library must be loaded before onPreviewFrame builds its first Mat.
        nu.pattern.OpenCV.loadLocally();
        eyeTracer = new HoughEyeTracer();

        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            // A failed setPreviewDisplay is only printed, and the preview is still started below.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Registered before startPreview so the first frame already reaches onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is removed before stopping and releasing, so no frame reaches
        // onPreviewFrame for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Converts the NV21 preview frame to RGB and shows the best circle in the title.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane followed by interleaved V/U at quarter size, so the bytes
        // fill height * 1.5 rows of width bytes: 640x480 gives 720 rows and 460800 bytes.
        Mat yuv = new Mat(size.height + size.height / 2, size.width, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat rgb = new Mat();
        // The result is a height x width three-channel Mat, the RGB input that findEyes expects.
        Imgproc.cvtColor(yuv, rgb, Imgproc.COLOR_YUV2RGB_NV21);

        eyeTracer.findEyes(rgb);
        double[] circle = eyeTracer.getBestCircle();
        if (circle == null) {
            setTitle("No pupil found");
        } else {
            // %.0f rounds the double coordinates and radius to whole pixels.
            setTitle(String.format("Pupil at (%.0f, %.0f), radius %.0f", circle[0], circle[1], circle[2]));
        }
    }
}
