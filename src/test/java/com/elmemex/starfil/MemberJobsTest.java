/*
 * Drives the member screens end to end under Robolectric: finding an ID and resetting a password
 * by SMS code, the marketing and miner sign-ups, editing member info, and the leftover Main and
 * Product screens. Each test builds or follows into a screen, types and taps through the
 * AppTestBase helpers, then checks the dialog the app shows and the member record held in
 * server.store. SMS codes are not typed from fixed values: sendCode reads each one back from the
 * URL the app loaded into its WebView, so every check step must come after a send for the same
 * phone number. Picker dialogs go through pick, which also returns the rows it saw so a test can
 * assert the list contents.
 */
package com.elmemex.starfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Store;

/** Issue 4: find ID, reset password, both sign-ups, edit member info, and the leftover Main/Product screens. */
public class MemberJobsTest extends AppTestBase {

    @Test
    public void findIdByPhoneAfterSmsCode() {
        // The find screen is reached through the login screen's button rather than built on its
        // own, so that navigation is covered too.
        FindIDActivity find = follow(Robolectric.buildActivity(LogInActivity.class).setup().get(), R.id.btnFindIDPwd, FindIDActivity.class);

        type(find, R.id.edtIDHP, "01087654321");
        // The returned code is the one the app sent for this number; it is what the check below
        // must match.
        String code = sendCode(find, R.id.btnIDSendHP, R.id.wvView, "sms.example", "01087654321");
        // The count taken here is compared after the two refused taps, so neither the wrong-code
        // check nor the unverified find may reach the server.
        int asked = settledRequests();
        // wrong() returns a six-digit code that differs from the real one.
        type(find, R.id.edtIDConfirm, wrong(code));
        click(find, R.id.btnIDChkCode);
        ok("인증코드가 다릅니다.");
        // Asking for the ID before any successful code check must be refused.
        click(find, R.id.btnFindID);
        ok("인증후 확인바랍니다.");
        assertEquals(asked, settledRequests());

        type(find, R.id.edtIDConfirm, code);
        click(find, R.id.btnIDChkCode);
        ok("인증코드 확인완료.");
        click(find, R.id.btnFindID);
        // tester02 is the member whose phone is 01087654321.
        ok("회원아이디는 [tester02]입니다.");
        type(find, R.id.edtIDHP, "01012345678"); // another member's number, never verified
        click(find, R.id.btnFindID);
        // The check belonged to the old number, so after the field changes the find is refused
        // again.
        ok("인증후 확인바랍니다.");

        // A number that passes the code check but belongs to no member reaches the server and gets
        // the no-such-member dialog.
        type(find, R.id.edtIDHP, "01099990000");
        type(find, R.id.edtIDConfirm, sendCode(find, R.id.btnIDSendHP, R.id.wvView, "sms.example", "01099990000"));
        click(find, R.id.btnIDChkCode);
        ok("인증코드 확인완료.");
        click(find, R.id.btnFindID);
        dialog("존재하지 않는 회원입니다.");
    }

    @Test
    public void resetPasswordThenLogInWithTheAnnouncedOne() {
        // The password half of the screen has its own phone field, send button and WebView
        // (wv2View), separate from the ID half.
        FindIDActivity find = follow(Robolectric.buildActivity(LogInActivity.class).setup().get(), R.id.btnFindIDPwd, FindIDActivity.class);

        type(find, R.id.edtPwdHP, "01087654321");
        String code = sendCode(find, R.id.btnPwdSendHP, R.id.wv2View, "sms.example", "01087654321");
        type(find, R.id.edtPwdHP, "01012345678"); // changed after the code went out: that code no longer counts
        type(find, R.id.edtPwdCfmCode, code);
        click(find, R.id.btnPwdChkCode);
        ok("인증코드가 다릅니다.");
        type(find, R.id.edtPwdHP, "01087654321");
        // A fresh code for the original number is needed; the one sent before the change is not
        // reused.
        code = sendCode(find, R.id.btnPwdSendHP, R.id.wv2View, "sms.example", "01087654321");
        type(find, R.id.edtPwdCfmCode, code);
        click(find, R.id.btnPwdChkCode);
        ok("인증코드 확인완료.");

        // another member's ID with this phone is not reset
        type(find, R.id.edtPwdID, "tester01");
        click(find, R.id.btnInitPwd);
        ok("존재하지 않는 회원입니다.");
        // The refused reset leaves tester01's password at 1234.
        assertEquals("1234", server.store.member("tester01").pwd);

        type(find, R.id.edtPwdID, "tester02");
        click(find, R.id.btnInitPwd);
        // The new password is taken from between the square brackets, e.g. a message with [abc123]
        // yields abc123.
        Matcher m = Pattern.compile("비밀번호를 \\[(.+)]으로 초기화하였습니다.").matcher(dialogText(dialog("초기화하였습니다.")));
        assertTrue(m.find());

        // Logging in with the announced password shows the server stored exactly what the dialog
        // reported.
        login("tester02", m.group(1));
        assertEquals("김철수", app().getUserName());
    }

    @Test
    public void marketingSignUpThenLogIn() {
        RegMemberActivity reg = follow(Robolectric.buildActivity(LogInActivity.class).setup().get(), R.id.btnRegMem, RegMemberActivity.class);

        type(reg, R.id.edtID, "tester01");
        click(reg, R.id.btnChkID);
        // A taken ID is refused and the ID field is cleared, as the next assertion checks.
        ok("이미 존재하는 아이디입니다.");
        assertEquals("", text(reg, R.id.edtID));
        // The password holds & and +, so the stored value checked below shows these characters
        // reach the server unchanged.
        fillVerified(reg, "newbie01", "pw&9+9", "이영희", "01055556666", "sms.example");

        type(reg, R.id.edtChuID, "tester");
        click(reg, R.id.btnChuID);
        // Searching "tester" lists both matches as id:name rows; picking row 1 puts tester02 into
        // the field.
        assertEquals(List.of("tester01:홍길동", "tester02:김철수"), pick("추천인을 선택하세요.", 1));
        assertEquals("tester02", text(reg, R.id.edtChuID));
        // The sponsor search also matches part of a name: "홍길" finds only tester01.
        type(reg, R.id.edtHuwonID, "홍길");
        click(reg, R.id.btnHuwonID);
        assertEquals(List.of("tester01:홍길동"), pick("후원인을 선택하세요.", 0));
        assertEquals("tester01", text(reg, R.id.edtHuwonID));
        // The centre list needs no search text; row 1 is C002.
        click(reg, R.id.btnCenterID);
        assertEquals(List.of("C001:서울센터", "C002:부산센터"), pick("센터를 선택하세요.", 1));
        assertEquals("C002", text(reg, R.id.edtCenter));
        type(reg, R.id.edtEtherID, "0xNEW");
        type(reg, R.id.edtFilID, "f1new");

        // the e-mail is required: the app's own prompt, nothing sent
        int asked = settledRequests();
        click(reg, R.id.btnRegMem);
        ok("입력한 이메일이 없습니다.");
        assertEquals(asked, settledRequests());
        assertNull(server.store.member("newbie01"));

        type(reg, R.id.edtEmail, "new@example.com");
        click(reg, R.id.btnRegMem);
        ok("회원가입완료.");
        // A successful sign-up closes the registration screen.
        assertTrue(reg.isFinishing());
        Store.Member m = server.store.member("newbie01");
        assertEquals("이영희", m.name);
        assertEquals("pw&9+9", m.pwd);
        assertEquals("01055556666", m.hp);
        assertEquals("tester02", m.chnId);
        assertEquals("tester01", m.huwonId);
        assertEquals("C002", m.cenId);
        assertEquals("0xNEW", m.etherId);
        // The marketing sign-up creates a member that is not a miner.
        assertFalse(m.miner);

        login("newbie01", "pw&9+9");
        assertEquals("이영희", app().getUserName());
        assertEquals("C002", app().getCenID());
    }

    @Test
    public void signUpRefusesUnknownRecommenderAndAFullSponsor() {
        server.store.addMember(Map.of("id", "tester03", "huwon", "tester01")); // tester01 now sponsors tester02 and tester03
        RegMemberActivity reg = follow(Robolectric.buildActivity(LogInActivity.class).setup().get(), R.id.btnRegMem, RegMemberActivity.class);

        // An unknown recommender is refused right away and its field cleared, before any other
        // field is filled.
        type(reg, R.id.edtChuID, "nobody");
        click(reg, R.id.btnChuID);
        ok("존재하지 않는 추천인아이디입니다.");
        assertEquals("", text(reg, R.id.edtChuID));

        fillVerified(reg, "newbie02", "pw9999", "이영희", "01055556666", "sms.example");
        type(reg, R.id.edtChuID, "tester01");
        click(reg, R.id.btnChuID);
        pick("추천인을 선택하세요.", 0);
        type(reg, R.id.edtHuwonID, "tester01");
        click(reg, R.id.btnHuwonID);
        pick("후원인을 선택하세요.", 0);
        click(reg, R.id.btnCenterID);
        pick("센터를 선택하세요.", 0);
        type(reg, R.id.edtEmail, "new@example.com");
        type(reg, R.id.edtHP, "01055556667"); // changed after the check
        click(reg, R.id.btnRegMem);
        // The changed number must be verified again before the form is sent.
        ok("핸드폰 인증확인이 필요합니다.");
        // Sending and checking a code for the new number restores the verification.
        type(reg, R.id.edtConfirm, sendCode(reg, R.id.btnSendHP, R.id.wvView, "sms.example", "01055556667"));
        click(reg, R.id.btnChkHP);
        ok("인증코드 확인완료.");
        click(reg, R.id.btnRegMem);
        // The full sponsor is caught only at submit, after the pick succeeded; no member is
        // created and the screen stays open.
        ok("후원ID가 이미 완료되었습니다.");
        assertNull(server.store.member("newbie02"));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void minerSignUpFromSelectThenLogIn() {
        // SelectActivity is built from an explicit intent, without going through login.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, new Intent(app(), SelectActivity.class)).setup().get();
        RegMinerMemberActivity reg = follow(select, R.id.btnRegMiningMem, RegMinerMemberActivity.class);
        // The select screen finishes once it hands over to the miner sign-up.
        assertTrue(select.isFinishing());
        assertEquals("채굴자회원가입", text(reg, R.id.txt_title));

        // The miner screen sends its codes through a different host, which sendCode checks.
        fillVerified(reg, "miner001", "mm+1&1", "박광부", "01077778888", "sms-gateway.example");
        click(reg, R.id.btnCenterID);
        pick("센터를 선택하세요.", 0);
        type(reg, R.id.edtEmail, "miner@example.com");
        click(reg, R.id.btnRegMem);
        ok("회원가입완료.");

        Store.Member m = server.store.member("miner001");
        assertTrue(m.miner);
        assertEquals("mm+1&1", m.pwd);
        assertEquals("C001", m.cenId);
        // The miner form has no recommender step, so chnId is stored empty; centre row 0 gives
        // C001.
        assertEquals("", m.chnId);
        login("miner001", "mm+1&1");
        assertEquals("박광부", app().getUserName());
    }

    @Test
    public void editMemberInfoSavesAddressesAndReloadsThem() {
        server.store.member("tester01").email = "hong@example.com"; // the form requires an e-mail, the seed has none
        // login returns the home activity, where the edit form opens inside main_frame.
        Activity home = login("tester01", "1234");
        click(home, R.id.li_donate12);
        // The form is filled from the server after it opens, so the test waits until the ID field
        // shows tester01; field returns "" until then.
        waitFor(() -> "tester01".equals(field(home, R.id.edtID)));
        assertEquals("홍길동", field(home, R.id.edtName));
        assertEquals("01012345678", field(home, R.id.edtHP));
        assertEquals("hong@example.com", field(home, R.id.edtEmail));
        assertEquals("C001", field(home, R.id.edtCenter));
        assertEquals("0xETH01", field(home, R.id.edtEtherID));
        assertEquals("f1fil01", field(home, R.id.edtFilID));

        // Typing goes through main_frame because the edit form lives in that frame of the home
        // activity.
        type(home.findViewById(R.id.main_frame), R.id.edtEtherID, "0xCHANGED");
        type(home.findViewById(R.id.main_frame), R.id.edtFilID, "f1changed");
        type(home.findViewById(R.id.main_frame), R.id.edtEmail, "hong+edit@example.com");
        click(home, R.id.btnRegMem);
        ok("회원정보 수정완료!");
        assertEquals("0xCHANGED", server.store.member("tester01").etherId);
        assertEquals("f1changed", server.store.member("tester01").filId);
        assertEquals("홍길동", server.store.member("tester01").name);
        assertEquals("hong+edit@example.com", server.store.member("tester01").email);
        // Besides the server record, the app's session values are updated to the new addresses.
        assertEquals("0xCHANGED", app().getEtherID());
        assertEquals("f1changed", app().getFilID());

        // Reopening the form loads it from the server again, so the saved values must come back.
        click(home, R.id.li_donate12);
        waitFor(() -> "0xCHANGED".equals(field(home, R.id.edtEtherID)));
        assertEquals("f1changed", field(home, R.id.edtFilID));

        type(home.findViewById(R.id.main_frame), R.id.edtHP, "01099990000"); // a new number, not verified
        click(home, R.id.btnRegMem);
        ok("핸드폰 인증확인이 필요합니다.");
        // The refused save leaves the stored phone number as it was.
        assertEquals("01012345678", server.store.member("tester01").hp);
    }

    @Test
    public void mainOpensFindIdAndProductBackCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        // Main's find button opens the same find screen, checked by its title.
        FindIDActivity find = follow(main, R.id.btnFindID, FindIDActivity.class);
        assertEquals("아이디/비밀번호찾기", text(find, R.id.txt_title));

        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, new Intent(app(), ProductActivity.class)).setup().get();
        assertFalse(product.isFinishing());
        // Product's back image finishes the activity.
        click(product, R.id.img_back);
        assertTrue(product.isFinishing());
    }

    // ---- helpers ----

    /** Taps the button and builds the screen it starts. */
    private static <T extends Activity> T follow(Activity from, int button, Class<T> cls) {
        // Taps first, then the base class's follow builds the activity that tap started.
        click(from, button);
        return follow(from, cls);
    }

    /** Taps the send-code button and returns the code from the SMS URL the app gave its WebView. */
    private static String sendCode(Activity a, int button, int webView, String host, String phone) {
        click(a, button);
        // The app sends the SMS by loading a URL in its WebView; the test reads that last URL and
        // checks host, path and phone before taking sendcode from it.
        Uri url = Uri.parse(shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl());
        assertEquals(host, url.getHost());
        assertEquals("/phone/sendphone.asp", url.getPath());
        assertEquals(phone, url.getQueryParameter("hpnum"));
        String code = url.getQueryParameter("sendcode");
        assertNotNull(code);
        return code;
    }

    private static String wrong(String code) {
        // Gives a six-digit code guaranteed to differ: 111111 unless the real code is 111111, then
        // 222222.
        return code.equals("111111") ? "222222" : "111111";
    }

    /** Waits for the app's single-choice dialog titled title, returns its rows, picks row which and presses OK. */
    private static List<String> pick(String title, int which) {
        // Polls until the latest dialog is a showing AlertDialog with this title, so an earlier
        // picker or message is not mistaken for it.
        waitFor(() -> title.equals(title()));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        ListAdapter ad = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        // Rows are the adapter items' string forms, e.g. "tester01:홍길동".
        for (int i = 0; i < ad.getCount(); i++) rows.add(String.valueOf(ad.getItem(i)));
        // Robolectric lays out no list children by itself; populateItems creates them so
        // getChildAt(which) is not null.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(which), which, ad.getItemId(which));
        // Running the main looper lets the item click handler record the choice before OK is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is applied only when OK is pressed.
        press(d, DialogInterface.BUTTON_POSITIVE);
        return rows;
    }

    private static String title() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" while no AlertDialog is showing, so the waitFor in pick keeps polling instead
        // of failing.
        if (!(d instanceof AlertDialog) || !d.isShowing()) return "";
        // The title id comes from appcompat because the dialogs are androidx AlertDialogs.
        TextView tv = d.findViewById(androidx.appcompat.R.id.alertTitle);
        return tv == null ? "" : tv.getText().toString();
    }

    private static String dialogText(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static String field(Activity a, int id) {
        EditText e = a.findViewById(id);
        // Returns "" when the field is not in the view tree yet, so waitFor predicates return
        // false instead of throwing before the form appears.
        return e == null ? "" : e.getText().toString();
    }

    /** Takes a free ID, fills password, name and phone, and passes the SMS code check. */
    private void fillVerified(Activity reg, String id, String pwd, String name, String hp, String smsHost) {
        type(reg, R.id.edtID, id);
        // The ID must pass the server's free-ID check before the rest of the form counts.
        click(reg, R.id.btnChkID);
        ok("사용 가능한 아이디입니다.");
        type(reg, R.id.edtPwd, pwd);
        // The same password goes into both fields so the confirmation matches.
        type(reg, R.id.edtChkPwd, pwd);
        type(reg, R.id.edtName, name);
        type(reg, R.id.edtHP, hp);
        // The code for exactly this phone is sent and typed, then checked on the next line.
        type(reg, R.id.edtConfirm, sendCode(reg, R.id.btnSendHP, R.id.wvView, smsHost, hp));
        click(reg, R.id.btnChkHP);
        ok("인증코드 확인완료.");
    }
}
