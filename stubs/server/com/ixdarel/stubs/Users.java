// Stand-in rental server, user area: accounts, SMS codes and sessions, profiles, uploads, bank cards, wallet,
// the app version. The SMS gateway is its log: each code is printed as the gateway delivers it.
package com.ixdarel.stubs;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.htturi.HttpUri;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.ixdarel.stubs.Servers.*;

/**
 * Registers the user-area handlers in Servers.API, keyed by path under R; routes() must run before
 * requests arrive, and Servers.start does this. All state lives in static maps: users by uid, the
 * pending SMS code per phone, and per-uid lists of cards, income and withdrawals that list()
 * creates on first use. A new vcode replaces the previous one, and checkCode removes a code once
 * it matches, so each code passes only once. Login stores a random key in SESSIONS, which
 * Servers.Req maps back to a uid through the JSESSIONID cookie. review() recomputes the auth flags
 * after registration, profile edits and adding a card.
 */
class Users {

	static final Map<Integer, JSONObject> USERS = new HashMap<>();
	static final Map<String, String> CODES = new HashMap<>();
	static final Map<Integer, List<JSONObject>> CARDS = new HashMap<>(), INCOME = new HashMap<>(), WITHDRAWS = new HashMap<>();
	static final List<JSONObject> ADVICES = new ArrayList<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String[] EDITABLE = { "userName", "email", "address", "company", "college", "sex", "faceIcon",
			"driverLicense", "idcardFront" };
	private static int cardSeq, uploadSeq;

	static void routes() {
		API.put(R + "/user/vcode", r -> {
			String phone = phone(r.s("phone")), code = String.format("%06d", RANDOM.nextInt(1000000));
			CODES.put(phone, code);
			System.setProperty("server.sms." + phone, code);
			log("SMS to " + phone + ": " + code);
			return ok();
		});
		API.put(R + "/user/register", r -> {
			String phone = phone(r.s("phone")), passwd = r.s("passwd");
			if (byPhone(phone) != null)
				throw new Fail(202, "该手机号已注册");
			if (passwd == null || passwd.isEmpty())
				throw new Fail(201, "密码不能为空");
			checkCode(phone, r.s("vcode"));
			JSONObject u = new JSONObject();
			u.put("uid", 10001 + USERS.size());
			u.put("phone", phone);
			u.put("passwd", passwd);
			u.put("userName", phone.substring(0, 3) + "****" + phone.substring(7));
			u.put("createTime", System.currentTimeMillis());
			review(u);
			USERS.put(u.getInteger("uid"), u);
			return ok();
		});
		API.put(R + "/user/login", r -> {
			JSONObject u = byPhone(r.s("phone"));
			if (r.s("vcode") != null) {
				if (u == null)
					throw new Fail(205, "该手机号未注册");
				checkCode(u.getString("phone"), r.s("vcode"));
			} else if (u == null || !u.getString("passwd").equals(r.s("passwd"))) {
				throw new Fail(204, "手机号或密码错误");
			}
			String key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			SESSIONS.put(key, u.getInteger("uid"));
			JSONObject o = ok();
			o.put("SKey", key);
			o.put("uid", u.getString("uid"));
			o.put("passwd_status", has(u, "passwd"));
			return o;
		});
		API.put(R + "/user/getUserById", r -> entity(view(get(r.need("id")))));
		API.put(R + "/user/modify", r -> {
			JSONObject u = get(r.me());
			for (String key : EDITABLE)
				if (r.p.containsKey(key))
					u.put(key, r.p.get(key));
			review(u);
			return entity(view(u));
		});
		// Logged in: {uid, passwd}; a forgotten password: {phone, vcode, passwd} with no session.
		API.put(R + "/user/passwd/modify", r -> {
			JSONObject u = r.uid == null && r.s("phone") != null ? byPhone(r.s("phone")) : get(r.me());
			if (u == null)
				throw new Fail(205, "该手机号未注册");
			if (r.i("uid") != null && r.i("uid") != r.me())
				throw new Fail(212, "无权操作");
			if (r.uid == null || r.s("vcode") != null)
				checkCode(u.getString("phone"), r.s("vcode"));
			if (!has(r.p, "passwd"))
				throw new Fail(201, "密码不能为空");
			u.put("passwd", r.s("passwd"));
			return ok();
		});
		API.put(R + "/user/getOwnerIntro", r -> intro(r.need("ownerUid"), "ownerJudge", 0));
		API.put(R + "/user/getRentalIntro", r -> intro(r.need("rentalUid"), "rentalJudge", 1));
		API.put(R + "/user/advice", r -> {
			if (!has(r.p, "content"))
				throw new Fail(201, "反馈内容不能为空");
			JSONObject a = copy(r.p);
			a.put("uid", r.uid);
			a.put("createTime", now());
			ADVICES.add(a);
			return ok();
		});
		API.put(R + "/image/add", r -> {
			r.me();
			if (r.file == null)
				throw new Fail(201, "没有上传文件");
			String path = "/upload/" + ++uploadSeq + "_" + r.fileName;
			FILES.put(R + path, r.file);
			JSONObject o = ok();
			o.put("path", path);
			return o;
		});
		API.put(R + "/update/version", r -> {
			float version = Float.parseFloat(System.getProperty("server.version", "0"));
			String path = "/update/etzuche-" + version + ".apk";
			FILES.put(R + path, ("ETZuche " + version).getBytes());
			JSONObject e = new JSONObject();
			e.put("version", version);
			e.put("url", HttpUri.getHostUrl() + path);
			e.put("comments", System.getProperty("server.update.comments", "版本" + version + "更新").split(";"));
			return entity(e);
		});

		API.put(R + "/user/bankcards", r -> entity(list(CARDS, r.me())));
		API.put(R + "/user/bankcard/add", r -> {
			JSONObject u = get(r.me()), card = copy(r.p);
			if (!has(card, "cardNo") || card.getString("cardNo").length() < 4)
				throw new Fail(201, "卡号错误");
			card.put("id", ++cardSeq);
			list(CARDS, r.me()).add(card);
			u.put("bankCard", list(CARDS, r.me()).get(0).getString("cardNo"));
			review(u);
			return entity(card);
		});
		API.put(R + "/user/bankcard/modify", r -> {
			JSONObject u = get(r.me()), card = card(r.me(), r.need("id"));
			card.putAll(r.p);
			u.put("bankCard", list(CARDS, r.me()).get(0).getString("cardNo"));
			return ok();
		});

		API.put(R + "/user/lookWallet", r -> {
			JSONObject e = new JSONObject(), cash = new JSONObject();
			cash.put("amt", balance(r.me()));
			e.put("cash", cash);
			e.put("proamt", sum(list(WITHDRAWS, r.me()), 0));
			return entity(e);
		});
		API.put(R + "/user/findincome", r -> entity(list(INCOME, r.me())));
		API.put(R + "/user/addwithdraw", r -> {
			double amt = r.d("amt") == null ? 0 : r.d("amt");
			if (amt <= 0 || amt > balance(r.me()) - sum(list(WITHDRAWS, r.me()), 0))
				throw new Fail(207, "可提现金额不足");
			JSONObject w = copy(r.p);
			w.put("amt", r.s("amt"));
			w.put("status", 0);
			w.put("createTime", now());
			list(WITHDRAWS, r.me()).add(0, w);
			return ok();
		});
		API.put(R + "/user/getwithdraw", r -> entity(list(WITHDRAWS, r.me())));
	}

	static JSONObject get(int uid) {
		JSONObject u = USERS.get(uid);
		if (u == null)
			throw new Fail(205, "用户不存在");
		return u;
	}

	/** The user as the app sees it: everything but the password. */
	static JSONObject view(JSONObject u) {
		JSONObject o = copy(u);
		o.remove("passwd");
		return o;
	}

	static JSONObject card(int uid, int id) {
		for (JSONObject c : list(CARDS, uid))
			if (c.getIntValue("id") == id)
				return c;
		throw new Fail(206, "银行卡不存在");
	}

	/** An owner's income from a finished order. */
	static void income(int uid, double amt, String orderId) {
		JSONObject i = new JSONObject();
		i.put("amt", amt);
		i.put("orderId", orderId);
		i.put("createTime", now());
		list(INCOME, uid).add(0, i);
	}

	static List<JSONObject> list(Map<Integer, List<JSONObject>> map, int uid) {
		return map.computeIfAbsent(uid, k -> new ArrayList<>());
	}

	/** The back office approves papers as they arrive; a renter needs ID card, driving licence and a bank card. */
	private static void review(JSONObject u) {
		u.put("idcardAuthed", has(u, "idcardFront"));
		u.put("drivingAuthed", has(u, "driverLicense"));
		u.put("tenantAuthed", has(u, "idcardFront") && has(u, "driverLicense") && has(u, "bankCard"));
	}

	private static JSONObject intro(int uid, String key, int kind) {
		JSONObject u = get(uid), e = new JSONObject(), counts = new JSONObject();
		for (String k : new String[] { "userName", "phone", "faceIcon", "address", "createTime" })
			e.put(k, u.get(k));
		for (String k : new String[] { "bad", "flower", "zambia" })
			counts.put(k + "Count", Orders.about(uid, kind).stream().mapToInt(j -> j.getIntValue(k)).sum());
		e.put(key, counts);
		return entity(e);
	}

	/** Income less the withdrawals paid out. */
	private static double balance(int uid) {
		return list(INCOME, uid).stream().mapToDouble(i -> i.getDoubleValue("amt")).sum() - sum(list(WITHDRAWS, uid), 1);
	}

	private static double sum(List<JSONObject> withdraws, int status) {
		return withdraws.stream().filter(w -> w.getIntValue("status") == status).mapToDouble(w -> w.getDoubleValue("amt")).sum();
	}

	private static JSONObject byPhone(String phone) {
		for (JSONObject u : USERS.values())
			if (u.getString("phone").equals(phone))
				return u;
		return null;
	}

	private static String phone(String phone) {
		if (phone == null || !phone.matches("1\\d{10}"))
			throw new Fail(201, "手机号格式错误");
		return phone;
	}

	private static void checkCode(String phone, String code) {
		if (code == null || !code.equals(CODES.get(phone)))
			throw new Fail(203, "验证码错误");
		CODES.remove(phone);
	}
}
