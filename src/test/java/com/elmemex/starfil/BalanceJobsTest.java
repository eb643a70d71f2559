package com.elmemex.starfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elmemex.starfil.fragment.MyChuCheonFragment;
import com.elmemex.starfil.fragment.ReqCoalToCodaqFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.BalanceCalls;
import standin.StandInServer;
import standin.Store;

/** Issue 6: codaq and coal ledgers, coal charge, sending codaq and coal, the codaq wallet, the two trees. */
public class BalanceJobsTest extends AppTestBase {

    @Test
    public void codaqLedgerShowsTheMembersPurchasesAndTransfersFromTileAndDrawer() {
        Store.Entry buy = entry(server.store.codaqLedger, "tester01", "구매", -200, "스토리지200");
        Store.Entry sent = entry(server.store.codaqLedger, "tester01", "송금", -1000, "tester02");
        entry(server.store.codaqLedger, "tester02", "입금", 950, "tester01");
        Activity home = login("tester01", "1234");
        String unit = home.getString(R.string.price_unit_e);

        click(home, R.id.lnlMyItem);
        assertEquals(List.of("항목|" + unit + "|날짜|아이템", "구매|-200|" + buy.date + "|스토리지200",
                "송금|-1000|" + sent.date + "|tester02"), rows(home));
        assertEquals(unit + "결제내역", text(home, R.id.txt_Emergency));

        home.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Store.Entry got = entry(server.store.codaqLedger, "tester01", "입금", 300, "tester02");
        click(home, R.id.li_donate6);
        List<String> rows = rows(home);
        assertEquals(4, rows.size());
        assertEquals("입금|300|" + got.date + "|tester02", rows.get(3));
    }

    @Test
    public void coalLedgerListsCoalRowsUnderBothEntriesAndOpensTheCharge() {
        Store.Entry mined = entry(server.store.coalLedger, "tester01", "채굴", 0.5, "-");
        Store.Entry sent = entry(server.store.coalLedger, "tester01", "송금", -2, "tester02");
        entry(server.store.coalLedger, "tester02", "입금", 2, "tester01");
        Activity home = login("tester01", "1234");
        List<String> expected = List.of("내역|FIL|날짜", "채굴|0.5|" + mined.date, "송금|-2|" + sent.date);

        click(home, R.id.li_donate7);
        assertEquals(expected, rows(home));
        click(home, R.id.li_donate8);
        assertEquals(expected, rows(home));
        assertEquals("채굴내역", text(home, R.id.txt_Emergency));

        click(home, R.id.btnCoalCharge);
        CoalChargeActivity charge = follow(home, CoalChargeActivity.class);
        assertEquals("코알충전하기", text(charge, R.id.txt_title));
    }

    @Test
    public void coalChargeRecordsTheRequestAndLoadsTheNoticeAndEmptyFieldsSendNothing() {
        Activity home = login("tester01", "1234");
        click(home, R.id.li_donate7);
        click(home, R.id.btnCoalCharge);
        CoalChargeActivity charge = follow(home, CoalChargeActivity.class);
        List<BalanceCalls.CoalCharge> charges = server.balanceCalls.coalCharges;

        int asked = settledRequests();
        click(charge, R.id.btnChargeCoal);
        ok("입력한 송금은행명이 없습니다.");

        click(charge, R.id.btnFindBank);
        AlertDialog banks = dialogTitled("송금은행명을 선택하세요.");
        assertEquals(24, banks.getListView().getCount());
        pick(banks, 3);
        press(banks, DialogInterface.BUTTON_POSITIVE);
        assertEquals("신한은행", text(charge, R.id.edtBank));

        type(charge, R.id.edtBankNum, "110-123-456789");
        type(charge, R.id.edtBankOwner, "홍길동");
        click(charge, R.id.btnChargeCoal);
        ok("입력한 코알충전량이 없습니다.");
        assertEquals(asked, settledRequests());
        assertTrue(charges.isEmpty());

        type(charge, R.id.edtChargeCoal, "3");
        click(charge, R.id.btnChargeCoal);
        WebView notice = charge.findViewById(R.id.wvViewWbv);
        waitFor(() -> shadowOf(notice).getLastLoadedUrl() != null);
        assertEquals("http://charge.example/phone/sendchargephone.asp?hpnum=01012345678&sendcode=3&chk=y",
                shadowOf(notice).getLastLoadedUrl());
        assertEquals(1, charges.size());
        BalanceCalls.CoalCharge c = charges.get(0);
        assertEquals(List.of("C001", "tester01", "신한은행", "110-123-456789", "홍길동", "3.0"),
                List.of(c.centerId, c.memId, c.bank, c.bankNum, c.ownerName, String.valueOf(c.amount)));
    }

    @Test
    public void sendCodaqToAPickedRecipientPaysTheNetAmountAndUpdatesTheHeader() {
        Activity home = login("tester01", "1234");
        String unit = home.getString(R.string.price_unit_e);
        click(home, R.id.li_donate10);
        waitFor(() -> text(home, R.id.edtCurCodaq).equals("100000"));
        assertEquals("* 송금시 수수료 5%를 공제합니다.", text(home, R.id.txtInform));

        type(home, R.id.edtSendID, "김철");
        click(home, R.id.btnFindMem);
        AlertDialog list = dialogTitled("수령인을 선택하세요.");
        assertEquals("tester02:김철수", list.getListView().getAdapter().getItem(0));
        press(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals("tester02", text(home, R.id.edtSendID));

        type(home, R.id.edtSendCodaq, "1000");
        assertEquals("950.0000", text(home, R.id.edtRealSendCodaq));
        click(home, R.id.btnSendCodaq);
        ok("송금완료!");
        assertEquals("보유:99000" + unit, text(home, R.id.txtSub));
        assertEquals(99000, server.store.member("tester01").codaq);
        assertEquals(1450, server.store.member("tester02").codaq);
    }

    @Test
    public void sendCodaqRefusesUnknownRecipientOwnIdAndShortBalance() {
        Activity home = login("tester01", "1234");
        String unit = home.getString(R.string.price_unit_e);
        click(home, R.id.li_donate10);
        waitFor(() -> text(home, R.id.edtCurCodaq).equals("100000"));

        type(home, R.id.edtSendID, "nobody");
        click(home, R.id.btnFindMem);
        ok("존재하지 않는 아이디입니다.");
        assertEquals("", text(home, R.id.edtSendID));

        String[][] cases = {{"nobody", "100", "사용자ID가 존재하지 않습니다."},
                {"tester01", "100", "송금할 아이디가 본인 아이디입니다."},
                {"tester02", "100001", "송금할 " + unit + "이 부족합니다."}};
        for (String[] c : cases) {
            type(home, R.id.edtSendID, c[0]);
            type(home, R.id.edtSendCodaq, c[1]);
            click(home, R.id.btnSendCodaq);
            ok(c[2]);
        }
        assertEquals(100000, server.store.member("tester01").codaq);
        assertEquals(500, server.store.member("tester02").codaq);
        assertEquals("보유:100000" + unit, text(home, R.id.txtSub));
    }

    @Test
    public void sendCoalMovesCoalToTheRecipientAndRefusesAShortBalance() {
        Activity home = login("tester01", "1234");
        click(home, R.id.li_donate11);
        waitFor(() -> text(home, R.id.edtCurCoal).equals("50"));

        type(home, R.id.edtSendID, "tester02");
        click(home, R.id.btnFindMem);
        press(dialogTitled("수령인을 선택하세요."), DialogInterface.BUTTON_POSITIVE);
        typeKeys(home, R.id.edtSendCoal, "2.5");
        click(home, R.id.btnSendCodaq);
        ok("송금완료!");
        assertEquals("", text(home, R.id.edtSendCoal));
        assertEquals(47.5, server.store.member("tester01").coal, 0);
        assertEquals(7.5, server.store.member("tester02").coal, 0);

        type(home, R.id.edtSendID, "tester02");
        type(home, R.id.edtSendCoal, "48");
        click(home, R.id.btnSendCodaq);
        ok("송금할 코알이 부족합니다.");
        assertEquals(47.5, server.store.member("tester01").coal, 0);
        assertEquals(7.5, server.store.member("tester02").coal, 0);
    }

    @Test
    public void walletChargesIntoTheAppAndSendsBackEachShownOnReload() {
        server.store.member("tester01").wallet = 500;
        Activity home = login("tester01", "1234");
        click(home, R.id.codaqwallet);
        waitFor(() -> text(home, R.id.edtMyWalletCodaq).equals("500"));
        assertEquals("100000", text(home, R.id.edtMyCurCodaq));

        type(home, R.id.edtChargeCodaq, "200");
        click(home, R.id.btnChargeCodaq);
        press(dialog("[200]코닥을 충전하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        ok("코닥충전완료!");
        waitFor(() -> text(home, R.id.edtMyWalletCodaq).equals("300"));
        assertEquals("100200", text(home, R.id.edtMyCurCodaq));

        type(home, R.id.edtSendCodaq, "50");
        click(home, R.id.btnSendCodaq);
        press(dialog("[50]코닥을 거래소로 보내겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        ok("코닥보내기완료!");
        waitFor(() -> text(home, R.id.edtMyWalletCodaq).equals("350"));
        assertEquals("100150", text(home, R.id.edtMyCurCodaq));

        type(home, R.id.edtChargeCodaq, "351");
        click(home, R.id.btnChargeCodaq);
        press(dialog("[351]코닥을 충전하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        ok("보유코닥이 부족합니다.");
        assertEquals(350, server.store.member("tester01").wallet);
        assertEquals(100150, server.store.member("tester01").codaq);
    }

    @Test
    public void treesLoadTheMembersPagesWhichShowThoseSignedUpUnderIt() throws Exception {
        server.store.addMember(Map.of("id", "tester03", "name", "이영희", "chn", "tester02", "huwon", "tester01", "cen", "C001"));
        Activity home = login("tester01", "1234");

        click(home, R.id.li_donate9);
        String url = shadowOf((WebView) home.findViewById(R.id.wvView)).getLastLoadedUrl();
        assertEquals(WEBDefine.URL + "treeview_c.asp?urid=tester01", url);
        String page = fetch(url);
        assertEquals(List.of(1, 2, 3), List.of(depth(page, "tester01"), depth(page, "tester02"), depth(page, "tester03")));

        click(home, R.id.li_huwontree);
        url = shadowOf((WebView) home.findViewById(R.id.wvView)).getLastLoadedUrl();
        assertEquals(WEBDefine.URL + "treeview_h.asp?urid=tester01", url);
        page = fetch(url);
        assertEquals(List.of(1, 2, 2), List.of(depth(page, "tester01"), depth(page, "tester02"), depth(page, "tester03")));
    }

    @Test
    public void sendCodaqAmountOfALonePointShowsNoPreviewAndAsksForAnAmount() {
        Activity home = login("tester01", "1234");
        String unit = home.getString(R.string.price_unit_e);
        click(home, R.id.li_donate10);
        waitFor(() -> text(home, R.id.edtCurCodaq).equals("100000"));

        type(home, R.id.edtSendID, "tester02");
        typeKeys(home, R.id.edtSendCodaq, ".");
        assertEquals(".", text(home, R.id.edtSendCodaq));
        assertEquals("", text(home, R.id.edtRealSendCodaq));
        int asked = settledRequests();
        click(home, R.id.btnSendCodaq);
        ok("송금할 " + unit + "금액이 없습니다.");
        assertEquals(asked, settledRequests());

        typeKeys(home, R.id.edtSendCodaq, "5");
        assertEquals("0.4750", text(home, R.id.edtRealSendCodaq));
    }

    @Test
    public void tapsBeforeABalanceArrivesArePassedOverAndTheBalanceStillShows() {
        server.store.member("tester01").wallet = 500;
        HomeActivity home = (HomeActivity) login("tester01", "1234");

        // Each tap comes before the screen's first reply: it is passed over, the balance is shown, and a later tap works.
        openPending(home, R.id.li_donate11);
        type(home, R.id.edtSendID, "tester02");
        home.findViewById(R.id.btnFindMem).performClick();
        settle();
        assertEquals("50", text(home, R.id.edtCurCoal));
        click(home, R.id.btnFindMem);
        assertEquals("tester02:김철수", dialogTitled("수령인을 선택하세요.").getListView().getAdapter().getItem(0));
        press(dialogTitled("수령인을 선택하세요."), DialogInterface.BUTTON_NEGATIVE);

        openPending(home, R.id.li_donate10);
        type(home, R.id.edtSendID, "김철");
        home.findViewById(R.id.btnFindMem).performClick();
        settle();
        assertEquals("100000", text(home, R.id.edtCurCodaq));
        click(home, R.id.btnFindMem);
        press(dialogTitled("수령인을 선택하세요."), DialogInterface.BUTTON_POSITIVE);
        assertEquals("tester02", text(home, R.id.edtSendID));

        openPending(home, R.id.codaqwallet);
        type(home, R.id.edtChargeCodaq, "200");
        home.findViewById(R.id.btnChargeCodaq).performClick();
        press(dialog("[200]코닥을 충전하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("500", text(home, R.id.edtMyWalletCodaq));
        assertEquals(500, server.store.member("tester01").wallet);
        click(home, R.id.btnChargeCodaq);
        press(dialog("[200]코닥을 충전하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        ok("코닥충전완료!");
        waitFor(() -> text(home, R.id.edtMyWalletCodaq).equals("300"));
    }

    @Test
    public void screensReopenedWhileTheirLoadIsPendingStillFillTheirLists() {
        Store.Entry buy = entry(server.store.codaqLedger, "tester01", "구매", -200, "스토리지200");
        server.on("get_mytree.asp", q -> "<data>ok<data><res>" + StandInServer.rec("tester01", "홍길동", "-", 1)
                + "<res>" + StandInServer.rec("tester02", "김철수", "tester01", 2) + "<res>");
        ActivityController<HomeActivity> ctl = home("tester01", "1234");
        HomeActivity home = ctl.get();
        String unit = home.getString(R.string.price_unit_e);

        // Each screen's view is made again (back from another screen, or resumed) before its first reply.
        openPending(home, R.id.li_donate6);
        openPending(home, R.id.li_donate7);
        home.onBackPressed();
        settle();
        assertEquals(List.of("항목|" + unit + "|날짜|아이템", "구매|-200|" + buy.date + "|스토리지200"), rows(home));

        openPending(home, new MyChuCheonFragment());
        openPending(home, R.id.li_donate7);
        home.onBackPressed();
        settle();
        assertEquals(List.of("본인|1추천|2추천", "홍길동|김철수|"), rows(home));

        app().setCodaq("");
        openPending(home, new ReqCoalToCodaqFragment());
        ctl.pause().resume();
        settle();
        assertEquals(List.of("출금|금액|날짜"), rows(home));
        assertEquals("100000", app().getCodaq());
    }

    @Test
    public void screensWhoseActivityGoesBeforeTheReplyLeaveItUnread() {
        ActivityController<HomeActivity> ctl = home("tester01", "1234");
        HomeActivity home = ctl.get();
        click(home, R.id.li_donate10);
        waitFor(() -> text(home, R.id.edtCurCodaq).equals("100000"));
        type(home, R.id.edtSendID, "tester02");
        type(home, R.id.edtSendCodaq, "1000");
        home.findViewById(R.id.btnSendCodaq).performClick();
        openPending(home, R.id.li_donate6);
        openPending(home, new ReqCoalToCodaqFragment());

        // The three replies reach fragments whose activity is gone.
        ctl.pause().stop().destroy();
        settle();
        assertEquals(99000, server.store.member("tester01").codaq);
    }

    @Test
    public void walletAndTreeSpinnersCloseWithTheirScreen() {
        server.on("get_mytree.asp", q -> "<data>none<data>");
        ActivityController<HomeActivity> ctl = home("tester01", "1234");
        HomeActivity home = ctl.get();

        openPending(home, R.id.codaqwallet);
        android.app.Dialog wallet = ShadowDialog.getLatestDialog();
        openPending(home, new MyChuCheonFragment());
        android.app.Dialog tree = ShadowDialog.getLatestDialog();
        assertTrue(tree != wallet && tree.isShowing());
        assertFalse("the wallet's spinner outlives its screen", wallet.isShowing());

        ctl.pause().stop().destroy();
        assertFalse("the tree's spinner outlives its activity", tree.isShowing());
        settle();
        assertFalse(wallet.isShowing() || tree.isShowing());
    }

    @Test
    public void treeKeepsEachSecondLevelMembersChildrenOnItsRowsWhenAnEarlierMemberGetsAnother() {
        server.on("get_mytree.asp", q -> "<data>ok<data><res>" + String.join("<res>",
                StandInServer.rec("tester01", "홍길동", "-", 1),
                StandInServer.rec("tester02", "김철수", "tester01", 2),
                StandInServer.rec("tester03", "이영희", "tester01", 2),
                StandInServer.rec("tester04", "박민수", "tester03", 3),
                StandInServer.rec("tester05", "최지우", "tester02", 3),
                StandInServer.rec("tester06", "정하늘", "tester02", 3)) + "<res>");
        HomeActivity home = (HomeActivity) login("tester01", "1234");

        home.loadFragment(new MyChuCheonFragment(), true);
        settle();
        assertEquals(List.of("본인|1추천|2추천", "홍길동|김철수|최지우", "||정하늘", "|이영희|박민수"), rows(home));
    }

    // ---- helpers ----

    /** Logs in as login() does, but builds the main screen (its own loads done) with a controller the test can pause or destroy. */
    private static ActivityController<HomeActivity> home(String id, String pwd) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(login, R.id.edtLogInID, id);
        type(login, R.id.edtLogInPwd, pwd);
        click(login, R.id.btnLogIn);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStarted(login)).setup();
        settle();
        return home;
    }

    /** Opens a drawer row's screen without idling, so the request it starts is still pending. */
    private static void openPending(HomeActivity home, int rowId) {
        home.findViewById(rowId).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** Shows a screen without idling, so the request it starts is still pending. */
    private static void openPending(HomeActivity home, androidx.fragment.app.Fragment screen) {
        home.loadFragment(screen, true);
        home.getSupportFragmentManager().executePendingTransactions();
    }

    private static Store.Entry entry(List<Store.Entry> ledger, String memId, String kind, double amount, String other) {
        Store.Entry e = new Store.Entry(memId, kind, amount, 0);
        e.other = other;
        ledger.add(e);
        return e;
    }

    /** Waits for the screen's list (lstvmyitem) to get its adapter and reads each row the adapter makes, cells joined by "|". */
    private static List<String> rows(Activity home) {
        waitFor(() -> {
            ListView lv = home.findViewById(R.id.lstvmyitem);
            return lv != null && lv.getAdapter() != null;
        });
        ListView lv = home.findViewById(R.id.lstvmyitem);
        ListAdapter a = lv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            List<String> cells = new ArrayList<>();
            for (int id : new int[]{R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4}) {
                TextView tv = row.findViewById(id);
                if (tv != null) cells.add(tv.getText().toString().trim());
            }
            out.add(String.join("|", cells));
        }
        return out;
    }

    /** Waits for a shown AlertDialog with this title (list dialogs have no message). */
    private static AlertDialog dialogTitled(String title) {
        AlertDialog[] got = new AlertDialog[1];
        waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (!(d instanceof AlertDialog) || !d.isShowing()) return false;
            TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
            got[0] = (AlertDialog) d;
            return t != null && title.equals(t.getText().toString());
        });
        return got[0];
    }

    private static void pick(AlertDialog d, int position) {
        ListView lv = d.getListView();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** How many lists enclose the member's entry on the tree page. */
    private static int depth(String page, String id) {
        int at = page.indexOf(">" + id + "</a>");
        assertTrue(id + " not on the page", at >= 0);
        String before = page.substring(0, at);
        return before.split("<ul>", -1).length - before.split("</ul>", -1).length;
    }
}
