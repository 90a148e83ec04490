package edu.neu.madcourse.pupilresponsemeter;

import org.opencv.core.Mat;

/**
 * Implementations write the result into dst, so the caller supplies both Mats.
 */
public interface Preprocess {

    /**
     * This function is to do some simple preprocess to
     * abstract the iris better.
     *
     * @param src Input image
     * @param dst Output image
     */
    void doPreprocess(Mat src, Mat dst);
}
