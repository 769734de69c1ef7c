package app.util3;

import android.text.TextUtils;

import com.huawei.hicar.base.R;
import com.huawei.hicar.common.voice.VoiceStringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * voice chips report util
 *
 */
public class VoiceChipsReportUtil {
    private static Map<String, Integer> chipFuncMap = new HashMap<>(32);

    static {
        List<String> items = Arrays.asList(VoiceStringUtil.getStringArray(R.array.voice_chips_report));
        // Take the value of the key and get id
        try {
            for (String item : items) {
                // Each item has the form "title_id": the title is the text before the first "_"
                // and the id is the text after it. A later duplicate title overwrites an earlier
                // one. A non-numeric id ends the loop and leaves the remaining items unloaded.
                chipFuncMap.put(item.split("_")[0], Integer.parseInt(item.split("_")[1]));
            }
        } catch (NumberFormatException numberException) {
            DraleRiaLog.error("VoiceChipsReportUtil ", "NumberFormatException");
        }
    }

    /**
     * get chip func according to chip title
     *
     * @param chipsText chip title
     * @return chip function id, or -1 if none matches
     */
    public static int getChipFunc(String chipsText) {
        if (TextUtils.isEmpty(chipsText)) {
            DraleRiaLog.warn("VoiceChipsReportUtil ", "getChipFunc: chipsText is null");
            return -1;
        }

        // Checked before the map, so any chip starting with this text yields 4001 even if the map
        // also lists it.
        if (chipsText.startsWith(VoiceStringUtil.getString(R.string.make_call_some_func))) {
            return 4001;
        }
        for (Map.Entry<String, Integer> entry : chipFuncMap.entrySet()) {
            if (chipsText.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return -1;
    }

    /**
     * Chips spec function number to voice assistant function struct
     *
     * @param chipType spec function number
     * @return Voice assistant func
     */
    public static int convertChipType(int chipType) {
        // Maps 2 to 0, 3 to 1 and 4 to 3; every other value gives 4.
        int funcType = 4;
        switch (chipType) {
            case 2:
                funcType = 0;
                break;
            case 3:
                funcType = 1;
                break;
            case 4:
                funcType = 3;
                break;
            // Other types keep the default function type
            default:
                break;
        }
        return funcType;
    }
}
