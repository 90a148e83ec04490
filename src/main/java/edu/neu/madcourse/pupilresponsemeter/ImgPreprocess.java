package edu.neu.madcourse.pupilresponsemeter;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Expects a single-channel image, because adaptive thresholding accepts only one 8-bit channel.
 * The output is inverted, so dark regions become 255.
 */
public class ImgPreprocess implements Preprocess {
    /**
     * Simple preprocessing to emphasize the iris,
     * including gaussian blur, resize, morphology
     * and threshold.
     *
     * @param src Input image
     * @param dst Output image
     */
    @Override
    public void doPreprocess(Mat src, Mat dst) {

        //resize
        Imgproc.resize(src, dst, new Size(src.cols() / 2, src.rows() / 2));

        //blur
        Imgproc.GaussianBlur(dst, dst, new Size(9, 9), 0);

        //resize
        Imgproc.resize(dst, dst, new Size(src.cols(), src.rows()));

        //morphology - closing operation
        int morph_elem = Imgproc.MORPH_ELLIPSE;
        int morph_size = 10;
        // An ellipse with size 10 gives a 21x21 kernel, which is reused for the final dilation.
        Mat kernel = Imgproc.getStructuringElement(morph_elem, new Size(2 * morph_size + 1, 2 * morph_size + 1), new Point(2, 2));
        // Closing fills dark specks smaller than the kernel.
        Imgproc.morphologyEx(dst, dst, Imgproc.MORPH_CLOSE, kernel);

        //normalize pixel values
        Core.normalize(dst, dst, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);

        //adaptive thresholding (inv)
        Imgproc.adaptiveThreshold(dst, dst, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV, 101, 3);

        //dilation
        Imgproc.dilate(dst, dst, kernel);
    }
}
