/*
 * Drives the ETH, FIL and Codaq deposit flows end to end under Robolectric, plus the bank deposit
 * form, against the test server's recorded requests. Each coin test uses the same chain: openList
 * logs in and opens a drawer list, openForm taps the request button and backgrounds Home,
 * pickFirstPackage chooses a package, submit sends it, and backToListShowsPendingAndRefuses brings
 * Home back. The homeCtl field is shared across the helpers: openList sets it, and openForm,
 * backToListShowsPendingAndRefuses and reloadedWhileLoading use it, so openList must run first in
 * any test that calls them. Waiting relies on rows and idle, which poll the list adapter and the
 * latest spinner.
 */
package com.elmemex.starfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elmemex.starfil.fragment.ReqBankListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.RequestCalls;

/** Issue 7: ETH, FIL and Codaq deposit lists and forms from the drawer, and the bank deposit form. */
public class DepositJobsTest extends AppTestBase {
    /**
     * Header row that every deposit list shows first; a list holding only this row has no
     * requests, which is what the helpers wait for after each load.
     */
    private static final String HEADER = "항목|금액|날짜";
    /**
     * Refusal text expected once a deposit request is still pending and another is asked for.
     */
    private static final String REFUSED = "입금처리가 안된 요청이 있습니다.\n입금처리후 다시요청하세요.";

    /**
     * Controller of the Home screen created by openList, kept so Home can be paused, stopped,
     * restarted and resumed the way the system would around the forms; it is null until openList
     * has run.
     */
    private ActivityController<HomeActivity> homeCtl;

    @Test
    public void ethDepositIsRequestedListedPendingAndBlocksAnother() {
        HomeActivity home = openList("tester01", R.id.li_reqbank);
        ReqETHActivity form = openForm(home, ReqETHActivity.class);
        pickFirstPackage(form, "APackage:100");
        assertEquals("100", text(form, R.id.edtBank));
        assertEquals("0.0333", text(form, R.id.edtChargeCoal));   // 100 / ETH price 3000

        // The ETH request is recorded in the server's "bank" list; its kind field, not the list
        // name, marks it as ETH.
        RequestCalls.Req r = submit(form, "bank");
        assertEquals("eth", r.kind);
        assertEquals("P100", r.itemId);
        assertEquals("0xETH01", r.address);
        assertEquals("홍길동", r.name);
        // The expected row begins with a space before the status word and takes its date from the
        // recorded request, so it never depends on when the test runs.
        backToListShowsPendingAndRefuses(home, " 입금|100|" + r.date);
    }

    @Test
    public void filDepositCopiesAddressIsRequestedListedPendingAndBlocksAnother() {
        HomeActivity home = openList("tester01", R.id.li_reqfilbank);
        ReqFILActivity form = openForm(home, ReqFILActivity.class);
        // Copies the account id first: the clipboard's first item must then equal the text of the
        // account field.
        click(form, R.id.btnCopyETHID);
        ok("계정복사완료!");
        ClipboardManager cm = app().getSystemService(ClipboardManager.class);
        assertEquals(text(form, R.id.edtInETHID), cm.getPrimaryClip().getItemAt(0).getText().toString());

        pickFirstPackage(form, "FIL 100만원:1000000");
        assertEquals("1000000", text(form, R.id.edtBank));
        assertEquals("40.0000", text(form, R.id.edtChargeCoal));  // 1,000,000 KRW / 25,000 KRW per FIL
        // Spaces are typed around the owner name on purpose: the recorded name checked below has
        // them removed.
        type(form, R.id.edtBankOwner, " A&B 상사 ");

        RequestCalls.Req r = submit(form, "fil");
        assertEquals("F100", r.itemId);
        assertEquals("f1fil01", r.address);
        assertEquals("A&B 상사", r.name);
        // After submitting, the form's WebView must have last loaded the request page carrying the
        // member id and the chk flag.
        assertEquals("http://app.example/phone/sendinreq.asp?reqid=tester01&chk=y",
                shadowOf((WebView) form.findViewById(R.id.wvView)).getLastLoadedUrl());
        backToListShowsPendingAndRefuses(home, " 입금|1000000|" + r.date);
    }

    @Test
    public void codaqDepositIsRequestedListedPendingAndBlocksAnother() {
        // Logs in as tester02 (password 5678 in openList) so the memId check shows the request is
        // filed under whoever is logged in.
        HomeActivity home = openList("tester02", R.id.li_reqcodaqbank);
        ReqCodaqActivity form = openForm(home, ReqCodaqActivity.class);
        pickFirstPackage(form, "APackage:100");
        assertEquals("100", text(form, R.id.edtBank));
        assertEquals("200.0000", text(form, R.id.edtChargeCoal));  // 100 / CODAQ price 0.5
        type(form, R.id.edtBankOwner, "A&B 상사");

        RequestCalls.Req r = submit(form, "codaq");
        assertEquals("tester02", r.memId);
        assertEquals("CQ02", r.address);
        assertEquals("A&B 상사", r.name);
        backToListShowsPendingAndRefuses(home, " 입금|100|" + r.date);
    }

    @Test
    public void bankDepositFormRecordsRequest() {
        login("tester01", "1234");
        // The bank form is built directly after login, not through Home, so homeCtl plays no part
        // here.
        ReqBankActivity form = Robolectric.buildActivity(ReqBankActivity.class, new Intent(app(), ReqBankActivity.class)).setup().get();
        click(form, R.id.btnFindBank);
        // Pressing the positive button without touching the list confirms the picker's preselected
        // entry; the second picker below supplies the amount 22000.
        press(picker(), DialogInterface.BUTTON_POSITIVE);
        click(form, R.id.btnSelPrice);
        press(picker(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("국민은행", text(form, R.id.edtBank));
        assertEquals("22000", text(form, R.id.edtChargeCoal));
        type(form, R.id.edtBankNum, "123-456");
        type(form, R.id.edtBankOwner, "홍 길동 A&B+1");

        RequestCalls.Req r = submit(form, "bank");
        assertEquals("bank", r.kind);
        assertEquals(22000, r.amount, 0);
        assertEquals("123-456", r.address);
        // Spaces, an ampersand and a plus sign in the owner name reach the recorded request
        // unchanged.
        assertEquals("홍 길동 A&B+1", r.name);
    }

    @Test
    public void listsReloadedWhileStillLoadingFinish() {
        HomeActivity home = openList("tester01", R.id.li_reqbank);
        reloadedWhileLoading(home);
        for (int row : new int[]{R.id.li_reqfilbank, R.id.li_reqcodaqbank}) {
            click(home, row);
            reloadedWhileLoading(home);
        }
        home.loadFragment(new ReqBankListFragment(), true);  // the bank deposit list, which no drawer row opens
        reloadedWhileLoading(home);
    }

    @Test
    public void formClosedWhileRequestRunsLeavesNoSpinnerOrReply() {
        login("tester01", "1234");
        ActivityController<ReqBankActivity> bankCtl = Robolectric.buildActivity(ReqBankActivity.class, new Intent(app(), ReqBankActivity.class)).setup();
        ReqBankActivity bank = bankCtl.get();
        type(bank, R.id.edtBank, "국민은행");
        type(bank, R.id.edtBankNum, "123-456");
        type(bank, R.id.edtBankOwner, "홍길동");
        type(bank, R.id.edtChargeCoal, "22000");
        bank.findViewById(R.id.btnChargeCoal).performClick();  // not idled: the reply is still pending
        closedWhilePending(bankCtl);
        // the coin forms while their package list is still loading
        closedWhilePending(Robolectric.buildActivity(ReqETHActivity.class, new Intent(app(), ReqETHActivity.class)).setup());
        closedWhilePending(Robolectric.buildActivity(ReqFILActivity.class, new Intent(app(), ReqFILActivity.class)).setup());
        closedWhilePending(Robolectric.buildActivity(ReqCodaqActivity.class, new Intent(app(), ReqCodaqActivity.class)).setup());
    }

    @Test
    public void emptyAmountPromptsAndSendsNothing() {
        HomeActivity home = openList("tester01", R.id.li_reqbank);
        int[] lists = {R.id.li_reqbank, R.id.li_reqfilbank, R.id.li_reqcodaqbank};
        List<Class<? extends Activity>> forms = List.of(ReqETHActivity.class, ReqFILActivity.class, ReqCodaqActivity.class);
        for (int i = 0; i < lists.length; i++) {
            // The first list is already open from openList; later ones need their drawer row
            // tapped and their empty list loaded before the form can be opened.
            if (i > 0) {
                click(home, lists[i]);
                waitFor(() -> rows(home).equals(List.of(HEADER)));
            }
            emptyAmountRefused(openForm(home, forms.get(i)), "선택한 충전금액이 없습니다.");
            // openForm paused and stopped Home, so it is brought back to the foreground before the
            // next drawer row is tapped.
            homeCtl.restart().resume();
        }

        ReqBankActivity bank = Robolectric.buildActivity(ReqBankActivity.class, new Intent(app(), ReqBankActivity.class)).setup().get();
        type(bank, R.id.edtBank, "국민은행");
        type(bank, R.id.edtBankNum, "123-456");
        type(bank, R.id.edtBankOwner, "홍길동");
        emptyAmountRefused(bank, "입력한 코알충전량이 없습니다.");
        // None of the four refused sends reached the server.
        assertTrue(server.requestCalls.requests.isEmpty());
    }

    /** Logs in keeping HomeActivity's controller (so it can be paused and resumed as the host does), then opens a drawer row's list. */
    private HomeActivity openList(String id, int row) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(login, R.id.edtLogInID, id);
        type(login, R.id.edtLogInPwd, id.equals("tester01") ? "1234" : "5678");
        click(login, R.id.btnLogIn);
        homeCtl = Robolectric.buildActivity(HomeActivity.class, nextStarted(login)).setup();
        HomeActivity home = homeCtl.get();
        click(home, row);
        waitFor(() -> rows(home).equals(List.of(HEADER)));
        return home;
    }

    /** Taps the list's request button and builds the form it starts, once its package list has loaded; Home goes to the background. */
    private <T extends Activity> T openForm(HomeActivity home, Class<T> cls) {
        click(home, R.id.btnCoalCharge);
        T form = follow(home, cls);
        homeCtl.pause().stop();
        waitFor(DepositJobsTest::idle);
        return form;
    }

    private static void pickFirstPackage(Activity form, String shown) {
        click(form, R.id.btnFindBank);
        AlertDialog p = picker();
        // Checks the label of the first package in the picker before confirming it, so the amounts
        // asserted afterwards belong to that package.
        assertEquals(shown, p.getListView().getAdapter().getItem(0).toString());
        press(p, DialogInterface.BUTTON_POSITIVE);
    }

    private static AlertDialog picker() {
        // Fails with a ClassCastException if the most recent dialog is not an AlertDialog, such as
        // a spinner still showing.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Sends the form, confirms the app's success message (which closes it) and returns the one request the stand-in now holds. */
    private RequestCalls.Req submit(Activity form, String list) {
        click(form, R.id.btnChargeCoal);
        ok("입금요청완료!");
        assertTrue(form.isFinishing());
        String member = app().getUserID();
        List<RequestCalls.Req> rs = server.requestCalls.requests(member, list);
        assertEquals(1, rs.size());
        assertEquals(RequestCalls.PENDING_IN, rs.get(0).status);
        return rs.get(0);
    }

    /** Home comes back after the form closes: the list reloads with the pending row, and its button now refuses a new request. */
    private void backToListShowsPendingAndRefuses(HomeActivity home, String row) {
        // Restarting and resuming Home makes its list reload; the wait is for two rows, the header
        // plus the new pending request.
        homeCtl.restart().resume();
        waitFor(() -> rows(home).size() == 2);
        assertEquals(List.of(HEADER, row), rows(home));
        click(home, R.id.btnCoalCharge);
        dialog(REFUSED);
        // Drains every activity start Home made; each must lack an explicit component, so the
        // refused tap opened no screen.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
    }

    /** Once the shown list has loaded, resumes Home twice in a row, so the second reload starts while the first still waits for its reply; both must end. */
    private void reloadedWhileLoading(HomeActivity home) {
        waitFor(() -> rows(home).equals(List.of(HEADER)));
        // Pause and resume twice without idling, so the second reload is issued before the first
        // reply arrives.
        homeCtl.pause().resume().pause().resume();
        settle();
        assertTrue(idle());
        assertEquals(List.of(HEADER), rows(home));
    }

    /** Closes a form whose request has not replied yet: its spinner goes with it, and no reply dialog follows. */
    private static void closedWhilePending(ActivityController<? extends Activity> form) {
        // The spinner is checked right after destroy, before queued replies are delivered; after
        // settle, an empty message() shows that no reply dialog appeared for the closed form.
        form.pause().stop().destroy();
        assertTrue(idle());
        settle();
        assertEquals("", message());
    }

    private void emptyAmountRefused(Activity form, String prompt) {
        // Compares counts of settled requests before and after the tap, so a send that slipped
        // through would show as one more.
        int asked = settledRequests();
        click(form, R.id.btnChargeCoal);
        dialog(prompt);
        assertEquals(asked, settledRequests());
    }

    /** No spinner of the app's is showing. */
    private static boolean idle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Also true when no dialog has been shown at all, since null is not an instance of
        // ProgressDialog.
        return !(d instanceof ProgressDialog) || !d.isShowing();
    }

    /** The rows the list on Home shows, each as "col1|col2|col3", through the app's own adapter. */
    private static List<String> rows(HomeActivity home) {
        ListView lv = home.findViewById(R.id.lstvmyitem);
        List<String> out = new ArrayList<>();
        // Gives an empty list while the view or adapter is not there yet, so waitFor conditions
        // can poll before the list has loaded.
        Adapter a = lv == null ? null : lv.getAdapter();
        if (a == null) return out;
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built fresh with no view to reuse, so the texts read are exactly what
            // the adapter binds for that position.
            android.view.View v = a.getView(i, null, lv);
            out.add(((TextView) v.findViewById(R.id.textView1)).getText() + "|" + ((TextView) v.findViewById(R.id.textView2)).getText()
                    + "|" + ((TextView) v.findViewById(R.id.textView3)).getText());
        }
        return out;
    }
}
