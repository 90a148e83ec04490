package edu.neu.madcourse.pupilresponsemeter;

import org.opencv.core.Mat;

/**
 * findEyes stores the best circle that getBestCircle returns, so call findEyes on each frame
 * first.
 */
public interface EyeTracer {

    /**
     * This function detects eyes in a single frame and stores the best circle.
     *
     * @param frame An input color frame.
     */
    void findEyes(Mat frame);

    /**
     * Return the frame containing the best eyes for further processing
     *
     * @param frame input frame
     */
    Mat getEyeMat(Mat frame);

    /**
     * Getter for the current best circle
     */
    double[] getBestCircle();
}
