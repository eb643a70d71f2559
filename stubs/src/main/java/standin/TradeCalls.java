/*
 * Part of the stand-in server (see StandInServer): the trading pages. The catalogue (seed kind "item"),
 * buying an item now, buy and sell reservations matched against each other, paying a match, and the
 * member's owned items, reservations, trade history and allowance (수당) lists.
 *
 * Owned.status is the sell type the screens read: 0 held, 1 offered for sale (waiting for a match),
 * 2 matched (waiting for the buyer's payment). An owned item is grown when its end time has passed.
 * Settings: "growMillis" (growing time, default one day) and "sudangPercent" (the recommender's
 * allowance in percent of a purchase, default 10), both read when a purchase or payment happens.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.rec;

public class TradeCalls {
    static final String OK = "<run>ok<run>", NOT_CODAQ = "<run>notcodaq<run>", FAIL = "<run>fail<run>";
    static final String NONE = "<data>none<data>";

    /** A buy reservation: 1 waiting for a match, 2 matched with the owned item ownedIdx, 3 paid. */
    public static class Reservation {
        public String idx, memId, itemId, ownedIdx, date = Store.now();
        public int status = 1;
        public long buyCodaq, matchCodaq;
    }

    /** One purchase in a member's history: kind 1 new purchase, 2 match purchase. */
    static class Trade {
        String memId, itemId, date = Store.now();
        int kind;
        long price;
    }

    /** One allowance paid to a member: code 11 referral (purchase), 31 matching (paid match). */
    static class Allowance {
        String memId, fromId, date = Store.now();
        int code;
        double amount;
    }


    final StandInServer s;
    public final List<Reservation> reservations = new ArrayList<>();
    final List<Trade> trades = new ArrayList<>();
    final List<Allowance> allowances = new ArrayList<>();
    private int nextOwned = 1, nextReservation = 1;

    TradeCalls(StandInServer s) {
        this.s = s;
        s.on("get_item.asp", q -> catalogue());
        s.on("buyItem_ok.asp", this::buy);
        s.on("preitem_ok.asp", this::reserveBuy);
        s.on("get_myitem.asp", this::myItems);
        s.on("sellItem_ok.asp", this::reserveSell);
        s.on("get_mymatchitem.asp", this::myReservations);
        s.on("matchItem_ok.asp", this::payMatch);
        s.on("get_mytrlist.asp", this::myTrades);
        s.on("get_mysdlist.asp", this::myAllowances);
    }

    // ---- pages ----

    String catalogue() {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> i : s.store.records("item"))
            rows.add(rec(i.get("id"), i.get("name"), i.get("level"), i.get("codaq"), i.get("maxcodaq"), i.get("coal")));
        return list(rows);
    }

    /** buyItem_ok.asp?ItemID&MemID&MemName&CenID: pays the catalogue price and starts a new owned item. */
    String buy(Map<String, String> q) {
        Store.Member m = s.store.member(q.get("MemID"));
        Map<String, String> item = item(q.get("ItemID"));
        if (m == null || item == null) return FAIL;
        long price = Long.parseLong(item.get("codaq"));
        if (m.codaq < price) return NOT_CODAQ;
        pay(m, price, "구매", item);
        Store.Owned o = new Store.Owned();
        o.idx = ownedIdx();
        o.memId = m.id;
        o.itemId = item.get("id");
        o.price = price;
        startGrowing(o);
        s.store.owned.add(o);
        trade(m, o.itemId, 1, price);
        allowance(m, price, 11);
        return OK;
    }

    /** preitem_ok.asp?ItemID&MemID&MemName&CenID: a buy reservation at the catalogue maximum, matched when it can be. */
    String reserveBuy(Map<String, String> q) {
        Store.Member m = s.store.member(q.get("MemID"));
        Map<String, String> item = item(q.get("ItemID"));
        if (m == null || item == null) return FAIL;
        long max = Long.parseLong(item.get("maxcodaq"));
        if (m.codaq < max) return NOT_CODAQ;
        Reservation r = new Reservation();
        r.idx = String.valueOf(nextReservation++);
        r.memId = m.id;
        r.itemId = item.get("id");
        r.buyCodaq = max;
        reservations.add(r);
        for (Store.Owned o : s.store.owned)
            if (o.status == 1 && o.itemId.equals(r.itemId) && !o.memId.equals(m.id)) {
                match(r, o);
                break;
            }
        return OK;
    }

    /** get_myitem.asp?MemID&StsType=1: the member's owned items. */
    String myItems(Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        for (Store.Owned o : s.store.owned) {
            if (!o.memId.equals(q.get("MemID"))) continue;
            Map<String, String> item = item(o.itemId);
            String name = item == null ? o.itemId : item.get("name"), level = item == null ? "1" : item.get("level");
            String sell = item == null ? String.valueOf(o.price) : item.get("maxcodaq");
            rows.add(rec(o.idx, o.itemId, name, level, o.price, sell, o.status, o.start, o.end, growStep(o), o.status));
        }
        return list(rows);
    }

    /** sellItem_ok.asp?ItemIndex&ItemID&MemID&ItemLevel: offers a grown, held item for sale, matched when it can be. */
    String reserveSell(Map<String, String> q) {
        Store.Owned o = owned(q.get("ItemIndex"));
        if (o == null || !o.memId.equals(q.get("MemID")) || o.status != 0 || growStep(o) < 100) return FAIL;
        o.status = 1;
        for (Reservation r : reservations)
            if (r.status == 1 && r.itemId.equals(o.itemId) && !r.memId.equals(o.memId)) {
                match(r, o);
                break;
            }
        return OK;
    }

    /** get_mymatchitem.asp?MemID: the member's buy reservations with their status. */
    String myReservations(Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        for (Reservation r : reservations) {
            if (!r.memId.equals(q.get("MemID"))) continue;
            Map<String, String> item = item(r.itemId);
            rows.add(rec(r.status, r.itemId, item == null ? r.itemId : item.get("name"), item == null ? "1" : item.get("level"),
                    r.buyCodaq, r.matchCodaq, r.idx));
        }
        return list(rows);
    }

    /** matchItem_ok.asp?BuyIdx&ItemID&MemID&MemName&CenID: the buyer pays a matched reservation and gets the item. */
    String payMatch(Map<String, String> q) {
        Reservation r = null;
        for (Reservation x : reservations) if (x.idx.equals(q.get("BuyIdx"))) r = x;
        Store.Member buyer = s.store.member(q.get("MemID"));
        if (r == null || buyer == null || !r.memId.equals(buyer.id) || r.status != 2) return FAIL;
        Store.Owned o = owned(r.ownedIdx);
        Store.Member seller = o == null ? null : s.store.member(o.memId);
        if (seller == null) return FAIL;
        if (buyer.codaq < r.matchCodaq) return NOT_CODAQ;
        Map<String, String> item = item(r.itemId);
        pay(buyer, r.matchCodaq, "구매", item);
        seller.codaq += r.matchCodaq;
        Store.Entry e = new Store.Entry(seller.id, "판매", r.matchCodaq, seller.codaq);
        e.other = item == null ? r.itemId : item.get("name");
        s.store.codaqLedger.add(e);
        o.memId = buyer.id;
        o.price = r.matchCodaq;
        o.status = 0;
        startGrowing(o);
        r.status = 3;
        trade(buyer, r.itemId, 2, r.matchCodaq);
        allowance(buyer, r.matchCodaq, 31);
        return OK;
    }

    /** get_mytrlist.asp?MemID: the member's purchases (kind 1 new, 2 match) with the item's coal and the date. */
    String myTrades(Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        int n = 0;
        for (Trade t : trades) {
            n++;
            if (!t.memId.equals(q.get("MemID"))) continue;
            Map<String, String> item = item(t.itemId);
            rows.add(rec(n, t.itemId, item == null ? "1" : item.get("level"), t.kind, item == null ? "0" : item.get("coal"), t.date));
        }
        return list(rows);
    }

    /** get_mysdlist.asp?MemID: the allowances paid to the member. */
    String myAllowances(Map<String, String> q) {
        List<String> rows = new ArrayList<>();
        int n = 0;
        for (Allowance a : allowances) {
            n++;
            if (a.memId.equals(q.get("MemID"))) rows.add(rec(n, num(a.amount), a.date, a.fromId, a.code));
        }
        return list(rows);
    }

    // ---- helpers ----

    static String list(List<String> rows) {
        if (rows.isEmpty()) return NONE;
        StringBuilder sb = new StringBuilder("<data>ok<data><res>");
        for (String r : rows) sb.append(r).append("<res>");
        return sb.toString();
    }

    Map<String, String> item(String id) {
        for (Map<String, String> i : s.store.records("item")) if (i.get("id").equals(id)) return i;
        return null;
    }

    Store.Owned owned(String idx) {
        for (Store.Owned o : s.store.owned) if (o.idx.equals(idx)) return o;
        return null;
    }

    String ownedIdx() {
        while (owned(String.valueOf(nextOwned)) != null) nextOwned++;
        return String.valueOf(nextOwned++);
    }

    /** Takes price from the member's codaq and writes the ledger entry. */
    void pay(Store.Member m, long price, String kind, Map<String, String> item) {
        m.codaq -= price;
        Store.Entry e = new Store.Entry(m.id, kind, -price, m.codaq);
        if (item != null) e.other = item.get("name");
        s.store.codaqLedger.add(e);
    }

    /** Starts the growing time now, read from the setting "growMillis" (default one day). */
    void startGrowing(Store.Owned o) {
        long now = System.currentTimeMillis();
        long grow = Long.parseLong(s.store.setting("growMillis", "86400000").trim());
        o.start = minutes(now);
        o.end = minutes(now + grow);
    }

    /** 100 when the end time has passed, else the part of the growing time gone by (0-99). */
    static int growStep(Store.Owned o) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long start = f.parse(o.start).getTime(), end = f.parse(o.end).getTime(), now = System.currentTimeMillis();
            if (end <= now) return 100;
            return (int) Math.max(0, Math.min(99, (now - start) * 100 / Math.max(1, end - start)));
        } catch (Exception e) {
            return 0;
        }
    }

    static String minutes(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    void match(Reservation r, Store.Owned o) {
        Map<String, String> item = item(o.itemId);
        r.status = 2;
        r.ownedIdx = o.idx;
        r.matchCodaq = item == null ? o.price : Long.parseLong(item.get("maxcodaq"));
        o.status = 2;
    }

    void trade(Store.Member m, String itemId, int kind, long price) {
        Trade t = new Trade();
        t.memId = m.id;
        t.itemId = itemId;
        t.kind = kind;
        t.price = price;
        trades.add(t);
    }

    /** Credits the buyer's recommender (chnId) with "sudangPercent" (default 10) percent of price. */
    void allowance(Store.Member buyer, long price, int code) {
        Store.Member to = s.store.member(buyer.chnId);
        if (to == null || to.id.equals(buyer.id)) return;
        double amount = price * Double.parseDouble(s.store.setting("sudangPercent", "10").trim()) / 100;
        to.sudang += amount;
        Allowance a = new Allowance();
        a.memId = to.id;
        a.fromId = buyer.id;
        a.code = code;
        a.amount = amount;
        allowances.add(a);
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
