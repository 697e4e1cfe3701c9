/*
 * Turns a luminance source into a black-and-white bit matrix using local thresholds computed per
 * 8x8 block. Images under 40 pixels in either dimension fall back to the superclass binarizer.
 * Otherwise one pass computes a black point for each block, and a second pass thresholds each
 * block against the average over the 5x5 neighbourhood of blocks. The result is cached, so later
 * calls to b() return the same matrix.
 */
package com.google.zxing.common;

import java.lang.reflect.Array;

public final class j extends h {
    /**
     * Holds the cached result; null until b() first runs.
     */
    private b a;

    public j(com.google.zxing.e source) {
        super(source);
    }

    @Override
    public b b() {
        if (this.a != null) {
            return this.a;
        }
        com.google.zxing.e source = a();
        int width = source.b();
        int height = source.c();
        // The 5x5 window needs at least five blocks per side, and 40 pixels give exactly five
        // blocks of 8.
        if (width < 40 || height < 40) {
            this.a = super.b();
            return this.a;
        }
        int subHeight;
        byte[] arrayOfLumas = source.a();
        // Rounds up to whole blocks: a width of 100 gives 12 full blocks plus a partial one, so
        // 13.
        int subWidth = width >> 3;
        if ((width & 7) != 0) {
            subWidth++;
        }
        if ((height & 7) != 0) {
            subHeight = (height >> 3) + 1;
        } else {
            subHeight = height >> 3;
        }
        int[][] blackPoints = a(arrayOfLumas, subWidth, subHeight, width, height);
        b newMatrix = new b(width, height);
        a(arrayOfLumas, subWidth, subHeight, width, height, blackPoints, newMatrix);
        this.a = newMatrix;
        return this.a;
    }

    @Override
    public com.google.zxing.b a(com.google.zxing.e source) {
        return new j(source);
    }

    // Thresholds every 8x8 block against the average black point of the surrounding 5x5 blocks.
    private static void a(byte[] luminances, int subWidth, int subHeight, int width, int height, int[][] blackPoints, b matrix) {
        for (int y = 0; y < subHeight; y++) {
            int yoffset = y << 3;
            int maxYOffset = height - 8;
            // The last row or column of blocks is shifted back inside the image. With height 100,
            // block row 12 would start at 96 but is moved to 92, overlapping row 11.
            if (yoffset > maxYOffset) {
                yoffset = maxYOffset;
            }
            for (int x = 0; x < subWidth; x++) {
                int xoffset = x << 3;
                int maxXOffset = width - 8;
                if (xoffset > maxXOffset) {
                    xoffset = maxXOffset;
                }
                // Clamping keeps the window inside the grid: x = 0 gives left 2, covering blocks 0
                // to 4, and the last block uses the last five.
                int left = a(x, 2, subWidth - 3);
                int top = a(y, 2, subHeight - 3);
                int sum = 0;
                for (int z = -2; z <= 2; z++) {
                    int[] blackRow = blackPoints[top + z];
                    sum += (((blackRow[left - 2] + blackRow[left - 1]) + blackRow[left]) + blackRow[left + 1]) + blackRow[left + 2];
                }
                // sum / 25 is the integer mean of the 25 neighbouring black points.
                a(luminances, xoffset, yoffset, sum / 25, width, matrix);
            }
        }
    }

    // Clamps the value into the range [min, max].
    private static int a(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    // Sets every pixel of the 8x8 block that is not brighter than the threshold.
    private static void a(byte[] luminances, int xoffset, int yoffset, int threshold, int stride, b matrix) {
        int offset = (yoffset * stride) + xoffset;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // The & 255 reads the signed byte as 0 to 255; a pixel equal to the threshold
                // counts as black.
                if ((luminances[offset + x] & 255) <= threshold) {
                    matrix.b(xoffset + x, yoffset + y);
                }
            }
            offset += stride;
        }
    }

    // Computes a black point for every 8x8 block; low-contrast blocks borrow from their already computed neighbours.
    private static int[][] a(byte[] luminances, int subWidth, int subHeight, int width, int height) {
        int yoffset;
        int maxYOffset;
        int xOff;
        int maxXOffset;
        int y;
        int offset;
        int x;
        int pixel;
        int[] dimensions = new int[2];
        dimensions[0] = subHeight;
        dimensions[1] = subWidth;
        // Builds an int[subHeight][subWidth] grid, row-major by block.
        int[][] blackPoints = (int[][]) Array.newInstance(Integer.TYPE, dimensions);
        for (int y2 = 0; y2 < subHeight; y2++) {
            yoffset = y2 << 3;
            maxYOffset = height - 8;
            if (yoffset > maxYOffset) {
                yoffset = maxYOffset;
            }
            for (int x2 = 0; x2 < subWidth; x2++) {
                xOff = x2 << 3;
                maxXOffset = width - 8;
                if (xOff > maxXOffset) {
                    xOff = maxXOffset;
                }
                int sum = 0;
                int min = 255;
                int max = 0;
                offset = (yoffset * width) + xOff;
                y = 0;
                while (y < 8) {
                    x = 0;
                    while (x < 8) {
                        pixel = luminances[offset + x] & 255;
                        sum += pixel;
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                        x++;
                    }
                    // Once a row shows a range above 24, the rest of the block is only summed and
                    // min and max stop changing; y then reaches 8 and the outer loop ends.
                    if ((max - min) > 24) {
                        y++;
                        offset += width;
                        while (y < 8) {
                            x = 0;
                            while (x < 8) {
                                sum += luminances[offset + x] & 255;
                                x++;
                            }
                            y++;
                            offset += width;
                        }
                    }
                    y++;
                    offset += width;
                }
                // Shifting by 6 divides by 64, giving the mean of the block.
                int average2 = sum >> 6;
                // A flat block uses min / 2, so a uniform block such as all 200 gets 100 and reads
                // as white. With top and left neighbours present, it takes their weighted mean
                // instead, with the left block counted twice, when min is below it. For example,
                // top 100, left 120 and top-left 80 give 105, and a block whose min is 90 gets 105
                // and so reads as black.
                if ((max - min) <= 24) {
                    average2 = min / 2;
                    if (y2 > 0 && x2 > 0) {
                        int averageNeighborBlackPoint = ((blackPoints[y2 - 1][x2] + (blackPoints[y2][x2 - 1] * 2)) + blackPoints[y2 - 1][x2 - 1]) / 4;
                        if (min < averageNeighborBlackPoint) {
                            average2 = averageNeighborBlackPoint;
                        }
                    }
                }
                blackPoints[y2][x2] = average2;
            }
        }
        return blackPoints;
    }
}
