/*
 * Stand-in for the maker platform's column grid (huawei.android.widget.columnsystem.HwColumnSystem).
 */
package huawei.android.widget.columnsystem;

import android.content.Context;

public class HwColumnSystem extends com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem {
    public HwColumnSystem(Context context) {
        super(context);
    }

    public HwColumnSystem(Context context, int columnType) {
        super(context, columnType);
    }
}
