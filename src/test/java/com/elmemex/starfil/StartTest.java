/*
 * Covers start-up and login: the manifest's launcher resolves to the intro screen, which loads the
 * item catalogue into the app object and opens login, or asks for an update when the server
 * reports a newer version. The login tests check the session values stored on success and the
 * refusals for a wrong password or an empty ID, the latter without a server request.
 */
package com.elmemex.starfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Issue 2: the launcher starts the intro, which loads the catalogue and opens the login; login jobs. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherIntroLoadsCatalogueAndOpensLogin() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.elmemex.starfil");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The intro screen must be the first activity that answers the launcher intent.
        assertEquals(IntroActivity.class.getName(), found.get(0).activityInfo.name);

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, main).setup().get();
        follow(intro, LogInActivity.class);
        // After the intro, the catalogue is in the app object: I200 is at index 1 with name and
        // max codaq kept as strings.
        assertEquals(1, app().getFindItemIndex("I200"));
        assertEquals("스토리지200", app().getItemName(1));
        assertEquals("300", app().getItemMaxCodaq(1));
        // Looking up an unknown ID gives an index whose name is "", so a miss yields an empty name
        // rather than an exception.
        assertEquals("", app().getItemName(app().getFindItemIndex("NONE")));
    }

    @Test
    public void newerServerVersionAsksForUpdateInsteadOfLogin() {
        // Version 9.9 in the server settings makes the intro show the update dialog.
        server.store.settings.put("version", "9.9");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        dialog("새버전[9.9]");
        // Every started intent is drained and none may name a component, so no app screen such as
        // login is opened.
        for (Intent i; (i = shadowOf(intro).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
    }

    @Test
    public void loginStoresSessionAndOpensHome() {
        login("tester01", "1234");
        assertEquals("tester01", app().getUserID());
        assertEquals("홍길동", app().getUserName());
        // The balance is kept as the string "100000".
        assertEquals("100000", app().getCodaq());
        assertEquals("C001", app().getCenID());
    }

    @Test
    public void wrongPasswordAndEmptyIdAreRefused() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(login, R.id.edtLogInID, "tester01");
        type(login, R.id.edtLogInPwd, "bad");
        click(login, R.id.btnLogIn);
        dialog("ID/비밀번호가 다릅니다.");
        // A refused login leaves the session user ID empty.
        assertEquals("", app().getUserID());

        // The empty ID is refused inside the app: the settled request count must not change.
        int asked = settledRequests();
        type(login, R.id.edtLogInID, "");
        click(login, R.id.btnLogIn);
        dialog("입력한 아이디가 없습니다.");
        assertEquals(asked, settledRequests());
    }
}
