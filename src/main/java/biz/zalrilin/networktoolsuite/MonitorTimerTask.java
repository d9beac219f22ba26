/*
 * Repeated timer job for the ping monitor: while PingActivity.monitorActive is set, it pings
 * PingActivity.networkIDtoPing once with Network.ping. It then plays a success or failure sound,
 * updates the result text and reply flag, and stores the scaled reply time in a circular array.
 * Last, it asks the graph view to redraw, which postInvalidate allows from the timer thread.
 */
package biz.zalrilin.networktoolsuite;

import java.io.IOException;
import java.util.TimerTask;

public class MonitorTimerTask extends TimerTask

{

    @Override
    public void run()
    {

        if (PingActivity.monitorActive)
        {

            String myLocalPing = "MONITOR PING RESULT";
            try {
                myLocalPing = Network.ping(PingActivity.networkIDtoPing);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (myLocalPing != null) {
                if (PingActivity.soundOn) {
                    PingActivity.mySoundPool.play(PingActivity.pingOKsound, 1, 1, 1, 0, 2);
                }
                PingActivity.monitorPingResultText = "REPLY from " + PingActivity.networkIDtoPing + " --> " + myLocalPing + "ms";

                PingActivity.pingResultTime = (Float.parseFloat(myLocalPing)) * PingActivity.scaleFactor;
                // write ping time result to array for graph drawing
                PingActivity.pingResultTimeArray[PingActivity.arrayPositionCounter] = PingActivity.pingResultTime;
                PingActivity.arrayPositionCounter += 1;
                // Wraps the write index, so with arraySize 100 the slot after index 99 is 0 and
                // the oldest sample is overwritten.
                if (PingActivity.arrayPositionCounter > (PingActivity.arraySize - 1)) {
                    PingActivity.arrayPositionCounter = 0;
                }
                PingActivity.pingResultTimeInt = Math.round(PingActivity.pingResultTime);
                PingActivity.pingReply = true;


            } else {

                if (PingActivity.soundOn) {
                    PingActivity.mySoundPool.play(PingActivity.pingNotOKsound, 1, 1, 1, 0, 2);
                }
                PingActivity.monitorPingResultText = "NO REPLY from " + PingActivity.networkIDtoPing;
                PingActivity.pingReply = false;

            }

            PingActivity.myPingGraphView.postInvalidate();

        }
	}
}
