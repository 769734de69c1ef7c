/*
 * Carries the file name, local path, size and checksum of a light-mode and a dark-mode wallpaper.
 * Packets are made only through Builder, whose build() replaces every null string with "" before
 * the private constructor copies each field. Names, sizes and checksums are final after
 * construction, while the two paths stay writable through setters. A size never passed to the
 * builder remains 0, as build() checks only strings.
 */
package com.huawei.draleria.mdmp.fileshare.constant;

/**
 * wallpaper packet
 */
public class WallpaperPacket {
    private final String lightModeWallpaperFileName;

    /**
     * Not final, unlike the name, size and checksum, so the path can be replaced after the packet
     * is built.
     */
    private String lightModeWallpaperFilePath;

    /**
     * Holds the value given to the builder, or 0 if none was given; no range check is made.
     */
    private final long lightModeWallpaperFileSize;

    private final String lightModeWallpaperChecksum;

    private final String darkModeWallpaperFileName;

    private String darkModeWallpaperFilePath;

    private final long darkModeWallpaperFileSize;

    private final String darkModeWallpaperChecksum;

    public String getDarkModeWallpaperChecksum() {
        return darkModeWallpaperChecksum;
    }

    public String getDarkModeWallpaperFileName() {
        return darkModeWallpaperFileName;
    }

    public String getDarkModeWallpaperFilePath() {
        return darkModeWallpaperFilePath;
    }

    public long getDarkModeWallpaperFileSize() {
        return darkModeWallpaperFileSize;
    }

    public String getLightModeWallpaperChecksum() {
        return lightModeWallpaperChecksum;
    }

    public String getLightModeWallpaperFileName() {
        return lightModeWallpaperFileName;
    }

    public String getLightModeWallpaperFilePath() {
        return lightModeWallpaperFilePath;
    }

    public long getLightModeWallpaperFileSize() {
        return lightModeWallpaperFileSize;
    }

    /**
     * Bypasses build()'s null replacement, so after this call with null the getter can return
     * null.
     */
    public void setDarkModeWallpaperFilePath(String darkModeWallpaperFilePath) {
        this.darkModeWallpaperFilePath = darkModeWallpaperFilePath;
    }

    public void setLightModeWallpaperFilePath(String lightModeWallpaperFilePath) {
        this.lightModeWallpaperFilePath = lightModeWallpaperFilePath;
    }

    /**
     * Reachable only from Builder.build(), so the null-to-"" replacement always runs first; all
     * fields are Strings or longs, so later builder calls do not alter this packet.
     */
    private WallpaperPacket(Builder builder) {
        lightModeWallpaperFileName = builder.lightModeWallpaperFileName;
        lightModeWallpaperFilePath = builder.lightModeWallpaperFilePath;
        lightModeWallpaperFileSize = builder.lightModeWallpaperFileSize;
        lightModeWallpaperChecksum = builder.lightModeWallpaperChecksum;
        darkModeWallpaperFileName = builder.darkModeWallpaperFileName;
        darkModeWallpaperFilePath = builder.darkModeWallpaperFilePath;
        darkModeWallpaperFileSize = builder.darkModeWallpaperFileSize;
        darkModeWallpaperChecksum = builder.darkModeWallpaperChecksum;
    }

    /**
     * builder class
     */
    public static class Builder {
        /**
         * Builder fields start as null or 0 until the chained setters assign them.
         */
        private String lightModeWallpaperFileName;

        private String lightModeWallpaperFilePath;

        private long lightModeWallpaperFileSize;

        private String lightModeWallpaperChecksum;

        private String darkModeWallpaperFileName;

        private String darkModeWallpaperFilePath;

        private long darkModeWallpaperFileSize;

        private String darkModeWallpaperChecksum;

        /**
         * Each setter returns this for chaining; order does not matter and a repeated call keeps
         * the last value.
         */
        public Builder darkModeWallpaperChecksum(String darkModeWallpaperChecksum) {
            this.darkModeWallpaperChecksum = darkModeWallpaperChecksum;
            return this;
        }

        public Builder darkModeWallpaperFileName(String darkModeWallpaperFileName) {
            this.darkModeWallpaperFileName = darkModeWallpaperFileName;
            return this;
        }

        public Builder darkModeWallpaperFilePath(String darkModeWallpaperFilePath) {
            this.darkModeWallpaperFilePath = darkModeWallpaperFilePath;
            return this;
        }

        public Builder darkModeWallpaperFileSize(long darkModeWallpaperFileSize) {
            this.darkModeWallpaperFileSize = darkModeWallpaperFileSize;
            return this;
        }

        public Builder lightModeWallpaperChecksum(String lightModeWallpaperChecksum) {
            this.lightModeWallpaperChecksum = lightModeWallpaperChecksum;
            return this;
        }

        public Builder lightModeWallpaperFileName(String lightModeWallpaperFileName) {
            this.lightModeWallpaperFileName = lightModeWallpaperFileName;
            return this;
        }

        public Builder lightModeWallpaperFilePath(String lightModeWallpaperFilePath) {
            this.lightModeWallpaperFilePath = lightModeWallpaperFilePath;
            return this;
        }

        public Builder lightModeWallpaperFileSize(long lightModeWallpaperFileSize) {
            this.lightModeWallpaperFileSize = lightModeWallpaperFileSize;
            return this;
        }

        /**
         * default value will be "" if input is null.
         *
         * @return WallpaperPacket Object
         */
        public WallpaperPacket build() {
            // Nulls are replaced in the builder itself, so a second build() from the same builder
            // also sees "". Example: a builder given only lightModeWallpaperFileName("a") yields a
            // packet whose other five strings are "" and both sizes 0.
            if (lightModeWallpaperFileName == null) {
                lightModeWallpaperFileName = "";
            }
            if (lightModeWallpaperFilePath == null) {
                lightModeWallpaperFilePath = "";
            }
            if (lightModeWallpaperChecksum == null) {
                lightModeWallpaperChecksum = "";
            }
            if (darkModeWallpaperFileName == null) {
                darkModeWallpaperFileName = "";
            }
            if (darkModeWallpaperFilePath == null) {
                darkModeWallpaperFilePath = "";
            }
            if (darkModeWallpaperChecksum == null) {
                darkModeWallpaperChecksum = "";
            }
            // Each build() returns a new packet, so one builder can produce several independent
            // packets.
            return new WallpaperPacket(this);
        }
    }
}
