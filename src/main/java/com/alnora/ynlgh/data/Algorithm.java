package com.alnora.ynlgh.data;

import android.graphics.Point;

public class Algorithm {
    /**
     * Do the segments [p1.y, p1.y + len1] and [p2.y, p2.y + len2] overlap? Touching ends count.
     */
    public static boolean checkIsCross(Point p1, int len1, Point p2, int len2) {
        return p1.y <= (long) p2.y + len2 && p2.y <= (long) p1.y + len1;
    }
}
