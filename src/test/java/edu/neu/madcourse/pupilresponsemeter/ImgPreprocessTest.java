/*
 * Checks that ImgPreprocess turns a dark disc on a light gray image into white on black at the
 * same size.
 */
package edu.neu.madcourse.pupilresponsemeter;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class ImgPreprocessTest {

    @BeforeClass
    public static void loadOpenCV() {
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    public void darkDiscBecomesWhiteOnBlack() {
        Mat src = new Mat(240, 320, CvType.CV_8UC1, new Scalar(200));
        // A disc of gray level 30 and radius 40 at the image centre, on a background of 200.
        Imgproc.circle(src, new Point(160, 120), 40, new Scalar(30), -1);
        Mat dst = new Mat();

        new ImgPreprocess().doPreprocess(src, dst);

        assertEquals(src.size(), dst.size());
        // Mat.get takes row then column, so (120, 160) is the disc centre and (10, 10) a
        // background corner; exact values of 255 and 0 show the output is binary and inverted.
        assertEquals(255, dst.get(120, 160)[0], 0);
        assertEquals(0, dst.get(10, 10)[0], 0);
    }
}
