/*
 * Turns a response string into a Data holder with a state string, a message string, the whole
 * parsed payload and an optional list with its count. The constructor stores the raw text and
 * three keys: the state key, the message key and a list tag. json() reads the text as a JSONObject
 * and takes its list from parseJSONArrayOfLastWith. xml() walks pull-parser events, putting leaf
 * element text into a flat map or into one map per list item. Both return null for empty input;
 * json() also returns null for malformed JSON, and xml() returns null when any exception is thrown
 * while parsing.
 */
package android.autil.v1;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Parser {
	public static final String TAG = "l_sw";

	private String strData;
	private String keyState;
	private String keyMsg;
	private String keyListTag;

	public Parser(String strData, String keyState, String keyMsg, String keyListTag) {
		this.strData = strData;
		// Keys that AString.isEmpty reports as empty are stored as "", so later lookups and tag
		// matching never receive a null key.
		this.keyState = AString.isEmpty(keyState) ? "" : keyState;
		this.keyMsg = AString.isEmpty(keyMsg) ? "" : keyMsg;
		this.keyListTag = AString.isEmpty(keyListTag) ? "" : keyListTag;
	}

	public Data json() {
		if (AString.isEmpty(strData)) {
			return null;
		}

		JSONObject json;
		try {
			json = new JSONObject(strData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		JSONArray listData = null;
		try {
			listData = parseJSONArrayOfLastWith(json, keyListTag);
		} catch (Exception e) {
			Log.v("", "eeeeeeeeeeeeee:" + e);
		}
		// State and message come from top-level keys only; the whole object is kept so callers can
		// read other fields.
		Data result = new Data(
				AJson.parseString(json, keyState),
				AJson.parseString(json, keyMsg),
				json,
				listData
				);
		ALog.p(TAG, "rState : " + result.getState());
		ALog.p(TAG, "rMsg : " + result.getMsg());
		ALog.p(TAG, "rListCnt : " + result.getListCnt());
		return result;
	}

	/**
	 * objJson 의 key 중에 keyLastWith 단어로 끝나는 단어의 array 를 찾아서 그 JSONArray 를 리턴 하는 함수
	 * @param objJson JSONObject
	 * @param keyLastWith array 를 찾을 키의 단어
	 * @return keyLastWith 단어로 끝나는 단어의 array JSONArray
	 */
	private JSONArray parseJSONArrayOfLastWith (JSONObject objJson, String keyLastWith) {
		// Every key is visited, and each match reassigns result, so when several keys match, the
		// last one the iterator reaches wins.
		JSONArray result = null;
		if ( objJson != null) {
			for (Iterator<String> iteratorKeys = objJson.keys(); iteratorKeys.hasNext();) {
				String key = String.valueOf(iteratorKeys.next());
				if (AString.isLastWith(key, keyLastWith)) {
					ALog.p(TAG, "key : " + key + " / tag : " + keyLastWith);
					result = AJson.parseJSONArray(objJson, key);
				}
			}
		}
		return result;
	}

	public Data xml() {
		if (AString.isEmpty(strData)) {
			return null;
		}
		Data result = null;
		String name = "";
		String text = "";
		// name is the most recent start tag and text the most recent text event; newItem marks
		// being inside a list item, whose values go to mapItem instead of mapData.
		Map<String, String> mapData = new HashMap<String, String>();
		Map<String, String> mapItem = null;
		List<Map<String,String>> mapList = new ArrayList<Map<String,String>>();
		boolean newItem = false;

		InputStream is = new ByteArrayInputStream(strData.getBytes());
		try{
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(is, "UTF-8");

			int e = parser.getEventType();    
			while(e != XmlPullParser.END_DOCUMENT){
				switch(e){
				case XmlPullParser.START_TAG: 
					name = parser.getName().toString();
					// A start tag matching keyListTag opens a fresh item map; tags nested inside
					// it overwrite name, so only leaf elements end up recorded.
					if (AString.isLastWith(name, keyListTag)) {
						newItem = true;
						mapItem = new HashMap<String, String>();
					}
					break;
				case XmlPullParser.END_TAG: 
					String endTag = parser.getName().toString();
					// Only a leaf is stored: for <state>1</state>, name is "state" and text is "1"
					// at the end tag, so "state" maps to "1"; at the parent's end tag name was
					// reset to "", so nothing is stored. A repeated leaf name overwrites the
					// earlier value in the same map.
					if(name.equals(endTag)) {
						if (!newItem) {
							mapData.put(name, text);
						} else {
							mapItem.put(name, text);
						}
					} 
					// Closing the item tag appends the finished item and returns to top-level
					// mode, so leaves that follow go to mapData again.
					if (AString.isLastWith(endTag, keyListTag)) {
						mapList.add(mapItem);
						mapItem = null;
						newItem = false;
					}
					// Resetting after every end tag keeps the parent's end tag from matching and
					// keeps old text from being stored under a later name.
					name = "";
					text = "";
					break; 
				case XmlPullParser.TEXT: 
					text = parser.getText().toString();
					break; 
				}
				e = parser.next();
			}

			// mapData.get returns null for a missing state or message key; an empty list is passed
			// as null, so listCnt stays 0.
			result = new Data(
					mapData.get(keyState),
					mapData.get(keyMsg),
					mapData,
					mapList.isEmpty() ? null : mapList
					);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Holds one parse result: JSON parsing fills data and listData, while XML parsing fills
	 * mapData and mapList and leaves the other pair null. listCnt is the size of whichever list
	 * was given, otherwise 0.
	 */
	public static class Data {
		private String state = "";
		private String msg = "";
		private int listCnt;
		private JSONObject data;
		private JSONArray listData;
		private Map<String, String> mapData;
		private List<Map<String, String>> mapList;

		public Data(String state, String msg) {
			// Empty state or message is stored as "", so the getters return "" instead of a
			// missing value.
			this.state = AString.isEmpty(state) ? "" : state;
			this.msg = AString.isEmpty(msg) ? "" : msg;
		}

		public Data(String state, String msg, JSONObject data, JSONArray listData) {
			this(state, msg);
			this.data = data;
			this.listData = listData;
			if (listData != null) {
				listCnt = listData.length();
			}
		}

		public Data(String state, String msg, Map<String, String> mapData, List<Map<String,String>> mapList) {
			this(state, msg);
			this.mapData = mapData;
			this.mapList = mapList;
			if (mapList != null) {
				listCnt = mapList.size();
			}
		}

		public String getState() {
			return state;
		}
		public String getMsg() {
			return msg;
		}
		public int getListCnt() {
			return listCnt;
		}
		public JSONObject getData() {
			return data;
		}
		public JSONArray getListData() {
			return listData;
		}
		public Map<String, String> getMapData() {
			return mapData;
		}
		public List<Map<String,String>> getMapList() {
			return mapList;
		}
	}

}
