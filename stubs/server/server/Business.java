/*
 * Stand-in for the app's business server, which can't be had here: its business side, behind the
 * wire of StubServer. All state is in memory, loaded from the seed (users, plans, the warehouse's
 * trunk and pack tags with their logistics records, each plan's winning tickets); every answer is
 * computed from it and from what earlier requests changed. Money is in whole units, as the app
 * shows it. Times are "yyyy-MM-dd HH:mm:ss", those of orders and withdrawals "MM-dd HH:mm:ss".
 */
package server;

import com.fenneto.instantx.common.Crypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Business {

    /** A refused request: its errorCode and errorStr. */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    static class User {
        String name, password, tradePassword, displayName, outletCode;
        int type;
        long balance, credit;
        JSONArray wing;
    }

    /** A trunk (packs != null) or a pack (holder: a user name, or null in the warehouse). */
    static class Tag {
        String code;
        JSONObject plan;
        List<Tag> packs;
        String holder;
        JSONArray records = new JSONArray();

        List<Tag> packs() {
            if (packs != null) {
                return packs;
            }
            List<Tag> one = new ArrayList<Tag>();
            one.add(this);
            return one;
        }

        int tickets() {
            return packs().size() * plan.optInt("ticketsNumPerPackage");
        }

        long amount() {
            return tickets() * plan.optLong("faceValue");
        }
    }

    private static final String[] PLAN_FIELDS = {"planCode", "planName", "batchNo", "faceValue",
            "printerCode", "ticketsNumPerPackage", "packsNumPerTruck", "ticketsNumPerGroup"};

    private final String warehouse;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, JSONObject> plans = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Tag> tags = new HashMap<String, Tag>();
    private final Map<String, JSONObject> winners = new HashMap<String, JSONObject>();
    // each entry carries the outletCode it belongs to; kept oldest first
    private final List<JSONObject> funds = new ArrayList<JSONObject>();
    private final List<JSONObject> deals = new ArrayList<JSONObject>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
    private int serial = 0;
    // the ways of recharge and withdrawal (25001)
    private final JSONArray typeList;

    Business(JSONObject seed) throws JSONException {
        warehouse = seed.getString("warehouse");
        typeList = seed.getJSONArray("typeList");
        JSONArray records = seed.getJSONArray("records");
        JSONArray ps = seed.getJSONArray("plans");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            plans.put(p.getString("planCode"), p);
            JSONArray trunks = p.getJSONArray("trunks");
            for (int j = 0; j < trunks.length(); j++) {
                JSONObject t = trunks.getJSONObject(j);
                JSONArray own = t.optJSONArray("records");
                Tag trunk = newTag(t.getString("code"), p, records, own);
                trunk.packs = new ArrayList<Tag>();
                JSONArray packs = t.getJSONArray("packs");
                for (int k = 0; k < packs.length(); k++) {
                    trunk.packs.add(newTag(packs.getString(k), p, records, own));
                }
            }
            JSONArray ws = p.getJSONArray("winningTickets");
            for (int k = 0; k < ws.length(); k++) {
                JSONObject w = ws.getJSONObject(k);
                w.put("planCode", p.getString("planCode"));
                winners.put(w.getString("code"), w);
            }
        }
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject s = us.getJSONObject(i);
            User u = new User();
            u.name = s.getString("userName");
            u.password = md5(s.getString("password"));
            u.tradePassword = md5(s.getString("tradePassword"));
            u.type = s.getInt("userType");
            u.displayName = s.getString("name");
            u.outletCode = s.optString("outletCode");
            u.balance = s.optLong("balance");
            u.credit = s.optLong("credit");
            u.wing = s.optJSONArray("wingAccounts") == null ? new JSONArray() : s.getJSONArray("wingAccounts");
            users.put(u.name, u);
            JSONArray stock = s.optJSONArray("stock");
            for (int k = 0; stock != null && k < stock.length(); k++) {
                for (Tag pack : tags.get(stock.getString(k)).packs()) {
                    pack.holder = u.name;
                }
            }
        }
    }

    private Tag newTag(String code, JSONObject plan, JSONArray records, JSONArray own) throws JSONException {
        Tag t = new Tag();
        t.code = code;
        t.plan = plan;
        for (int i = 0; i < records.length(); i++) {
            t.records.put(records.get(i));
        }
        for (int i = 0; own != null && i < own.length(); i++) {
            t.records.put(own.get(i));
        }
        tags.put(code, t);
        return t;
    }

    User login(JSONObject b) throws Refused {
        User u = users.get(b.optString("userName"));
        if (u == null || !u.password.equalsIgnoreCase(b.optString("password"))) {
            throw new Refused(20001, "Wrong user name or password");
        }
        return u;
    }

    JSONObject loginReply(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject p : plans.values()) {
            JSONObject item = new JSONObject();
            for (String f : PLAN_FIELDS) {
                item.put(f, p.get(f));
            }
            list.put(item);
        }
        return ok().put("userType", u.type).put("outletCode", u.outletCode).put("outletName", u.displayName)
                .put("balance", u.balance).put("credit", u.credit).put("planList", list);
    }

    JSONObject handle(int transType, JSONObject b, User u) throws Refused, JSONException {
        switch (transType) {
            case 20003:
            case 20004: {
                boolean trade = transType == 20004;
                if (!b.optString("oldPassword").equalsIgnoreCase(trade ? u.tradePassword : u.password)) {
                    throw new Refused(20002, "The old password is wrong");
                }
                if (trade) {
                    u.tradePassword = b.optString("newPassword");
                } else {
                    u.password = b.optString("newPassword");
                }
                return ok();
            }
            case 22004:
                return ok().put("orderList", latest(orders, u, b)).put("balance", u.balance);
            case 22005:
                return ok().put("detailList", lines(heldBy(u.name)));
            case 22006:
                return returnAll(u);
            case 22008: {
                JSONArray list = latest(deals, u, b);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject d = new JSONObject(list.getJSONObject(i).toString());
                    d.remove("detailList");
                    list.put(i, d);
                }
                return ok().put("dealList", list);
            }
            case 22009:
            case 22010:
            case 22011:
                for (JSONObject d : deals) {
                    if (d.getString("dealNo").equals(b.optString("dealNo")) && visible(d, u)
                            && d.getInt("dealtype") == transType - 22008) {
                        return ok().put("dealNo", d.getString("dealNo")).put("detailList", d.get("detailList"));
                    }
                }
                throw new Refused(30003, "No such deal: " + b.optString("dealNo"));
            case 22012: {
                Tag t = tags.get(b.optString("tagNo").trim());
                if (t == null) {
                    throw new Refused(30002, "Unknown tag: " + b.optString("tagNo"));
                }
                return ok().put("tagNo", t.code).put("recordList", t.records);
            }
            case 22013: {
                JSONArray in = b.optJSONArray("tagList"), out = new JSONArray();
                for (int i = 0; in != null && i < in.length(); i++) {
                    String code = in.getJSONObject(i).optString("tagNo");
                    Tag t = tags.get(code.trim());
                    boolean inStock = t != null;
                    for (int k = 0; t != null && k < t.packs().size(); k++) {
                        User holder = users.get(t.packs().get(k).holder);
                        inStock &= holder != null && holder.type == 2;
                    }
                    out.put(new JSONObject().put("tagNo", code).put("inStock", inStock));
                }
                return ok().put("tagList", out);
            }
            case 22014:
            case 23002: {
                long balance = u.balance, credit = u.credit;
                if (u.type == 1) {
                    for (User o : users.values()) {
                        if (o.type == 2) {
                            balance += o.balance;
                            credit += o.credit;
                        }
                    }
                }
                return ok().put("balance", balance).put("credit", credit).put("recordList", latest(funds, u, b));
            }
            case 23004: {
                checkTrade(u, b.optString("transPassword"));
                long amount = amount(b, Long.MAX_VALUE);
                u.balance += amount;
                fund(u, "Recharge", amount);
                return ok().put("balance", u.balance);
            }
            case 23005:
                return ok().put("withdrawnList", latest(withdrawals, u, b)).put("balance", u.balance);
            case 23006: {
                checkTrade(u, b.optString("password"));
                long amount = amount(b, u.balance);
                JSONObject w = listed(u, "withdrawnCode", "W").put("status", 3).put("statusValue", "Approved")
                        .put("amount", amount);
                withdrawals.add(w);
                return ok().put("withdrawnCode", w.getString("withdrawnCode"));
            }
            case 23007: {
                checkTrade(u, b.optString("password"));
                for (JSONObject w : withdrawals) {
                    if (w.getString("withdrawnCode").equals(b.optString("withdrawnCode")) && visible(w, u)
                            && w.getInt("status") == 3) {
                        long amount = w.getLong("amount");
                        if (amount > u.balance) {
                            throw new Refused(30001, "The balance does not cover " + amount);
                        }
                        w.put("status", 4).put("statusValue", "Done");
                        u.balance -= amount;
                        fund(u, "Withdraw", -amount);
                        return ok().put("balance", u.balance);
                    }
                }
                throw new Refused(30003, "No withdrawal to confirm: " + b.optString("withdrawnCode"));
            }
            case 23008:
                return stockIn(u, b);
            case 23009: {
                JSONArray in = b.optJSONArray("planList"), lines = new JSONArray();
                long total = 0;
                for (int i = 0; in != null && i < in.length(); i++) {
                    JSONObject item = in.getJSONObject(i);
                    JSONObject p = plans.get(item.optString("planCode"));
                    int tickets = item.optInt("tickets");
                    if (p == null || tickets <= 0) {
                        throw new Refused(30003, "Unknown plan or no tickets: " + item.optString("planCode"));
                    }
                    long amount = tickets * p.getLong("faceValue");
                    total += amount;
                    lines.put(new JSONObject().put("planName", p.getString("planName")).put("tickets", tickets)
                            .put("amount", amount));
                }
                if (lines.length() == 0) {
                    throw new Refused(30003, "The order has no plans");
                }
                JSONObject o = listed(u, "orderNo", "O").put("status", 1).put("statusValue", "Applied")
                        .put("amount", total).put("detailList", lines);
                orders.add(o);
                return ok().put("orderNo", o.getString("orderNo"));
            }
            case 23010:
                return refund(u, b);
            case 23011:
                return payout(u, b);
            case 25001:
                return ok().put("typeList", typeList);
            case 25002: {
                JSONArray list = new JSONArray();
                for (int i = 0; i < u.wing.length(); i++) {
                    JSONObject a = u.wing.getJSONObject(i);
                    list.put(new JSONObject().put("accountID", a.getString("accountID"))
                            .put("accountOwner", a.getString("accountOwner")));
                }
                return ok().put("result", list);
            }
            case 25003: {
                JSONObject a = wingAccount(u, b);
                checkTrade(u, md5(b.optString("transPassword")));
                if (!a.getString("verifyCode").equals(b.optString("verifyCode"))) {
                    throw new Refused(30004, "Wrong verify code");
                }
                long amount = amount(b, a.getLong("balance"));
                a.put("balance", a.getLong("balance") - amount);
                u.balance += amount;
                fund(u, "Wing in", amount);
                return ok().put("balance", u.balance);
            }
            case 25004: {
                JSONObject a = wingAccount(u, b);
                checkTrade(u, b.optString("password"));
                long amount = amount(b, u.balance);
                a.put("balance", a.getLong("balance") + amount);
                u.balance -= amount;
                fund(u, "Wing out", -amount);
                JSONObject w = listed(u, "withdrawnCode", "W").put("status", 4).put("statusValue", "Done")
                        .put("amount", amount);
                withdrawals.add(w);
                return ok().put("balance", u.balance).put("withdrawnCode", w.getString("withdrawnCode"));
            }
            default:
                throw new Refused(10005, "Unknown request " + transType);
        }
    }

    /** 23008: each tag whole in the warehouse; its cost comes off balance plus credit. */
    private JSONObject stockIn(User u, JSONObject b) throws Refused, JSONException {
        checkTrade(u, b.optString("password"));
        List<Tag> list = tagList(b, "goodsTagList", "goodsTag");
        long cost = 0;
        for (Tag t : list) {
            if (!heldWhole(t, null)) {
                throw new Refused(30002, "Not in the warehouse: " + t.code);
            }
            cost += t.amount();
        }
        if (cost > u.balance + u.credit) {
            throw new Refused(30001, "Balance and credit do not cover " + cost);
        }
        for (Tag t : list) {
            move(t, u.name, u.displayName, "Stock in", u);
        }
        u.balance -= cost;
        fund(u, "Stock in", -cost);
        deal(u, 1, "Sale", cost, lines(list));
        return ok().put("balance", u.balance).put("amount", cost);
    }

    /** 23010: each tag whole in this outlet's stock goes back to the warehouse, its value paid back. */
    private JSONObject refund(User u, JSONObject b) throws Refused, JSONException {
        List<Tag> list = tagList(b, "goodsTagList", "goodsTag");
        long amount = 0;
        for (Tag t : list) {
            if (!heldWhole(t, u.name)) {
                throw new Refused(30002, "Not in this outlet's stock: " + t.code);
            }
            amount += t.amount();
        }
        for (Tag t : list) {
            move(t, null, warehouse, "Refund", u);
        }
        u.balance += amount;
        fund(u, "Refund", amount);
        deal(u, 3, "Return", amount, lines(list));
        return ok().put("balance", u.balance).put("amount", amount);
    }

    /** 22006: all the user's stock goes back to the warehouse. */
    private JSONObject returnAll(User u) throws Refused, JSONException {
        List<Tag> held = heldBy(u.name);
        if (held.isEmpty()) {
            throw new Refused(30002, "No stock to return");
        }
        JSONArray lines = lines(held);
        for (Tag t : tags.values()) {
            if (t.packs != null && heldWhole(t, u.name)) {
                t.records.put(logRecord(warehouse, "Return", u));
            }
        }
        for (Tag pack : held) {
            move(pack, null, warehouse, "Return", u);
        }
        return ok().put("detailList", lines);
    }

    /** 23011: each ticket pays its prize once; paid before: status 4; not a winner: status 2. */
    private JSONObject payout(User u, JSONObject b) throws JSONException {
        JSONArray in = b.optJSONArray("securityCodeList"), out = new JSONArray();
        Map<JSONObject, long[]> byPlan = new LinkedHashMap<JSONObject, long[]>();
        long winAmount = 0;
        int winTickets = 0;
        for (int i = 0; in != null && i < in.length(); i++) {
            String code = in.getJSONObject(i).optString("securityCode");
            JSONObject w = winners.get(code.trim());
            JSONObject row = new JSONObject().put("ticketCode", code).put("ticketFlag", "");
            if (w == null) {
                row.put("amount", 0).put("payStatus", 2).put("payStatusValue", "No prize");
            } else if (w.optBoolean("paid")) {
                row.put("amount", w.getLong("prize")).put("payStatus", 4).put("payStatusValue", "Already paid")
                        .put("ticketFlag", "old");
            } else {
                w.put("paid", true);
                long prize = w.getLong("prize");
                row.put("amount", prize).put("payStatus", 1).put("payStatusValue", "Paid");
                winAmount += prize;
                winTickets++;
                tally(byPlan, plans.get(w.getString("planCode")), 1, prize);
            }
            out.put(row);
        }
        if (winTickets > 0) {
            u.balance += winAmount;
            fund(u, "Payout", winAmount);
            deal(u, 2, "Payout", winAmount, lines(byPlan));
        }
        return ok().put("winAmount", winAmount).put("winTickets", winTickets).put("winningList", out)
                .put("balance", u.balance);
    }

    private List<Tag> tagList(JSONObject b, String listKey, String key) throws Refused, JSONException {
        JSONArray in = b.optJSONArray(listKey);
        List<Tag> list = new ArrayList<Tag>();
        Set<Tag> packs = new HashSet<Tag>();
        for (int i = 0; in != null && i < in.length(); i++) {
            String code = in.getJSONObject(i).optString(key).trim();
            Tag t = tags.get(code);
            if (t == null) {
                throw new Refused(30002, "Unknown tag: " + code);
            }
            for (Tag p : t.packs()) {
                if (!packs.add(p)) {
                    throw new Refused(30002, "Given twice: " + code);
                }
            }
            list.add(t);
        }
        if (list.isEmpty()) {
            throw new Refused(30002, "No tags");
        }
        return list;
    }

    private boolean heldWhole(Tag t, String holder) {
        for (Tag p : t.packs()) {
            if (holder == null ? p.holder != null : !holder.equals(p.holder)) {
                return false;
            }
        }
        return true;
    }

    private List<Tag> heldBy(String holder) {
        List<Tag> list = new ArrayList<Tag>();
        for (Tag t : tags.values()) {
            if (t.packs == null && holder.equals(t.holder)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Moves a tag's packs to holder (null: the warehouse) and logs it on the tag and its packs. */
    private void move(Tag t, String holder, String place, String operation, User by) throws JSONException {
        if (t.packs != null) {
            t.records.put(logRecord(place, operation, by));
        }
        for (Tag p : t.packs()) {
            p.holder = holder;
            p.records.put(logRecord(place, operation, by));
        }
    }

    private JSONObject logRecord(String place, String operation, User by) throws JSONException {
        return new JSONObject().put("warehouse", place).put("operation", operation).put("operator", by.name)
                .put("time", now());
    }

    private JSONArray lines(List<Tag> list) throws JSONException {
        Map<JSONObject, long[]> byPlan = new LinkedHashMap<JSONObject, long[]>();
        for (Tag t : list) {
            tally(byPlan, t.plan, t.tickets(), t.amount());
        }
        return lines(byPlan);
    }

    /** Adds tickets and amount to the plan's running totals. */
    private static void tally(Map<JSONObject, long[]> byPlan, JSONObject plan, long tickets, long amount) {
        if (!byPlan.containsKey(plan)) {
            byPlan.put(plan, new long[2]);
        }
        byPlan.get(plan)[0] += tickets;
        byPlan.get(plan)[1] += amount;
    }

    private JSONArray lines(Map<JSONObject, long[]> byPlan) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<JSONObject, long[]> e : byPlan.entrySet()) {
            out.put(new JSONObject().put("planCode", e.getKey().getString("planCode"))
                    .put("planName", e.getKey().getString("planName"))
                    .put("tickets", e.getValue()[0]).put("amount", e.getValue()[1]));
        }
        return out;
    }

    private void deal(User u, int type, String typeValue, long amount, JSONArray lines) throws JSONException {
        deals.add(record(u, "dealNo", "D", now()).put("dealtype", type).put("dealtypeValue", typeValue)
                .put("amount", amount).put("detailList", lines));
    }

    private void fund(User u, String type, long amount) throws JSONException {
        funds.add(new JSONObject().put("time", now()).put("type", type).put("amount", amount)
                .put("outletCode", u.outletCode));
    }

    /** A new numbered entry of this user's: its number under numberKey, time and outletCode. */
    private JSONObject record(User u, String numberKey, String prefix, String time) throws JSONException {
        return new JSONObject().put(numberKey, String.format("%s%07d", prefix, ++serial)).put("time", time)
                .put("outletCode", u.outletCode);
    }

    /** An order or a withdrawal: their lists show a time's first five characters, its month and day. */
    private JSONObject listed(User u, String numberKey, String prefix) throws JSONException {
        return record(u, numberKey, prefix, now().substring(5));
    }

    /** An outlet sees its own entries, an operator everyone's. */
    private boolean visible(JSONObject entry, User u) {
        return u.type == 1 || entry.optString("outletCode").equals(u.outletCode);
    }

    /** The user's entries, newest first, at most the request's "count" (none or 0: all). */
    private JSONArray latest(List<JSONObject> all, User u, JSONObject b) {
        int count = b.optInt("count");
        JSONArray out = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && (count <= 0 || out.length() < count); i--) {
            if (visible(all.get(i), u)) {
                out.put(all.get(i));
            }
        }
        return out;
    }

    private JSONObject wingAccount(User u, JSONObject b) throws Refused, JSONException {
        for (int i = 0; i < u.wing.length(); i++) {
            if (u.wing.getJSONObject(i).getString("accountID").equals(b.optString("accountID"))) {
                return u.wing.getJSONObject(i);
            }
        }
        throw new Refused(30003, "Unknown Wing account: " + b.optString("accountID"));
    }

    private void checkTrade(User u, String md5) throws Refused {
        if (!u.tradePassword.equalsIgnoreCase(md5)) {
            throw new Refused(20003, "Wrong trade password");
        }
    }

    /** The request's "amount" (a number or a numeric string), above 0 and at most limit. */
    private long amount(JSONObject b, long limit) throws Refused {
        long amount = b.optLong("amount");
        if (amount <= 0) {
            throw new Refused(30001, "The amount is not valid");
        }
        if (amount > limit) {
            throw new Refused(30001, "The balance does not cover " + amount);
        }
        return amount;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("errorCode", 0);
    }

    private static String md5(String s) {
        return Crypto.getMd5Hash(s.getBytes());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
