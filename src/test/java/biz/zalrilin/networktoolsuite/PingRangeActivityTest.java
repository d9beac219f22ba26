/*
 * Tests the ping-range screen, where each value of the last byte is a cell in a grid of 16
 * columns. A test opens the screen from the main screen and chooses the low and high byte by
 * pressing a range button, then touching a cell. It then reads the button captions, the results
 * text and the static cellStatus array. In these tests 0 marks an unselected cell, 3 a selected
 * cell not yet answered, and 1 a cell that replied. Ping runs go on in the background, so close
 * waits for pingRangeActive to clear before closing screens.
 */
package biz.zalrilin.networktoolsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PingRangeActivityTest {

    private MainActivity main;
    private PingRangeActivity screen;

    @After
    public void close() throws Exception {
        // Waits for any run to finish, so the next test starts with pingRangeActive false and the
        // statics at rest.
        Screens.await(() -> !PingRangeActivity.pingRangeActive, "the run to end");
        Screens.closeAll();
        PingRangeActivity.pingResult = null;
    }

    private void open() {
        main = Screens.startMain();
        screen = Screens.open(main, "PING RANGE", PingRangeActivity.class);
    }

    private String text(int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks by view id rather than caption, since these captions change with the range; idling
     * runs the work the click posted.
     */
    private void press(int button) {
        screen.findViewById(button).performClick();
        Screens.idle();
    }

    /** A tap on the grid cell of the given last byte. */
    private void tap(int cell) {
        // Cell n sits in column n % 16 and row n / 16; columns are SCREEN_WIDTH/16 wide and rows
        // SCREEN_HEIGHT/32 tall, and the 2-pixel offset keeps the touch inside the cell, so cell 5
        // on a 480-wide screen is touched at x 152, y 2.
        float x = (cell % 16) * (PingRangeActivity.SCREEN_WIDTH / 16) + 2;
        float y = (cell / 16) * (PingRangeActivity.SCREEN_HEIGHT / 16 / 2) + 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds an event with no meta state and dispatches it straight to the range view,
        // bypassing the window.
        PingRangeActivity.myRangeView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Screens.idle();
    }

    private void chooseRange(int low, int high) {
        // The range button decides which end of the range the next touch sets.
        press(R.id.LSBlow_button);
        tap(low);
        press(R.id.LSBhigh_button);
        tap(high);
    }

    /** Pings the chosen range, drawing the grid as the screen would until every cell has its answer. */
    private void pingRange(int high) throws Exception {
        press(R.id.ping_button);
        Screens.await(() -> {
            Screens.draw(PingRangeActivity.myRangeView);
            // A high cell still at 3 means its answer has not been drawn in, so the wait also
            // covers the last result after the run flag drops.
            return !PingRangeActivity.pingRangeActive && PingRangeActivity.cellStatus[high] != 3;
        }, "the range to be pinged");
    }

    @Test
    public void openingShowsTheDefaultRange() {
        open();
        assertEquals("127", text(R.id.MSB_button));
        assertEquals("0", text(R.id.MSB2_button));
        assertEquals("0", text(R.id.MSB3_button));
        assertEquals("000", text(R.id.LSBlow_button));
        assertEquals("255", text(R.id.LSBhigh_button));
        assertEquals("PING 127 . 0 . 0 . [ 0 - 255 ]", text(R.id.ping_button));
    }

    @Test
    public void tapsOnTheGridChooseTheRangeAndLeadingBytesClearIt() {
        open();
        chooseRange(1, 5);
        assertEquals("1", text(R.id.LSBlow_button));
        assertEquals("5", text(R.id.LSBhigh_button));
        assertEquals("PING 127 . 0 . 0 . [ 1 - 5 ]", text(R.id.ping_button));
        for (int cell = 0; cell < 8; cell++) {
            // Only cells 1 to 5 are marked 3 and the rest stay 0.
            assertEquals("cell " + cell, cell >= 1 && cell <= 5 ? 3 : 0, PingRangeActivity.cellStatus[cell]);
        }
        // A leading-byte button clears the marks on the grid.
        press(R.id.MSB3_button);
        assertEquals(0, PingRangeActivity.cellStatus[3]);
    }

    @Test
    public void aDragPastTheLeftAndTopEdgesPicksTheFirstCell() {
        open();
        press(R.id.LSBlow_button);
        tap(5);
        // A drag to negative coordinates is held to the first column and row, so it picks cell 0
        // and marks it.
        touch(MotionEvent.ACTION_MOVE, -200, -200);
        assertEquals("0", text(R.id.LSBlow_button));
        assertEquals(3, PingRangeActivity.cellStatus[0]);
    }

    @Test
    public void pingColoursEachCellAndWritesTheReplies() throws Exception {
        open();
        chooseRange(1, 3);
        pingRange(3);
        // The first line names the first address and the high byte of the range.
        assertEquals("> Pinging 127.0.0.1 - 3", text(R.id.results_textView).split("\n")[0]);
        for (int cell = 1; cell <= 3; cell++) assertEquals(1, PingRangeActivity.cellStatus[cell]);
        assertEquals(0, PingRangeActivity.cellStatus[4]);
        // (?s) lets .* cross newlines, so this needs one reply line for a byte from 1 to 3 with a
        // time in ms anywhere in the text.
        assertTrue(text(R.id.results_textView).matches("(?s).*\nReply from 127\\.0\\.0\\.[123] - [0-9.]+ms\n.*"));
        assertTrue(MainActivity.textConsole.getText().toString().contains("Reply from 127.0.0."));
    }

    @Test
    public void lowAboveHighIsRefused() throws Exception {
        open();
        chooseRange(9, 5);
        press(R.id.ping_button);
        // The refused run never starts, so a short real-time sleep stands in for waiting on the
        // flag; the high cell keeps its selection mark.
        Thread.sleep(300);
        assertEquals("> ! Range High must be higher than Range Low !\n", text(R.id.results_textView));
        assertFalse(PingRangeActivity.pingRangeActive);
        assertEquals(3, PingRangeActivity.cellStatus[9]);
    }

    @Test
    public void aOneAddressRangeIsPinged() throws Exception {
        open();
        // A low byte equal to the high byte is accepted and pings only that address.
        chooseRange(5, 5);
        pingRange(5);
        assertEquals(1, PingRangeActivity.cellStatus[5]);
        assertEquals(0, PingRangeActivity.cellStatus[4]);
    }

    @Test
    public void clearResetsTheScreenButNotDuringARun() throws Exception {
        open();
        chooseRange(1, 10);
        press(R.id.ping_button);
        Screens.await(() -> PingRangeActivity.pingRangeActive, "the run to start");
        // During a run CLEAR leaves the results and the low byte as they are, and after the MSB
        // press selectedByte reads 0.
        Screens.click(screen, "CLEAR");
        press(R.id.MSB_button);
        assertTrue(text(R.id.results_textView).startsWith("> Pinging"));
        assertEquals("1", text(R.id.LSBlow_button));
        assertEquals(0, PingRangeActivity.selectedByte);

        Screens.await(() -> !PingRangeActivity.pingRangeActive, "the run to end");
        // Once the run has ended, CLEAR restores the default captions and empties the results and
        // the grid marks.
        Screens.click(screen, "CLEAR");
        assertEquals("", text(R.id.results_textView));
        assertEquals("000", text(R.id.LSBlow_button));
        assertEquals("PING 127 . 0 . 0 . [ 0 - 255 ]", text(R.id.ping_button));
        assertEquals(0, PingRangeActivity.cellStatus[1]);
    }

    @Test
    public void exitWritesStopAndStoreLinksNeedANetwork() {
        open();
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, RATE shows the internet toast rather than opening the store.
        shadowOf(cm).setActiveNetworkInfo(null);
        Screens.click(screen, "RATE");
        assertEquals("Internet Not Available", ShadowToast.getTextOfLatestToast());
        Screens.click(screen, "EXIT");
        assertTrue(screen.isFinishing());
        assertTrue(MainActivity.textConsole.getText().toString().endsWith(" - STOP PING RANGE\n\n=\n\n"));
    }
}
