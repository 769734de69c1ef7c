/*
 * Accepts a disconnect reply without reading it; parseEntity ignores every input, null included.
 */
package kit.connect;

import com.huawei.hmskit.kit.api.ResponseEntity;

import org.json.JSONObject;

public class KitDisconnectResponse extends ResponseEntity {

    @Override
    public void parseEntity(JSONObject jsonObject) {
    }
}
