/*
 * Exercises item trading from the home drawer: buying from the catalogue, buy reservations, owned
 * items, sell offers, match payment, trade history and allowances. Each test logs in through
 * enter, opens a drawer row with open, which waits until no ProgressDialog is showing, reads the
 * laid-out RecyclerView rows with rows, taps a row's trade button and follows to the trade
 * activity to confirm. Preconditions are built by calling the server's pages directly with page,
 * so a test does not repeat other screens. Tests that hold synchronized(server.store) keep replies
 * back while requests pile up, then settle and check that no spinner is left showing.
 */
package com.elmemex.starfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import standin.TradeCalls;

/** Issue 5: item trading from the drawer — buy, reservations, my items, match payment, trade history, allowances. */
public class TradeJobsTest extends AppTestBase {

    @Test
    public void buyFromCatalogueChargesPriceAndShowsInMyItems() {
        Activity home = enter("tester01", "1234");
        open(home, R.id.li_history);
        // The header text shows which list the screen is.
        assertEquals("패키지구매", text(home, R.id.txt_Emergency));
        List<View> rows = rows(home);
        assertEquals(3, rows.size());
        assertEquals("스토리지100", sub(rows.get(0), R.id.txt_sub1));
        // The price line is the resource unit string followed by the price, so it follows that
        // resource.
        assertEquals(unit() + ":100", sub(rows.get(0), R.id.txt_sub2));
        assertEquals("구매하기", sub(rows.get(0), R.id.btnTradeID));

        tap(rows.get(0));
        BuyItemRegActivity buy = follow(home, BuyItemRegActivity.class);
        assertEquals("스토리지100", text(buy, R.id.txtSub1));
        assertEquals(unit() + ":100", text(buy, R.id.txtSub2));
        click(buy, R.id.btnRun);
        press(dialog("아이템을 구매하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        ok("구매완료하였습니다!");
        assertTrue(buy.isFinishing());
        // The price of 100 comes off the 100000 balance: 99900.
        assertEquals(99900, server.store.member("tester01").codaq);

        open(home, R.id.li_donate3);
        assertEquals("보유목록", text(home, R.id.txt_Emergency));
        rows = rows(home);
        assertEquals(1, rows.size());
        assertEquals("스토리지100", sub(rows.get(0), R.id.txt_sub1));
    }

    @Test
    public void buyAndReservationShortOfCodaqAreRefused() {
        Activity home = enter("tester02", "5678");
        open(home, R.id.li_history);
        tap(rows(home).get(2));                     // 저장소100 costs 1000 (reserved at 1500), tester02 holds 500
        BuyItemRegActivity buy = follow(home, BuyItemRegActivity.class);
        click(buy, R.id.btnRun);
        press(dialog("아이템을 구매하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        // The refused purchase leaves the 500 balance and creates no owned item.
        ok("보유USD가 부족합니다.");
        assertEquals(500, server.store.member("tester02").codaq);
        assertTrue(server.store.owned.isEmpty());

        open(home, R.id.li_donate2);
        tap(rows(home).get(2));
        BuyPreItemRegActivity pre = follow(home, BuyPreItemRegActivity.class);
        click(pre, R.id.btnRun);
        press(dialog("스토리지를 구매하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        // The reservation, priced at 1500, is refused too and nothing is booked.
        ok("보유코닥이 부족합니다.");
        assertTrue(server.tradeCalls.reservations.isEmpty());
        assertEquals(500, server.store.member("tester02").codaq);
    }

    @Test
    public void buyReservationWaitsInMatchList() {
        Activity home = enter("tester02", "5678");
        open(home, R.id.li_donate2);
        List<View> rows = rows(home);
        assertEquals(3, rows.size());
        assertEquals("스토리지100(1레벨)", sub(rows.get(0), R.id.txt_sub1));
        // The reservation list shows a price range; booking charges the upper bound, 150, as the
        // next screen shows.
        assertEquals("코닥:100~150", sub(rows.get(0), R.id.txt_sub2));
        assertEquals("스토리지구매예약하기", sub(rows.get(0), R.id.btnTradeID));

        tap(rows.get(0));
        BuyPreItemRegActivity pre = follow(home, BuyPreItemRegActivity.class);
        assertEquals("예약코닥:150", text(pre, R.id.txtSub4));
        click(pre, R.id.btnRun);
        press(dialog("스토리지를 구매하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        ok("구매예약완료하였습니다!");
        List<TradeCalls.Reservation> booked = server.tradeCalls.reservations;
        assertEquals(1, booked.size());
        assertEquals("tester02", booked.get(0).memId);
        // A new reservation is stored with status 1 while it waits for a match.
        assertEquals(1, booked.get(0).status);

        open(home, R.id.li_donate4);
        rows = rows(home);
        assertEquals(1, rows.size());
        assertEquals("스토리지100(1레벨)", sub(rows.get(0), R.id.txt_sub1));
        // The booked reservation appears in the match list as waiting.
        assertEquals("매칭대기중...", sub(rows.get(0), R.id.btnTradeID));
        tap(rows.get(0));
        // Tapping a waiting row only shows a dialog and opens no payment screen.
        dialog("구매예약한 아이템이 매칭대기중입니다.");
    }

    @Test
    public void myItemsListOnlyOwnItemsWithGrade() throws Exception {
        // Both members buy, so the owned list must filter out tester02's item.
        page("buyItem_ok.asp?ItemID=I200&MemID=tester01");
        page("buyItem_ok.asp?ItemID=I100&MemID=tester02");
        server.store.member("tester01").gradeId = "3";
        Activity home = enter("tester01", "1234");
        open(home, R.id.li_donate3);
        // The grade set on the member is shown on the owned-items screen.
        assertEquals("나의등급 : 3", text(home, R.id.btnMyLevel));
        List<View> rows = rows(home);
        assertEquals(1, rows.size());
        assertEquals("스토리지200", sub(rows.get(0), R.id.txt_sub1));
        assertEquals(unit() + ":200", sub(rows.get(0), R.id.txt_sub2));
    }

    @Test
    public void sellReservationOnlyForGrownItems() throws Exception {
        // With growMillis at 0 the first item is grown at once; removing the setting restores the
        // normal growth time, so the second stays growing.
        server.store.settings.put("growMillis", "0");
        page("buyItem_ok.asp?ItemID=I100&MemID=tester01");
        server.store.settings.remove("growMillis");
        page("buyItem_ok.asp?ItemID=I200&MemID=tester01");
        Activity home = enter("tester01", "1234");
        open(home, R.id.li_donate);
        List<View> rows = rows(home);
        assertEquals(2, rows.size());
        // Rows follow purchase order, each with level and growth state on a second line.
        assertEquals("스토리지100(1레벨)\n완료", sub(rows.get(0), R.id.txt_sub1));
        assertEquals("스토리지200(2레벨)\n성장중...", sub(rows.get(1), R.id.txt_sub1));

        int asked = settledRequests();
        tap(rows.get(1));
        ok("아이템이 성장대기중입니다.");
        // Tapping a growing item starts no screen with a component and sends no request.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
        assertEquals(asked, settledRequests());

        tap(rows.get(0));
        SellItemRegActivity sell = follow(home, SellItemRegActivity.class);
        assertEquals("스토리지100(1레벨)", text(sell, R.id.txtSub1));
        click(sell, R.id.btnRun);
        press(dialog("스토리지를 판매예약하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        ok("판매예약완료하였습니다!");
        // The grown I100, first in owned, now has status 1 for an open sell offer; the growing one
        // stays at 0.
        assertEquals(1, server.store.owned.get(0).status);
        assertEquals(0, server.store.owned.get(1).status);
    }

    @Test
    public void matchedReservationIsPaidFromMatchList() throws Exception {
        // tester01 offers a grown I100 and tester02 reserves one, which gives tester02 a match to
        // pay.
        offerGrownI100ByTester01();
        page("preitem_ok.asp?ItemID=I100&MemID=tester02");
        Activity home = enter("tester02", "5678");
        open(home, R.id.li_donate4);
        assertEquals("매칭목록", text(home, R.id.txt_Emergency));
        List<View> rows = rows(home);
        assertEquals(1, rows.size());
        assertEquals("매칭정보:150,(1레벨)", sub(rows.get(0), R.id.txt_ml));
        assertEquals("매칭결제하기", sub(rows.get(0), R.id.btnTradeID));

        tap(rows.get(0));
        BuyMatchItemRegActivity pay = follow(home, BuyMatchItemRegActivity.class);
        assertEquals("결제코닥:150", text(pay, R.id.txtSub4));
        click(pay, R.id.btnRun);
        press(dialog("매칭된 스토리지를 결제하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        ok("결제를 완료하였습니다!");
        // tester02 pays the 150 match price: 500 - 150 = 350.
        assertEquals(350, server.store.member("tester02").codaq);
        // tester01 paid 100 for the item and receives 150 from the match.
        assertEquals(100000 - 100 + 150, server.store.member("tester01").codaq);
        // Ownership of the matched item moves to the buyer, and the reservation ends with status
        // 3.
        assertEquals("tester02", server.store.owned.get(0).memId);
        assertEquals(3, server.tradeCalls.reservations.get(0).status);

        // Switching away and back reloads the match list, which then shows the paid state.
        open(home, R.id.li_donate3);
        open(home, R.id.li_donate4);
        rows = rows(home);
        assertEquals("결제정보:150,(1레벨)", sub(rows.get(0), R.id.txt_ml));
        assertEquals("결제완료", sub(rows.get(0), R.id.btnTradeID));
    }

    @Test
    public void tradeHistoryListsNewAndMatchPurchases() throws Exception {
        buyAndMatchByTester02();
        Activity home = enter("tester02", "5678");
        open(home, R.id.nav_mytradeitem);
        assertEquals("거래목록", text(home, R.id.txt_Emergency));
        List<View> rows = rows(home);
        assertEquals(2, rows.size());
        assertEquals("스토리지100(1레벨)\n신규구매", sub(rows.get(0), R.id.txt_sub1));
        assertEquals("스토리지100(1레벨)\n매칭구매", sub(rows.get(1), R.id.txt_sub1));
        // The first 15 characters are the 5-character "구매날짜:" label plus the 10-character
        // yyyy-MM-dd date.
        for (View row : rows) assertEquals("구매날짜:" + today(), sub(row, R.id.txt_sub3).substring(0, 15));
    }

    @Test
    public void allowancesListRecommenderRowsOfThoseEvents() throws Exception {
        buyAndMatchByTester02();
        Activity home = enter("tester01", "1234");
        open(home, R.id.li_donate5);
        assertEquals("수당관리", text(home, R.id.txt_Emergency));
        ListView list = home.findViewById(R.id.lstvmyitem);
        ListAdapter adapter = list.getAdapter();
        // Three rows: a header, then one allowance per event.
        assertEquals(3, adapter.getCount());
        assertEquals("종류|수당|날짜|상세", cells(list, 0));
        assertEquals("수당|10|" + today() + "|추천수당", cells(list, 1));
        assertEquals("수당|15|" + today() + "|매칭수당", cells(list, 2));
        // The two allowances, 10 for the recommendation and 15 for the match, add up to 25 on
        // tester01.
        assertEquals(25, server.store.member("tester01").sudang, 0.001);
    }

    @Test
    public void listScreensOpenedAgainBeforeTheirListArrivesStillGetIt() throws Exception {
        buyAndMatchByTester02();
        Activity home = enter("tester02", "5678");
        int[] screens = {R.id.li_history, R.id.li_donate, R.id.li_donate2, R.id.li_donate3, R.id.li_donate5};
        synchronized (server.store) {               // the server answers nothing until the block ends
            // Each tap starts a list load that cannot finish while the lock is held, so screens
            // replace each other with loads pending.
            for (int row : screens) click(home, row);
            click(home, R.id.nav_mytradeitem);
            click(home, R.id.li_donate4);
            ((HomeActivity) home).onBackPressed();  // back to the trade list, whose load is still pending
            // Idling runs the back-press transaction before the same screens are opened again.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int row : screens) click(home, row);
            click(home, R.id.li_donate4);
        }
        // settle runs once the lock is released, so every held reply arrives.
        settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        List<View> rows = rows(home);
        // The last opened screen is the match list, so its single paid row must be what is shown.
        assertEquals(1, rows.size());
        assertEquals("결제완료", sub(rows.get(0), R.id.btnTradeID));
    }

    @Test
    public void confirmingAgainAfterClosingTheSpinnerEndsBothRequests() throws Exception {
        server.store.settings.put("growMillis", "0");
        // tester01 gets a grown I100 so the sell step later has something to offer.
        page("buyItem_ok.asp?ItemID=I100&MemID=tester01");
        Activity home = enter("tester01", "1234");

        open(home, R.id.li_history);
        tap(rows(home).get(0));
        confirmTwice(follow(home, BuyItemRegActivity.class), "아이템을 구매하시겠습니까?");
        // Both confirms are carried out: the earlier 100 purchase plus two more of 100 each comes
        // to 300.
        assertEquals(100000 - 300, server.store.member("tester01").codaq);

        open(home, R.id.li_donate2);
        tap(rows(home).get(0));
        confirmTwice(follow(home, BuyPreItemRegActivity.class), "스토리지를 구매하시겠습니까?");
        assertEquals(2, server.tradeCalls.reservations.size());

        open(home, R.id.li_donate);
        tap(rows(home).get(0));
        confirmTwice(follow(home, SellItemRegActivity.class), "스토리지를 판매예약하시겠습니까?");
        // The two sell confirms leave the item offered with status 1.
        assertEquals(1, server.store.owned.get(0).status);
    }

    @Test
    public void rotatingWhileListsLoadNeitherCrashesNorLeavesSpinners() throws Exception {
        buyAndMatchByTester02();
        Activity home = enter("tester02", "5678");
        synchronized (server.store) {
            for (int row : new int[]{R.id.li_history, R.id.li_donate, R.id.li_donate3, R.id.li_donate4, R.id.nav_mytradeitem})
                click(home, row);
            click(home, R.id.li_donate2);
            // The latest dialog right after the tap is the spinner that screen's load opened.
            Dialog preItemSpinner = ShadowDialog.getLatestDialog();
            click(home, R.id.li_donate5);
            Dialog allowanceSpinner = ShadowDialog.getLatestDialog();
            // Opening the allowance screen closes the previous screen's spinner.
            assertFalse(preItemSpinner.isShowing());
            home.recreate();                        // the device is turned
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Recreating the activity closes the allowance spinner too.
            assertFalse(allowanceSpinner.isShowing());
        }
        settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    // ---- helpers ----

    /** Confirms on a trade screen, closes the spinner before the reply arrives and confirms once more; both requests end. */
    private void confirmTwice(Activity screen, String question) {
        // Holding the lock keeps the first request unanswered while its spinner is cancelled and
        // the second is sent.
        synchronized (server.store) {
            click(screen, R.id.btnRun);
            press(dialog(question), DialogInterface.BUTTON_POSITIVE);
            Dialog spinner = ShadowDialog.getLatestDialog();
            // The dialog shown after confirming must be the progress spinner.
            assertTrue(spinner instanceof ProgressDialog);
            spinner.cancel();
            click(screen, R.id.btnRun);
            press(dialog(question), DialogInterface.BUTTON_POSITIVE);
        }
        settle();
        // After settling, no ProgressDialog may still be showing from either request.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Starts the app from its intro, which loads the catalogue the trade screens look items up in, then logs in. */
    private static Activity enter(String id, String pwd) {
        // The intro screen fills the catalogue the trade screens look items up in; login alone
        // would leave it empty.
        follow(Robolectric.buildActivity(IntroActivity.class).setup().get(), LogInActivity.class);
        return login(id, pwd);
    }

    /** tester01 buys an I100 that grows at once and offers it for sale, through the stand-in's pages. */
    private void offerGrownI100ByTester01() throws Exception {
        server.store.settings.put("growMillis", "0");
        page("buyItem_ok.asp?ItemID=I100&MemID=tester01");
        page("sellItem_ok.asp?ItemIndex=1&ItemID=I100&MemID=tester01&ItemLevel=1");
    }

    /** tester02 buys an I100 new, then reserves and pays tester01's offered I100. */
    private void buyAndMatchByTester02() throws Exception {
        offerGrownI100ByTester01();
        page("buyItem_ok.asp?ItemID=I100&MemID=tester02");
        page("preitem_ok.asp?ItemID=I100&MemID=tester02");
        // The reply must contain the run ok marker, or the setup has not paid the match.
        assertTrue(page("matchItem_ok.asp?BuyIdx=1&ItemID=I100&MemID=tester02").contains("<run>ok<run>"));
    }

    /** Asks the stand-in for one of its pages, as the app would. */
    private static String page(String pageAndQuery) throws Exception {
        // The URL is built from WEBDefine.URL, the same base the app uses, and the reply is read
        // as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(WEBDefine.URL + pageAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens a drawer row and waits until the screen it loads has its list from the server. */
    private static void open(Activity home, int rowId) {
        click(home, rowId);
        // Every ProgressDialog must be closed, so all pending loads have finished before rows are
        // read.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The rows of the screen's RecyclerView, laid out, in adapter order. */
    private static List<View> rows(Activity home) {
        RecyclerView rv = home.findViewById(R.id.recyclerView_Sanitizer);
        // An exact 1080 by 20000 size gives the RecyclerView room to lay out every row as a child.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        // Children are sorted by adapter position because child order need not match list order.
        out.sort(Comparator.comparingInt(rv::getChildAdapterPosition));
        return out;
    }

    private static void tap(View row) {
        row.findViewById(R.id.btnTradeID).performClick();
        // Idling runs what the click posted, such as starting the trade activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String sub(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String cells(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        return sub(v, R.id.textView1) + "|" + sub(v, R.id.textView2) + "|"
                + sub(v, R.id.textView3).substring(0, Math.min(10, sub(v, R.id.textView3).length())) + "|" + sub(v, R.id.textView4);
    }

    private static String unit() {
        return app().getString(R.string.price_unit_e);
    }

    private static String today() {
        // Today's date in the JVM's local time zone, matching the date prefix of the rows.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
