/*
 * Tests what the launcher starts, with the server running. On a fresh start the launcher activity
 * opens the disclaimer, and agreeing leads to a new home screen that fills its banner pager from
 * the server. A second launch opens no disclaimer. The home's decor view is drawn in native
 * graphics mode into a PNG, and its visible texts are printed.
 */
package com.soltevan.pspmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.soltevan.pspmonitor.Screens.launch;
import static com.soltevan.pspmonitor.Screens.next;
import static com.soltevan.pspmonitor.Screens.nextIntent;
import static com.soltevan.pspmonitor.Screens.waitFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltevan.pspmonitor.acitvity.IndexActivity;
import com.soltevan.pspmonitor.acitvity.disclaimerActivity;

import java.io.File;
import java.io.FileOutputStream;

import gov.fsm.cpsp.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher activity as Android starts it, the server replacement
 * running; on a fresh start the disclaimer comes first and its agree button leads home. Writes the
 * home screen to target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Brings the server up before the test, or reuses the one already listening.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void startShowsDisclaimerThenHomeWithBanners() throws Exception {
        Activity first = launch();
        assertTrue(first instanceof IndexActivity);
        // The launcher activity is the home screen itself; the disclaimer is the screen it starts.
        Activity disclaimer = next(first);
        assertTrue(disclaimer instanceof disclaimerActivity);
        disclaimer.findViewById(R.id.btnAgree).performClick();
        IndexActivity home = (IndexActivity) next(disclaimer);
        assertTrue(disclaimer.isFinishing());

        // The banner adapter is set once the server answers, so the test waits for it before
        // counting: two pages, and two children in pageContent.
        ViewPager pager = home.findViewById(R.id.adViewPager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.pageContent)).getChildCount());
        // the second start goes straight home
        assertEquals(null, nextIntent(launch()));

        View root = home.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. Native graphics mode gives the
        // drawing real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory the tests run in.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath() + "; its texts:");
        printTexts(root);
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
