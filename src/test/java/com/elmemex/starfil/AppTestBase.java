package com.elmemex.starfil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server on the port that surefire's http.proxyPort names,
 * so the app's own requests to its server reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start(Integer.getInteger("standin.port", 18089));
    }

    /** Lets the app's pending background tasks finish first, so none is left blocking AsyncTask's queue for the next test. */
    @After
    public void stopServer() {
        settle();
        server.stop();
    }

    /** Idles the main looper until AsyncTask's serial queue and thread pool have nothing left to run. */
    protected static void settle() {
        AtomicBoolean queued = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queued.set(true));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> queued.get() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests reached the server once the app's pending ones are done. */
    protected int settledRequests() {
        settle();
        return server.requests();
    }

    protected static HomeApp app() {
        return (HomeApp) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the app's background requests run until cond holds. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the activity starts another of the app's screens, and returns that Intent (permission requests are passed over). */
    protected static Intent nextStarted(Activity from) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null && got[0].getComponent() != null);
        return got[0];
    }

    /** Builds and shows the activity that from starts next, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        if (!cls.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("started " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for an AlertDialog whose message contains text, and returns it. */
    protected static AlertDialog dialog(String text) {
        waitFor(() -> message().contains(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        TextView tv = d.findViewById(android.R.id.message);
        return tv == null ? "" : tv.getText().toString();
    }

    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void ok(String text) {
        press(dialog(text), DialogInterface.BUTTON_POSITIVE);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    /** Types key by key, so the field's own key handling (its inputType) decides what it takes. */
    protected static void typeKeys(Activity a, int id, String text) {
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
            a.findViewById(id).dispatchKeyEvent(e);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Logs a member in through LogInActivity, as the intro hands on to it, and returns the screen it opens. */
    protected static Activity login(String id, String pwd) {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(login, R.id.edtLogInID, id);
        type(login, R.id.edtLogInPwd, pwd);
        click(login, R.id.btnLogIn);
        return follow(login, HomeActivity.class);
    }
}
