/*
 * Holds JsonHandler, a callback receiving a parsed JSONObject that may throw JSONException; not
 * instantiable.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandlers {

    private static final String TAG = JsonResponseHandlers.class.getSimpleName();

    public interface JsonHandler {
        void onResult(JSONObject response) throws JSONException;
    }

    private JsonResponseHandlers() {
    }

}
