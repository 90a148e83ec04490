/*
 * Checks HoughEyeTracer end to end on synthetic frames. A dark filled disc must be found with its
 * centre, radius and bounding view, and a later blank frame must clear that result.
 */
package edu.neu.madcourse.pupilresponsemeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class HoughEyeTracerTest {

    @BeforeClass
    public static void loadOpenCV() {
        // OpenCV's native library is loaded once, before any Mat is created.
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    public void findsTheDarkDiscThenNothingInABlankFrame() {
        EyeTracer tracer = new HoughEyeTracer();
        Mat frame = new Mat(240, 320, CvType.CV_8UC3, new Scalar(200, 180, 170));
        // Thickness -1 fills the disc of radius 40 centred at x 200, y 100.
        Imgproc.circle(frame, new Point(200, 100), 40, new Scalar(20, 20, 20), -1);

        tracer.findEyes(frame);
        double[] circle = tracer.getBestCircle();
        // Four pixels of slack allow for the half-resolution accumulator.
        assertEquals(200, circle[0], 4);
        assertEquals(100, circle[1], 4);
        assertTrue(circle[2] >= 40);
        Mat eye = tracer.getEyeMat(frame);
        // The view is at least the 80-pixel diameter and at most the frame after clamping.
        assertTrue(eye.cols() >= 80 && eye.cols() <= frame.cols());
        assertTrue(eye.rows() >= 80 && eye.rows() <= frame.rows());

        tracer.findEyes(new Mat(240, 320, CvType.CV_8UC3, new Scalar(200, 180, 170)));
        assertNull(tracer.getBestCircle());
        // The stored circle was replaced by null, so getEyeMat gives null even for the frame that
        // holds the disc.
        assertNull(tracer.getEyeMat(frame));
    }
}
