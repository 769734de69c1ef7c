package audio;

import android.os.Bundle;

import com.huawei.draleria.ruleengine.data.clients.AbstractDataClient;
import com.huawei.draleria.ruleengine.data.common.DataClientEnum;

import app.util3.DraleRiaLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pair.IndexedValue;

/**
 * 当前时间规则场景数据收集
 */
public class AudioDataClient extends AbstractDataClient {
    private static final String TAG = "--module_RuleEngine AudioDataClient ";

    /**
     * Time of day of the last update, in the HH:mm:ss form that time conditions parse.
     */
    private String currentTime = formatNow();

    private static String formatNow() {
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    @Override
    public DataClientEnum getClientType() {
        return DataClientEnum.CURRENT_TIME_CLIENT;
    }

    @Override
    public void updateData(Bundle data) {
        currentTime = formatNow();
        DraleRiaLog.info(TAG, "updateData " + currentTime);
        notifyListeners();
    }

    @Override
    public IndexedValue getData() {
        // Time conditions use type 4, compared against the rule's start and end times.
        return new IndexedValue(4, currentTime);
    }
}
