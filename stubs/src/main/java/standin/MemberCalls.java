/*
 * Part of the stand-in server (see StandInServer): the member pages. Catalogue and version check at
 * start-up (IntroActivity), login (LogInActivity), the home totals (HomeFragment), notices, finding an
 * ID or resetting the password (FindIDActivity), sign-up and its look-ups (RegMember/RegMinerMember
 * activities) and reading/editing the member's own data (EditMemFragment). Everything is answered
 * from Store: members, their owned items, the seed catalogue, notices and centres.
 */
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.DIV;
import static standin.StandInServer.rec;

class MemberCalls {
    /** Password the app announces after a reset ("비밀번호를 [123456]으로 초기화하였습니다."). */
    static final String RESET_PWD = "123456";
    /** Update file name the app falls back to (IntroActivity) when the setting "upfile" is absent. */
    static final String DEFAULT_UPFILE = "2021_1_12_16_38_42.apk";

    final StandInServer s;
    final Store store;

    MemberCalls(StandInServer s) {
        this.s = s;
        this.store = s.store;
        s.on("get_package_item.asp", q -> packageItems());
        s.on("login_chk_ok.asp", this::login);
        s.on("get_myitemtotal.asp", this::itemTotal);
        s.on("get_notice.asp", q -> notices());
        s.on("get_notice_det.asp", this::noticeDetail);
        s.on("find_idpw_chk_ok.asp", this::findId);
        s.on("find_idpw_init_pwd_ok.asp", this::resetPwd);
        s.on("id_chk_ok.asp", q -> store.member(q.get("MemID")) == null ? "<res>memnone<res>" : "<res>memexist<res>");
        s.on("find_id_list.asp", this::findIdList);
        s.on("find_cen_list.asp", q -> centers());
        s.on("MemInfo_ok.asp", q -> register(q, false));
        s.on("MemInfo_miner_ok.asp", q -> register(q, true));
        s.on("get_mymeminfo.asp", this::memInfo);
        s.on("update_MemInfo_ok.asp", this::updateMemInfo);
    }

    // ---- start-up catalogue and version (IntroActivity) ----

    String packageItems() {
        StringBuilder sb = new StringBuilder("<data>ok<data>");
        group(sb, "<ItemInfoData>", "item", "id", "name", "level", "codaq", "maxcodaq", "coal");
        group(sb, "<ItemDetailData>", "detail", "id", "name", "level", "days");
        group(sb, "<PackageData>", "package", "id", "name", "codaq", "f3", "f4", "f5", "f6", "f7", "f8", "remark");
        String v = appVersion();
        if (v != null)
            sb.append("<CurVersion>").append(v).append("<CurVersion><CurUpFileName>")
              .append(store.setting("upfile", DEFAULT_UPFILE)).append("<CurUpFileName>");
        return sb.toString();
    }

    private void group(StringBuilder sb, String marker, String kind, String... keys) {
        sb.append(marker);
        for (Map<String, String> r : store.records(kind)) {
            Object[] f = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) f[i] = r.get(keys[i]);
            sb.append("<res>").append(rec(f));
        }
        sb.append(marker);
    }

    /** The version the server announces: setting "version", else the app's versionName from its manifest, else null. */
    String appVersion() {
        String v = store.setting("version", "");
        if (!v.isEmpty()) return v;
        List<Path> paths = new ArrayList<>();
        String prop = System.getProperty("standin.manifest");
        if (prop != null && !prop.isEmpty()) paths.add(Path.of(prop));
        paths.add(Path.of("..", "src", "main", "AndroidManifest.xml"));
        paths.add(Path.of("src", "main", "AndroidManifest.xml"));
        Pattern p = Pattern.compile("android:versionName\\s*=\\s*\"([^\"]+)\"");
        for (Path path : paths) {
            try {
                if (!Files.isRegularFile(path)) continue;
                Matcher m = p.matcher(Files.readString(path, StandardCharsets.UTF_8));
                if (m.find()) return m.group(1);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    // ---- login and home totals ----

    String login(Map<String, String> q) {
        Store.Member m = store.member(q.get("MemID"));
        if (m == null || !m.pwd.equals(q.get("MemPwd"))) return "<res>memnone<res>";
        List<Store.Owned> mine = owned(m.id);
        StringBuilder sb = new StringBuilder("<res>memexist<res>");
        mark(sb, "name", m.name);
        mark(sb, "codaq", String.valueOf(m.codaq));
        mark(sb, "coal", num(m.coal));
        mark(sb, "keepcoal", num(m.coal));
        mark(sb, "totalcoal", num(m.coal));
        mark(sb, "cenid", m.cenId);
        mark(sb, "memhp", m.hp);
        mark(sb, "gradeid", m.gradeId);
        mark(sb, "minests", String.valueOf(mine.size()));
        mark(sb, "minesttime", regTime(m.regDate));
        mark(sb, "avata", "0");
        mark(sb, "reminenum", "0");
        mark(sb, "etherid", m.etherId);
        mark(sb, "filid", m.filId);
        mark(sb, "minecoal", num(m.coal));
        mark(sb, "codaqid", m.codaqId);
        sb.append("<minelist>");
        long now = System.currentTimeMillis();
        for (Store.Owned o : mine) {
            Map<String, String> item = item(o.itemId);
            long st = time(o.start), en = time(o.end);
            long grow = st < 0 || en <= st ? 0 : Math.max(0, Math.min(100, (now - st) * 100 / (en - st)));
            sb.append("<res>").append(rec(o.idx, o.itemId, item.get("name"), item.get("level"), o.price,
                    item.get("maxcodaq"), o.status, o.start, o.end, grow, o.status, num(dailyAmount(o))));
        }
        sb.append("<minelist>");
        return sb.toString();
    }

    String itemTotal(Map<String, String> q) {
        Store.Member m = store.member(q.get("MemID"));
        if (m == null) return "<data>none<data>";
        List<Store.Owned> mine = owned(m.id);
        long now = System.currentTimeMillis();
        double total = 0;
        for (Store.Owned o : mine) total += mined(o, now);
        String max = store.setting("sudangmax", "0");
        return "<data>ok<data><reswallet>" + m.wallet + "<reswallet><headdata>"
                + String.join(",", String.valueOf(m.codaq), String.valueOf(m.wallet), num(m.coal),
                String.valueOf(mine.size()), num(total), num(m.sudang), max)
                + "<headdata><totalsummine>" + num(total) + "<totalsummine>";
    }

    /** Amount an owned item has mined by now: its daily amount times the days from start to now (or its end). */
    double mined(Store.Owned o, long now) {
        long st = time(o.start), en = time(o.end);
        if (st < 0) return 0;
        long until = en >= 0 ? Math.min(now, en) : now;
        return until <= st ? 0 : (until - st) / 86_400_000.0 * dailyAmount(o);
    }

    /** Daily amount of an owned item: the coal of its seed item. */
    double dailyAmount(Store.Owned o) {
        try {
            return Double.parseDouble(item(o.itemId).getOrDefault("coal", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    List<Store.Owned> owned(String memId) {
        List<Store.Owned> l = new ArrayList<>();
        for (Store.Owned o : store.owned) if (memId.equals(o.memId)) l.add(o);
        return l;
    }

    Map<String, String> item(String id) {
        for (Map<String, String> r : store.records("item")) if (r.get("id").equals(id)) return r;
        return new LinkedHashMap<>();
    }

    // ---- notices ----

    String notices() {
        List<Map<String, String>> l = new ArrayList<>(store.records("notice"));
        if (l.isEmpty()) return "<data>none<data>";
        l.sort(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.get("idx"))).reversed());
        StringBuilder sb = new StringBuilder("<data>ok<data>");
        for (Map<String, String> r : l) sb.append("<res>").append(rec(r.get("idx"), r.get("title"), r.get("date")));
        return sb.append("<res>").toString();
    }

    String noticeDetail(Map<String, String> q) {
        for (Map<String, String> r : store.records("notice"))
            if (r.get("idx").equals(q.get("i_idx")))
                return "<data>ok<data><res>" + rec(r.get("idx"), r.get("title"), r.get("body"), r.get("date")) + "<res>";
        return "<data>none<data>";
    }

    // ---- finding an ID, resetting the password, look-ups for sign-up ----

    String findId(Map<String, String> q) {
        for (Store.Member m : store.members.values())
            if (!m.hp.isEmpty() && m.hp.equals(q.get("MemHP"))) return "<res>memexist<res><memid>" + m.id + "<memid>";
        return "<res>memnone<res>";
    }

    String resetPwd(Map<String, String> q) {
        Store.Member m = store.member(q.get("MemID"));
        if (m == null || m.hp.isEmpty() || !m.hp.equals(q.get("MemHP"))) return "<res>memnone<res>";
        m.pwd = RESET_PWD;
        return "<res>memexist<res>";
    }

    /** Members whose id or name contains FindKey; the asking member (MemID, sent by the send-codaq screen) is left out. */
    String findIdList(Map<String, String> q) {
        String key = q.getOrDefault("FindKey", "");
        String self = q.get("MemID");
        StringBuilder sb = new StringBuilder();
        for (Store.Member m : store.members.values())
            if (!m.id.equals(self) && (m.id.contains(key) || m.name.contains(key)))
                sb.append("<dat>").append(rec(m.id, m.name));
        return sb.length() == 0 ? "<res>memnone<res>" : "<res>memexist<res>" + sb + "<dat>";
    }

    String centers() {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> c : store.records("center")) sb.append("<dat>").append(rec(c.get("id"), c.get("name")));
        return sb.length() == 0 ? "<res>memnone<res>" : "<res>memexist<res>" + sb + "<dat>";
    }

    // ---- sign-up and member data ----

    /** Sign-up: refuses a taken or empty ID and an unknown recommender, sponsor or centre; a sponsor with two members under it gives nothuwon. */
    String register(Map<String, String> q, boolean miner) {
        String id = q.getOrDefault("MemID", "");
        String chn = q.getOrDefault("ChnID", ""), huwon = q.getOrDefault("HuwonID", ""), cen = q.getOrDefault("CenID", "");
        if (id.isEmpty() || store.member(id) != null) return "<run>fail<run>";
        if (!chn.isEmpty() && store.member(chn) == null) return "<run>fail<run>";
        if (!huwon.isEmpty() && store.member(huwon) == null) return "<run>fail<run>";
        if (!cen.isEmpty() && store.records("center").stream().noneMatch(c -> cen.equals(c.get("id")))) return "<run>fail<run>";
        if (!huwon.isEmpty() && store.members.values().stream().filter(m -> huwon.equals(m.huwonId)).count() >= 2)
            return "<run>nothuwon<run>";
        Map<String, String> f = new LinkedHashMap<>();
        f.put("id", id);
        f.put("pwd", q.getOrDefault("MemPwd", ""));
        f.put("name", q.getOrDefault("MemName", id));
        f.put("email", q.getOrDefault("MemEmail", ""));
        f.put("hp", q.getOrDefault("MemHP", ""));
        f.put("chn", chn);
        f.put("huwon", huwon);
        f.put("cen", cen);
        f.put("ether", q.getOrDefault("EtherCode", ""));
        f.put("fil", q.getOrDefault("FilCode", ""));
        f.put("miner", miner ? "1" : "0");
        store.addMember(f);
        return "<run>ok<run>";
    }

    /** The member's own data as EditMemFragment reads it; field 8 (the grade, unused by the app) is never empty, so the fields before it survive split. */
    String memInfo(Map<String, String> q) {
        Store.Member m = store.member(q.get("MemID"));
        if (m == null) return "<data>none<data>";
        String grade = m.gradeId.isEmpty() ? "-" : m.gradeId;
        return "<data>ok<data><res>" + String.join(DIV, m.id, m.pwd, m.name, m.email, m.hp, m.chnId, m.codaqId,
                m.cenId, grade, m.huwonId, m.etherId, m.filId) + "<res>";
    }

    String updateMemInfo(Map<String, String> q) {
        Store.Member m = store.member(q.get("MemID"));
        if (m == null) return "<run>fail<run>";
        m.pwd = q.getOrDefault("MemPwd", m.pwd);
        m.name = q.getOrDefault("MemName", m.name).trim();
        m.email = q.getOrDefault("MemEmail", m.email);
        m.hp = q.getOrDefault("MemHP", m.hp);
        m.codaqId = q.getOrDefault("TrCodaqID", m.codaqId);
        m.etherId = q.getOrDefault("EtherCode", m.etherId);
        m.filId = q.getOrDefault("FilCode", m.filId);
        return "<run>ok<run>";
    }

    // ---- helpers ----

    /** Appends a paired marker; an empty value becomes "-" (an empty last pair would crash the app's split). */
    private static void mark(StringBuilder sb, String name, String value) {
        String v = value == null || value.isEmpty() ? "-" : value;
        sb.append('<').append(name).append('>').append(v).append('<').append(name).append('>');
    }

    /** A number without a needless ".0" and with at most 8 decimals. */
    static String num(double d) {
        BigDecimal b = BigDecimal.valueOf(d).setScale(8, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    /** "yyyy-MM-dd HH:mm" (or with seconds) in milliseconds, -1 if it does not parse. */
    static long time(String t) {
        if (t == null) return -1;
        try {
            return new SimpleDateFormat(t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(t).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Registration date "yyyy-MM-dd HH:mm:ss" in the app's "dd-MM-yyyy HH:mm:ss" form. */
    static String regTime(String reg) {
        long t = time(reg);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new java.util.Date(t < 0 ? System.currentTimeMillis() : t));
    }
}
