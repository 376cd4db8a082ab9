/*
 * Part of the server replacement (see StubServer): paying for a course (the in-app registration
 * and the web payment page), the bills, tickets, group codes and refunds.
 *
 * payments rows: {payment_code, user_org_code, edu_code, edu_name, edu_price (the ticket's price), paid_amount (the
 * ticket's price less the points used), pelrolix_point (points used), pay_method, ticket_code,
 * join_code_type ("1" a group ticket, "2" one's own), use_limit_amt (tickets bought),
 * refunded_amt (tickets refunded), refunded (no ticket left after refunds), pay_memo,
 * receipt_url, pay_date (ms), imp_uid, edu_join_code, code_use_no (the ticket's number; null when
 * the ticket code makes no ticket), ticket_confirm_yn, use_date (ms)}.
 * A payment of one's own makes the buyer's team on the course (a teams row with its
 * payment_code), so takePartEducation answers the course as paid. A group ticket makes a
 * group_codes row instead ({join_code, edu_code, use_limit_amt, payment_code}; seeded from
 * data/group_codes.json), whose code others take part with; group_code_checks rows
 * {join_code, user_org_code, time} keep when a code was accepted for whom.
 * The amount paid is the server's own figure. A refund's count comes encrypted with the app's key
 * (PelrolixUtil.encAES), which the server shares: it is the count from 1 to the tickets left
 * whose encAES is what the app sent.
 *
 * The web payment page (GET of the payment address) is plain HTML: ChargeDialog.start fills its
 * form and submits it; the answer sends the page on to "inseduresult:false" (unpaid), unless a
 * test has called allowNextWebPayment, which makes that one submission pay ("inseduresult:true",
 * or "inseduresult:group" for a group ticket).
 */
package net.pelrolix.stubserver;

import net.pelrolix.util.PelrolixUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayApi {

	/** The app's text for a ticket not used yet (CTTabFragmentBill shows its own words for it). */
	static final String NOT_USED_YET = "아직 사용 전";
	/** The app's text for a group ticket's expiry (CTTabFragmentBill leaves the field blank). */
	static final String GROUP = "단체";
	static final long DAY = 24 * 60 * 60 * 1000L;

	/**
	 * Test hand-in: the next submission of the web payment page (only that one) pays, for one
	 * ticket of one's own (tickets 1) or a group ticket of that many.
	 */
	public static void allowNextWebPayment(StubServer server, int tickets) throws Exception {
		List<JSONObject> allowed = server.store.table("web_payment_allowed");
		synchronized (allowed) {
			allowed.clear();
			allowed.add(new JSONObject().put("tickets", tickets));
		}
	}

	static void register(StubServer server) {
		Store store = server.store;
		store.seedTable("group_codes.json", "group_codes");
		// The app's report of a purchase it made in the app (Google Play): 0 stored, 100 no such
		// session, 101 no such course, 102 more points than the user has.
		server.on("Payment/regPaymentInfoForSelfGuide", request -> {
			JSONObject user = user(store, request.get("session", ""));
			if (user == null) return result("100");
			JSONObject course = store.course(request.get("edu_code", ""));
			if (course == null) return result("101");
			int points = number(request.get("pelrolixPoint", "0"));
			if (points < 0 || points > MyPageApi.total(store, user.getString("user_org_code"))) return result("102");
			pay(store, user, course, request.get("ticket_code", "0"), points, request.get("pay_method", ""),
					1, request.get("receipt_url", ""));
			return result("0");
		});
		// A payment asked for again within the app's three days: kept as the app tells it.
		server.on("Payment/setPaymentError", request -> {
			store.table("payment_errors").add(new JSONObject(request.params).put("time", System.currentTimeMillis()));
			return result("0");
		});
		// API 125: the session's bills, newest first.
		server.on("Payment/getPaymentListForMobile", request -> {
			JSONObject user = user(store, request.get("session", ""));
			if (user == null) return result("100");
			JSONArray data = new JSONArray();
			List<JSONObject> rows = store.rows("payments", "user_org_code", user.getString("user_org_code"));
			Collections.reverse(rows);
			for (JSONObject row : rows) data.put(bill(store, row));
			return result("0").put("data", data);
		});
		// API 125: who took part with a group ticket's code, and how many tickets are left.
		server.on("Payment/getPaymentDetailList", request -> {
			JSONObject user = user(store, request.get("session", ""));
			JSONObject payment = payment(store, user, request.get("payment_code", ""));
			if (payment == null) return result("101");
			JSONArray data = new JSONArray();
			for (JSONObject team : members(store, payment)) {
				List<JSONObject> who = store.rows("users", "user_org_code", team.optString("user_org_code"));
				data.put(new JSONObject()
						.put("edu_name", payment.optString("edu_name"))
						.put("edu_code", payment.optString("edu_code"))
						.put("user_code", team.optString("user_org_code"))
						.put("user_name", who.isEmpty() ? team.optString("team_name") : who.get(0).optString("user_name"))
						.put("use_date_ms", String.valueOf(accepted(store, payment, team)))
						.put("expire_date", GROUP));
			}
			return result("0").put("use_valid_amt", String.valueOf(valid(store, payment))).put("data", data);
		});
		// A group code typed in CTGroupCode: 0 it opens the course, 100 no such session, 101 the
		// user took part with it before, 102 its tickets are all used, 105 no such code for this
		// course.
		server.on("Education/groupCodeValidation", request -> {
			JSONObject user = user(store, request.get("session", ""));
			if (user == null) return result("100");
			String eduCode = request.get("edu_code", "");
			String joinCode = request.get("edu_join_code", "");
			JSONObject code = null;
			for (JSONObject row : store.rows("group_codes", "join_code", joinCode)) {
				if (eduCode.equals(row.optString("edu_code"))) code = row;
			}
			if (code == null) return result("105");
			String userOrgCode = user.getString("user_org_code");
			int used = 0;
			for (JSONObject team : store.rows("teams", "join_code", joinCode)) {
				if (!eduCode.equals(team.optString("edu_code"))) continue;
				if (userOrgCode.equals(team.optString("user_org_code"))) return result("101");
				used++;
			}
			if (used >= number(code.optString("use_limit_amt", "0"))) return result("102");
			store.table("group_code_checks").add(new JSONObject().put("join_code", joinCode)
					.put("user_org_code", userOrgCode).put("time", System.currentTimeMillis()));
			return result("0");
		});
		// A ticket shown at the gate, once: 0 used now, 100 no such session, 101 no such ticket of
		// the user's, 102 used before, 103 refunded; HTTP 444 when the session was signed in
		// elsewhere.
		server.onRaw("Education/ticketConfirm", request -> {
			String session = request.get("session", "");
			if (UserApi.signedInElsewhere(store, session)) return new StubServer.Response(444, "text/plain", new byte[0]);
			JSONObject user = user(store, session);
			if (user == null) return json(result("100"));
			String number = request.get("code_use_no", "");
			JSONObject ticket = null;
			for (JSONObject row : store.rows("payments", "code_use_no", number)) {
				if (row.optString("user_org_code").equals(user.getString("user_org_code"))) ticket = row;
			}
			if (ticket == null) return json(result("101"));
			synchronized (ticket) {
				if (ticket.optBoolean("refunded")) return json(result("103"));
				if (ticket.optString("ticket_confirm_yn").equals("Y")) return json(result("102"));
				ticket.put("ticket_confirm_yn", "Y").put("use_date", System.currentTimeMillis());
			}
			return json(result("0"));
		});
		// A refund (CTRefund) of some of the bill's tickets left, answered in "code": 0 refunded,
		// 400 refused (no such bill of the user's, none left, or a count not from 1 to the tickets
		// left), 401 the ticket was used, 997 a request without its bill or count. A group code
		// takes as many fewer members; the refund of the last ticket left gives back the points
		// used, ends the team the payment made and the group code it made.
		server.on("charge/refund.do", request -> {
			String paymentCode = request.get("payment_code", "");
			String count = request.get("refund_amount", "");
			if (paymentCode.isEmpty() || count.isEmpty()) return code("997");
			JSONObject payment = null;
			for (JSONObject row : store.rows("payments", "payment_code", paymentCode)) {
				if (row.optString("user_org_code").equals(request.get("user_code", ""))) payment = row;
			}
			if (payment == null) return code("400");
			int tickets = 0;
			synchronized (payment) {
				int left = valid(store, payment);
				if (left <= 0) return code("400");
				if (payment.optString("ticket_confirm_yn").equals("Y")) return code("401");
				for (int n = 1; n <= left; n++) {
					if (count.equals(PelrolixUtil.encAES(RuntimeEnvironment.getApplication(), String.valueOf(n)))) tickets = n;
				}
				if (tickets == 0) return code("400");
				payment.put("refunded_amt", payment.optInt("refunded_amt") + tickets).put("refunded", tickets == left)
						.put("pay_memo", request.get("message", ""));
			}
			store.table("refunds").add(new JSONObject(request.params).put("time", System.currentTimeMillis()));
			if (!payment.optBoolean("refunded")) {
				for (JSONObject code : store.rows("group_codes", "payment_code", paymentCode)) {
					synchronized (code) {
						code.put("use_limit_amt", String.valueOf(number(code.optString("use_limit_amt")) - tickets));
					}
				}
				return code("0");
			}
			int points = payment.optInt("pelrolix_point");
			if (points > 0) MyPageApi.addPoints(store, payment.getString("user_org_code"), payment.getString("edu_code"), points, "3");
			remove(store.table("teams"), "payment_code", paymentCode);
			remove(store.table("group_codes"), "payment_code", paymentCode);
			return code("0");
		});
		// The web payment page: GET shows it, its form's submission pays or not (see above).
		server.onRaw("test/charge.do", request -> {
			if (request.method.equals("GET")) return html(PAGE);
			return html(refresh(charge(store, request)));
		});
	}

	/** The page's answer to a submission: where it sends the web view on. */
	private static String charge(Store store, StubServer.Request request) throws Exception {
		int tickets;
		List<JSONObject> allowed = store.table("web_payment_allowed");
		synchronized (allowed) {
			if (allowed.isEmpty()) return "inseduresult:false";
			tickets = allowed.remove(0).getInt("tickets");
		}
		JSONObject user = user(store, request.get("user_code", ""));
		JSONObject course = store.course(request.get("edu_code", ""));
		if (user == null || course == null) return "inseduresult:false";
		if (tickets > 1) {
			pay(store, user, course, "12", 0, "card", tickets, "");
			return "inseduresult:group";
		}
		pay(store, user, course, "0", 0, "card", 1, "");
		return "inseduresult:true";
	}

	/** Records a payment; one of one's own makes the buyer's team, a group ticket its code. */
	static JSONObject pay(Store store, JSONObject user, JSONObject course, String ticketCode, int points,
			String method, int tickets, String receipt) throws Exception {
		String paymentCode = store.nextId();
		String userOrgCode = user.getString("user_org_code");
		String eduCode = course.getString("edu_code");
		boolean group = tickets > 1;
		String joinCode = (group ? "G" : "P") + paymentCode;
		JSONObject payment = new JSONObject()
				.put("payment_code", paymentCode)
				.put("user_org_code", userOrgCode)
				.put("edu_code", eduCode)
				.put("edu_name", course.optString("edu_name"))
				.put("edu_price", String.valueOf(price(course, ticketCode)))
				.put("paid_amount", String.valueOf(price(course, ticketCode) * (group ? tickets : 1) - points))
				.put("pelrolix_point", points)
				.put("pay_method", method)
				.put("ticket_code", ticketCode)
				.put("join_code_type", group ? "1" : "2")
				.put("use_limit_amt", tickets)
				.put("refunded", false)
				.put("pay_memo", "")
				.put("receipt_url", receipt)
				.put("pay_date", System.currentTimeMillis())
				.put("imp_uid", "imp_" + paymentCode)
				.put("edu_join_code", joinCode)
				.put("code_use_no", hasTicket(ticketCode) ? "T" + paymentCode : JSONObject.NULL)
				.put("ticket_confirm_yn", "N")
				.put("use_date", 0);
		store.table("payments").add(payment);
		if (points > 0) MyPageApi.addPoints(store, userOrgCode, eduCode, -points, "2");
		if (group) {
			store.table("group_codes").add(new JSONObject().put("join_code", joinCode).put("edu_code", eduCode)
					.put("use_limit_amt", String.valueOf(tickets)).put("payment_code", paymentCode));
		} else if (!tookPart(store, eduCode, userOrgCode)) {
			store.table("teams").add(new JSONObject()
					.put("team_code", store.nextId())
					.put("team_name", user.optString("user_name"))
					.put("edu_code", eduCode)
					.put("user_org_code", userOrgCode)
					.put("team_type", "1")
					.put("join_code", joinCode)
					.put("payment_code", paymentCode)
					.put("ticket_code", ticketCode)
					.put("ticket_confirm_yn", "N")
					.put("code_use_no", hasTicket(ticketCode) ? "T" + paymentCode : "0"));
		}
		return payment;
	}

	private static boolean tookPart(Store store, String eduCode, String userOrgCode) {
		for (JSONObject team : store.rows("teams", "user_org_code", userOrgCode)) {
			if (eduCode.equals(team.optString("edu_code"))) return true;
		}
		return false;
	}

	/** A ticket's price: the course's, with the app's extra for the adult and upgrade tickets. */
	static int price(JSONObject course, String ticketCode) {
		int price = number(course.optString("edu_price", "0"));
		switch (ticketCode) {
			case "8": return price + 900;
			case "13": return price + 5000;
			case "14": return price + 10000;
			case "15": return price + 15000;
			default: return price;
		}
	}

	/** Ticket codes 3 to 12 are tickets shown at the gate (CTTabFragmentBill's labels). */
	static boolean hasTicket(String ticketCode) {
		int code = number(ticketCode);
		return code >= 3 && code <= 12;
	}

	/** A bill in the fields CTTabFragmentBill reads: tickets bought less those refunded, no ticket once refunded. */
	private static JSONObject bill(Store store, JSONObject row) throws Exception {
		boolean group = row.optString("join_code_type").equals("1");
		String expire;
		if (row.optBoolean("refunded")) expire = "Refunded";
		else if (group) expire = GROUP;
		else if (row.isNull("code_use_no")) expire = "";
		else if (row.optString("ticket_confirm_yn").equals("Y")) expire = String.valueOf(row.optLong("use_date") + DAY);
		else expire = NOT_USED_YET;
		return new JSONObject()
				.put("payment_code", row.optString("payment_code"))
				.put("edu_code", row.optString("edu_code"))
				.put("edu_name", row.optString("edu_name"))
				.put("edu_price", row.optString("edu_price"))
				.put("edu_join_code", row.optString("edu_join_code"))
				.put("join_code_type", row.optString("join_code_type"))
				.put("paid_amount", row.optString("paid_amount"))
				.put("pay_date", String.valueOf(row.optLong("pay_date")))
				.put("expire_date_ms", expire)
				.put("use_limit_amt", String.valueOf(row.optInt("use_limit_amt") - row.optInt("refunded_amt")))
				.put("use_valid_amt", String.valueOf(valid(store, row)))
				.put("pay_method", row.optString("pay_method"))
				.put("imp_uid", row.optString("imp_uid"))
				.put("use_date", String.valueOf(row.optLong("use_date")))
				.put("ticket_code", row.optString("ticket_code"))
				.put("pay_memo", row.optString("pay_memo"))
				.put("receipt_url", row.optString("receipt_url"))
				.put("pelrolix_point", String.valueOf(-row.optInt("pelrolix_point")))
				.put("user_code", row.optString("user_org_code"))
				.put("code_use_no", row.optBoolean("refunded") ? JSONObject.NULL : row.opt("code_use_no"))
				.put("ticket_confirm_yn", row.optString("ticket_confirm_yn"));
	}

	/** Tickets left: none once refunded; those bought less those refunded, a group ticket's less those taken by its members. */
	static int valid(Store store, JSONObject payment) throws Exception {
		if (payment.optBoolean("refunded")) return 0;
		int left = payment.optInt("use_limit_amt") - payment.optInt("refunded_amt");
		if (payment.optString("join_code_type").equals("1")) left -= members(store, payment).size();
		return left;
	}

	/** The teams that took part with a group ticket's code. */
	private static List<JSONObject> members(Store store, JSONObject payment) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject team : store.rows("teams", "join_code", payment.optString("edu_join_code"))) {
			if (payment.optString("edu_code").equals(team.optString("edu_code"))) out.add(team);
		}
		return out;
	}

	/** When the member's code was accepted (the last check for them), else the payment's date. */
	private static long accepted(Store store, JSONObject payment, JSONObject team) {
		long time = payment.optLong("pay_date");
		for (JSONObject check : store.rows("group_code_checks", "join_code", payment.optString("edu_join_code"))) {
			if (check.optString("user_org_code").equals(team.optString("user_org_code"))) time = check.optLong("time");
		}
		return time;
	}

	/** The user's payment of that code, or null. */
	private static JSONObject payment(Store store, JSONObject user, String paymentCode) {
		if (user == null) return null;
		for (JSONObject row : store.rows("payments", "payment_code", paymentCode)) {
			if (row.optString("user_org_code").equals(user.optString("user_org_code"))) return row;
		}
		return null;
	}

	static JSONObject user(Store store, String session) {
		if (session.isEmpty()) return null;
		List<JSONObject> rows = store.rows("users", "session", session);
		return rows.isEmpty() ? null : rows.get(0);
	}

	static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void remove(List<JSONObject> table, String field, String value) {
		synchronized (table) {
			table.removeIf(row -> value.equals(row.optString(field, null)));
		}
	}

	static JSONObject result(String code) throws Exception {
		return new JSONObject().put("result", code).put("result_desc", code.equals("0") ? "success" : "refused");
	}

	private static JSONObject code(String code) throws Exception {
		return new JSONObject().put("code", code);
	}

	static StubServer.Response json(JSONObject answer) {
		return new StubServer.Response(200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static StubServer.Response html(String text) {
		return new StubServer.Response(200, "text/html; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** A page that sends the web view on to the address at once. */
	private static String refresh(String address) {
		return "<!DOCTYPE html><html><head><meta http-equiv=\"refresh\" content=\"0;url=" + address + "\"></head>"
				+ "<body><script>location.href = '" + address + "';</script></body></html>";
	}

	/** The payment page: the app calls ChargeDialog.start with the course and the buyer. */
	private static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Payment</title></head>\n"
			+ "<body>\n<h1>Pay for the course</h1>\n"
			+ "<form id=\"charge\" method=\"post\" action=\"charge.do\">\n"
			+ "<input type=\"hidden\" name=\"edu_img\">\n<input type=\"hidden\" name=\"edu_code\">\n"
			+ "<input type=\"hidden\" name=\"user_code\">\n<input type=\"hidden\" name=\"user_org_code\">\n"
			+ "<input type=\"hidden\" name=\"user_id\">\n<input type=\"hidden\" name=\"user_name\">\n"
			+ "<input type=\"hidden\" name=\"edu_name\">\n<input type=\"hidden\" name=\"edu_price\">\n"
			+ "<input type=\"hidden\" name=\"audio_guide_yn\">\n<input type=\"hidden\" name=\"total_coin\">\n"
			+ "</form>\n<script>\n"
			+ "var ChargeDialog = { start: function () {\n"
			+ "  var form = document.getElementById('charge');\n"
			+ "  for (var i = 0; i < arguments.length; i++) form.elements[i].value = arguments[i];\n"
			+ "  form.submit();\n} };\n</script>\n</body></html>\n";
}
