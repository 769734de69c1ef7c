package app.strings;

import com.huawei.draleria.CarApplication;

/**
 * Each value is read once, when this class first initializes, so the application context must
 * exist by then and later locale changes are not picked up.
 */
public class StringResources {
    public static final String STRING_2131886569 = CarApplication.getAppContext().getResources().getString(2131886569);
    public static final String STRING_2131886175 = CarApplication.getAppContext().getResources().getString(2131886175);
    public static final String STRING_2131887202 = CarApplication.getAppContext().getResources().getString(2131887202);
    public static final String STRING_2131886765 = CarApplication.getAppContext().getResources().getString(2131886765);
    public static final String STRING_2131886627 = CarApplication.getAppContext().getResources().getString(2131886627);
    public static final String STRING_2131887215 = CarApplication.getAppContext().getResources().getString(2131887215);

}
