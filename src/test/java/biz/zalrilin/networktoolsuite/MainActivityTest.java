/*
 * Exercises the main screen under Robolectric. Each test starts MainActivity through
 * Screens.startMain, presses buttons by their caption and then checks one of these: the console
 * text in MainActivity's static field, the scroll offset, the intents started, the latest toast,
 * or the MyPrefs preferences. The console and stored octets are static, so close shuts every
 * opened screen after each test, and each test then starts its own fresh main screen.
 */
package biz.zalrilin.networktoolsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.ScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Pauses, stops and destroys every activity opened through Screens, so screens from one test
     * do not live on into the next.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Reads the console through MainActivity's static field rather than a view lookup, so lines
     * written from any screen are seen.
     */
    private static String console() {
        return MainActivity.textConsole.getText().toString();
    }

    @Test
    public void openingReadsStoredOctetsWithEightByDefault() {
        // No MyPrefs entries have been written in this test, so both outer octets come back as 8.
        Screens.startMain();
        assertEquals(8, MainActivity.STORED_PING_IP1);
        assertEquals(8, MainActivity.STORED_PING_IP4);
    }

    @Test
    public void localDeviceInformationWritesTheReport() {
        MainActivity main = Screens.startMain();
        Screens.click(main, "LOCAL DEVICE INFORMATION");
        String console = console();
        for (String line : new String[] {" - LOCAL DEVICE INFORMATION", "CONNECTION : ", "IP (v4) : ", "IP (v6) : ",
                "MAC wlan0 : ", "SSID : ", "Screen Height = ", "MODEL : ", "FINGERPRINT: ", "Version Code: "}) {
            assertTrue(line, console.contains(line));
        }
        // The report closes with the separator: a newline, "=", then a blank line.
        assertTrue(console.endsWith("\n=\n\n"));
    }

    @Test
    public void aboutWritesItsLinesAndTheSeparator() {
        MainActivity main = Screens.startMain();
        Screens.click(main, "ABOUT");
        assertEquals("SAMPLE APPS NETWORK TOOL SUITE\nVERSION 1.0 - Initial Release - DECEMBER 2018\n\n=\n\n", console());
    }

    @Test
    public void consoleScrollsToTheNewLineToTopAndToBottomAndClears() {
        MainActivity main = Screens.startMain();
        ScrollView console = (ScrollView) main.findViewById(R.id.consoleScrollView);
        // The long report and the TOP press leave the view at offset 0, so the check after ABOUT
        // shows that writing a line scrolls to the bottom by itself.
        Screens.click(main, "LOCAL DEVICE INFORMATION");
        Screens.click(main, "TOP");
        Screens.click(main, "ABOUT");
        // The largest scroll offset is the content height minus the viewport height; a positive
        // value proves the text overflows, so the offset checks below mean something.
        int end = console.getChildAt(0).getHeight() - console.getHeight();
        assertTrue(end > 0);
        assertEquals("the line just written is in view", end, console.getScrollY());
        Screens.click(main, "TOP");
        assertEquals(0, console.getScrollY());
        Screens.click(main, "BOTTOM");
        assertEquals(end, console.getScrollY());
        Screens.click(main, "CLEAR");
        assertEquals("", console());
    }

    @Test
    public void toolButtonsWriteTheirStartLineAndOpenTheirScreen() {
        MainActivity main = Screens.startMain();
        String[][] tools = {{"PING", "START PING", "PingActivity"}, {"PING RANGE", "START PING RANGE", "PingRangeActivity"},
                {"TRACE ROUTE", "START TRACE ROUTE", "TraceRouteActivity"}, {"WiFi 2.4 GHz", "START WiFi 2.4", "WiFiTwoPointFourActivity"}};
        for (String[] tool : tools) {
            Screens.click(main, tool[0]);
            assertTrue(tool[1], console().endsWith(" - " + tool[1] + "\n"));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent of the button just pressed.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getPackage().getName() + "." + tool[2], next.getComponent().getClassName());
        }
    }

    @Test
    public void exitSavesTheOctetsAndTheNextStartReadsThem() {
        MainActivity main = Screens.startMain();
        // The static octets are changed directly, so EXIT must save these values; resetting IP4 to
        // 8 afterwards proves the second start reads 127 back from MyPrefs.
        MainActivity.STORED_PING_IP4 = 127;
        MainActivity.STORED_PING_IP3 = 0;
        MainActivity.STORED_PING_IP2 = 0;
        MainActivity.STORED_PING_IP1 = 1;
        Screens.click(main, "EXIT");
        assertTrue(main.isFinishing());
        SharedPreferences prefs = main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals(127, prefs.getInt("PING_IP4", -1));
        MainActivity.STORED_PING_IP4 = 8;
        Screens.startMain();
        assertEquals(127, MainActivity.STORED_PING_IP4);
        assertEquals(1, MainActivity.STORED_PING_IP1);
    }

    @Test
    public void rateAndMoreAppsOpenTheStoreOnlyWithANetworkAndAnApp() {
        MainActivity main = Screens.startMain();
        Screens.click(main, "RATE");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=biz.zalrilin.networktoolsuite", store.getDataString());
        Screens.click(main, "MORE APPS");
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());

        // With checkActivities on, the shadow refuses intents that no installed activity resolves,
        // which sends RATE into its store-missing branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Screens.click(main, "RATE");
        assertEquals("Google Play Store Not Available", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, MORE APPS shows the internet toast and starts nothing, as the
        // null next intent shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        Screens.click(main, "MORE APPS");
        assertEquals("Internet Not Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
