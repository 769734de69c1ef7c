package com.huawei.quamezo.lite;

/**
 * define some constant
 */
public interface Constants {
    /**
       Relative X coordinates of the center points of the 5 bars
     */
    float[] pivotXRatios = new float[]{0.152F, 0.327F, 0.500F, 0.672910F, 0.846250F};

    /**
       Relative X coordinates of the end points of the 5 bars
     */
    float[] barXRatios = new float[]{0.092F, 0.296F, 0.500F, 0.704F, 0.908F};

    /**
       Relative width of 5 bars
     */
    float[] barWidthRatios = new float[]{0.038324002f, 0.047762003f,
                                           0.057200003f, 0.066638f, 0.076076f};

    /**
       Anchor points of the 5 bars in the listening bitmap, relative to its size, default style
     */
    float[][] barAnchorsNormal = new float[][] {
            {0.21F, 0.08F},
            {0.29F, 0.27F},
            {0.92F, 0.57F},
            {0.59F, 0.68F},
            {0.26F, 0.68F}
    };

    /**
       Anchor points of the 5 bars in the listening bitmap, relative to its size, Honor style
     */
    float[][] barAnchorsHonor = new float[][] {
            {100F/1000F, 500F/1000F},
            {280F/1000F, 500F/1000F},
            {419F/1000F, 500F/1000F},
            {519F/1000F, 523F/1000F},
            {700F/1000F, 477F/1000F}
    };

    /**
       Alpha values of the 5 bars
     */
    int[] barAlphas = new int[]{100, 75, 50, 25, 0};

    /**
       Listening bar rotation angle
     */
    float[] barRotations = new float[]{0F, 45F, -22.5F, 22.5F, -45F};
}
