/*
 * Checks the main screen after login: the header's member and balance texts, dashboard totals
 * worked out from data seeded into server.store before login, drawer toggling, the screen and
 * title each drawer row and dashboard tile leads to, the notice list and detail, the exit prompt
 * and the rows that start external view intents. The opens helper is the common check: it taps,
 * waits for the server to see a new request when the screen asks for one, then checks the fragment
 * in main_frame, its resumed view, the title text and that no error dialog appeared. Local click
 * and text helpers work on any View and idle the main looper after each tap.
 */
package com.elmemex.starfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.elmemex.starfil.adapter.NewHomeAdapter;
import com.elmemex.starfil.fragment.ChuTreeViewFragment;
import com.elmemex.starfil.fragment.CoalListFragment;
import com.elmemex.starfil.fragment.CodaqListFragment;
import com.elmemex.starfil.fragment.BuyItemFragment;
import com.elmemex.starfil.fragment.BuyPreItemFragment;
import com.elmemex.starfil.fragment.EditMemFragment;
import com.elmemex.starfil.fragment.HomeFragment;
import com.elmemex.starfil.fragment.HuwonTreeViewFragment;
import com.elmemex.starfil.fragment.MyItemFragment;
import com.elmemex.starfil.fragment.MyMatchItemFragment;
import com.elmemex.starfil.fragment.MySudangFragment;
import com.elmemex.starfil.fragment.MyTradeItemFragment;
import com.elmemex.starfil.fragment.NoticeListFragment;
import com.elmemex.starfil.fragment.ReqCodaqListFragment;
import com.elmemex.starfil.fragment.ReqETHListFragment;
import com.elmemex.starfil.fragment.ReqFILListFragment;
import com.elmemex.starfil.fragment.ReqOutBankListFragment;
import com.elmemex.starfil.fragment.ReqOutCodaqBankListFragment;
import com.elmemex.starfil.fragment.ReqOutFilListFragment;
import com.elmemex.starfil.fragment.SellItemFragment;
import com.elmemex.starfil.fragment.SendCoalFragment;
import com.elmemex.starfil.fragment.SendCodaqFragment;
import com.elmemex.starfil.fragment.WalletFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** Issue 3: the main screen, its dashboard, drawer rows, shortcut tiles, notices, exit and external rows. */
public class HomeScreenTest extends AppTestBase {

    @Test
    public void homeShowsMemberAndServerTotalsAndMenuTogglesDrawer() {
        Store.Member m = server.store.member("tester01");
        // The allowance and the two owned items are seeded before login so the first dashboard
        // load already includes them.
        m.sudang = 12.5;
        own("tester01", "I200", "2024-01-10 00:00", "2024-01-13 00:00"); // 3 days x 2 a day
        own("tester01", "I100", "2024-01-01 00:00", "2024-01-01 12:00"); // half a day x 1
        AppCompatActivity home = (AppCompatActivity) login("tester01", "1234");
        String unit = home.getString(R.string.price_unit_e);
        assertEquals("tester01:홍길동", text(home, R.id.txtMain));
        assertEquals("보유:100000" + unit, text(home, R.id.txtSub));

        settle();
        View dash = current(home).getView();
        // Total worked from the seeded items: 3 days at 2 a day gives 6, plus half a day at 1
        // gives 0.5, so 6.5.
        assertEquals("6.5", text(dash, R.id.txtTotalCodaq));
        assertEquals("100,000", text(dash, R.id.txtMyItems));
        assertEquals("12.5" + unit, text(dash, R.id.txt1st));

        // the dashboard passes its balance to the header: a changed balance shows when MY HOME reloads it
        click(home, R.id.li_notice);
        settle();
        // The balance changes on the server only after the notice screen has loaded, so only the
        // later MY HOME reload can pick it up.
        m.codaq = 2500;
        int before = settledRequests();
        click(home, R.id.li_stayUpdate);
        // Waits until the server has seen a request beyond those already settled, meaning MY HOME
        // asked for its totals.
        waitFor(() -> server.requests() > before);
        settle();
        assertEquals("2,500", text(current(home).getView(), R.id.txtMyItems));
        assertEquals("보유:2500" + unit, text(home, R.id.txtSub));
        // The app keeps the balance as a string, unformatted, while the dashboard shows it with a
        // thousands separator.
        assertEquals("2500", app().getCodaq());

        DrawerLayout drawer = home.findViewById(R.id.drawer);
        // The header menu button toggles the drawer; each wait polls settledOpen until the slide
        // has finished.
        click(home, R.id.img_menu);
        waitFor(() -> settledOpen(drawer, true));
        click(home, R.id.img_menu);
        waitFor(() -> settledOpen(drawer, false));
        current(home).getView().findViewById(R.id.img_menu).performClick(); // the dashboard's own menu button
        waitFor(() -> settledOpen(drawer, true));
    }

    @Test
    public void dashboardAndListsLoadWhenReopenedOrLeftBeforeTheirReply() {
        HomeActivity home = (HomeActivity) login("tester01", "1234");
        settle();
        for (Runnable open : new Runnable[] {home::NoticeRun, home::MyMineList, home::MyHomePage})
            for (int i = 0; i < 2; i++) { // the second load starts while the first still waits for its reply
                home.MyTreeList();
                open.run();
                // Applies each fragment change at once without idling the looper, so replies are
                // still outstanding when the next load begins.
                home.getSupportFragmentManager().executePendingTransactions();
            }
        settle();
        // After all replies are delivered the dashboard, opened last, shows the seeded balance.
        assertEquals("100,000", text(current(home).getView(), R.id.txtMyItems));

        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy(); // left before the reply came
        settle();
        assertEquals(0, new NewHomeAdapter(position -> { }).getItemCount()); // the listener-only adapter starts empty
    }

    @Test
    public void eachDrawerRowOpensItsScreenWithItsTitle() {
        AppCompatActivity home = (AppCompatActivity) login("tester01", "1234");
        settle();
        String unit = home.getString(R.string.price_unit_e);
        // Each row lists the drawer item, the expected title, the fragment class, and whether
        // opening it sends a request; the two tree views send none, so opens does not wait for
        // one.
        Object[][] rows = {
                {R.id.li_notice, "공지사항", NoticeListFragment.class, true},
                {R.id.li_history, "패키지구매", BuyItemFragment.class, true},
                {R.id.li_donate, "스토리지판매예약", SellItemFragment.class, true},
                {R.id.li_donate2, "스토리지구매예약", BuyPreItemFragment.class, true},
                {R.id.li_donate3, "보유목록", MyItemFragment.class, true},
                {R.id.li_donate4, "매칭목록", MyMatchItemFragment.class, true},
                {R.id.nav_mytradeitem, "거래목록", MyTradeItemFragment.class, true},
                {R.id.li_donate5, "수당관리", MySudangFragment.class, true},
                {R.id.li_donate6, unit + "결제내역", CodaqListFragment.class, true},
                {R.id.li_donate7, "코알충전관리", CoalListFragment.class, true},
                {R.id.li_donate8, "채굴내역", CoalListFragment.class, true},
                {R.id.li_donate9, "추천인계보도", ChuTreeViewFragment.class, false},
                {R.id.li_huwontree, "후원인계보도", HuwonTreeViewFragment.class, false},
                {R.id.li_donate10, unit + "보내기", SendCodaqFragment.class, true},
                {R.id.li_donate11, "코알보내기", SendCoalFragment.class, true},
                {R.id.li_donate12, "회원정보관리", EditMemFragment.class, true},
                {R.id.codaqwallet, "코닥지갑관리", WalletFragment.class, true},
                {R.id.li_reqbank, "ETH입금요청관리", ReqETHListFragment.class, true},
                {R.id.li_reqfilbank, "FIL입금요청관리", ReqFILListFragment.class, true},
                {R.id.li_reqcodaqbank, "Codaq입금요청관리", ReqCodaqListFragment.class, true},
                {R.id.li_reqoutbank, "ETH출금신청관리", ReqOutBankListFragment.class, true},
                {R.id.li_reqoutcodaqbank, "Codaq출금신청관리", ReqOutCodaqBankListFragment.class, true},
                {R.id.li_reqoutfil, "Fil출금신청관리", ReqOutFilListFragment.class, true},
                {R.id.li_stayUpdate, "MY HOME", HomeFragment.class, true},
        };
        opens(home, ((HomeActivity) home)::SudangList, "수당관리", MySudangFragment.class, true); // as other screens call it
        // Rows are opened one after another without going back; opens compares against the settled
        // request count taken just before each tap.
        for (Object[] row : rows) opens(home, () -> click(home, (int) row[0]), (String) row[1], (Class<?>) row[2], (boolean) row[3]);
        assertEquals(View.GONE, home.findViewById(R.id.title_frame).getVisibility()); // home hides the title again
    }

    @Test
    public void dashboardTilesOpenTheirScreens() {
        AppCompatActivity home = (AppCompatActivity) login("tester01", "1234");
        settle();
        String unit = home.getString(R.string.price_unit_e);
        Object[][] tiles = {
                {R.id.lnlTotalCoal, unit + "보내기", SendCodaqFragment.class, true},
                {R.id.lnlMyItem, unit + "결제내역", CodaqListFragment.class, true},
                {R.id.lnlBuyStorage, "보유목록", MyItemFragment.class, true},
                {R.id.lnlSecondTree, "추천인계보도", ChuTreeViewFragment.class, false},
                {R.id.lnlThirdTree, "FIL입금요청관리", ReqFILListFragment.class, true},
                {R.id.lnlMyWallet, "FIL출금신청관리", ReqOutFilListFragment.class, true},
        };
        for (Object[] tile : tiles) {
            // The dashboard's view is looked up afresh each pass, after the back press has brought
            // the dashboard back.
            View dash = current(home).getView();
            opens(home, () -> click(dash, (int) tile[0]), (String) tile[1], (Class<?>) tile[2], (boolean) tile[3]);
            home.onBackPressed(); // back to the dashboard, which asks for its totals again
            // Idles the main looper so the back stack pop has run before the fragment is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(current(home) instanceof HomeFragment);
            settle();
            assertEquals(View.GONE, home.findViewById(R.id.title_frame).getVisibility());
        }
    }

    @Test
    public void noticesListNewestFirstAndOpenTheirDetail() {
        AppCompatActivity home = (AppCompatActivity) login("tester01", "1234");
        settle();
        opens(home, () -> click(home, R.id.li_notice), "공지사항", NoticeListFragment.class, true);
        ListView list = current(home).getView().findViewById(R.id.lstvmyitem);
        // Rows come newest first: position 1 holds notice 2 and position 2 holds notice 1.
        assertEquals(3, list.getAdapter().getCount()); // header row + the seed's two notices
        assertEquals("No|제목|날짜", row(list, 0));
        assertEquals("2|점검 안내|2026-12-10", row(list, 1));
        assertEquals("1|서비스 오픈 안내|2026-12-01", row(list, 2));

        // Clears earlier starts so the next started activity read by follow is the detail screen.
        drainPermissionRequests(home);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        NoticeDetActivity det = follow(home, NoticeDetActivity.class);
        // The detail texts fill in only when its request is answered, so the wait ends on a
        // non-empty title.
        waitFor(() -> !text(det, R.id.edtTitle).isEmpty());
        assertEquals("서비스 오픈 안내", text(det, R.id.edtTitle));
        assertEquals("스타필 서비스를 시작합니다.", text(det, R.id.edtContents));
        assertEquals("공지사항", text(det, R.id.txt_title));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the header row opens nothing
        shadowOf(Looper.getMainLooper()).idle();
        // Fails if tapping the header row started a screen.
        drainPermissionRequests(home);
    }

    @Test
    public void exitAsksAndNoKeepsTheAppRunning() {
        AppCompatActivity home = (AppCompatActivity) login("tester01", "1234");
        settle();
        click(home, R.id.nav_appexit);
        AlertDialog d = dialog("앱을 종료하시겠습니까?");
        // The negative button must close the dialog and leave Home running on the dashboard with
        // its header intact.
        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertFalse(home.isFinishing());
        assertTrue(current(home) instanceof HomeFragment);
        assertEquals("tester01:홍길동", text(home, R.id.txtMain));
    }

    @Test
    public void externalRowsStartViewIntents() {
        AppCompatActivity home = (AppCompatActivity) login("tester01", "1234");
        settle();
        // Clears starts made at login so each viewed call reads the intent of its own tap.
        shadowOf(home).clearNextStartedActivities();
        assertEquals("http://exchange.example/", viewed(home, R.id.li_gocodaq));
        assertEquals("http://docs.example/filecoin.pdf", viewed(home, R.id.li_donate14));
        assertEquals("https://upbit.com/exchange?code=CRIX.UPBIT.BTC-FIL", viewed(home, R.id.li_gohuobi));
        assertEquals("market://details?id=com.dunamu.exchange", viewed(home, R.id.li_runhuobi));

        // without a store app for market: links, the Upbit row falls back to the web store page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dunamu.exchange"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals("https://play.google.com/store/apps/details?id=com.dunamu.exchange", viewed(home, R.id.li_runhuobi));
        assertTrue(current(home) instanceof HomeFragment);
    }

    // ---- helpers ----

    private void own(String memId, String itemId, String start, String end) {
        // Each seeded item gets the next index from the list size, status 1 and price 200.
        Store.Owned o = new Store.Owned();
        o.idx = String.valueOf(server.store.owned.size() + 1);
        o.memId = memId;
        o.itemId = itemId;
        o.start = start;
        o.end = end;
        o.status = 1;
        o.price = 200;
        server.store.owned.add(o);
    }

    /** Opens a screen by tapping, waits for its first request to be answered, and checks the title and the fragment shown. */
    private void opens(AppCompatActivity home, Runnable tap, String title, Class<?> cls, boolean asks) {
        // When asks is false, no wait for a request happens, and settle alone lets the screen
        // finish.
        int before = settledRequests();
        tap.run();
        if (asks) waitFor(() -> server.requests() > before);
        settle();
        Fragment f = current(home);
        assertTrue(title + " shows " + f, cls.isInstance(f));
        assertNotNull(title, f.getView());
        assertTrue(title, f.isResumed());
        // The screen title is read from txt_Emergency on Home, not from the fragment.
        assertEquals(title, text(home, R.id.txt_Emergency));
        assertEquals(title, "", message()); // no error dialog
    }

    /** Lets the drawer's slide run as drawing frames would (Robolectric draws none), and tells whether it has settled open (or closed). */
    private static boolean settledOpen(DrawerLayout drawer, boolean open) {
        // Each call steps the slide once; waitFor polls this until the drawer reports the expected
        // state.
        drawer.computeScroll();
        return drawer.isDrawerOpen(GravityCompat.START) == open;
    }

    private static Fragment current(AppCompatActivity home) {
        // The fragment currently shown in main_frame, or null if none.
        return home.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
        // Idles the main looper so work posted by the click has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int pos) {
        View v = list.getAdapter().getView(pos, null, list);
        return text(v, R.id.textView1) + "|" + text(v, R.id.textView2) + "|" + text(v, R.id.textView3);
    }

    /** Passes over the permission requests the app makes, failing if a screen was started among them. */
    private static void drainPermissionRequests(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
    }

    private static String viewed(Activity home, int id) {
        // The tap must start an ACTION_VIEW intent; its data string is returned for comparison.
        click(home, id);
        Intent i = shadowOf(home).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }
}
