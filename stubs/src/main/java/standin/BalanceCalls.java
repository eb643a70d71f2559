/*
 * Part of the stand-in server (see StandInServer): the balance pages. The codaq and coal ledgers
 * (CodaqListFragment, CoalListFragment, AvataListFragment), sending codaq or coal to another member
 * (SendCodaqFragment, SendCoalFragment), the codaq wallet against the app balance (WalletFragment),
 * coal charge requests by bank transfer (CoalChargeActivity) and the recommender and sponsor trees
 * shown as HTML pages (ChuTreeViewFragment, HuwonTreeViewFragment).
 *
 * Ledger entries written by any area are listed by their kind: either the screen's numeric code or its
 * Korean label ("구매", "송금", ...), which is turned into the code the screen reads.
 * Setting: "transcmt" (commission in percent taken from the recipient's share of a codaq send, seed 5).
 * Codaq balances are whole numbers (Member.codaq is a long): a fractional codaq amount is refused and the
 * recipient's share after commission is rounded down.
 */
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandInServer.rec;

public class BalanceCalls {
    static final String OK = "<run>ok<run>", FAIL = "<run>fail<run>", NOT_CODAQ = "<run>notcodaq<run>";
    static final String MEM_NONE = "<res>memnone<res>", SAME_MEM = "<res>samemem<res>";
    static final String DATA_OK = "<data>ok<data>", NONE = "<data>none<data>";

    /** Codes the codaq ledger screen (CodaqListFragment) labels, by label. */
    static final Map<String, String> CODAQ_CODES = Map.of("구매", "1", "충전", "2", "수당", "3", "판매", "5",
            "송금", "6", "입금", "7", "채굴", "11");
    /** Codes the coal ledger screens (CoalListFragment, AvataListFragment) label, by label. */
    static final Map<String, String> COAL_CODES = Map.of("결제", "1", "구매", "1", "충전", "2", "채굴", "3",
            "수당", "3", "출금", "4", "매칭", "5", "송금", "6", "입금", "7", "롤업", "88");

    /** A coal top-up paid by bank transfer, waiting for an operator (nothing here credits it). */
    public static class CoalCharge {
        public String centerId, memId, bank, bankNum, ownerName, date = Store.now();
        public double amount;
    }


    final StandInServer s;
    final Store store;
    /** Every coal charge request, in order. */
    public final List<CoalCharge> coalCharges = new ArrayList<>();

    BalanceCalls(StandInServer s) {
        this.s = s;
        this.store = s.store;
        s.on("get_myprlist.asp", q -> ledger(store.codaqLedger, q.get("MemID"), CODAQ_CODES));
        s.on("get_mycoallist.asp", q -> ledger(store.coalLedger, q.get("MemID"), COAL_CODES));
        s.on("coalchargelist_ok.asp", this::coalCharge);
        s.on("get_mycodaq.asp", this::myCodaq);
        s.on("send_mycodaq.asp", this::sendCodaq);
        s.on("get_mycoal.asp", q -> {
            Store.Member m = store.member(q.get("MemID"));
            return m == null ? NONE : DATA_OK + "<res>" + num(m.coal) + "<res>";
        });
        s.on("send_mycoal.asp", this::sendCoal);
        s.on("get_mywalletcodaq.asp", q -> {
            Store.Member m = store.member(q.get("MemID"));
            return m == null ? NONE : DATA_OK + "<reswallet>" + m.wallet + "<reswallet><rescodaq>" + m.codaq + "<rescodaq>";
        });
        s.on("recv_mywallettoapp_ok.asp", q -> wallet(q, true));
        s.on("send_myapptowallet_ok.asp", q -> wallet(q, false));
        s.on("treeview_c.asp", q -> tree(q.get("urid"), true));
        s.on("treeview_h.asp", q -> tree(q.get("urid"), false));
    }

    /** Sets the codaq send commission in percent (setting "transcmt"). */
    public void setCommission(double percent) {
        store.settings.put("transcmt", num(percent));
    }

    // ---- ledgers ----

    /** get_myprlist.asp / get_mycoallist.asp?MemID: the member's entries as code, amount, date, other. */
    String ledger(List<Store.Entry> entries, String memId, Map<String, String> codes) {
        StringBuilder sb = new StringBuilder(DATA_OK + "<res>");
        int n = 0;
        for (Store.Entry e : entries) {
            if (!e.memId.equals(memId)) continue;
            sb.append(rec(code(e.kind, codes), num(e.amount), e.date, e.other)).append("<res>");
            n++;
        }
        return n == 0 ? NONE : sb.toString();
    }

    /** The numeric code of a ledger kind: digits as they are, a known label as its code, else 0 (no label). */
    static String code(String kind, Map<String, String> codes) {
        if (kind != null && kind.matches("\\d+")) return kind;
        return codes.getOrDefault(kind, "0");
    }

    // ---- codaq ----

    /** get_mycodaq.asp?MemID: the holding between the first two res markers and the commission percent. */
    String myCodaq(Map<String, String> q) {
        Store.Member m = store.member(q.get("MemID"));
        if (m == null) return NONE;
        return DATA_OK + "<res>" + m.codaq + "<res><transcmt>" + num(commission()) + "<transcmt>";
    }

    /** send_mycodaq.asp?MemID&RecvID&SndCodaq: the sender pays the amount, the recipient gets it less commission. */
    String sendCodaq(Map<String, String> q) {
        Store.Member from = store.member(q.get("MemID"));
        double amount = amount(q.get("SndCodaq"));
        if (from == null || amount <= 0 || amount != Math.rint(amount)) return FAIL;
        String recvId = q.get("RecvID");
        if (from.id.equals(recvId)) return SAME_MEM;
        Store.Member to = store.member(recvId);
        if (to == null) return MEM_NONE;
        long n = (long) amount;
        if (from.codaq < n) return NOT_CODAQ;
        long net = (long) Math.floor(n * (100 - commission()) / 100);
        from.codaq -= n;
        to.codaq += net;
        entry(store.codaqLedger, from, "송금", -n, from.codaq, to.id);
        entry(store.codaqLedger, to, "입금", net, to.codaq, from.id);
        return OK + "<remprice>" + from.codaq + "<remprice>";
    }

    double commission() {
        try {
            return Double.parseDouble(store.setting("transcmt", "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- coal ----

    /** send_mycoal.asp?MemID&RecvID&SndCoal: moves coal; a short balance answers notcodaq (what the screen tests). */
    String sendCoal(Map<String, String> q) {
        Store.Member from = store.member(q.get("MemID"));
        double amount = amount(q.get("SndCoal"));
        if (from == null || amount <= 0) return FAIL;
        String recvId = q.get("RecvID");
        if (from.id.equals(recvId)) return SAME_MEM;
        Store.Member to = store.member(recvId);
        if (to == null) return MEM_NONE;
        if (from.coal < amount) return NOT_CODAQ;
        from.coal = BigDecimal.valueOf(from.coal).subtract(BigDecimal.valueOf(amount)).doubleValue();
        to.coal = BigDecimal.valueOf(to.coal).add(BigDecimal.valueOf(amount)).doubleValue();
        entry(store.coalLedger, from, "송금", -amount, from.coal, to.id);
        entry(store.coalLedger, to, "입금", amount, to.coal, from.id);
        return OK;
    }

    /** coalchargelist_ok.asp?i_CenterID&i_OwnerID&i_SndBank&i_SndBankNum&i_SndOwnName&i_CoalPrice: records the request. */
    String coalCharge(Map<String, String> q) {
        Store.Member m = store.member(q.get("i_OwnerID"));
        double amount = amount(q.get("i_CoalPrice"));
        if (m == null || amount <= 0 || blank(q.get("i_SndBank")) || blank(q.get("i_SndBankNum")) || blank(q.get("i_SndOwnName")))
            return FAIL;
        CoalCharge c = new CoalCharge();
        c.centerId = q.getOrDefault("i_CenterID", m.cenId);
        c.memId = m.id;
        c.bank = q.get("i_SndBank");
        c.bankNum = q.get("i_SndBankNum");
        c.ownerName = q.get("i_SndOwnName");
        c.amount = amount;
        coalCharges.add(c);
        return OK;
    }

    // ---- wallet ----

    /** recv_mywallettoapp_ok.asp (toApp) / send_myapptowallet_ok.asp ?MemID&SendCodaq: moves codaq between wallet and app. */
    String wallet(Map<String, String> q, boolean toApp) {
        Store.Member m = store.member(q.get("MemID"));
        if (m == null || blank(m.codaqId)) return MEM_NONE;
        double amount = amount(q.get("SendCodaq"));
        if (amount <= 0 || amount != Math.rint(amount)) return FAIL;
        long n = (long) amount;
        if ((toApp ? m.wallet : m.codaq) < n) return NOT_CODAQ;
        m.wallet += toApp ? -n : n;
        m.codaq += toApp ? n : -n;
        entry(store.codaqLedger, m, toApp ? "충전" : "송금", toApp ? n : -n, m.codaq, m.codaqId);
        return OK;
    }

    // ---- trees ----

    /** treeview_c.asp / treeview_h.asp?urid: the member and, nested below, those whose recommender (or sponsor) chain leads to it. */
    String tree(String id, boolean recommender) {
        String title = recommender ? "추천인계보도" : "후원인계보도";
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>");
        Store.Member root = store.member(id);
        if (root == null) sb.append("<p>회원정보가 없습니다.</p>");
        else {
            sb.append("<ul>");
            node(sb, root, recommender, new HashSet<>());
            sb.append("</ul>");
        }
        return sb.append("</body></html>").toString();
    }

    private void node(StringBuilder sb, Store.Member m, boolean recommender, Set<String> seen) {
        seen.add(m.id);
        sb.append("<li><a href=\"treeview_").append(recommender ? 'c' : 'h').append(".asp?urid=").append(html(m.id)).append("\">")
                .append(html(m.id)).append("</a> ").append(html(m.name));
        StringBuilder kids = new StringBuilder();
        for (Store.Member c : store.members.values())
            if (!seen.contains(c.id) && m.id.equals(recommender ? c.chnId : c.huwonId)) node(kids, c, recommender, seen);
        if (kids.length() > 0) sb.append("<ul>").append(kids).append("</ul>");
        sb.append("</li>");
    }

    // ---- helpers ----

    void entry(List<Store.Entry> ledger, Store.Member m, String kind, double amount, double after, String other) {
        Store.Entry e = new Store.Entry(m.id, kind, amount, after);
        e.other = blank(other) ? "-" : other;
        ledger.add(e);
    }

    /** The amount as a finite number, or -1 when it is missing or not a number. */
    static double amount(String v) {
        try {
            double d = Double.parseDouble(v.trim());
            return Double.isFinite(d) ? d : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static boolean blank(String v) {
        return v == null || v.isBlank();
    }

    static String num(double d) {
        BigDecimal b = BigDecimal.valueOf(d).setScale(8, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    static String html(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
