/*
 * Prints what the app shows at start-up: it resolves the manifest's launcher activity, builds the
 * intro screen with the launcher intent, follows it to the login screen and writes each screen's
 * visible text to standard output. show walks the decor view tree through walk, which collects
 * visible TextView text or hints depth first.
 */
package com.elmemex.starfil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the stand-in server, then the app's launcher activity from the manifest
 * under Robolectric, printing what each screen shows. Not part of the test suite (no "Test" in its name).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.elmemex.starfil");
        // The first activity resolved for the launcher intent is printed; the intro screen is then
        // built directly with that same intent.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        System.out.println("launcher: " + launcher);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, main).setup().get();
        show(intro);
        LogInActivity login = follow(intro, LogInActivity.class);
        // The first two catalogue names show the intro loaded the item list before handing over to
        // login.
        System.out.println("catalogue loaded into HomeApp: " + app().getItemName(0) + ", " + app().getItemName(1) + ", ...");
        show(login);
    }

    private static void show(Activity a) {
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + " ==\n");
        walk(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void walk(View v, StringBuilder sb) {
        // An invisible view ends the walk of its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Text wins; empty text falls back to the hint in parentheses, e.g. an empty field
            // with hint ID prints "(ID)"; with neither, the view is skipped.
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            if (!s.isEmpty()) sb.append("  [").append(v.getClass().getSimpleName()).append("] ").append(s).append('\n');
        }
        // Children are visited in index order, so output follows the layout's order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), sb);
    }
}
