/*
 * Builds a gray-level co-occurrence matrix for an image and derives texture statistics from it.
 * computeGlcmFeatures quantizes values from 0 to 255 into 8 levels. One of four accumulators then
 * counts level pairs two pixels apart in the chosen direction, and computeFeatureStats turns the
 * 64 counts into statistics. Each accumulator counts a pair from both ends, so the matrix is
 * symmetric. The image must be non-empty with values from 0 to 255, because a larger value gives
 * level 8 or more and an index past the 64 cells.
 */
package app.wallpaper;

public class GlcmCalculator {

    /**
     * Counts pairs at offset (+2, +2) and (-2, -2); the cell is the current level times 8 plus the
     * partner's level.
     */
    private static void accumulateDiagonal(int[] glcm, int[][] glcmInput) {
        int height = glcmInput.length;
        int width = glcmInput[0].length;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int iVal = glcmInput[i][j];
                if (j + 2 >= 0 && j + 2 < width && i + 2 >= 0 && i + 2 < height) {
                    int jVal = glcmInput[i + 2][j + 2];
                    int index = iVal * 8 + jVal;
                    glcm[index] = glcm[index] + 1;
                }
                if (j - 2 >= 0 && j - 2 < width && i - 2 >= 0 && i - 2 < height) {
                    int jVal = glcmInput[i - 2][j - 2];
                    int glcmIndex = (iVal * 8) + jVal;
                    glcm[glcmIndex] = glcm[glcmIndex] + 1;
                }
            }

        }
    }

    /**
     * Counts pairs at (row - 2, col + 2) and (row + 2, col - 2), the opposite diagonal.
     */
    private static void accumulateAntiDiagonal(int[] glcm, int[][] glcmInput) {
        int rows = glcmInput.length;
        int cols = glcmInput[0].length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int level = glcmInput[row][col];
                if (col + 2 >= 0 && col + 2 < cols && row - 2 >= 0 && row - 2 < rows) {
                    int index = (level * 8) + glcmInput[row - 2][col + 2];
                    glcm[index] = glcm[index] + 1;
                }
                if (col - 2 >= 0 && col - 2 < cols && row + 2 >= 0 && row + 2 < rows) {
                    int index = (level * 8) + glcmInput[row + 2][col - 2];
                    glcm[index] = glcm[index] + 1;
                }
            }
        }
    }

    /**
     * Counts pairs two columns to the right and two columns to the left within each row.
     */
    private static void accumulateHorizontal(int[] glcm, int[][] glcmInput) {
        int rows = glcmInput.length;
        int cols = glcmInput[0].length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int i = glcmInput[row][col];
                if (col + 2 >= 0 && col + 2 < cols) {
                    int tmp = (i * 8) + glcmInput[row][col + 2];
                    glcm[tmp] = glcm[tmp] + 1;
                }

                int tmp = col - 2;
                if (tmp >= 0 && col - 2 < cols) {
                    tmp = (i * 8) + glcmInput[row][col - 2];
                    glcm[tmp] = glcm[tmp] + 1;
                }
            }
        }
    }

    /**
     * Counts pairs two rows below and two rows above in each column.
     */
    private static void accumulateVertical(int[] glcm, int[][] glcmInput) {
        int rows = glcmInput.length;
        int cols = glcmInput[0].length;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int level = glcmInput[row][col];
                if (row + 2 >= 0 && row + 2 < rows) {
                    int index = (level * 8) + glcmInput[row + 2][col];
                    glcm[index] = glcm[index] + 1;
                }
                if (row - 2 >= 0 && row - 2 < rows) {
                    int index = (level * 8) + glcmInput[row - 2][col];
                    glcm[index] = glcm[index] + 1;
                }
            }
        }
    }

    public static AnalyseResult.GlcmFeatures computeGlcmFeatures(int[][] grayImage, int direction) {
        int rows = grayImage.length;
        int cols = grayImage[0].length;
        int[][] q = new int[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // Maps 0..255 onto levels 0..7 in steps of 32: 31 gives 0, 32 gives 1 and 255
                // gives 7.
                q[i][j] = (grayImage[i][j] * 8) / 256;
            }
        }
        int[] glcm = new int[64];
        // Directions 0 to 3 are horizontal, vertical, anti-diagonal and diagonal; any other value
        // leaves the matrix empty.
        switch (direction) {
            case 0:
                accumulateHorizontal(glcm, q);
                break;
            case 1:
                accumulateVertical(glcm, q);
                break;
            case 2:
                accumulateAntiDiagonal(glcm, q);
                break;
            case 3:
                accumulateDiagonal(glcm, q);
                break;
        }
        return computeFeatureStats(glcm);
    }

    /**
     * Normalizes the counts to probabilities and returns entropy (base-10 log), energy, contrast,
     * homogeneity and correlation. Example: a horizontal pass over one row of three pixels, all at
     * level 0, puts two counts in cell 0. That gives p[0] = 1, entropy 0, energy 1, contrast 0 and
     * homogeneity 1, and the zero variance sets correlation to 1.
     */
    private static AnalyseResult.GlcmFeatures computeFeatureStats(int[] glcm) {
        double[] p = new double[64];
        double entropy = 0.0d;
        double energy = 0.0d;
        double contrast = 0.0d;
        double homogeneity = 0.0d;
        int total = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                total += glcm[(i * 8) + j];
            }
        }
        double mi = 0.0d;
        double mj = 0.0d;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                int index = (i * 8) + j;
                // If no pair was counted, for example when the image is under 3 pixels along the
                // direction, total is 0 and these divisions yield NaN.
                p[index] = (double) glcm[index] / total;
                mi += i * p[index];
                mj += j * p[index];
            }
        }
        double si = 0.0d;
        double sj = 0.0d;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                int index = (i * 8) + j;
                // Zero cells are skipped because log10(0) is negative infinity, and 0 times that
                // would be NaN.
                if (p[index] > 0.0d) {
                    entropy -= p[index] * Math.log10(p[index]);
                }
                energy += p[index] * p[index];
                contrast += ((i - j) * (i - j)) * p[index];
                homogeneity += (1.0d / ((i - j) * (i - j) + 1)) * p[index];
                // si and sj are the variances of the row and column levels, and they scale the
                // correlation below.
                si += p[index] * (i - mi) * (i - mi);
                sj += p[index] * (j - mj) * (j - mj);
            }
        }
        double correlation = 0.0d;
        // A zero variance, as when every pair shares one level, would divide by zero, so
        // correlation is set to 1.
        if (Double.compare(si, 0.0d) == 0 || Double.compare(sj, 0.0d) == 0) {
            correlation = 1.0d;
        } else {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    correlation += (p[(i * 8) + j] * (i - mi) * (j - mj)) / Math.sqrt(si * sj);
                }
            }
        }
        return new AnalyseResult.GlcmFeatures(entropy, energy, contrast, homogeneity, correlation);
    }
}
