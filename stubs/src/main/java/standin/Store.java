/*
 * State of the stand-in server (see StandInServer): members with their balances, the ledgers the list
 * screens read, and the seed records (catalogue, notices, centres, settings) read from seed.txt.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static class Member {
        public String id, pwd, name, email = "", hp = "", chnId = "", huwonId = "", cenId = "", etherId = "", filId = "", codaqId = "";
        public String gradeId = "1", regDate = now();
        public boolean miner;
        public long codaq, wallet;
        public double coal, sudang;
    }

    /** One movement of a member's codaq or coal, as the ledger screens list it. */
    public static class Entry {
        public String memId, kind, other = "-", date = now();
        public double amount, after;

        public Entry(String memId, String kind, double amount, double after) {
            this.memId = memId;
            this.kind = kind;
            this.amount = amount;
            this.after = after;
        }
    }

    /** An item a member bought, growing from start to end (both yyyy-MM-dd HH:mm). */
    public static class Owned {
        public String idx, memId, itemId, start, end;
        public int status;
        public long price;
    }

    public final Map<String, Member> members = new LinkedHashMap<>();
    public final List<Owned> owned = new ArrayList<>();
    public final List<Entry> codaqLedger = new ArrayList<>();
    public final List<Entry> coalLedger = new ArrayList<>();
    /** Seed records by kind ("item", "notice", "center", ...), each as its key=value fields. */
    public final Map<String, List<Map<String, String>>> seed = new LinkedHashMap<>();
    /** Settings: the seed's "setting" record, changed by tests or the start command. */
    public final Map<String, String> settings = new LinkedHashMap<>();

    Store(InputStream in) {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] parts = line.split("\\|");
                Map<String, String> rec = new LinkedHashMap<>();
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    rec.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                }
                seed.computeIfAbsent(parts[0], k -> new ArrayList<>()).add(rec);
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.txt", e);
        }
        for (Map<String, String> s : records("setting")) settings.putAll(s);
        for (Map<String, String> m : records("member")) addMember(m);
    }

    public List<Map<String, String>> records(String kind) {
        return seed.getOrDefault(kind, new ArrayList<>());
    }

    public String setting(String key, String def) {
        return settings.getOrDefault(key, def);
    }

    /** Adds a member from its fields: id, pwd, name, email, hp, chn, huwon, cen, ether, fil, codaqid, grade, codaq, coal, wallet, miner. */
    public Member addMember(Map<String, String> f) {
        Member m = new Member();
        m.id = f.get("id");
        m.pwd = f.getOrDefault("pwd", "");
        m.name = f.getOrDefault("name", m.id);
        m.email = f.getOrDefault("email", "");
        m.hp = f.getOrDefault("hp", "");
        m.chnId = f.getOrDefault("chn", "");
        m.huwonId = f.getOrDefault("huwon", "");
        m.cenId = f.getOrDefault("cen", "");
        m.etherId = f.getOrDefault("ether", "");
        m.filId = f.getOrDefault("fil", "");
        m.codaqId = f.getOrDefault("codaqid", "");
        m.gradeId = f.getOrDefault("grade", "1");
        m.codaq = Long.parseLong(f.getOrDefault("codaq", "0"));
        m.coal = Double.parseDouble(f.getOrDefault("coal", "0"));
        m.wallet = Long.parseLong(f.getOrDefault("wallet", "0"));
        m.miner = "1".equals(f.get("miner"));
        members.put(m.id, m);
        return m;
    }

    public Member member(String id) {
        return id == null ? null : members.get(id);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
