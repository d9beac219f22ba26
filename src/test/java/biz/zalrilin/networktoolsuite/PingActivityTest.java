package biz.zalrilin.networktoolsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PingActivityTest {

    private MainActivity main;
    private PingActivity ping;

    /**
     * Some tests switch VERBOSE or SOUND on, and some set the monitor text, and these are static;
     * resetting them stops one test's settings from reaching the next.
     */
    @After
    public void close() {
        Screens.closeAll();
        PingActivity.verbose = false;
        PingActivity.soundOn = false;
        PingActivity.monitorPingResultText = null;
    }

    /** The stored 8.8.8.8 is pointed at 127.0.0.1 in MyPrefs, then the main screen and the Ping screen are opened. */
    private PingActivity openPing() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putInt("PING_IP4", 127).putInt("PING_IP3", 0).putInt("PING_IP2", 0).putInt("PING_IP1", 1).commit();
        main = Screens.startMain();
        ping = Screens.open(main, "PING", PingActivity.class);
        return ping;
    }

    private EditText field(int id) {
        return (EditText) ping.findViewById(id);
    }

    private String output() {
        return field(R.id.outputText_P).getText().toString();
    }

    /**
     * Polls the output through Screens.await, which fails the test if the text never appears.
     */
    private void awaitOutput(String text) throws InterruptedException {
        Screens.await(() -> output().contains(text), text);
    }

    @Test
    public void openingShowsTheStoredOctets() {
        openPing();
        assertEquals("127", field(R.id.ip4editText_P).getText().toString());
        assertEquals("0", field(R.id.ip3editText_P).getText().toString());
        assertEquals("0", field(R.id.ip2editText_P).getText().toString());
        assertEquals("1", field(R.id.ip1editText_P).getText().toString());
    }

    @Test
    public void pingRepliesEverySecondGraphsTheTimesAndStops() throws Exception {
        openPing();
        Screens.click(ping, "PING");
        Button button = (Button) ping.findViewById(R.id.pingIPbutton);
        assertEquals("STOP", button.getText().toString());
        // Splitting on the reply marker gives n+1 pieces for n replies, so more than two pieces
        // means at least two replies have arrived.
        Screens.await(() -> output().split("REPLY from 127.0.0.1 --> ").length > 2, "two replies");
        assertTrue(MainActivity.textConsole.getText().toString().contains("REPLY from 127.0.0.1 --> "));
        // Compares one pixel of each bitmap, which shows the network ID field now wears the reply
        // background.
        assertEquals(Screens.colour(ping, R.drawable.reply_background), Screens.colour(field(R.id.networkIDeditText_P)));
        float sum = 0;
        for (float time : PingActivity.pingResultTimeArray) sum += time;
        assertTrue(sum > 0);

        // Drawing the graph sets averagePingresultTime to the sum over all arraySize slots divided
        // by arraySize, with empty slots counting as zero; for example, two replies of 0.1 ms give
        // 0.2 divided by arraySize.
        Screens.draw(PingActivity.myPingGraphView);
        assertEquals(sum / PingActivity.arraySize, PingActivity.averagePingresultTime, 0.0001f);
        // The average label changes through the main looper, so a second of looper time lets it
        // catch up; the pattern requires digits, a point, exactly two decimals and " ms".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String average = ((TextView) ping.findViewById(R.id.averageResponseTextView)).getText().toString();
        assertTrue(average, average.matches("\\d+\\.\\d\\d ms"));

        Screens.click(ping, "STOP");
        assertEquals("PING", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The output is captured after STOP, then 1.5 s of real time and 2 s of looper time pass;
        // unchanged output shows no further pings are written.
        String stopped = output();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(stopped, output());
    }

    @Test
    public void aFilledNetworkIdIsPingedInsteadOfTheOctets() throws Exception {
        openPing();
        field(R.id.networkIDeditText_P).setText("127.0.0.2");
        Screens.click(ping, "PING");
        awaitOutput("REPLY from 127.0.0.2 --> ");
        assertFalse(output().contains("127.0.0.1"));
    }

    @Test
    public void noReplyShowsNoReplyAndPlaysItsSound() throws Exception {
        openPing();
        Screens.click(ping, "SOUND");
        // The broadcast address gets no reply, which drives the no-reply colour and the failure
        // sound.
        field(R.id.networkIDeditText_P).setText("255.255.255.255");
        Screens.click(ping, "PING");
        awaitOutput("NO REPLY from 255.255.255.255");
        assertEquals(Screens.colour(ping, R.drawable.noreply_background), Screens.colour(field(R.id.networkIDeditText_P)));
        assertTrue(shadowOf(PingActivity.mySoundPool).wasResourcePlayed(R.raw.pingnotok));
        assertFalse(shadowOf(PingActivity.mySoundPool).wasResourcePlayed(R.raw.pingok));
    }

    @Test
    public void octetsOutOfRangeOrEmptyBecomeZero() {
        openPing();
        // 300 is beyond a byte and an empty field is no number; both become 0, and the network ID
        // still gives a target to ping.
        field(R.id.ip4editText_P).setText("300");
        field(R.id.ip3editText_P).setText("");
        field(R.id.networkIDeditText_P).setText("127.0.0.1");
        Screens.click(ping, "PING");
        Screens.click(ping, "STOP");
        // The notice starts the output and appears nowhere after its first character, so it is
        // written only once for the two bad fields.
        assertTrue(output().startsWith("BYTE OUT OF RANGE"));
        assertFalse(output().substring(1).contains("BYTE OUT OF RANGE"));
        assertEquals("0", field(R.id.ip4editText_P).getText().toString());
        assertEquals("0", field(R.id.ip3editText_P).getText().toString());
        assertEquals("1", field(R.id.ip1editText_P).getText().toString());
    }

    @Test
    public void verboseAddsTheDatedRawOutputAndSoundPlaysOnReply() throws Exception {
        openPing();
        Screens.click(ping, "VERBOSE");
        Screens.click(ping, "SOUND");
        Screens.click(ping, "PING");
        awaitOutput("64 bytes from 127.0.0.1");
        assertTrue(output().contains("--- 127.0.0.1 ping statistics ---"));
        assertTrue(MainActivity.textConsole.getText().toString().contains("64 bytes from 127.0.0.1"));
        assertTrue(shadowOf(PingActivity.mySoundPool).wasResourcePlayed(R.raw.pingok));
        assertEquals(Screens.colour(ping, R.drawable.button_on_background), Screens.colour(ping.findViewById(R.id.verboseButton)));
    }

    @Test
    public void clearNetworkIdAndClearAllResetTheScreen() throws Exception {
        openPing();
        field(R.id.networkIDeditText_P).setText("127.0.0.2");
        // CLEAR empties only the network ID; CLEAR ALL below also empties the output, the octets
        // and the time array, turns the button back to PING and ends the monitor.
        Screens.click(ping, "CLEAR");
        assertEquals("", field(R.id.networkIDeditText_P).getText().toString());

        Screens.click(ping, "PING");
        awaitOutput("REPLY from 127.0.0.1");
        Screens.click(ping, "CLEAR ALL");
        assertEquals("", output());
        assertEquals("", field(R.id.ip4editText_P).getText().toString());
        assertEquals("", field(R.id.networkIDeditText_P).getText().toString());
        for (float time : PingActivity.pingResultTimeArray) assertEquals(0f, time, 0f);
        assertEquals("PING", ((Button) ping.findViewById(R.id.pingIPbutton)).getText().toString());
        assertFalse(PingActivity.monitorActive);
    }

    @Test
    public void exitHandsTheOctetsToTheMainScreenWhoseExitSavesThem() {
        openPing();
        field(R.id.ip1editText_P).setText("3");
        Screens.click(ping, "PING");
        Screens.click(ping, "STOP");
        // The Ping screen's EXIT only passes the octets to MainActivity; they reach MyPrefs when
        // the main screen's EXIT runs, with the changed IP1 and the untouched IP4.
        Screens.click(ping, "EXIT");
        assertTrue(ping.isFinishing());
        assertTrue(MainActivity.textConsole.getText().toString().endsWith(" - STOP PING\n\n=\n\n"));
        Screens.click(main, "EXIT");
        assertEquals(3, main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("PING_IP1", -1));
        assertEquals(127, main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("PING_IP4", -1));
    }

    @Test
    public void pingStopPingWithinASecondRunsOneOutputLoop() {
        openPing();
        PingActivity.monitorPingResultText = "";
        // Counting with limit -1 keeps trailing empty pieces, so each newline adds exactly one to
        // the count.
        int before = output().split("\n", -1).length;
        Screens.click(ping, "PING");
        Screens.click(ping, "STOP");
        Screens.click(ping, "PING");
        // 3.5 s of looper time holds three one-second ticks; two PING lines plus three ticks make
        // five, and a second running loop would add more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // one line from each PING, then one a second from a single loop
        assertEquals(before + 5, output().split("\n", -1).length);
    }

    @Test
    public void graphPicksTheNextScaleFromTheAverage() {
        PingGraphView graph = new PingGraphView(RuntimeEnvironment.getApplication(), null);
        // Each row gives a constant ping time and the scale expected after one draw from scale 1:
        // 0.5 gives 100, 50 gives 10, 300 gives 5, 800 gives 1.
        float[][] averageAndScale = {{0.5f, 100}, {50, 10}, {300, 5}, {800, 1}};
        for (float[] expected : averageAndScale) {
            PingActivity.scaleFactor = 1;
            Arrays.fill(PingActivity.pingResultTimeArray, expected[0]);
            Screens.draw(graph);
            assertEquals("average " + expected[0], (int) expected[1], PingActivity.scaleFactor);
        }
        // Starting from scale 10, an average of 5 moves the scale up to 100.
        PingActivity.scaleFactor = 10;
        Arrays.fill(PingActivity.pingResultTimeArray, 5);
        Screens.draw(graph);
        assertEquals(100, PingActivity.scaleFactor);
        // Empties the static time array, which other tests read.
        PingActivity.clearArrays();
    }

    @Test
    public void pingStatsGiveTheMaximumOrNullWithTheError() {
        // The result is the max field of the rtt line as text: 1.1/2.2/3.3/0.4 gives "3.3".
        assertEquals("3.3", Network.getPingStats("1 packets transmitted, 1 received, 0% packet loss, time 0ms\n"
                + "rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms\n"));
        // Each failure returns null and leaves its reason in the static Network.pingError: every
        // packet lost, some packets lost, or an unknown host.
        String[][] failures = {{"1 packets transmitted, 0 received, 100% packet loss, time 0ms\n", "100% packet loss"},
                {"2 packets transmitted, 1 received, 50% packet loss, time 1ms\n", "partial packet loss"},
                {"ping: unknown host nowhere\n", "unknown host"}};
        for (String[] failure : failures) {
            assertNull(Network.getPingStats(failure[0]));
            assertEquals(failure[1], Network.pingError);
        }
    }
}
