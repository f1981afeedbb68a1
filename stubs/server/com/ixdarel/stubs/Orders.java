// Stand-in rental server, order area: quotes, orders through their statuses, deposits paid through the payment
// backend's notice, fuel cost, replacement cars and judges.
package com.ixdarel.stubs;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static com.ixdarel.stubs.Servers.*;

class Orders {

	static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();
	static final Map<String, JSONObject> PAYMENTS = new HashMap<>();
	static final List<JSONObject> JUDGES = new ArrayList<>();
	/** Violation deposit (yuan), insurance per started day (yuan), fuel price (yuan per litre). */
	static final int ENSURE = 2000, INSURANCE_DAY = 30;
	static final double OIL_PRICE = 7.0;
	private static int seq;

	static void routes() {
		API.put(R + "/order/calcFee", r -> {
			JSONObject e = new JSONObject();
			fee(Cars.get(r.need("cid")), r.need("startTime"), r.need("endTime"), e);
			e.put("leaseCost", e.remove("leaseCosts"));
			return entity(e);
		});
		API.put(R + "/order/add", r -> {
			JSONObject renter = Users.get(r.me()), c = Cars.get(r.need("cid"));
			int start = r.need("startTime"), end = r.need("endTime");
			if (r.me() == c.getIntValue("mid"))
				throw new Fail(212, "不能租用自己的车辆");
			if (!renter.getBooleanValue("tenantAuthed"))
				throw new Fail(214, "请先完成租客认证");
			if (!free(c.getIntValue("cid"), start, end))
				return ok(); // no entity: the car is taken for these days
			JSONObject o = new JSONObject();
			o.put("orderId", String.format("%tY%<tm%<td%<tH%<tM%<tS%03d", new Date(), ++seq % 1000));
			o.put("rentalUid", r.me());
			o.put("rentalUname", renter.getString("userName"));
			o.put("rentalPhone", renter.getString("phone"));
			o.put("startTime", start);
			o.put("endTime", end);
			o.put("type", r.i("type") == null ? 0 : r.i("type"));
			o.put("createTime", now());
			o.put("deposit", 0);
			o.put("rentalJudged", 0);
			o.put("ownerJudged", 0);
			assign(o, c);
			move(o, 1, r);
			ORDERS.put(o.getString("orderId"), o);
			return entity(o);
		});
		API.put(R + "/order/query", r -> entity(order(r, null)));
		API.put(R + "/order/travels", r -> entity(page(r, mine(r, "rentalUid", true))));
		API.put(R + "/order/rentals", r -> entity(page(r, mine(r, "ownerUid", false))));
		API.put(R + "/order/findOrderByRentalUid", r -> entity(page(r, party(r, "rentalUid"))));
		API.put(R + "/order/findOrderByOwnerUid", r -> entity(page(r, party(r, "ownerUid"))));
		API.put(R + "/order/checkVoitureInOrder", r -> {
			JSONObject o = ok();
			o.put("inOrder", !free(r.need("cid"), r.i("startTime") == null ? now() : r.i("startTime"),
					r.i("endTime") == null ? Integer.MAX_VALUE : r.i("endTime")));
			return o;
		});
		API.put(R + "/order/accept", r -> {
			JSONObject o = order(r, "ownerUid", 2);
			o.put("acceptTime", now());
			return move(o, 3, r);
		});
		API.put(R + "/order/refuse", r -> move(order(r, "ownerUid", 2), 7, r));
		API.put(R + "/order/getPayInfo", r -> {
			JSONObject o = order(r, "rentalUid"), e = new JSONObject();
			String field = "ensure".equals(r.s("type")) ? "deposit2" : "deposit";
			int done = (int) o.getDoubleValue(field);
			e.put("amtDone", done);
			e.put("amtNeed", Math.max(0, need(o, field) - done));
			e.put("isFirst", done == 0);
			e.put("bankcardList", Users.list(Users.CARDS, r.me()));
			return entity(e);
		});
		API.put(R + "/order/deposit", r -> pay(r, "deposit", 1));
		API.put(R + "/order/ensure", r -> pay(r, "deposit2", 3));
		API.put(R + "/pay/notify", r -> {
			JSONObject pay = PAYMENTS.remove(r.s("tn"));
			if (pay == null)
				throw new Fail(206, "交易不存在");
			JSONObject o = ORDERS.get(pay.getString("orderId"));
			String field = pay.getString("field");
			o.put(field, o.getDoubleValue(field) + pay.getIntValue("amt"));
			if (o.getDoubleValue(field) >= need(o, field) && o.getIntValue("status") == pay.getIntValue("status"))
				move(o, o.getIntValue("status") + 1, r);
			return ok();
		});
		API.put(R + "/order/pickReady", r -> {
			JSONObject o = order(r, "ownerUid", 4);
			if (r.i("type") != null)
				o.put("type", r.i("type")); // the hand-over way the owner chose
			take(o, r, "beforeTraveled", "beforeOilGauge");
			if (r.s("oil") != null)
				o.put("oil", r.s("oil"));
			return move(o, 5, r);
		});
		API.put(R + "/order/pickFinish", r -> {
			order(r, "rentalUid", 5).put("pickTime", now());
			return ok();
		});
		API.put(R + "/order/backReady", r -> {
			JSONObject o = order(r, "rentalUid", 5);
			take(o, r, "afterTraveled", "afterOilGauge");
			return finish(o, r);
		});
		API.put(R + "/order/backFinish", r -> finish(order(r, "ownerUid", 5), r));
		API.put(R + "/order/calcOilCost", r -> {
			JSONObject o = order(r, null);
			if (r.i("afterTraveled") != null)
				o.put("afterTraveled", r.i("afterTraveled"));
			oil(o);
			return entity(o);
		});
		API.put(R + "/order/findmatchcar", r -> {
			int me = r.me(), start = r.need("startTime"), end = r.need("endTime");
			JSONObject c = Cars.get(r.need("cid"));
			return entity(Cars.listed(r, c.getDouble("latitude"), c.getDouble("longitude"),
					x -> x.getIntValue("cid") != c.getIntValue("cid") && x.getIntValue("mid") != me && free(x.getIntValue("cid"), start, end)));
		});
		API.put(R + "/order/updrecommendorder", r -> {
			JSONObject o = order(r, "rentalUid"), c = Cars.get(r.need("cid"));
			if (o.getIntValue("status") != 7 && o.getIntValue("status") != 62)
				throw new Fail(207, "订单状态不允许该操作");
			if (!free(c.getIntValue("cid"), o.getIntValue("startTime"), o.getIntValue("endTime")))
				return ok();
			assign(o, c);
			return move(o, o.getDoubleValue("deposit") >= need(o, "deposit") ? 2 : 1, r);
		});

		API.put(R + "/judge/addRentalJudge", r -> judge(r, "rentalUid", "ownerUid", 0, "rentalJudged"));
		API.put(R + "/judge/addOwnerJudge", r -> judge(r, "ownerUid", "rentalUid", 1, "ownerJudged"));
		API.put(R + "/judge/findVoitureJudge", r -> {
			int cid = r.need("cid");
			List<JSONObject> list = judges(j -> j.getIntValue("kind") == 0 && j.getIntValue("cid") == cid);
			return entity(r.i("limit") == null ? list : list.subList(0, Math.min(r.i("limit"), list.size())));
		});
		API.put(R + "/judge/findOwnerJudge", r -> entity(about(r.need("ownerUid"), 0)));
		API.put(R + "/judge/findRentalJudge", r -> entity(about(r.need("rentalUid"), 1)));
		API.put(R + "/judge/findOrderJudge", r -> {
			int kind = r.need("type");
			return entity(judges(j -> j.getIntValue("kind") == kind && j.getString("orderId").equals(r.s("orderId"))));
		});
	}

	/** Lease from the day, hour and month prices over the hours asked; insurance per started day. */
	static void fee(JSONObject c, int start, int end, JSONObject o) {
		int day = c.getIntValue("dayprice"), hour = c.getIntValue("hourprice"), month = c.getIntValue("monprice");
		if (end <= start)
			throw new Fail(201, "还车时间须晚于取车时间");
		if (day <= 0)
			throw new Fail(207, "该车辆未设置租金");
		int hours = (end - start + 3599) / 3600, days = hours / 24, rest = hours % 24;
		int lease = month > 0 ? days / 30 * month + days % 30 * day : days * day;
		lease += hour > 0 ? Math.min(rest * hour, day) : rest > 0 ? day : 0;
		o.put("leaseCosts", (double) lease);
		o.put("insuranceCost", (double) (days + (rest > 0 ? 1 : 0)) * INSURANCE_DAY);
		o.put("carTime", end - start);
	}

	/** Rental statistics of a car for its detail page. */
	static JSONObject statis(int cid) {
		List<JSONObject> list = orders(o -> o.getIntValue("cid") == cid);
		JSONObject s = new JSONObject();
		s.put("orderCnt", list.size());
		s.put("successCnt", list.stream().filter(o -> o.getIntValue("status") == 8 || o.getIntValue("status") == 21).count());
		s.put("averageAnswerMin", (int) Math.ceil(list.stream().filter(o -> o.containsKey("acceptTime"))
				.mapToInt(o -> o.getIntValue("acceptTime") - o.getIntValue("createTime")).average().orElse(0) / 60));
		return s;
	}

	/** Judges matching the filter, newest first, each with its author's name and face. */
	static List<JSONObject> judges(Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject j : JUDGES)
			if (filter.test(j)) {
				JSONObject v = copy(j), author = Users.get(j.getIntValue("from"));
				v.put("userName", author.getString("userName"));
				v.put("faceIcon", author.getString("faceIcon"));
				list.add(0, v);
			}
		return list;
	}

	/** Judges of the given kind (0 by renters, 1 by owners) about user uid. */
	static List<JSONObject> about(int uid, int kind) {
		return judges(j -> j.getIntValue("kind") == kind && j.getIntValue("to") == uid);
	}

	private static List<JSONObject> orders(Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject o : ORDERS.values())
			if (filter.test(o))
				list.add(0, o);
		return list;
	}

	/** All the session user's orders as the party named. */
	private static List<JSONObject> party(Req r, String party) {
		int me = r.me();
		return orders(o -> o.getIntValue(party) == me);
	}

	/**
	 * The session user's orders in the tab param filter names: pending (no filter), "using" or "finish". A
	 * refused order waits in the renter's pending tab for a replacement car; owners see orders once paid.
	 */
	private static List<JSONObject> mine(Req r, String party, boolean renter) {
		String filter = r.s("filter") == null ? "" : r.s("filter");
		int me = r.me();
		return orders(o -> {
			int s = o.getIntValue("status");
			String tab = s == 5 ? "using" : s <= 4 || renter && (s == 7 || s == 62) ? "" : "finish";
			return o.getIntValue(party) == me && tab.equals(filter) && (renter || s != 1);
		});
	}

	/** The order named by param orderId; party (when given) must be the session user. */
	private static JSONObject order(Req r, String party) {
		int me = r.me();
		JSONObject o = ORDERS.get(r.s("orderId"));
		if (o == null)
			throw new Fail(206, "订单不存在");
		if (party == null ? o.getIntValue("rentalUid") != me && o.getIntValue("ownerUid") != me : o.getIntValue(party) != me)
			throw new Fail(212, "无权操作该订单");
		return o;
	}

	private static JSONObject order(Req r, String party, int status) {
		JSONObject o = order(r, party);
		if (o.getIntValue("status") != status)
			throw new Fail(207, "订单状态不允许该操作");
		return o;
	}

	private static JSONObject move(JSONObject o, int status, Req r) {
		o.put("status", status);
		o.put("modifyTime", now());
		o.put("editorId", r.uid);
		return entity(o);
	}

	/** The order on car c: its owner, the car's name and the quote. */
	private static void assign(JSONObject o, JSONObject c) {
		JSONObject owner = Users.get(c.getIntValue("mid"));
		o.put("cid", c.getInteger("cid"));
		o.put("ownerUid", owner.getInteger("uid"));
		o.put("ownerUname", owner.getString("userName"));
		o.put("ownerPhone", owner.getString("phone"));
		o.put("brand", c.getString("brand") + " " + c.getString("series"));
		fee(c, o.getIntValue("startTime"), o.getIntValue("endTime"), o);
	}

	/** No order on the car that is still open (statuses 1 to 5) overlaps the time asked. */
	private static boolean free(int cid, int start, int end) {
		return orders(o -> o.getIntValue("cid") == cid && o.getIntValue("status") >= 1 && o.getIntValue("status") <= 5
				&& o.getIntValue("startTime") < end && start < o.getIntValue("endTime")).isEmpty();
	}

	/** Yuan due: the lease and insurance for the rental deposit, ENSURE for the violation deposit. */
	private static int need(JSONObject o, String field) {
		return field.equals("deposit") ? (int) Math.ceil(o.getDoubleValue("leaseCosts") + o.getDoubleValue("insuranceCost")) : ENSURE;
	}

	/** A payment to be confirmed by the payment backend: its transaction number tn goes to the app. */
	private static JSONObject pay(Req r, String field, int status) {
		JSONObject o = order(r, "rentalUid", status), pay = new JSONObject(), e = new JSONObject();
		Users.card(r.me(), r.need("bankcardId"));
		int amt = r.need(field), done = (int) o.getDoubleValue(field), due = need(o, field) - done;
		if (amt <= 0 || amt > due || done > 0 && amt != due)
			throw new Fail(208, "支付金额错误");
		String tn = String.format("%tY%<tm%<td%<tH%<tM%<tS%07d", new Date(), ++seq);
		pay.put("orderId", o.getString("orderId"));
		pay.put("field", field);
		pay.put("status", status);
		pay.put("amt", amt);
		PAYMENTS.put(tn, pay);
		e.put("tn", tn);
		return entity(e);
	}

	/** The hand-over or return papers: mileage (type 2) or a photo of the fuel gauge (type 3). */
	private static void take(JSONObject o, Req r, String mileage, String gauge) {
		if (r.i(mileage) != null)
			o.put(mileage, r.i(mileage));
		if (r.s(gauge) != null)
			o.put(gauge, r.s(gauge));
		if (o.getIntValue("type") == 2 && !o.containsKey(mileage) || o.getIntValue("type") == 3 && !has(o, gauge))
			throw new Fail(201, "请上传" + (o.getIntValue("type") == 2 ? "里程" : "油位表"));
	}

	/** Fuel cost for the kilometres driven: 4 litres per 100 km plus a quarter litre per 0.1 L of displacement. */
	private static void oil(JSONObject o) {
		if (!o.containsKey("afterTraveled") || !o.containsKey("beforeTraveled"))
			throw new Fail(201, "缺少里程");
		int km = o.getIntValue("afterTraveled") - o.getIntValue("beforeTraveled");
		if (km < 0)
			throw new Fail(201, "还车里程不能小于租车时的里程");
		double litres = km * (4 + Cars.get(o.getIntValue("cid")).getIntValue("cc") / 4.0) / 100;
		o.put("oilCost", Math.round(litres * OIL_PRICE * 100) / 100.0);
	}

	/** The car is back: the order is finished and the owner earns the lease and the fuel. */
	private static JSONObject finish(JSONObject o, Req r) {
		if (o.getIntValue("type") == 2)
			oil(o);
		Users.income(o.getIntValue("ownerUid"), o.getDoubleValue("leaseCosts") + o.getDoubleValue("oilCost"), o.getString("orderId"));
		return move(o, 8, r);
	}

	private static JSONObject judge(Req r, String author, String subject, int kind, String mark) {
		JSONObject o = order(r, author), j = new JSONObject();
		if (o.getIntValue("status") != 8 && o.getIntValue("status") != 21)
			throw new Fail(207, "订单未完成,不能评价");
		if (o.getIntValue(mark) == 1)
			throw new Fail(202, "已评价");
		j.put("judgeId", JUDGES.size() + 1);
		j.put("orderId", o.getString("orderId"));
		j.put("cid", o.getInteger("cid"));
		j.put("kind", kind);
		j.put("from", r.me());
		j.put("to", o.getInteger(subject));
		for (String key : new String[] { "content", "zambia", "flower", "bad" })
			j.put(key, r.p.get(key));
		j.put("judgeTime", now());
		JUDGES.add(j);
		o.put(mark, 1);
		return ok();
	}
}
