/*
 * Tests the trace-route screen. A test writes straight into the activity's ip4 to ip1 and netID
 * fields. TRACE starts a thread kept in myThread, and the test joins that thread and idles the
 * main looper so that the handler's posts reach outputFiltered before the checks run. The loopback
 * host answers on the first hop, the broadcast address times out on each hop, and interrupting the
 * thread makes one hop time out.
 */
package biz.zalrilin.networktoolsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceRouteActivityTest {

    private TraceRouteActivity screen;

    @After
    public void close() throws Exception {
        // A test may leave a trace running, so close waits up to 30 s for it before closing the
        // screens.
        if (screen.myThread != null) screen.myThread.join(30000);
        Screens.closeAll();
    }

    private void open() {
        screen = Screens.open(Screens.startMain(), "TRACE ROUTE", TraceRouteActivity.class);
    }

    private void type(String ip4, String ip3, String ip2, String ip1, String netID) {
        screen.ip4.setText(ip4);
        screen.ip3.setText(ip3);
        screen.ip2.setText(ip2);
        screen.ip1.setText(ip1);
        screen.netID.setText(netID);
    }

    /** Presses TRACE, waits for the trace thread and lets the handler report on the main looper. */
    private String trace() throws Exception {
        Screens.button(screen, "TRACE").performClick();
        screen.myThread.join(30000);
        // The thread's results arrive through the handler on the main looper, so the looper is
        // idled after the join and before the output is read.
        Screens.idle();
        return screen.outputFiltered.getText().toString();
    }

    @Test
    public void traceToTheOctetsOrTheNetworkIdReachesTheHost() throws Exception {
        open();
        type("127", "0", "0", "1", "");
        String output = trace();
        // The loopback host answers on hop 1, and the same hop is copied to the main console.
        assertTrue(output.contains(" > BEGIN TRACEROUTE\n\n127.0.0.1\n\nHOP 1 : 127.0.0.1\n"));
        assertTrue(output.trim().endsWith(" > END TRACEROUTE"));
        assertTrue(MainActivity.textConsole.getText().toString().contains("HOP 1 : 127.0.0.1\n"));
        assertEquals("TRACE", screen.traceRouteButton.getText().toString());

        Screens.click(screen, "CLEAR");
        // With the octets blank, the network ID alone gives the target.
        type("", "", "", "", "127.0.0.2");
        assertTrue(trace().contains("HOP 1 : 127.0.0.2\n"));
    }

    @Test
    public void blankOrOutOfRangeOctetsBecomeZero() throws Exception {
        open();
        // Only the fields are checked here; the network ID keeps a reachable target while 300 and
        // the blank field are reset to 0.
        type("300", "", "0", "1", "127.0.0.1");
        trace();
        assertEquals("0", screen.ip4.getText().toString());
        assertEquals("0", screen.ip3.getText().toString());
        assertEquals("1", screen.ip1.getText().toString());
    }

    @Test
    public void aTargetWithNoAnswerTimesOutEachHopAndEnds() throws Exception {
        open();
        type("", "", "", "", "255.255.255.255");
        String output = trace();
        StringBuilder hops = new StringBuilder("\n255.255.255.255\n\n");
        // A target that never answers shows TIMEOUT for hops 1 to 29; the pattern pins the whole
        // output: a leading newline, the dated BEGIN line, the target, every hop, a blank line and
        // the dated END line.
        for (int hop = 1; hop <= 29; hop++) hops.append("HOP ").append(hop).append(" : TIMEOUT\n");
        assertTrue(output.matches("\n[^\n]+ > BEGIN TRACEROUTE\n" + Pattern.quote(hops.toString()) + "\n[^\n]+ > END TRACEROUTE\n"));
        assertEquals("TRACE", screen.traceRouteButton.getText().toString());
    }

    @Test
    public void aPingThatCannotRunShowsATimeoutAndTheTraceGoesOn() throws Exception {
        open();
        type("127", "0", "0", "1", "");
        Screens.button(screen, "TRACE").performClick();
        // An interrupted wait makes Network.ping give up on the first hop.
        screen.myThread.interrupt();
        screen.myThread.join(30000);
        Screens.idle();
        String output = screen.outputFiltered.getText().toString();
        // Hop 1 times out because of the interrupt, and hop 2 still reaches the host, so the trace
        // carries on.
        assertTrue(output, output.contains("\n127.0.0.1\n\nHOP 1 : TIMEOUT\nHOP 2 : 127.0.0.1\n"));
        assertTrue(output.trim().endsWith(" > END TRACEROUTE"));
        assertEquals("TRACE", screen.traceRouteButton.getText().toString());
    }

    @Test
    public void verboseShowsTheRawPingOutput() throws Exception {
        open();
        Screens.click(screen, "VERBOSE");
        type("127", "0", "0", "1", "");
        String output = trace();
        // Verbose output shows the raw ping text after an "EXIT0" line, and no HOP summary lines.
        assertTrue(output.contains("EXIT0\nPING 127.0.0.1"));
        assertTrue(output.contains("64 bytes from 127.0.0.1"));
        assertFalse(output.contains("HOP 1"));
    }

    @Test
    public void stopEndsTheTraceAfterTheCurrentHop() throws Exception {
        open();
        type("", "", "", "", "255.255.255.255");
        Screens.button(screen, "TRACE").performClick();
        while (!screen.traceRouteActive && screen.myThread.isAlive()) Thread.onSpinWait();
        Screens.button(screen, "STOP").performClick();
        screen.myThread.join(30000);
        Screens.idle();
        String output = screen.outputFiltered.getText().toString();
        assertTrue(output.contains("STOPPING TRACE ROUTE - PLEASE WAIT\n"));
        assertTrue(output.trim().endsWith(" > END TRACEROUTE"));
        // At most 18 timeouts, well short of the 29 a full run gives, show the trace ended early.
        assertTrue(output.split("TIMEOUT").length < 20);
    }

    @Test
    public void clearHelpAndExit() {
        open();
        type("1", "2", "3", "4", "5");
        screen.outputFiltered.setText("old");
        Screens.click(screen, "CLEAR");
        for (EditText field : new EditText[] {screen.ip4, screen.ip3, screen.ip2, screen.ip1, screen.netID}) {
            assertEquals("", field.getText().toString());
        }
        assertEquals("", screen.outputFiltered.getText().toString());
        Screens.click(screen, "HELP");
        // HELP replaces the output with the helpText string resource.
        assertEquals(screen.getString(R.string.helpText), screen.outputFiltered.getText().toString());
        Screens.click(screen, "EXIT");
        assertTrue(screen.isFinishing());
        assertTrue(MainActivity.textConsole.getText().toString().endsWith(" - STOP TRACE ROUTE\n\n=\n\n"));
    }
}
