package com.google.zxing.common;

import com.google.zxing.NotFoundException;

public abstract class i {
    /**
     * Single shared instance handed out by a(); it is built once, when the class loads.
     */
    private static i a = new f();

    // Samples a square grid of the given dimensions out of the image, mapping between two sets of four corner points.
    public abstract b a(b image, int dimensionX, int dimensionY, float p2TopLeftX, float p2TopLeftY, float p2TopRightX, float p2TopRightY, float p2BottomRightX, float p2BottomRightY, float p2BottomLeftX, float p2BottomLeftY, float p1ToTopLeftX, float p1ToTopLeftY, float p1ToTopRightX, float p1ToTopRightY, float p1ToBottomRightX, float p1ToBottomRightY, float p1ToBottomLeftX, float p1ToBottomLeftY);

    // Samples a grid of the given dimensions out of the image using the given transform.
    public abstract b a(b image, int dimensionX, int dimensionY, k transform);

    public static i a() {
        return a;
    }

    // Moves points lying one pixel outside the image onto its border, scanning from both ends; throws if a point lies further out.
    protected static void a(b image, float[] points) throws NotFoundException {
        int width = image.e();
        int height = image.f();
        boolean nudged = true;
        // Points are x,y pairs, so the array length must be even. Each scan stops at the first
        // point that needed no nudge, so points in the middle are never checked.
        for (int offset = 0; offset < points.length && nudged; offset += 2) {
            // The cast truncates toward zero. So -0.5 becomes 0 and stays put, anything in (-2,
            // -1] becomes -1 and is nudged, and -2.0 throws.
            int x = (int) points[offset];
            int y = (int) points[offset + 1];
            if (x < -1 || x > width || y < -1 || y > height) {
                throw NotFoundException.a();
            }
            nudged = false;
            if (x == -1) {
                points[offset] = 0.0f;
                nudged = true;
            } else if (x == width) {
                points[offset] = (float) (width - 1);
                nudged = true;
            }
            if (y == -1) {
                points[offset + 1] = 0.0f;
                nudged = true;
            } else if (y == height) {
                points[offset + 1] = (float) (height - 1);
                nudged = true;
            }
        }
        nudged = true;
        // Same rule from the far end, so the run of points at the end is checked even when the
        // first scan stopped early.
        for (int offset2 = points.length - 2; offset2 >= 0 && nudged; offset2 -= 2) {
            int x2 = (int) points[offset2];
            int y2 = (int) points[offset2 + 1];
            if (x2 < -1 || x2 > width || y2 < -1 || y2 > height) {
                throw NotFoundException.a();
            }
            nudged = false;
            if (x2 == -1) {
                points[offset2] = 0.0f;
                nudged = true;
            } else if (x2 == width) {
                points[offset2] = (float) (width - 1);
                nudged = true;
            }
            if (y2 == -1) {
                points[offset2 + 1] = 0.0f;
                nudged = true;
            } else if (y2 == height) {
                points[offset2 + 1] = (float) (height - 1);
                nudged = true;
            }
        }
    }
}
