/*
 * Keeps one current JSONObject as its state. convJson decodes bytes and hands the text to chgJson,
 * which replaces or clears that object, and parsingObject reads from whatever is current.
 * parsingArray works only on its own input and leaves the current object alone, so an array's
 * elements can be taken with it and each passed to chgJson before its fields are read. Bad JSON
 * never throws out of these methods; it gives false or null.
 */
package soldelix.parserjson;

import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.util.CLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one JSON object at a time. convJson or chgJson makes an object the current one, and
 * parsingObject reads its fields as text.
 */
public class ParserJson {

    private final String TAG = "ParserJson";

    /**
     * Null until a parse succeeds, and set back to null by any failed one.
     */
    private JSONObject mJsonObject = null;

    /**
     * Takes the UTF-8 bytes of a JSON object as the current object. Returns false, and leaves no
     * current object, when the bytes are not a JSON object.
     */
    public boolean convJson(byte[] idxByte) {
        if (idxByte == null) {
            mJsonObject = null;
            return false;
        }
        return chgJson(new String(idxByte, Charset.forName("UTF-8")));
    }

    /**
     * Makes the object in json the current one, for example an element that parsingArray
     * returned. When json is not a JSON object there is no current object afterwards, and every
     * parsingObject returns null.
     */
    public boolean chgJson(String json) {
        // Cleared first, so a failed parse never leaves the previous object current.
        mJsonObject = null;
        if (json == null) {
            return false;
        }
        try {
            mJsonObject = new JSONObject(json);
        } catch (JSONException e) {
            CLog.d(TAG, "chgJson not a JSON object : " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The value of key in the current object as text: strings as they are, numbers and booleans
     * in their JSON form, objects and arrays as their JSON text, and a JSON null as the text
     * "null". Returns null when the key is absent or there is no current object.
     */
    public String parsingObject(String key) {
        if (mJsonObject == null || key == null) {
            return null;
        }
        try {
            return mJsonObject.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The elements of the JSON array in json, each as text in the same form as parsingObject
     * gives. Returns null when json is null or not a JSON array. The current object is left as
     * it was.
     */
    public ArrayList<String> parsingArray(String json) {
        if (json == null) {
            return null;
        }
        JSONArray tArray;
        try {
            tArray = new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }

        ArrayList<String> tList = new ArrayList<String>();
        for (int i = 0; i < tArray.length(); i++) {
            try {
                // An element that cannot be read is stored as null, so positions in the list keep
                // matching the array.
                tList.add(tArray.getString(i));
            } catch (JSONException e) {
                tList.add(null);
            }
        }
        return tList;
    }
}
