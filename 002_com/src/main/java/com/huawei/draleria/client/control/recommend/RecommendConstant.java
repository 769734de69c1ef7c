/*
 * Builds fixed paths in the app's private files directory for the recommend image, which sits in
 * its own subdirectory, and for the title file, which sits directly in the files directory. It
 * also defines the action codes reported for recommendation events.
 */
package com.huawei.draleria.client.control.recommend;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import java.io.File;

import app.strings.StringResources;

public class RecommendConstant {
    /**
     * Evaluated once when the class loads, so the application context must already exist the first
     * time any of these constants is read.
     */
    public static final String FILES_DIR = (CarApplication.getAppContext().getFilesDir() + "" + File.separator);
    public static final String RECOMMEND_DIR = (FILES_DIR + StringResources.RECOMMEND_DIR_NAME + File.separator);
    public static final String RECOMMEND_IMAGE_FILE = (RECOMMEND_DIR + CarApplication.getAppContext().getString(R.string.recommend_image_name));
    public static final String RECOMMEND_TITLE_FILE = (FILES_DIR + CarApplication.getAppContext().getString(R.string.recommend_title_name));

    public enum BdReporterAction {
        /**
         * Each action carries an explicit code (0, 1, 2) that getValue returns, so reordering the
         * constants does not change what is reported.
         */
        CLICK(0),
        USERDELETE(1),
        AUTODELETE(2);
        
        private int mValue;

        private BdReporterAction(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }
}
