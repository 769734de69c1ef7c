/*
 * Holds seven basic image statistics, filled through a chained Builder whose build copies each
 * value into a new snapshot. AnalyseResult later copies the same fields, and any value never set
 * stays zero.
 */
package app.wallpaper;

class AnalyseSnapshot {
    /**
     * Setters return the builder itself, so calls can be chained in any order; the values are read
     * only when build is called.
     */
    public static class Builder {
        private int colorMsd;
        private int grayMsd;
        private float edgeRadio;
        private double infoEntropy;
        private double consistency;
        private double avgContrast;
        private double grayAvg;

        public Builder setAvgContrast(double avgContrast) {
            this.avgContrast = avgContrast;
            return this;
        }

        public Builder setGrayAvg(double grayAvg) {
            this.grayAvg = grayAvg;
            return this;
        }

        public AnalyseSnapshot build() {
            return new AnalyseSnapshot(this);
        }

        public Builder setColorMsd(int colorMsd) {
            this.colorMsd = colorMsd;
            return this;
        }

        public Builder setConsistency(double consistency) {
            this.consistency = consistency;
            return this;
        }

        public Builder setEdgeRadio(float edgeRadio) {
            this.edgeRadio = edgeRadio;
            return this;
        }

        public Builder setGrayMsd(int grayMsd) {
            this.grayMsd = grayMsd;
            return this;
        }

        public Builder setInfoEntropy(double infoEntropy) {
            this.infoEntropy = infoEntropy;
            return this;
        }
    }

    /**
     * Package-private so that AnalyseResult can read them directly.
     */
    double grayAvg;
    double consistency;
    double avgContrast;
    double infoEntropy;
    int colorMsd;
    int grayMsd;
    float edgeRadio;

    /**
     * A null builder leaves all fields at zero; otherwise each value is copied, so later changes
     * to the builder do not reach this snapshot.
     */
    AnalyseSnapshot(Builder builder) {
        if (builder == null) {
            return;
        }
        this.colorMsd = builder.colorMsd;
        this.grayMsd = builder.grayMsd;
        this.edgeRadio = builder.edgeRadio;
        this.infoEntropy = builder.infoEntropy;
        this.consistency = builder.consistency;
        this.avgContrast = builder.avgContrast;
        this.grayAvg = builder.grayAvg;
    }
}
