/*
 * Runs a hop-by-hop route trace to a host, given as a name or built from four octet fields, and
 * shows each hop in an on-screen log and in MainActivity.textConsole. The trace button starts a
 * background thread that calls Network.ping once per hop and turns each raw reply into a one-line
 * summary. The thread posts both versions to the handler, which runs on the thread that created
 * the activity and writes the raw or the filtered text depending on the verbose toggle. Both
 * threads share the traceRouteActive flag: the trace button sets it before starting the thread,
 * and the stop button or the thread itself clears it. The hop that sees the flag cleared is sent
 * as the last message. The remaining click methods clear the fields, show help, flip verbose mode
 * and close the activity.
 */
package biz.zalrilin.networktoolsuite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class TraceRouteActivity extends Activity {
    // --- VARIABLES - START
    public EditText ip1, ip2, ip3, ip4, netID;
    public TextView outputFiltered;
    public Button traceRouteButton, toggleVerboseButton, stopTraceButton, clearButton;
    /**
     * traceRouteActive is read and written by both the UI thread and the trace thread. verbose is
     * read only by the handler, so toggling it during a trace changes how the following hops are
     * shown.
     */
    public boolean traceRouteActive = false, verbose = false;
    /**
     * hostToTrace, monitorPingResult, filteredText and hop are written by the trace thread; each
     * hop's number and output reach the handler in its own message.
     */
    public String hostToTrace = "", monitorPingResult, filteredText = "";
    public int hop;
    /**
     * The single Network instance created in onCreate performs every ping that traceRoute starts.
     */
    public Network myNetwork;
    /**
     * Holds the most recently started trace thread. A trace ends through traceRouteActive, not
     * through this reference.
     */
    public Thread myThread;
    // --- VARIABLES - END

    // --- ACTIVITY LIFECYCLE - START
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traceroute);
        ip4 = (EditText) findViewById(R.id.ip4editText);
        ip3 = (EditText) findViewById(R.id.ip3editText);
        ip2 = (EditText) findViewById(R.id.ip2editText);
        ip1 = (EditText) findViewById(R.id.ip1editText);
        outputFiltered = (TextView) findViewById(R.id.filteredOutputTextView);
        // A scrolling movement method lets the log be scrolled once the hops fill the view.
        outputFiltered.setMovementMethod(new ScrollingMovementMethod());
        netID = (EditText) findViewById(R.id.netIDeditText);
        traceRouteButton = (Button) findViewById(R.id.traceButton);
        toggleVerboseButton = (Button) findViewById(R.id.verboseButton);
        stopTraceButton = (Button) findViewById(R.id.stopButton);
        clearButton = (Button) findViewById(R.id.clearButton);
        myNetwork = new Network();
    }

    /**
     * Hides the soft keyboard through the window of the activity's content view, with
     * HIDE_NOT_ALWAYS. Nothing happens if that view is not found.
     */
    private void closeKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard for the given view's window. Flag 1 is
     * InputMethodManager.HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly stays open.
     */
    public void hideSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fullscreen is applied on every start, and focus goes to the host field so it is the
        // first to take input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        netID.requestFocus();
    }
    // --- ACTIVITY LIFECYCLE - END

    // --- CLASS UTILITIES - START
    public static void hideKeyboard(Activity activity) {
        // Static form of closeKeyboard that works for any activity and passes flags 0 instead of
        // HIDE_NOT_ALWAYS.
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    // --- CLASS UTILITIES - END

    // --- ON CLICK UTILITIES - START
    public void traceRoute(View view) {
        // A click while traceRouteActive is set is ignored, so a running trace is not restarted
        // from this button.
        if (!traceRouteActive) {
            traceRouteButton.setBackground(getResources().getDrawable(R.drawable.button_on_background));
            // validateIP replaces empty or out-of-range octet fields with 0 before they may be
            // joined below.
            validateIP();
            hostToTrace = netID.getText().toString();
            // The host name field wins. Only when it is empty is the dotted address built from
            // ip4.ip3.ip2.ip1 and written back into it, so fields 192, 168, 1, 1 give 192.168.1.1.
            if(hostToTrace.matches("")) {
                netID.setText(ip4.getText().toString() + "." + ip3.getText().toString() + "." + ip2.getText().toString() + "." + ip1.getText().toString());
                hostToTrace = netID.getText().toString();
            }
            // Hides the keyboard of whichever view holds focus, so the log is visible during the
            // trace.
            View v = this.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // The BEGIN header goes to both the local log and the shared console, matching the END
            // line that the handler writes to both.
            outputFiltered.append("\n" + DateFormat.getDateTimeInstance().format(new Date()) + " > BEGIN TRACEROUTE\n");
            outputFiltered.append("\n" + hostToTrace + "\n\n");
            MainActivity.textConsole.append("\n" + DateFormat.getDateTimeInstance().format(new Date()) + " > BEGIN TRACEROUTE\n");
            MainActivity.textConsole.append("\n" + hostToTrace + "\n\n");
            Runnable r = new Runnable() {
                public void run() {
                    int startIndex = 0;
                    // Runs on the trace thread. hop counts from 2 to 30 and each message reports
                    // hop - 1, so the hops are shown as 1 to 29.
                    for(hop = 2; hop <= 30; hop++){
                        try {
                            // Network.ping gives null when ping cannot be run or read.
                            monitorPingResult = myNetwork.ping(hostToTrace, hop);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A hop whose ping gave no output is shown as a timeout.
                        if(monitorPingResult == null)
                            monitorPingResult = "";
                        startIndex = monitorPingResult.indexOf("From");
                        int stopIndex = monitorPingResult.indexOf("icmp");
                        if(stopIndex > startIndex && startIndex > 0) {
                            filteredText = ("HOP " + (hop - 1) + " : " + monitorPingResult.substring(startIndex + 5, stopIndex - 2) + "\n");
                        }
                        // An EXIT0 prefix ends the trace. The address is taken after a lowercase
                        // "from" instead, hop is set to 30 and the flag is cleared, so this hop is
                        // sent as the last one.
                        if(monitorPingResult.startsWith("EXIT0")) {
                            startIndex = monitorPingResult.indexOf("from");
                            stopIndex = monitorPingResult.indexOf("icmp");
                            if (stopIndex > startIndex && startIndex > 0) {
                                filteredText = ("HOP " + (hop - 1) + " : " + monitorPingResult.substring(startIndex + 5, stopIndex - 2) + "\n");
                            }
                            hop = 30;
                            traceRouteActive = false;
                        }
                        // An EXITOTHER prefix sets the summary to NO RESULTS, but the loop carries
                        // on to the next hop.
                        if(monitorPingResult.startsWith("EXITOTHER")) {
                            filteredText = "NO RESULTS\n";
                        }
                        // The indices are equal when neither From nor icmp is found (both -1), as
                        // with an empty result, so the hop is reported as a timeout. After an
                        // EXIT0 reply, the indices compared here come from the lowercase search.
                        if(startIndex == stopIndex) {
                            filteredText = ("HOP " + (hop - 1) + " : TIMEOUT\n");
                        }
                        // Hop 30 is the final probe, so its message is always flagged as last.
                        if(hop == 30) {
                            traceRouteActive = false;
                        }
                        // The message carries the hop's number, its raw and filtered output, and
                        // arg1 = 1 when it is the last one, reached or stopped.
                        boolean last = !traceRouteActive;
                        // A new String array is built for each hop, so a later hop cannot change
                        // text already queued for the handler.
                        handler.obtainMessage(hop - 1, last ? 1 : 0, 0, new String[] {monitorPingResult, filteredText}).sendToTarget();
                        // Setting hop to 30 ends the loop once the stop button clears the flag.
                        if(last) {
                            hop = 30;
                        }
                    }
                }
            };
            if(!traceRouteActive) {
                // Set before the thread starts, so a second click finds the trace running.
                traceRouteActive = true;
                myThread = new Thread(r);
                myThread.start();
            }
        }
    }

    /**
     * Checks the octet fields in the order ip4, ip3, ip2, ip1. An empty field becomes 0, and a
     * parsed value outside 0 to 255 is reset to 0, so 300, empty, 1, 2 yields 0.0.1.2. Text that
     * is not a number makes Integer.parseInt throw NumberFormatException.
     */
    private String validateIP() {
        int ip;
        if (ip4.getText().toString().equals(""))
            ip4.setText("0");
        ip = Integer.parseInt(ip4.getText().toString());
        if (ip < 0 || ip > 255)
            ip4.setText("0");
        if (ip3.getText().toString().equals(""))
            ip3.setText("0");
        ip = Integer.parseInt(ip3.getText().toString());
        if (ip < 0 || ip > 255)
            ip3.setText("0");
        if (ip2.getText().toString().equals(""))
            ip2.setText("0");
        ip = Integer.parseInt(ip2.getText().toString());
        if (ip < 0 || ip > 255)
            ip2.setText("0");
        if (ip1.getText().toString().equals(""))
            ip1.setText("0");
        ip = Integer.parseInt(ip1.getText().toString());
        if (ip < 0 || ip > 255)
            ip1.setText("0");
        return ip4.getText().toString() + "." + ip3.getText().toString() + "." + ip2.getText().toString() + "." + ip1.getText().toString();
    }

    /**
     * Empties the octet, host and log fields. The shared console and the trace flag are left as
     * they are.
     */
    public void clear(View view) {
        ip4.setText("");
        ip3.setText("");
        ip2.setText("");
        ip1.setText("");
        netID.setText("");
        outputFiltered.setText("");
    }

    /**
     * Replaces the whole log with the help text rather than appending it.
     */
    public void help(View view) {
        outputFiltered.setText(R.string.helpText);
    }

    /**
     * Only clears the flag. The trace thread notices it after its current ping returns, sends that
     * hop as the last message and leaves the loop. Until then the stop button stays highlighted,
     * and the handler resets it.
     */
    public void stop(View view) {
        if(traceRouteActive)
            stopTraceButton.setBackground(getResources().getDrawable(R.drawable.button_on_background));
        traceRouteActive = false;
        outputFiltered.append("STOPPING TRACE ROUTE - PLEASE WAIT\n");
    }

    /**
     * Switches between raw ping output and one-line hop summaries for the messages handled from
     * now on, with the button background showing the mode.
     */
    public void toggleVerbose(View view) {
        verbose = !verbose;
        if(verbose)
            toggleVerboseButton.setBackground(getResources().getDrawable(R.drawable.button_on_background));
        else
            toggleVerboseButton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
    }

    /**
     * Writes a stop entry and a separator line to the shared console before finishing the
     * activity.
     */
    public void exitApp(View view) {
        MainActivity.textConsole.append(DateFormat.getDateTimeInstance().format(new Date()) + " - " + "STOP TRACE ROUTE" + "\n");
        MainActivity.writeSeperatorLine();
        finish();
    }
    // --- ON CLICK UTILITIES - END

    // --- THREAD UTILITIES - START
    public Handler handler = new Handler() {
        // The handler is created with the no-argument constructor while the activity is being
        // built, so it is bound to that thread's looper. handleMessage runs there, where the views
        // may be changed.
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            String[] output = (String[]) msg.obj;
            traceRouteButton.setText("HOP " + Integer.toString(msg.what));
            // The log view is looked up again by the same id used for the outputFiltered field.
            final TextView outputFiltered = (TextView) findViewById(R.id.filteredOutputTextView);
            if (verbose) {
                outputFiltered.append(output[0]);
                MainActivity.textConsole.append(output[0]);
            }
            else {
                outputFiltered.append(output[1]);
                MainActivity.textConsole.append(output[1]);
            }
            // arg1 is 1 only on the last message, whether the last hop was reached or the trace was
            // stopped.
            if(msg.arg1 == 1) {
                // On the last message, the trace button label goes back from the HOP counter to
                // TRACE, END TRACEROUTE is stamped, and the stop button is turned off.
                traceRouteButton.setText("TRACE");
                outputFiltered.append("\n" + DateFormat.getDateTimeInstance().format(new Date()) + " > " + "END TRACEROUTE" + "\n");
                MainActivity.textConsole.append("\n" + DateFormat.getDateTimeInstance().format(new Date()) + " > " + "END TRACEROUTE" + "\n");
                stopTraceButton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
            }
            outputFiltered.postInvalidate();
            // The trace button background follows the current flag, so it turns off on the last
            // message or after stop.
            if(traceRouteActive)
                traceRouteButton.setBackground(getResources().getDrawable(R.drawable.button_on_background));
            if(!traceRouteActive)
                traceRouteButton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
        }
    };
    // --- THREAD UTILITIES - END
}
