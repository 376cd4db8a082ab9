/*
 * Exercises the android.autil.v1 helpers under Robolectric, checking each call's result on normal,
 * empty, null and malformed input. Only the image test needs a running Phone: it loads one server
 * image into a laid-out ImageView through ConnImgLoad, then loads it again from the cache. The
 * string, date, JSON and Parser tests are plain calls with literal input. The tests share no
 * state.
 */
package net.pelrolix;

import android.app.Activity;
import android.autil.v1.ADateTime;
import android.autil.v1.AJson;
import android.autil.v1.AString;
import android.autil.v1.AString.FLAG_ENG_CASE;
import android.autil.v1.Parser;
import android.autil.v1.conn.ConnImgLoad;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.pelrolix.stubserver.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J23: the android.autil.v1 library: image loading from the server replacement, then its string, date, JSON and parsing rules. */
@RunWith(RobolectricTestRunner.class)
public class AutilTest {

	@Test
	public void connImgLoadPutsAServerImageIntoAnImageViewAndReusesItFromTheCache() throws Exception {
		// The Phone is closed in the finally block, so it is shut even when an assertion fails or
		// the wait times out.
		Phone phone = new Phone();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			LinearLayout root = new LinearLayout(activity);
			ImageView view = new ImageView(activity);
			// a fixed width with a free height: the image is scaled to the width and the height follows
			root.addView(view, new LinearLayout.LayoutParams(320, LayoutParams.WRAP_CONTENT));
			activity.setContentView(root);
			phone.idle();
			// The same URL is used for both loads, so the second one can only be served from the
			// cache.
			String url = phone.base + "/files/img/E1001.png";

			// the bitmap is handed over with the view still empty, from the server and from the cache
			Object[] first = new Object[3];
			// The lambda can only capture effectively final locals, so results go into an array.
			// first[0] is fromCache, first[1] the bitmap and first[2] the drawable the view held
			// when the callback began, read before setImageBitmap replaces it.
			ConnImgLoad.loadImg(activity, url, false, view, (fromCache, bitmap) -> {
				first[2] = view.getDrawable();
				view.setImageBitmap(bitmap);
				first[0] = fromCache;
				first[1] = bitmap;
			});
			// first[1] is written last in the callback, so once it is non-null the other two slots
			// are filled; the wait gives up after 10 s.
			assertTrue(phone.waitFor(() -> first[1] != null, 10000));
			assertEquals(false, first[0]);
			assertNull(first[2]);
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// 320 is the view's fixed width from its layout params; the height of 200 is the
			// scaled image's height, and the view's layout height is set to match.
			assertEquals(320, shown.getWidth());
			assertEquals(200, shown.getHeight());
			assertEquals(200, view.getLayoutParams().height);

			// the second load comes from the cache; the bitmap the view showed is freed first
			Object[] second = new Object[3];
			// This callback does not set the bitmap, so second[2] shows what the loader left in
			// the view before handing the cached bitmap over.
			ConnImgLoad.loadImg(activity, url, false, view, (fromCache, bitmap) -> {
				second[0] = fromCache;
				second[1] = bitmap;
				second[2] = view.getDrawable();
			});
			assertTrue(phone.waitFor(() -> second[1] != null, 10000));
			assertEquals(true, second[0]);
			assertNull(second[2]);
			// The bitmap shown after the first load has been recycled by the time the cached copy
			// arrives.
			assertTrue(shown.isRecycled());
			// The cached bitmap keeps the scaled width of 320.
			assertEquals(320, ((Bitmap) second[1]).getWidth());
		} finally {
			phone.close();
		}
	}

	@Test
	public void aStringParsesNumbersAndComparesBlanksAlike() {
		// Null and unparseable text both give 0 instead of throwing, so 0 cannot be told apart
		// from a real "0".
		assertEquals(12, AString.parseInt("12"));
		assertEquals(0, AString.parseInt(null));
		assertEquals(0, AString.parseInt("twelve"));
		assertEquals(1.5, AString.parseDouble("1.5"), 0);
		// A comma as the decimal mark is not accepted: "1,5" gives 0, not 1.5.
		assertEquals(0, AString.parseDouble("1,5"), 0);
		assertEquals(0, AString.parseFloat(""), 0);

		// Text made only of whitespace, tabs included, counts as empty.
		assertTrue(AString.isEmpty(" \t"));
		assertTrue(AString.equal((String) null, "  "));
		assertFalse(AString.equal("a", null));
		// Under the Object overload, blank and empty compare equal, yet two nulls compare unequal,
		// unlike null against blank under the String overload above.
		assertTrue(AString.equal((Object) " ", (Object) ""));
		assertFalse(AString.equal((Object) null, (Object) null));

		assertTrue(AString.isNum("0123"));
		// A leading space makes the text non-numeric, while leading zeros are accepted.
		assertFalse(AString.isNum(" 12"));
		assertTrue(AString.isEng("AbC", FLAG_ENG_CASE.NONE));
		assertFalse(AString.isEng("AbC", FLAG_ENG_CASE.LOWER));
		assertTrue(AString.isEng("ABC", FLAG_ENG_CASE.UPPER));
		assertTrue(AString.isEngAndNum("ab12", FLAG_ENG_CASE.LOWER));
		assertFalse(AString.isEngAndNum("ab-12", FLAG_ENG_CASE.NONE));

		assertEquals("b.txt", AString.getFileNameFromPath("/a/b.txt"));
		assertEquals("b.txt", AString.getFileNameFromPath("b.txt"));
		assertTrue(AString.isLastWith("edu_list", "list"));
		assertFalse(AString.isLastWith("list_edu", "list"));
		// An empty suffix never matches, so isLastWith("list", "") is false.
		assertFalse(AString.isLastWith("list", ""));
		assertEquals("", AString.valueOf(null));
		// Entities are decoded and tags are stripped: "a &amp; <b>b</b>" becomes "a & b".
		assertEquals("a & b", AString.valueOf("a &amp; <b>b</b>"));
		// The text is wrapped in html and body tags, its newline becomes <br>, and the whole
		// result is then escaped once, so "a&b" appears as a&amp;b and the tags as &lt;...&gt;.
		assertEquals("&lt;html&gt;&lt;body&gt;a&amp;b&lt;br&gt;&quot;c&apos;&lt;/body&gt;&lt;/html&gt;", AString.convertSpecialChar("a&b\n\"c'"));
	}

	@Test
	public void aDateTimeFormatsSpansAndDates() {
		// 90,000,000 ms is 25 hours; hours are not wrapped at 24, so the result is "25:00:00".
		assertEquals("25:00:00", ADateTime.convertTime(90000000));
		// The sign is dropped for -5 and padding stops at two digits, so 123 stays "123".
		assertEquals("05", ADateTime.toTwoDigits(-5));
		assertEquals("123", ADateTime.toTwoDigits(123));
		// 90,061,000 ms = 86,400,000 (one day) + 3,661,000 (1 h 1 min 1 s), so it prints "1일
		// 01:01:01".
		assertEquals("1일 01:01:01", ADateTime.convertDate(90061000L));
		// -65,000 ms is minus 1 min 5 s; below a day no day part is printed, and the sign leads.
		assertEquals("-00:01:05", ADateTime.convertDate(-65000L));

		Calendar march = Calendar.getInstance();
		march.set(2024, Calendar.MARCH, 5, 7, 8, 9);
		// With a null pattern the long overload uses yyyy-MM-dd HH:mm:ss.
		assertEquals("2024-03-05 07:08:09", ADateTime.getStrDate(null, march.getTimeInMillis()));
		assertEquals("05.03.2024", ADateTime.getStrDate("dd.MM.yyyy", march.getTime()));
		assertTrue(ADateTime.getTime().matches("\\((AM|PM)\\) \\d\\d:\\d\\d"));

		// The check is against the current time: true only when now lies between the two dates,
		// and false when either date cannot be parsed.
		assertTrue(ADateTime.isContainDate("yyyy-MM-dd", "2000-01-01", "2999-12-31"));
		assertFalse(ADateTime.isContainDate("yyyy-MM-dd", "2000-01-01", "2000-12-31"));
		assertFalse(ADateTime.isContainDate("yyyy-MM-dd", "first of May", "2999-12-31"));
		assertNull(ADateTime.runDate("yyyy-MM-dd", "first of May"));
		// the time since a moment: an hour earlier gives an hour more
		Date sinceSeven = ADateTime.runDate("yyyy-MM-dd HH:mm:ss", "2024-03-05 07:08:09");
		Date sinceEight = ADateTime.runDate("yyyy-MM-dd HH:mm:ss", "2024-03-05 08:08:09");
		// Seven o'clock minus eight o'clock gives +3,600,000 ms, so runDate returns the time
		// elapsed since the moment, not the moment itself. The 1,000 ms tolerance allows for the
		// clock moving between the two calls.
		assertEquals(3600000L, sinceSeven.getTime() - sinceEight.getTime(), 1000);
	}

	@Test
	public void aJsonReadsMembersAndGivesEmptyOrNullForWhatIsMissing() throws Exception {
		JSONObject json = new JSONObject("{\"name\":\"Old+well%21\",\"none\":null,\"count\":\"12\",\"word\":\"many\","
				+ "\"list\":[{\"a\":1},[2],3],\"empty\":[],\"rate\":\"100%\"}");
		// The value is URL-decoded ("+" to a space, "%21" to "!"), while "100%", which cannot be
		// decoded, comes back unchanged.
		assertEquals("Old well!", AJson.parseString(json, "name"));
		assertEquals("100%", AJson.parseString(json, "rate"));
		// A JSON null, a missing key and a null object all give "" rather than null.
		assertEquals("", AJson.parseString(json, "none"));
		assertEquals("", AJson.parseString(json, "missing"));
		assertEquals("", AJson.parseString(null, "name"));
		// A numeric string is parsed to an int, and a missing key gives 0; a non-numeric string
		// throws NumberFormatException instead.
		assertEquals(12, AJson.parseInt(json, "count"));
		assertEquals(0, AJson.parseInt(json, "missing"));
		try {
			AJson.parseInt(json, "word");
			fail("a word is not a number");
		} catch (NumberFormatException expected) {
		}

		JSONArray list = AJson.parseJSONArray(json, "list");
		assertEquals(3, list.length());
		// A missing key or an empty key gives null, but a key holding a non-array value throws
		// ClassCastException.
		assertNull(AJson.parseJSONArray(json, "missing"));
		assertNull(AJson.parseJSONArray(json, ""));
		try {
			AJson.parseJSONArray(json, "name");
			fail("a string is not an array");
		} catch (ClassCastException expected) {
		}
		assertEquals(1, AJson.parseJSONObject(list, 0).getInt("a"));
		// An index past the end, or any index into an empty array, gives null; an element of the
		// wrong type throws ClassCastException.
		assertNull(AJson.parseJSONObject(list, 5));
		assertNull(AJson.parseJSONObject(AJson.parseJSONArray(json, "empty"), 0));
		assertEquals(2, AJson.parseJSONArray(list, 1).getInt(0));
		try {
			AJson.parseJSONObject(list, 2);
			fail("a number is not an object");
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void parserReadsStateMessageAndListFromJsonAndXml() {
		// The constructor takes the text, then the state, message and list keys. The list sits
		// under "edu_list" although the key given is "list", so the list member is matched by its
		// name ending.
		Parser.Data json = new Parser("{\"result\":\"OK\",\"msg\":\"fine\",\"edu_list\":[{\"c\":1},{\"c\":2}]}", "result", "msg", "list").json();
		assertEquals("OK", json.getState());
		assertEquals("fine", json.getMsg());
		assertEquals(2, json.getListCnt());
		assertEquals(2, json.getListData().length());

		// a missing list, state or message leaves 0 and empty texts
		Parser.Data bare = new Parser("{\"other\":1}", "result", null, "list").json();
		assertEquals("", bare.getState());
		assertEquals("", bare.getMsg());
		assertEquals(0, bare.getListCnt());
		assertNull(bare.getListData());
		// Empty text or text that is not JSON makes json() return null instead of a Data.
		assertNull(new Parser("", "result", "msg", "list").json());
		assertNull(new Parser("not json", "result", "msg", "list").json());

		// In XML, each repeated edu_list element becomes one map in getMapList; the children of
		// list items do not show up in getMapData.
		Parser.Data xml = new Parser("<r><result>OK</result><msg>fine</msg><items><edu_list><c>1</c></edu_list>"
				+ "<edu_list><c>2</c></edu_list></items></r>", "result", "msg", "list").xml();
		assertEquals("OK", xml.getState());
		assertEquals("fine", xml.getMsg());
		assertEquals(2, xml.getListCnt());
		assertEquals("2", xml.getMapList().get(1).get("c"));
		assertFalse(xml.getMapData().containsKey("c"));
		// Malformed XML, like null input, makes xml() return null.
		assertNull(new Parser("<r><result>OK</r>", "result", "msg", "list").xml());
		assertNull(new Parser(null, "result", "msg", "list").xml());
	}
}
