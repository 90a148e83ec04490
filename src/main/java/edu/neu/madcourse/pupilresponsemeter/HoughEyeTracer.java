/*
 * Finds one circular eye region per frame and keeps it for later reads. findEyes grays the RGB
 * frame, turns it into a binary image with ImgPreprocess and runs the Hough circle transform,
 * keeping the first circle as [x, y, radius] in bestCircle. getEyeMat and getBestCircle only read
 * that state, so findEyes must run first. Each later call replaces the result, with null when no
 * circle is found.
 */
package edu.neu.madcourse.pupilresponsemeter;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Finds the eye as the strongest Hough circle in the preprocessed frame.
 */
public class HoughEyeTracer implements EyeTracer {

    private final Preprocess preprocess = new ImgPreprocess();

    private double[] bestCircle;

    /**
     * Detect circles in a single RGB frame and keep the strongest one,
     * or null when there is none.
     *
     * @param frame An input color frame.
     */
    @Override
    public void findEyes(Mat frame) {

        //gray
        Mat gray = new Mat();
        Imgproc.cvtColor(frame, gray, Imgproc.COLOR_RGB2GRAY);

        //preprocess
        Mat binary = new Mat();
        preprocess.doPreprocess(gray, binary);

        //hough circles, strongest first
        Mat circles = new Mat();
        // The accumulator is at half resolution (dp 2) and centres must be at least a quarter of
        // the height apart, with Canny high threshold 100 and vote threshold 30. Radii run from 10
        // to half the height, so a 240-row frame allows radii 10 to 120 and centres 60 apart.
        Imgproc.HoughCircles(binary, circles, Imgproc.HOUGH_GRADIENT, 2, binary.rows() / 4, 100, 30, 10, binary.rows() / 2);
        bestCircle = circles.empty() ? null : circles.get(0, 0);
    }

    /**
     * The part of the frame inside the best circle's bounding square.
     *
     * @param frame input frame
     */
    @Override
    public Mat getEyeMat(Mat frame) {
        if (bestCircle == null) {
            return null;
        }
        // Clamps the circle's bounding square to the frame. Circle (200, 100, 40) in 320x240 gives
        // x 160, y 60, right 240 and bottom 140, an 80x80 view; a circle near an edge yields a
        // smaller rectangle.
        int x = (int) Math.max(0, bestCircle[0] - bestCircle[2]);
        int y = (int) Math.max(0, bestCircle[1] - bestCircle[2]);
        int right = (int) Math.min(frame.cols(), bestCircle[0] + bestCircle[2]);
        int bottom = (int) Math.min(frame.rows(), bestCircle[1] + bestCircle[2]);
        return frame.submat(new Rect(x, y, right - x, bottom - y));
    }

    @Override
    public double[] getBestCircle() {
        return bestCircle;
    }
}
