/*
 * Rewrites the namespace of voice recognition directives in place when their header names a
 * playback control, so they are handled as "Media.Music". Each header's name and namespace are
 * checked against two resource string arrays, and the namespace is replaced only when both match.
 * Null headers are skipped with a warning, and an empty or null list returns at once.
 */
package app.voice2;

import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.R;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.Arrays;
import java.util.List;

public class DirectiveUtils {
    public static void normalizeMediaNamespace(List<HeaderPayload> directives) {
        if (CommonWrapperUtil.isListEmpty(directives)) {
            DraleRiaLog.warn("DirectiveUtils ", "directives is null");
            return;
        }
        for (HeaderPayload directive : directives) {
            Header header = directive.getHeader();
            if (header == null) {
                DraleRiaLog.warn("DirectiveUtils ", "header is null");
            } else {
                String name = header.getName();
                String namespace = header.getNamespace();
                DraleRiaLog.info("DirectiveUtils ", "Header: " + name + " " + namespace);
                // Both arrays are loaded again for each directive, and a name match alone is not
                // enough. For example, a listed control name under an unlisted namespace stays
                // unchanged.
                if (Arrays.asList(VoiceStringUtil.getStringArray(R.array.play_control_name)).contains(name) && Arrays.asList(VoiceStringUtil.getStringArray(R.array.play_control_namespace)).contains(namespace)) {
                    header.setNamespace("Media.Music");
                    DraleRiaLog.info("DirectiveUtils ", "set " + namespace + " to Media.Music");
                }
            }
        }
    }
}
