/*
 * Part of the server replacement (see StubServer): the shared reports (portfolio items) and the
 * reviews as the feed and a course's "more" lists page through them, likes and abuse reports.
 * State: the portfolios table (seeded from data/portfolios.json; mission submissions add rows),
 * a row's "good" (the user_org_codes that liked it), the reviews table (seeded from
 * data/reviews.json; the review screen adds rows) and abuse_reports. Seed texts keep "${base}"
 * in their image addresses: answers expand it.
 */
package net.pelrolix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ReportApi {

	static void register(StubServer server) {
		Store store = server.store;
		store.seedTable("portfolios.json", "portfolios");
		store.seedTable("reviews.json", "reviews");
		// API 555, the feed: the shared items of every course, newest first, a page at a time.
		server.on("Education/portFolioAll", request -> {
			String viewer = account(store, request.get("session", ""));
			return page(request, "portFolioAll", items(store, shared(store, null, viewer), viewer));
		});
		// API 555, a course's more-reports list.
		server.on("Education/seeMorePortfolio", request -> {
			String viewer = account(store, request.get("session", ""));
			return page(request, "seeMorePortfolio", items(store, shared(store, request.get("edu_code", ""), viewer), viewer));
		});
		// API 555, a course's more-reviews list, newest first, without the reviews reported.
		server.on("Education/seeMoreReview", request -> {
			JSONArray out = new JSONArray();
			for (JSONObject row : newestFirst(store.rows("reviews", "edu_code", request.get("edu_code", "")))) {
				if (reported(store, account(store, request.get("session", "")), row)) continue;
				out.put(new JSONObject()
						.put("user_code", row.optString("user_org_code"))
						.put("user_name", name(store, row))
						.put("user_review", row.optString("user_review"))
						.put("star_point", row.optString("star_point", "0")));
			}
			return page(request, "seeMoreReview", out);
		});
		// API 134: a like, once per account. Result 0 liked, 100 no such session, 101 no such
		// item, 102 liked before.
		server.on("Category/addGoodPortfolioForSelfGuide", request -> {
			String who = account(store, request.get("session", ""));
			if (who == null) return result("100");
			List<JSONObject> rows = store.rows("portfolios", "portfolio_code", request.get("pf_code", ""));
			if (rows.isEmpty()) return result("101");
			JSONObject row = rows.get(0);
			synchronized (row) {
				JSONArray good = row.optJSONArray("good");
				if (good == null) row.put("good", good = new JSONArray());
				for (int i = 0; i < good.length(); i++) {
					if (who.equals(good.getString(i))) return result("102");
				}
				good.put(who);
			}
			return result("0");
		});
		// API 126: an abuse report of a portfolio item (report_choice "0", by reject_pf_code) or of
		// a review (report_choice "1", by the reviewer, course and text), kept with what was sent.
		// Result 0 stored, 100 no such session, 103 this account reported the item before.
		server.on("Education/setRejectReportData", request -> {
			String who = account(store, request.get("user_code", ""));
			if (who == null) return result("100");
			JSONObject report = new JSONObject(request.params).put("reporter", who);
			report.remove("type");
			List<JSONObject> reports = store.table("abuse_reports");
			synchronized (reports) {
				for (JSONObject row : reports) {
					if (sameItem(row, report)) return result("103");
				}
				reports.add(report);
			}
			return result("0");
		});
	}

	/**
	 * The account a session names: a user's user_org_code. The manager's own session (the one the
	 * courses' report settings r_s name, and the one a visitor holds) is the org's account "0", as
	 * takePartEducation sees it. Other sessions (and "", a user's before the first login) name none.
	 */
	static String account(Store store, String session) {
		if (session.isEmpty()) return null;
		List<JSONObject> users = store.rows("users", "session", session);
		if (!users.isEmpty()) return users.get(0).optString("user_org_code");
		return session.equals(store.seed.optJSONObject("manager").optString("session")) ? "0" : null;
	}

	/** Shared items (of one course, or of all when eduCode is null) that the viewer did not report, newest first. */
	private static List<JSONObject> shared(Store store, String eduCode, String viewer) {
		List<JSONObject> out = new ArrayList<>();
		List<JSONObject> table = store.table("portfolios");
		synchronized (table) {
			for (JSONObject row : table) {
				if (!row.optString("share_yn", "Y").equals("Y")) continue;
				if (eduCode != null && !eduCode.equals(row.optString("edu_code"))) continue;
				if (viewer != null && reported(store, viewer, row)) continue;
				out.add(row);
			}
		}
		return newestFirst(out);
	}

	/** Later rows first, then by reg_date, newest first; a row without one counts as new. */
	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<>(rows);
		Collections.reverse(out);
		out.sort(Comparator.comparing((JSONObject row) -> row.optString("reg_date", "\uffff")).reversed());
		return out;
	}

	/**
	 * Whether the viewer reported the portfolio item (report_choice "0") or the review ("1"); with
	 * no viewer (the more-reviews list is asked without a session), whether anyone did.
	 */
	static boolean reported(Store store, String viewer, JSONObject item) {
		for (JSONObject row : viewer == null ? new ArrayList<>(store.table("abuse_reports")) : store.rows("abuse_reports", "reporter", viewer)) {
			if (item.has("portfolio_code") ? row.optString("report_choice").equals("0") && item.optString("portfolio_code").equals(row.optString("reject_pf_code"))
					: row.optString("report_choice").equals("1") && item.optString("user_org_code").equals(row.optString("reject_user_code"))
					&& item.optString("edu_code").equals(row.optString("reject_edu_code"))
					&& item.optString("user_review").equals(row.optString("reject_review_text"))) return true;
		}
		return false;
	}

	private static boolean sameItem(JSONObject a, JSONObject b) {
		if (!a.optString("reporter").equals(b.optString("reporter"))) return false;
		if (!a.optString("report_choice").equals(b.optString("report_choice"))) return false;
		if (a.optString("report_choice").equals("0")) return a.optString("reject_pf_code").equals(b.optString("reject_pf_code"));
		return a.optString("reject_user_code").equals(b.optString("reject_user_code"))
				&& a.optString("reject_edu_code").equals(b.optString("reject_edu_code"))
				&& a.optString("reject_review_text").equals(b.optString("reject_review_text"));
	}

	/** Portfolio rows in the fields the lists read, with the viewer's like (good_yn). */
	private static JSONArray items(Store store, List<JSONObject> rows, String viewer) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			JSONArray good = row.optJSONArray("good");
			boolean liked = false;
			for (int i = 0; good != null && i < good.length(); i++) liked |= good.getString(i).equals(viewer);
			JSONObject course = store.course(row.optString("edu_code"));
			out.put(new JSONObject()
					.put("pf_code", row.optString("portfolio_code"))
					.put("pf_thum_img", store.expand(row.optString("thumb_url")))
					.put("pf_exp", row.optString("text"))
					.put("pf_reg_date", row.optString("reg_date"))
					.put("user_name", name(store, row))
					.put("user_code", row.optString("user_org_code"))
					.put("team_code", row.optString("team_code"))
					.put("org_code", row.optString("org_code", store.seed.getJSONObject("manager").getString("org_code")))
					.put("edu_code", row.optString("edu_code"))
					.put("edu_name", course == null ? "" : course.optString("edu_name"))
					.put("edu_miss_code", row.optString("edu_miss_code"))
					.put("goodCnt", String.valueOf(good == null ? 0 : good.length()))
					.put("good_yn", liked ? "Y" : "N"));
		}
		return out;
	}

	/** Page "page" (from 0) of "length" items under the field; past the end, result 2005 (no more data). */
	private static JSONObject page(StubServer.Request request, String field, JSONArray all) throws Exception {
		int length = Integer.parseInt(request.get("length", "10"));
		int from = Integer.parseInt(request.get("page", "0")) * length;
		if (length <= 0 || from >= all.length()) return result("2005");
		JSONArray out = new JSONArray();
		for (int i = from; i < Math.min(from + length, all.length()); i++) out.put(all.get(i));
		return result("0").put(field, out);
	}

	/** The name of a row's user: the users table's, else the row's own user_name. */
	private static String name(Store store, JSONObject row) {
		List<JSONObject> users = store.rows("users", "user_org_code", row.optString("user_org_code"));
		return users.isEmpty() ? row.optString("user_name") : users.get(0).optString("user_name");
	}

	private static JSONObject result(String code) throws Exception {
		return new JSONObject().put("result", code);
	}
}
