/*
 * Part of the stand-in server (see StandInServer): deposit and withdrawal requests. Answers the request
 * forms (Req*Activity, ReqOut*Activity), their price/package lists and the request-history lists
 * (Req*ListFragment, ReqOut*ListFragment, ReqCoalToCodaqFragment).
 * Deposits are recorded pending (status 1) and change no balance. Withdrawals are recorded pending
 * (status 11) and take the amount at once: ETH/Codaq/bank withdrawals from member.codaq (a codaqLedger
 * entry, kind "송금"), FIL withdrawals from member.coal, the member's FIL (a coalLedger entry, kind "출금").
 * Settings (seed "setting" line): ethPrice, codaqPrice (price units per coin), commission (percent),
 * filOutMin (minimum FIL withdrawal), filKrw (KRW per FIL). Seed kinds: bankitem (id, name, price) for
 * get_bank_item.asp, bankfilitem (id, name, price in KRW) for get_bank_fil_item.asp.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestCalls {
    public static final int PENDING_IN = 1, PENDING_OUT = 11;
    static final String OK = "<run>ok<run>", FAIL = "<run>fail<run>", NOT_CODAQ = "<run>notcodaq<run>",
            DOUBLE = "<run>doublerequest<run>", DATA_OK = "<data>ok<data>", DATA_NONE = "<data>none<data>";

    /** One deposit or withdrawal request. list: the history list it shows in; kind: eth, fil, codaq or bank. */
    public static class Req {
        public int id, status;
        public String memId, cenId, list, kind, address = "", name = "", itemId = "", itemName = "", date = Store.now();
        /** amount: what the list shows (price for deposits, USD or FIL for withdrawals); coin: coins to move. */
        public double amount, coin;
    }

    /** The server's state. */
    final Store store;
    /** Every request made, oldest first. */
    public final List<Req> requests = new ArrayList<>();

    RequestCalls(StandInServer s) {
        store = s.store;
        // history lists: deposits (status 1 blocks a new one) and withdrawals (status 11 blocks; <codaq> balance)
        s.on("get_myreqbanklist.asp", q -> inList(q, "bank"));
        s.on("get_myreqfilbanklist.asp", q -> inList(q, "fil"));
        s.on("get_myreqcodaqbanklist.asp", q -> inList(q, "codaq"));
        s.on("get_myreqoutbanklist.asp", q -> outList(q, "outbank"));
        s.on("get_myreqoutcodaqbanklist.asp", q -> outList(q, "outcodaq"));
        s.on("get_myreqoutfillist.asp", q -> outList(q, "outfil"));
        // prices and packages the forms read
        s.on("get_bank_item.asp", this::bankItems);
        s.on("get_bank_fil_item.asp", q -> {
            StringBuilder sb = new StringBuilder(DATA_OK + "<ETH>" + num(setting("filKrw", 25000)) + "<ETH>");
            for (Map<String, String> r : store.records("bankfilitem"))
                sb.append("<res>").append(StandInServer.rec(r.get("id"), r.get("name"), "", "", "", "", "", "", r.get("price")));
            return sb.append("<res>").toString();
        });
        // deposit requests
        s.on("reqeth_ok.asp", q -> deposit(q, "bank", "eth", "bankitem", setting("ethPrice", 3000)));
        s.on("reqfil_ok.asp", q -> deposit(q, "fil", "fil", "bankfilitem", setting("filKrw", 25000)));
        s.on("reqcodaq_ok.asp", q -> deposit(q, "codaq", "codaq", "bankitem", setting("codaqPrice", 0.5)));
        s.on("reqbank_ok.asp", q -> deposit(q, "bank", "bank", null, 1));
        // withdrawal requests
        s.on("reqouteth_ok.asp", q -> withdrawCodaq(q, "outbank", "eth", setting("ethPrice", 3000)));
        s.on("reqoutbank_ok.asp", q -> withdrawCodaq(q, "outbank", "bank", 1));
        s.on("reqoutcodaq_ok.asp", q -> withdrawCodaq(q, "outcodaq", "codaq", setting("codaqPrice", 0.5)));
        s.on("reqouttotalfil_ok.asp", q -> withdrawFil(q, false));
        s.on("reqoutfil_ok.asp", q -> withdrawFil(q, true));
    }

    /** The member's requests shown in one history list, newest first. */
    public List<Req> requests(String memId, String list) {
        List<Req> out = new ArrayList<>();
        for (Req r : requests) if (r.memId.equals(memId) && r.list.equals(list)) out.add(0, r);
        return out;
    }

    private boolean pending(String memId, String list, int status) {
        for (Req r : requests(memId, list)) if (r.status == status) return true;
        return false;
    }

    private String inList(Map<String, String> q, String list) {
        List<Req> rs = store.member(q.get("MemID")) == null ? List.of() : requests(q.get("MemID"), list);
        if (rs.isEmpty()) return DATA_NONE;
        StringBuilder sb = new StringBuilder(DATA_OK);
        for (Req r : rs) sb.append("<res>").append(StandInServer.rec(r.status, num(r.amount), r.date, r.itemName));
        return sb.append("<res>").toString();
    }

    private String outList(Map<String, String> q, String list) {
        Store.Member m = store.member(q.get("MemID"));
        if (m == null) return DATA_NONE;
        StringBuilder sb = new StringBuilder(DATA_OK + "<codaq>" + m.codaq + "<codaq>");
        for (Req r : requests(m.id, list)) sb.append("<res>").append(StandInServer.rec(r.status, num(r.amount), r.date, r.kind.toUpperCase()));
        return sb.append("<res>").toString();
    }

    private String bankItems(Map<String, String> q) {
        Store.Member m = store.member(q.get("MemID"));
        StringBuilder sb = new StringBuilder(DATA_OK)
                .append("<ETH>").append(num(setting("ethPrice", 3000))).append("<ETH>")
                .append("<CODAQ>").append(num(setting("codaqPrice", 0.5))).append("<CODAQ>")
                .append("<COMMISSION>").append(num(setting("commission", 5))).append("<COMMISSION>")
                .append("<FILOUTMIN>").append(num(setting("filOutMin", 1))).append("<FILOUTMIN>")
                .append("<PRICETOTAL>").append(m == null ? "0" : num(m.coal)).append("<PRICETOTAL>");
        for (Map<String, String> r : store.records("bankitem"))
            sb.append("<res>").append(StandInServer.rec(r.get("id"), r.get("name"), "", r.get("price")));
        return sb.append("<res>").toString();
    }

    /** A deposit request: the price comes from the picked package (seed kind itemKind) or i_ReqPrice; coins = price / rate. */
    private String deposit(Map<String, String> q, String list, String kind, String itemKind, double rate) {
        Store.Member m = store.member(q.get("i_OwnerID"));
        if (m == null || pending(m.id, list, PENDING_IN)) return FAIL;
        Req r = newReq(m, q, list, kind);
        r.itemId = q.getOrDefault("i_ItemID", "");
        double price = -1;
        if (itemKind != null)
            for (Map<String, String> it : store.records(itemKind))
                if (it.get("id").equals(r.itemId)) {
                    price = number(it.get("price"));
                    r.itemName = it.get("name");
                }
        if (price < 0) price = number(q.get("i_ReqPrice"));
        if (!(price > 0) || rate <= 0) return FAIL;
        r.amount = price;
        r.coin = price / rate;
        r.address = q.getOrDefault("i_ETHAddress", q.getOrDefault("i_SndBankNum", ""));
        r.name = q.getOrDefault("i_SndOwnName", "");
        r.status = PENDING_IN;
        requests.add(r);
        return OK;
    }

    /** A withdrawal of i_ReqPrice (whole price units) from member.codaq; coins = amount less commission / rate. */
    private String withdrawCodaq(Map<String, String> q, String list, String kind, double rate) {
        Store.Member m = store.member(q.get("i_OwnerID"));
        if (m == null) return FAIL;
        long usd;
        try {
            usd = Long.parseLong(q.getOrDefault("i_ReqPrice", "").trim());
        } catch (NumberFormatException e) {
            return FAIL;
        }
        if (usd <= 0) return FAIL;
        if (usd > m.codaq) return NOT_CODAQ;
        if (pending(m.id, list, PENDING_OUT)) return DOUBLE;
        Req r = newReq(m, q, list, kind);
        r.amount = usd;
        r.coin = usd * (100 - setting("commission", 5)) / 100 / rate;
        r.address = q.getOrDefault("i_ETHID", q.getOrDefault("i_ETHAddress", q.getOrDefault("i_SndBankNum", "")));
        r.name = q.getOrDefault("i_SndOwnName", q.getOrDefault("i_SndBank", ""));
        r.status = PENDING_OUT;
        requests.add(r);
        m.codaq -= usd;
        Store.Entry e = new Store.Entry(m.id, "송금", -usd, m.codaq);
        e.other = kind.toUpperCase() + " 출금";
        store.codaqLedger.add(e);
        return OK;
    }

    /** A FIL withdrawal from member.coal (the FIL total the forms show); ReqOutFilActivity sends whole numbers. */
    private String withdrawFil(Map<String, String> q, boolean whole) {
        Store.Member m = store.member(q.get("i_OwnerID"));
        if (m == null) return FAIL;
        double fil = number(q.get("i_ReqPrice"));
        if (!(fil > 0) || fil < setting("filOutMin", 1) || (whole && fil != Math.floor(fil))) return FAIL;
        if (fil > m.coal) return NOT_CODAQ;
        if (pending(m.id, "outfil", PENDING_OUT)) return DOUBLE;
        Req r = newReq(m, q, "outfil", "fil");
        r.amount = fil;
        r.coin = fil * (100 - setting("commission", 5)) / 100;
        r.address = q.getOrDefault("i_FILID", "");
        r.status = PENDING_OUT;
        requests.add(r);
        m.coal = Math.round((m.coal - fil) * 1e8) / 1e8;
        Store.Entry e = new Store.Entry(m.id, "출금", -fil, m.coal);
        e.other = "FIL 출금";
        store.coalLedger.add(e);
        return OK;
    }

    private Req newReq(Store.Member m, Map<String, String> q, String list, String kind) {
        Req r = new Req();
        r.id = requests.size() + 1;
        r.memId = m.id;
        r.cenId = q.getOrDefault("i_CenterID", m.cenId);
        r.list = list;
        r.kind = kind;
        return r;
    }

    private double setting(String key, double def) {
        double v = number(store.setting(key, ""));
        return Double.isNaN(v) ? def : v;
    }

    /** A number sent or seeded as text; NaN when it is none. */
    static double number(String v) {
        try {
            return v == null ? Double.NaN : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Plain decimal text without a trailing ".0" (e.g. 12.5, 3000, 0.0475). */
    static String num(double v) {
        String t = new java.math.BigDecimal(Double.toString(v)).stripTrailingZeros().toPlainString();
        return t.equals("-0") ? "0" : t;
    }
}
