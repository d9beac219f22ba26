/*
 * Tests the 2.4 GHz Wi-Fi screen under Robolectric. A helper fakes Wi-Fi and mobile connectivity
 * plus a four-network scan, then opens the screen from the main screen. The tests read the
 * screen's static channel, level and name arrays and replay its graph view onto a recording
 * canvas. They also check that connected mobile data stops the copy, that EXIT logs and finishes,
 * and how frequencies map to channels.
 */
package biz.zalrilin.networktoolsuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WiFiTwoPointFourActivityTest {

    @After
    public void close() {
        // The screen keeps its state in static fields that outlive each test, so teardown closes
        // every screen and turns SSID display back off.
        Screens.closeAll();
        WiFiTwoPointFourActivity.showSSID = false;
    }

    /** Wi-Fi connected, mobile data as given, and four networks in the scan; then the screen opened from the main screen. */
    private static WiFiTwoPointFourActivity openWithScan(boolean mobileData) {
        MainActivity main = Screens.startMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkInfo.State mobile = mobileData ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                mobileData ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        // The frequencies 2412, 2437 and 2484 map to channels 1, 6 and 14. The 5180 entry is
        // outside 2.4 GHz and is stored as channel -1.
        scan.add(ShadowScanResult.newInstance("home", "00:00:00:00:00:01", "", -40, 2412));
        scan.add(ShadowScanResult.newInstance("cafe", "00:00:00:00:00:02", "", -65, 2437));
        scan.add(ShadowScanResult.newInstance("japan", "00:00:00:00:00:03", "", -80, 2484));
        scan.add(ShadowScanResult.newInstance("fast", "00:00:00:00:00:04", "", -50, 5180));
        shadowOf(wifi).setScanResults(scan);
        return Screens.open(main, "WiFi 2.4 GHz", WiFiTwoPointFourActivity.class);
    }

    @Test
    public void scanIsGraphedByChannelAndLevelWithSsidsWhenOn() throws Exception {
        WiFiTwoPointFourActivity screen = openWithScan(false);
        // The scan is copied on a later tick rather than at open, so the test waits until the
        // first channel holds 1.
        Screens.await(() -> WiFiTwoPointFourActivity.wiFiChannels[0] == 1, "a scan tick");
        // Only four networks were scanned, so the fifth slot stays at its default of 0.
        assertArrayEquals(new int[] {1, 6, 14, -1, 0}, Arrays.copyOf(WiFiTwoPointFourActivity.wiFiChannels, 5));
        assertArrayEquals(new int[] {-40, -65, -80, -50}, Arrays.copyOf(WiFiTwoPointFourActivity.wiFiLevels, 4));
        assertEquals("japan", WiFiTwoPointFourActivity.wiFiNames[2]);

        List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                // Dividing x by cellSize recovers the channel a peak is drawn at, so 14.0 means
                // channel 14.
                drawn.add("peak " + x / WiFiTwoPointFourActivity.myWiFiGraphView.cellSize);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        WiFiTwoPointFourActivity.myWiFiGraphView.draw(canvas);
        assertTrue(drawn.containsAll(Arrays.asList("peak 1.0", "peak 6.0", "peak 14.0", "CHANNEL")));
        // Exactly three peaks are drawn, which shows the channel -1 network is left off the graph.
        assertEquals(3, drawn.stream().filter(d -> d.startsWith("peak")).count());
        // With SSID display off, names are not drawn even though the channel label is.
        assertFalse(drawn.contains("home"));

        Screens.click(screen, "SSID");
        assertEquals(Screens.colour(screen, R.drawable.button_on_background), Screens.colour(screen.findViewById(R.id.ssidButton)));
        drawn.clear();
        WiFiTwoPointFourActivity.myWiFiGraphView.draw(canvas);
        assertTrue(drawn.containsAll(Arrays.asList("home", "cafe", "japan")));
        // After SSID is turned on, names appear only for graphed networks, so the 5 GHz "fast" one
        // is still missing.
        assertFalse(drawn.contains("fast"));
    }

    @Test
    public void nothingIsCopiedWhileMobileDataIsConnectedAndExitStops() throws Exception {
        WiFiTwoPointFourActivity screen = openWithScan(true);
        // Waiting 2.5 seconds gives ticks time to run, yet with mobile data connected no channel
        // is copied.
        Thread.sleep(2500);
        Screens.idle();
        assertEquals(0, WiFiTwoPointFourActivity.wiFiChannels[0]);
        Screens.click(screen, "EXIT");
        // EXIT appends a stop line and a separator to the main screen's console before finishing.
        assertTrue(MainActivity.textConsole.getText().toString().endsWith(" - STOP WiFi 2.4\n\n=\n\n"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyTwoPointFourGigahertzFrequenciesHaveAChannel() {
        // 2472 is 2412 + 5 × 12, which gives channel 13, and 2417 gives channel 2 in the same way.
        assertEquals(13, WiFiTwoPointFourActivity.getChannelFromFrequency(2472));
        assertEquals(2, WiFiTwoPointFourActivity.getChannelFromFrequency(2417));
        // 2407 lies below channel 1, 2413 is off the 5 MHz grid, and 2477 falls between channels
        // 13 and 14, so each returns -1.
        assertEquals(-1, WiFiTwoPointFourActivity.getChannelFromFrequency(2407));
        assertEquals(-1, WiFiTwoPointFourActivity.getChannelFromFrequency(2413));
        assertEquals(-1, WiFiTwoPointFourActivity.getChannelFromFrequency(2477));
    }
}
