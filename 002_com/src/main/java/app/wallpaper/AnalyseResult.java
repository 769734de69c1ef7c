/*
 * Combines the basic image statistics of an AnalyseSnapshot with gray-level co-occurrence features
 * measured in four directions, and averages each feature across the directions. classifyWallpaper
 * reduces these values to a wallpaper type from 1 to 5, which WallpaperColorAnalyser uses to pick
 * text colors. If any input is null, the constructor returns early and every field keeps its zero
 * or null default.
 */
package app.wallpaper;

import androidx.annotation.NonNull;

public class AnalyseResult {
    double grayAvg;
    double consistency;
    double avgContrast;
    double infoEntropy;
    int colorMsd;
    int grayMsd;
    float edgeRadio;

    /**
     * Five texture statistics for one direction, as produced by GlcmCalculator.
     */
    static class GlcmFeatures {
        double entropy, energy, contrast, homogeneity, correlation;

        GlcmFeatures(double entropy, double energy, double contrast, double homogeneity, double correlation) {
            this.entropy = entropy;
            this.energy = energy;
            this.contrast = contrast;
            this.homogeneity = homogeneity;
            this.correlation = correlation;
        }
    }

    GlcmFeatures glcm0;
    GlcmFeatures glcm45;
    GlcmFeatures glcm90;
    GlcmFeatures glcm135;
    /**
     * Plain averages over the four directions; of these, only meanContrast, meanCorrelation and
     * meanEnergy feed classifyWallpaper.
     */
    double meanEntropy;
    double meanEnergy;
    double meanCorrelation;
    double meanHomogeneity;
    double meanContrast;

    public AnalyseResult(AnalyseSnapshot basicResult,
                         GlcmFeatures glcm0,
                         GlcmFeatures glcm45,
                         GlcmFeatures glcm90,
                         GlcmFeatures glcm135) {
        // With a null input nothing is copied, so classifyWallpaper sees zero scores and an
        // avgContrast of 0, which is below 1.5, and returns type 1.
        if (basicResult == null) {
            return;
        }
        if (glcm0 == null || glcm45 == null || glcm90 == null || glcm135 == null) {
            return;
        }
        this.grayAvg = basicResult.grayAvg;
        this.grayMsd = basicResult.grayMsd;
        this.consistency = basicResult.consistency;
        this.avgContrast = basicResult.avgContrast;
        this.infoEntropy = basicResult.infoEntropy;
        this.colorMsd = basicResult.colorMsd;
        this.edgeRadio = basicResult.edgeRadio;
        this.glcm0 = glcm0;
        this.glcm45 = glcm45;
        this.glcm90 = glcm90;
        this.glcm135 = glcm135;
        this.meanEntropy = (glcm0.entropy + glcm45.entropy + glcm90.entropy + glcm135.entropy) / 4.0;
        this.meanEnergy = (glcm0.energy + glcm45.energy + glcm90.energy + glcm135.energy) / 4.0;
        this.meanCorrelation = (glcm0.correlation + glcm45.correlation + glcm90.correlation + glcm135.correlation) / 4.0;
        this.meanHomogeneity = (glcm0.homogeneity + glcm45.homogeneity + glcm90.homogeneity + glcm135.homogeneity) / 4.0;
        this.meanContrast = (glcm0.contrast + glcm45.contrast + glcm90.contrast + glcm135.contrast) / 4.0;
    }

    /**
     * Branches are tried in order and the first match wins, so the gray-score test for types 2 and
     * 3 is reached only when avgContrast is above 7 or NaN. Example: grayMsd 2000, glcmScore 5 and
     * avgContrast 2.5 give type 4.
     */
    public int classifyWallpaper() {
        int grayScore = this.grayMsd;
        double glcmScore = this.infoEntropy + this.meanContrast + this.edgeRadio - this.meanCorrelation - this.meanEnergy;
        int type;
        if (grayScore >= 6000 || glcmScore >= 10) {
            type = 5;
        } else if (this.avgContrast < 1.5) {
            type = 1;
        } else if (this.avgContrast >= 1.5 && this.avgContrast <= 1.9) {
            type = 5;
        } else if (this.avgContrast > 1.9 && this.avgContrast <= 7) {
            type = 4;
        } else if (grayScore >= 3000) {
            type = 2;
        } else {
            type = 3;
        }
        return type;
    }
    @Override
    @NonNull
    public String toString() {
        // GlcmFeatures has no toString override, so each direction prints as the default class
        // name and hash; the mean fields are left out.
        return "AnalyseResult{" +
                "mGrayAvg=" + grayAvg +
                ", mConsistency=" + consistency +
                ", mAvgContrast=" + avgContrast +
                ", mInfoEntropy=" + infoEntropy +
                ", mColorMsd=" + colorMsd +
                ", mGrayMsd=" + grayMsd +
                ", mEdgeRadio=" + edgeRadio +
                ", mGlcm0" + glcm0 +
                ", mGlcm45" + glcm45 +
                ", mGlcm90" + glcm90 +
                ", mGlcm135" + glcm135 +
                '}';
    }
}
