/*
 * One target of a multi-counter read: a player ID and the master names to read for it, filled by
 * parseJson from camel-case keys.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TargetCounter
{
    public int playerId;
    public String[] counterMasterNames;
    
    public final void parseJson(JSONObject json) throws JSONException {
        playerId = json.getInt("playerId");
        
        String[] names=null;
        // A missing playerCounterMasterNames leaves counterMasterNames null, not an empty array,
        // while a missing playerId throws.
        JSONArray array = json.optJSONArray("playerCounterMasterNames");
        if (array!=null) {
            names = new String[array.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = array.getString(i);
            }
        }
        counterMasterNames = names;
    }
}
