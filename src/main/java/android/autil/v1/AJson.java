/*
 * JSON read helpers that turn absent or null members into defaults (empty string, 0 or null)
 * instead of exceptions, plus ALog dumps of objects and arrays. The dump methods put start and end
 * markers around a walk that prints each key with its value as read by parseString. Arrays are
 * walked index by index through parseJSONObject.
 */
package android.autil.v1;

import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String JSON관련 클래스
 */
public class AJson {
	
	public static void logJsonObj(JSONObject pJsonObj) {

		ALog.p(ALog.TAG, "---------- pJsonObj start log ----------");
		logJsonObj1(pJsonObj);
		ALog.p(ALog.TAG, "---------- pJsonObj end log ----------");
	}

	private static void logJsonObj1(JSONObject pJsonObj) {

		if (pJsonObj == null) {

			ALog.p(ALog.TAG, "--- pJsonObj == null ----");
			return;
		}

		// Only one level is walked, so a nested object or array is printed as its JSON text.
		Iterator<?> it = pJsonObj.keys();
		while (it.hasNext()) {

			String key = String.valueOf(it.next());
			String value = parseString(pJsonObj, key);

			ALog.p(ALog.TAG, key + " : " + value);
		}
	}

	public static void logJsonArr(JSONArray pJsonArr) {

		ALog.p(ALog.TAG, "---------- logJsonArr start log ----------");
		logJsonArr1(pJsonArr);
		ALog.p(ALog.TAG, "---------- logJsonArr end log ----------");
	}

	private static void logJsonArr1(JSONArray pJsonArr) {

		if (pJsonArr == null) {

			ALog.p(ALog.TAG, "---------- logJsonArr == null ----------");
			return;
		}

		ALog.p(ALog.TAG, "---------- logJsonArr count : " + pJsonArr.length() + " ----------");

		for (int i = 0; i < pJsonArr.length(); i++) {

			ALog.p(ALog.TAG, "---------- logJsonArr index : " + i + " start" + " ----------");
			// An out-of-range index comes back null from parseJSONObject, and the null branch then
			// logs a marker.
			logJsonObj1(parseJSONObject(pJsonArr, i));
			ALog.p(ALog.TAG, "---------- logJsonArr index : " + i + " end" + " ----------");
		}

	}
	/**
	 * JSONObject에서 값 가져오기
	 */
	public static String parseString(JSONObject jsonObj, String memberName) {

		String output = "";
		if (jsonObj == null || memberName == null || memberName.equals("")) {
			return output;
		}

		try {

			// Every value is URL-decoded, so "%20" and "+" both become spaces. JSON null reads as
			// the text "null" and is cleared to "". A missing key throws JSONException and leaves
			// "".
			output = URLDecoder.decode(String.valueOf(jsonObj.get(memberName)));

			if (output.equals("null")) {

				output = "";
			}

		} catch (JSONException e) {
		} catch (IllegalArgumentException e) {
			// a "%" that starts no escape ("100%") is kept as sent
			output = String.valueOf(jsonObj.opt(memberName));
		}

		return output;
	}
	
	/**
	 * JSONObject에서 값 가져오기
	 */
	public static int parseInt(JSONObject jsonObj, String memberName) {

		int output = 0;
		if (jsonObj == null || memberName == null || memberName.equals("")) {
			return output;
		}

		try {

			// Numbers and numeric strings both parse through the value's text, and a missing key
			// leaves 0.
			output = Integer.parseInt(String.valueOf(jsonObj.get(memberName)));

		} catch (JSONException e) {
		}

		return output;
	}

	/**
	 * JSONObject에서 JSONArray 가져오기 실패시 null return
	 */
	public static JSONArray parseJSONArray(JSONObject jsonObj, String memberName) {

		JSONArray arrayOutput = null;

		if (jsonObj == null || memberName == null || memberName.equals("")) {
			return arrayOutput;
		}
		try {

			// Returns null when the member is missing.
			arrayOutput = (JSONArray) jsonObj.get(memberName);
		} catch (JSONException e) {

		}

		return arrayOutput;
	}

	public static JSONObject parseJSONObject(JSONArray jArray, int index) {

		JSONObject output = null;
		if (jArray == null || jArray.length() == 0) {
			return output;
		}
		try {

			// An index outside the array throws JSONException, which is swallowed so the method
			// returns null. An empty array returns null before any lookup.
			output = (JSONObject) jArray.get(index);
		} catch (JSONException e) {

		}

		return output;
	}

	public static JSONArray parseJSONArray(JSONArray jArray, int index) {

		JSONArray output = null;
		if (jArray == null || jArray.length() == 0) {
			return output;
		}
		try {

			output = (JSONArray) jArray.get(index);
		} catch (JSONException e) {

		}

		return output;
	}
}
