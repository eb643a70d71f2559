/*
 * Drives the withdrawal screens under Robolectric. Each test logs in, then opens a request list
 * from home's drawer or starts a form by Intent, types amounts and taps the request button. It
 * then checks the prompt shown, the requests the server recorded, the member balances and the rows
 * listed back on home. busy() is true while a ProgressDialog shows, and the waiting helpers poll
 * until it is gone. Several tests hold the server's store lock to stall replies, so they can tap,
 * reload or close a screen while its load is still pending.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elmemex.starfil.fragment.ReqOutETHListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.RequestCalls;
import standin.Store;

/** Issue 8: withdrawal requests (ETH, Codaq, FIL lists and forms; the other withdrawal forms). */
public class WithdrawalJobsTest extends AppTestBase {
    /**
     * Set by home() and kept so backTo() and the reload tests can drive HomeActivity's lifecycle
     * after it was built from the login Intent.
     */
    private ActivityController<HomeActivity> homeCtl;

    @Test
    public void ethWithdrawalWithinBalanceIsListedPendingAndOverBalanceIsRefused() {
        HomeActivity home = home("tester01", "1234");
        openList(home, R.id.li_reqoutbank);
        // A freshly opened list shows only its header row, so the member starts with no ETH
        // withdrawal requests.
        assertEquals(List.of("출금|USD|날짜"), rows(home));
        // The app's cached balance, read when the list loaded, is what the form offers as its
        // maximum below.
        assertEquals("100000", app().getCodaq());

        ReqOutETH2Activity form = openForm(home, ReqOutETH2Activity.class);
        assertEquals("100000", text(form, R.id.edtMaxOutPrice));
        assertEquals("0xETH01", text(form, R.id.edtEthID));
        typeKeys(form, R.id.edtBank, "1.5"); // whole numbers only: Long.valueOf reads this field
        // Keyed entry drops the decimal point, so "1.5" becomes 15 rather than a fraction the form
        // could not read.
        assertEquals("15", text(form, R.id.edtBank));
        // settledRequests() is taken before the tap and compared after, so an equal count proves
        // the over-balance check ran on the device and nothing reached the server.
        int asked = settledRequests();
        type(form, R.id.edtBank, "100001");
        click(form, R.id.btnChargeCoal);
        ok("보유USD보다 출금USD가 큽니다.");
        assertEquals(asked, settledRequests());

        member("tester01").codaq = 500; // spent elsewhere since the list was read: the server refuses
        type(form, R.id.edtBank, "1000");
        click(form, R.id.btnChargeCoal);
        ok("보유USD보다 출금USD가 큽니다.");
        // The server-side refusal leaves no outbank request behind, even though the form's own
        // check passed.
        assertTrue(book().requests("tester01", "outbank").isEmpty());

        type(form, R.id.edtBank, "500");
        assertEquals("0.1583", text(form, R.id.edtChargeCoal)); // 500 less 5% at 3000 per ETH
        click(form, R.id.btnChargeCoal);
        ok("출금신청완료!");
        assertTrue(form.isFinishing());
        RequestCalls.Req r = book().requests("tester01", "outbank").get(0);
        assertEquals(RequestCalls.PENDING_OUT, r.status);
        assertEquals("0xETH01", r.address);
        // The 500 withdrawn was the whole remaining 500, so the member's codaq falls to exactly 0
        // when the request is recorded.
        assertEquals(0, member("tester01").codaq);

        backTo(home);
        assertTrue(rows(home).get(1).startsWith(" 출금|500|"));
        // Returning home reloads the list, which also refreshes the cached app balance to the
        // server's new value.
        assertEquals("0", app().getCodaq());
    }

    @Test
    public void codaqWithdrawalIsListedPendingAndBlocksTheNextOne() {
        HomeActivity home = home("tester01", "1234");
        openList(home, R.id.li_reqoutcodaqbank);
        ReqOutCodaqActivity form = openForm(home, ReqOutCodaqActivity.class);
        assertEquals("CQ01", text(form, R.id.edtEthID));
        int asked = settledRequests();
        type(form, R.id.edtBank, "100001");
        click(form, R.id.btnChargeCoal);
        ok("보유USD보다 출금USD가 큽니다.");
        assertEquals(asked, settledRequests());

        type(form, R.id.edtBank, "1000");
        assertEquals("1900.0000", text(form, R.id.edtChargeCoal)); // 1000 less 5% at 0.5 per CODAQ
        click(form, R.id.btnChargeCoal);
        ok("출금신청완료!");
        RequestCalls.Req r = book().requests("tester01", "outcodaq").get(0);
        assertEquals(RequestCalls.PENDING_OUT, r.status);
        assertEquals("CQ01", r.address);
        // 100000 less the 1000 requested leaves 99000, taken at request time rather than when the
        // request is processed.
        assertEquals(99000, member("tester01").codaq);

        backTo(home);
        assertTrue(rows(home).get(1).startsWith(" 출금|1000|"));
        assertEquals("99000", app().getCodaq());
        asked = settledRequests();
        click(home, R.id.btnCoalCharge);
        ok("출금처리가 안된 요청이 있습니다.");
        // Drains every Intent home started and allows none naming a component, so the blocked tap
        // opened no form.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) assertNull(i.getComponent()); // permission requests aside
        assertEquals(asked, settledRequests());
    }

    @Test
    public void filWithdrawalFromWalletTileIsRecordedAndASecondIsRefused() {
        HomeActivity home = home("tester01", "1234");
        click(home, R.id.lnlMyWallet);
        waitLoaded(home, null);
        click(home, R.id.btnCoalCharge);
        // Both taps land before either form loads, so both forms read the same FIL balance and
        // neither knows about the other's request.
        click(home, R.id.btnCoalCharge); // two forms opened before either is sent
        // follow() takes the started forms in launch order, so first and second match the two
        // taps.
        ReqOutTotalFilActivity first = follow(home, ReqOutTotalFilActivity.class);
        ReqOutTotalFilActivity second = follow(home, ReqOutTotalFilActivity.class);
        waitFor(() -> !busy());
        assertEquals("50", text(first, R.id.edtMaxOutPrice));

        type(first, R.id.edtBank, "12.5");
        // The expected 11.875000 is 12.5 less 5%, shown to six places.
        assertEquals("11.875000", text(first, R.id.edtChargeCoal));
        click(first, R.id.btnChargeCoal);
        ok("출금신청완료되었습니다!");
        // After a successful request the form loads a confirmation page for the member into its
        // WebView.
        assertEquals("http://app.example/phone/sendoutreq.asp?reqid=tester01&chk=y",
                shadowOf((WebView) first.findViewById(R.id.wvView)).getLastLoadedUrl());
        RequestCalls.Req r = book().requests("tester01", "outfil").get(0);
        assertEquals(RequestCalls.PENDING_OUT, r.status);
        assertEquals("f1fil01", r.address);
        // The first form's maximum was 50, and 50 less the 12.5 requested leaves 37.5.
        assertEquals(37.5, member("tester01").coal, 1e-9);

        type(second, R.id.edtBank, "1");
        click(second, R.id.btnChargeCoal);
        // The second form still passes its own balance check, so this refusal must come from the
        // server seeing the pending request.
        ok("이미 출금신청한 내용이 있습니다.");
        assertEquals(1, book().requests("tester01", "outfil").size());
        // The refused second request leaves the balance where the first one left it.
        assertEquals(37.5, member("tester01").coal, 1e-9);

        backTo(home);
        assertTrue(rows(home).get(1).startsWith(" 출금|12.5|"));
        int asked = settledRequests();
        click(home, R.id.btnCoalCharge);
        ok("출금처리가 안된 요청이 있습니다.");
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) assertNull(i.getComponent()); // permission requests aside
        assertEquals(asked, settledRequests());
    }

    @Test
    public void otherWithdrawalFormsStartedByIntentRecordTheirOwnRequests() {
        home("tester01", "1234");
        ReqOutETHActivity eth = start(ReqOutETHActivity.class);
        type(eth, R.id.edtBank, "300");
        // 300 less 5% is 285, and at 3000 per ETH that gives 0.095, shown to four places.
        assertEquals("0.0950", text(eth, R.id.edtChargeCoal));
        type(eth, R.id.edtBankNum, "0xNEW");
        type(eth, R.id.edtBankOwner, "Hong");
        click(eth, R.id.btnChargeCoal);
        ok("출금요청완료!");
        RequestCalls.Req r = book().requests("tester01", "outbank").get(0);
        // Fields are joined into one string so a single assertion shows every mismatch; amount is
        // cast to long to drop the ".0" of a double.
        assertEquals("eth|300|0xNEW|Hong|11", r.kind + "|" + (long) r.amount + "|" + r.address + "|" + r.name + "|" + r.status);
        r.status = 12; // processed, so the bank withdrawal below is not a second pending one

        ReqOutBankActivity bank = start(ReqOutBankActivity.class);
        type(bank, R.id.edtBank, "국민은행");
        type(bank, R.id.edtBankNum, "123-45");
        type(bank, R.id.edtBankOwner, "Hong");
        type(bank, R.id.edtChargeCoal, "200");
        click(bank, R.id.btnChargeCoal);
        ok("출금요청완료!");
        // get(0) reads the bank withdrawal here, which implies the list holds the newest outbank
        // request first.
        r = book().requests("tester01", "outbank").get(0);
        assertEquals("bank|200|123-45|11", r.kind + "|" + (long) r.amount + "|" + r.address + "|" + r.status);
        // Both the ETH and bank withdrawals draw on the same codaq balance, each deducted when
        // requested.
        assertEquals(100000 - 300 - 200, member("tester01").codaq);

        ReqOutFilActivity fil = start(ReqOutFilActivity.class);
        assertEquals("50", text(fil, R.id.edtMaxOutPrice));
        type(fil, R.id.edtBank, "3");
        assertEquals("2.850000", text(fil, R.id.edtChargeCoal));
        click(fil, R.id.btnChargeCoal);
        ok("출금신청완료되었습니다!");
        r = book().requests("tester01", "outfil").get(0);
        assertEquals("fil|3|f1fil01|11", r.kind + "|" + (long) r.amount + "|" + r.address + "|" + r.status);
        // 50 less the 3 FIL requested leaves 47.
        assertEquals(47, member("tester01").coal, 1e-9);
    }

    @Test
    public void emptyAmountOnEachFormPromptsAndSendsNothing() {
        HomeActivity home = home("tester01", "1234");
        // Forms are collected in the order of the prompts array below, so index i pairs a form
        // with the prompt its empty amount must raise.
        List<Activity> forms = new ArrayList<>();
        openList(home, R.id.li_reqoutbank);
        forms.add(openForm(home, ReqOutETH2Activity.class));
        openList(home, R.id.li_reqoutcodaqbank);
        forms.add(openForm(home, ReqOutCodaqActivity.class));
        openList(home, R.id.li_reqoutfil);
        forms.add(openForm(home, ReqOutTotalFilActivity.class));
        forms.add(start(ReqOutETHActivity.class));
        ReqOutBankActivity bank = start(ReqOutBankActivity.class);
        // The bank form's other fields are filled so only the empty amount is left to trigger its
        // prompt.
        type(bank, R.id.edtBank, "국민은행");
        type(bank, R.id.edtBankNum, "123-45");
        type(bank, R.id.edtBankOwner, "Hong");
        forms.add(bank);
        forms.add(start(ReqOutFilActivity.class));
        String[] prompts = {"입력한 출금USD가 없습니다.", "입력한 출금USD가 없습니다.", "입력한 출금Fil이 없습니다.",
                "입력한 출금금액이 없습니다.", "입력한 출금금액이 없습니다.", "입력한 출금Fil이 없습니다."};

        int asked = settledRequests();
        for (int i = 0; i < prompts.length; i++) {
            click(forms.get(i), R.id.btnChargeCoal);
            ok(prompts[i]);
        }
        assertEquals(asked, settledRequests());
        // No form of any kind recorded a request.
        assertTrue(book().requests.isEmpty());
    }

    @Test
    public void withdrawTappedWhileTheFormIsStillLoadingIsDroppedAndTheRatesStillLoad() {
        home("tester01", "1234");
        Object[][] forms = {{ReqOutETH2Activity.class, "500", "0.1583"}, {ReqOutCodaqActivity.class, "1000", "1900.0000"},
                {ReqOutETHActivity.class, "300", "0.0950"}, {ReqOutFilActivity.class, "3", "2.850000"}};
        for (Object[] f : forms) {
            // The table mixes classes and strings, so the class is cast back from Object.
            @SuppressWarnings("unchecked") Class<? extends Activity> cls = (Class<? extends Activity>) f[0];
            Activity form;
            synchronized (server.store) { // the server answers nothing until the tap is done
                form = Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
                type(form, R.id.edtBank, (String) f[1]);
                // Only the forms that ask for an address and owner have edtBankNum, so the rest
                // skip these fields.
                if (form.findViewById(R.id.edtBankNum) != null) {
                    type(form, R.id.edtBankNum, "0xNEW");
                    type(form, R.id.edtBankOwner, "Hong");
                }
                click(form, R.id.btnChargeCoal);
            }
            // Waiting for the spinner to go lets the stalled first load finish after the lock is
            // released.
            waitFor(() -> !busy());
            // An empty message means the early tap raised no prompt at all; the class name labels
            // a failure.
            assertEquals(cls.getSimpleName(), "", message());
            // Retyping the amount recomputes the converted value, which only matches the expected
            // figure if the rates did load after the dropped tap.
            type(form, R.id.edtBank, (String) f[1]);
            assertEquals(cls.getSimpleName(), f[2], text(form, R.id.edtChargeCoal));
        }
        assertTrue(book().requests.isEmpty());
    }

    @Test
    public void formsClosedWhileTheirFirstLoadRunsLeaveNoSpinner() {
        home("tester01", "1234");
        settle();
        for (Class<? extends Activity> cls : List.of(ReqOutCodaqActivity.class, ReqOutETH2Activity.class, ReqOutETHActivity.class,
                ReqOutFilActivity.class, ReqOutTotalFilActivity.class)) {
            synchronized (server.store) { // closed before the server answers
                // The whole lifecycle runs to destroy while the first load is blocked, so its
                // reply arrives for a destroyed activity.
                Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().pause().stop().destroy();
            }
            // Checked before settle(), so the spinner must already be gone when the activity is
            // destroyed, not merely after the reply.
            assertFalse(cls.getSimpleName(), busy());
            settle();
            // The late reply must not raise any message once its screen is gone.
            assertEquals(cls.getSimpleName(), "", message());
        }
    }

    @Test
    public void amountsTheFormsCannotReadArePromptedAndSendNothing() {
        home("tester01", "1234");
        int asked = settledRequests();
        // Twenty digits exceed Long.MAX_VALUE, so a whole-number parse of this amount fails.
        String tooLarge = "99999999999999999999";
        ReqOutBankActivity bank = start(ReqOutBankActivity.class);
        type(bank, R.id.edtBank, "국민은행");
        type(bank, R.id.edtBankNum, "123-45");
        type(bank, R.id.edtBankOwner, "Hong");
        typeKeys(bank, R.id.edtChargeCoal, tooLarge);
        click(bank, R.id.btnChargeCoal);
        ok("입력한 출금금액이 없습니다.");

        ReqOutETHActivity eth = start(ReqOutETHActivity.class);
        typeKeys(eth, R.id.edtBank, tooLarge);
        type(eth, R.id.edtBankNum, "0xNEW");
        type(eth, R.id.edtBankOwner, "Hong");
        click(eth, R.id.btnChargeCoal);
        ok("입력한 출금금액이 없습니다.");

        for (Class<? extends Activity> cls : List.of(ReqOutETH2Activity.class, ReqOutCodaqActivity.class)) {
            Activity form = start(cls);
            typeKeys(form, R.id.edtBank, tooLarge);
            click(form, R.id.btnChargeCoal);
            ok("입력한 출금USD가 없습니다.");
        }

        ReqOutFilActivity fil = start(ReqOutFilActivity.class);
        typeKeys(fil, R.id.edtBank, "2.5"); // the field takes a decimal point, this form reads whole Fil
        click(fil, R.id.btnChargeCoal);
        ok("입력한 출금Fil이 없습니다.");
        for (Class<? extends Activity> cls : List.of(ReqOutFilActivity.class, ReqOutTotalFilActivity.class)) {
            Activity form = start(cls);
            typeKeys(form, R.id.edtBank, "."); // the first key of ".5"
            assertEquals("", text(form, R.id.edtChargeCoal));
            click(form, R.id.btnChargeCoal);
            ok("입력한 출금Fil이 없습니다.");
        }
        // The expected rise of six matches one first load for each form opened here other than the
        // bank form.
        assertEquals(asked + 6, settledRequests()); // only the forms' first loads
        assertTrue(book().requests.isEmpty());
    }

    @Test
    public void listShownAgainWhileItsLoadIsPendingStillEndsItsSpinner() {
        HomeActivity home = home("tester01", "1234");
        // Zero stands for the ETH list that no drawer row opens, so it is shown through
        // showFragment instead.
        for (int row : new int[]{R.id.li_reqoutbank, R.id.li_reqoutcodaqbank, R.id.li_reqoutfil, 0}) {
            if (row != 0) openList(home, row);
            else {
                showFragment(home, new ReqOutETHListFragment());
                waitLoaded(home, null);
            }
            synchronized (server.store) {
                homeCtl.pause().resume();
                homeCtl.pause().resume(); // reloads again before the first reload's reply
            }
            waitFor(() -> !busy());
            // The first column of the header row confirms the list loaded and replaced the
            // spinner.
            assertEquals("출금", rows(home).get(0).split("\\|")[0]);
        }
    }

    @Test
    public void listLeftWhileItLoadsNeitherCrashesNorKeepsItsSpinner() {
        HomeActivity home = home("tester01", "1234");
        showFragment(home, new ReqOutETHListFragment()); // the screen Back returns to
        waitLoaded(home, null);
        synchronized (server.store) { // the server answers nothing until every list is left
            for (int row : new int[]{R.id.li_reqoutbank, R.id.li_reqoutcodaqbank, R.id.li_reqoutfil}) {
                click(home, row);
                // Cancelling the spinner plays the first Back, and popping the back stack plays
                // the second, leaving a list whose load is still blocked.
                spinner().cancel(); // Back closes the spinner, and the next Back leaves the list
                home.getSupportFragmentManager().popBackStackImmediate();
            }
            ProgressDialog its = spinner(); // Back brought the ETH list back, and it loads again
            click(home, R.id.li_reqoutbank); // and is left with its spinner up
            // Opening the next list must hide the previous list's spinner instead of leaving it
            // up.
            assertFalse(its.isShowing());
        }
        // Releasing the lock lets every stalled reply arrive for lists already left; the assertion
        // below shows none of them broke the screen.
        settle();
        assertEquals("출금", rows(home).get(0).split("\\|")[0]);
    }

    /** Logs in as login() does, keeping HomeActivity's controller so the test can bring it back to the front. */
    private HomeActivity home(String id, String pwd) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(login, R.id.edtLogInID, id);
        type(login, R.id.edtLogInPwd, pwd);
        click(login, R.id.btnLogIn);
        // The login form's next started Intent, presumably HomeActivity's, is used to build
        // HomeActivity, as the app would launch it.
        homeCtl = Robolectric.buildActivity(HomeActivity.class, nextStarted(login)).setup();
        return homeCtl.get();
    }

    /** Home comes back to the front when a form closes: its list fragment reloads. */
    private void backTo(HomeActivity home) {
        // The adapter in place now is remembered, so the wait below only ends when the reload
        // installs a new one.
        ListAdapter before = ((ListView) home.findViewById(R.id.lstvmyitem)).getAdapter();
        // The full stop and restart cycle plays a form closing over home, which triggers the list
        // fragment's reload.
        homeCtl.pause().stop().restart().resume();
        waitLoaded(home, before);
    }

    private static void openList(HomeActivity home, int drawerRow) {
        click(home, drawerRow);
        waitLoaded(home, null);
    }

    /** Waits until the list in home's container holds an adapter other than before, and no spinner shows. */
    private static void waitLoaded(HomeActivity home, ListAdapter before) {
        waitFor(() -> {
            ListView lv = home.findViewById(R.id.lstvmyitem);
            // Comparing by identity with before tells a fresh load from the adapter already shown,
            // and the spinner must also be gone.
            return lv != null && lv.getAdapter() != null && lv.getAdapter() != before && !busy();
        });
    }

    /** Taps the list's request button and returns the form once its first load is done. */
    private static <T extends Activity> T openForm(HomeActivity home, Class<T> cls) {
        click(home, R.id.btnCoalCharge);
        T form = follow(home, cls);
        // A form shows a spinner during its first load, so it is only returned once that load has
        // settled.
        waitFor(() -> !busy());
        return form;
    }

    /** Starts a form by Intent, as the host would, and waits for its first load. */
    private static <T extends Activity> T start(Class<T> cls) {
        T form = Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
        waitFor(() -> !busy());
        return form;
    }

    /** Shows a list that no drawer row opens in home's container, as the drawer rows show theirs. */
    private static void showFragment(HomeActivity home, Fragment fragment) {
        home.getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).addToBackStack(null).commit();
        // Idling the main looper runs the committed transaction, so the fragment is attached
        // before the caller looks for its list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The progress spinner on show, or null. */
    private static ProgressDialog spinner() {
        // Only a ProgressDialog that is still showing counts; dismissed ones stay in the
        // shown-dialog history.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing()) return (ProgressDialog) d;
        return null;
    }

    private static boolean busy() {
        return spinner() != null;
    }

    /** The list rows as shown: the three columns joined by '|', header first. */
    private static List<String> rows(HomeActivity home) {
        ListView lv = home.findViewById(R.id.lstvmyitem);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row view is built fresh with no view to recycle, so every row is read from its
            // own view.
            View v = lv.getAdapter().getView(i, null, lv);
            out.add(((TextView) v.findViewById(R.id.textView1)).getText() + "|" + ((TextView) v.findViewById(R.id.textView2)).getText()
                    + "|" + ((TextView) v.findViewById(R.id.textView3)).getText());
        }
        return out;
    }

    private RequestCalls book() {
        // The server's request ledger, where each withdrawal request is recorded by member and
        // kind.
        return server.requestCalls;
    }

    private Store.Member member(String id) {
        // The server's member record, whose balances the tests check and sometimes change
        // directly.
        return server.store.member(id);
    }
}
