/*
 * Opens each help page from the screen that owns it and checks that its web view loaded an
 * existing asset with a heading. It then checks that the page's back button restores the same
 * screen. The navigation test walks tab b from the first screen to the settlement result, one row
 * of steps per screen.
 */
package de.galvalio.pkr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;

/** J3 and J15: the info page of tab a and the six help pages, each an asset, with back. */
public class HelpPagesTest extends AppTest {

    /** The page that the web view of the screen on top loaded, after checking that the asset exists. */
    private String loadedPage(int webViewId) throws IOException {
        String url = shadowOf((WebView) main.findViewById(webViewId)).getLastLoadedUrl();
        // The URL is the assertion message, so a failure names the page that was loaded.
        assertTrue(url, url.startsWith("file:///android_asset/"));
        String page = url.substring("file:///android_asset/".length());
        try (InputStream in = main.getAssets().open(page)) {
            // Opening an asset that does not exist throws; the <h2> shows the asset is a real
            // page.
            assertTrue(page, new String(in.readAllBytes(), "UTF-8").contains("<h2>"));
        }
        return page;
    }

    @Test
    public void infoTabShowsTheTextOfToday() throws IOException {
        assertTrue(top() instanceof InfoActivity);
        assertEquals("infotext_new.html", loadedPage(R.id.webView1));
    }

    @Test
    public void eachScreenOpensItsHelpPageAndBackReturnsToIt() throws IOException {
        tab(1);
        type(R.id.txStreitwert, "10000");
        // Each row holds the screen's info button, the help page's back button, and then the
        // buttons that lead on to the next screen.
        int[][] steps = {
                {R.id.btBAngInfo, R.id.btInfoBasisBack, R.id.btBAngNext},
                {R.id.btKRGInfo, R.id.btInfoKostRMoGBack, R.id.btKRGNext},
                {R.id.btZgbInfo, R.id.btInfoZusGebBack, R.id.btZgbNext},
                {R.id.btErgInfo, R.id.btInfoErgBack, R.id.rbErsteInstanz, R.id.btVerglBr},
                {R.id.btVerglInfo, R.id.btInfoVerglErfBack, R.id.btVerglNext},
                {R.id.btVglErgInfo, R.id.btInfoVerglErgBack},
        };
        String[] pages = {"Info_Angaben.html", "Info_KostRMoG.html", "Info_ZusatzGebuhr.html",
                "Info_Ergebnis.html", "Info_VergleichErfassung.html", "Info_VergleichErgebnis.html"};
        for (int i = 0; i < steps.length; i++) {
            Object screen = top();
            click(steps[i][0]);
            assertEquals(pages[i], loadedPage(R.id.MyWebView));
            click(steps[i][1]);
            // The same fragment object must be on top, not merely one of the same class.
            assertEquals(screen, top());
            // Row 4 is the settlement entry screen, where an amount is typed before Next.
            if (i == 4) {
                type(R.id.txVergleichsbetrag, "6000");
            }
            for (int j = 2; j < steps[i].length; j++) {
                click(steps[i][j]);
            }
        }
    }
}
