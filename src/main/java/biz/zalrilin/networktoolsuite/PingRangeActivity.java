/*
 * Lets the user pick an IPv4 prefix and a range of last-byte values on a touch grid, then pings
 * each address in that range on a worker thread and colours the grid by outcome. Nearly all state
 * sits in public static fields so RangeView can read and write it directly: the byte buttons, the
 * parsed byte values, cellStatus, selectedByte and the pingRangeActive flag. A byte button sets
 * selectedByte, a grid tap in RangeView writes a value into that button, and setIPAddress
 * re-parses every button into the int fields. pingIPRange starts the pingRange runnable, which
 * writes cellStatus and posts redraws, and RangeView's onDraw then paints the cells and appends
 * the latest result to the text views.
 */
package biz.zalrilin.networktoolsuite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class PingRangeActivity extends Activity
{
    /**
     * Filled in onCreate before setContentView, because RangeView copies them in its field
     * initialisers and reads them in onMeasure when the layout inflates it.
     */
    public static int SCREEN_WIDTH, SCREEN_HEIGHT;

    /**
     * True from just before the worker thread starts until its loop ends; the input handlers here
     * and RangeView's touch and cursor code check it so nothing edits the bytes or cells mid-run.
     */
    public static boolean pingRangeActive = false;
    
    public static Button MSBbutton;
    public static Button MSB2button;
    public static Button MSB3button;
    public static Button LSBlowbutton;
    public static Button LSBhighbutton;
    public static Button pingRangeButton;
    
    /**
     * Parsed copies of the button texts, refreshed only by setIPAddress; the ping loop, the button
     * label and the range marking read these, not the button text.
     */
    public static int MSB;
    public static int MSB2;
    public static int MSB3;
    public static int LSBlow;
    public static int LSBhigh;
    
    /**
     * Grid values 0 to 255 use indices 0..255; the array has one slot more than RangeView draws.
     */
    public static int CELLS = 16 * 16 + 1;
    /**
     * Per-address state read by RangeView: 0 not pinged, 1 pingRA returned a result, 2 it returned
     * null, 3 inside the selected low..high range.
     */
    public static int[] cellStatus;
    
    public static RangeView myRangeView;
    
    /**
     * Set true by the two LSB buttons and reset by clearButtons, so grid taps re-mark the range
     * only while a range byte is being edited.
     */
    public static boolean setPingrange = false;
    
    /**
     * Which button a grid tap writes into: 5 MSB, 4 MSB2, 3 MSB3, 2 LSBlow, 1 LSBhigh, 0 none.
     */
    public static int selectedByte = 0;
    
    Network myNetwork;

    public static TextView resultsText;

    /**
     * Written by the worker thread and read by RangeView.onDraw on the UI thread; a null result
     * marks the address as unreachable.
     */
    public static String pingResult;

    public Runnable pingRange = new Runnable() 
    {
        public void run() 
        {
            for (int cell = LSBlow; cell <= LSBhigh; cell++)
            {
                try 
                {
                    pingResult = myNetwork.pingRA(
                            MSB + "." + 
                                    MSB2 + "." + 
                                    MSB3 + "." + cell);
                } 
                catch (IOException e1) 
                {                        
                    e1.printStackTrace();
                } 
                catch (InterruptedException e1) 
                {
                    e1.printStackTrace();
                }

                // A non-null result makes RangeView fill the cell green (1); null makes it red
                // (2).
                if (pingResult != null)
                    cellStatus[cell] = 1;
                else
                    cellStatus[cell] = 2;
                // postInvalidate may be called off the UI thread; the redraw shows the new cell
                // and appends pingResult to the text views.
                myRangeView.postInvalidate();
                
                try {
                    // A 50 ms pause between addresses, so a full 256-address run adds about 12.8 s
                    // of sleep on top of the ping times.
                    Thread.sleep(50);
                    }
                catch (Exception e)
                {}
            }
            // Cleared after the loop even if pings threw, since those exceptions are caught, so
            // handlers and the grid cursor work again.
            pingRangeActive = false;
        };
    };
    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        /* set full screen mode */
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        /* get screen resolution */
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // RangeView sizes its grid from these: the width is split into 16 columns and the height
        // is halved for the view.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_HEIGHT = displaymetrics.heightPixels;
        SCREEN_WIDTH = displaymetrics.widthPixels; 
        
        /* remove black title bar */
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // requestWindowFeature has to come before setContentView; inflation here constructs
        // RangeView, which copies SCREEN_WIDTH and SCREEN_HEIGHT at that moment.
        setContentView(R.layout.activity_pingrange);

        /* link buttons to variables */
        MSBbutton = (Button) findViewById(R.id.MSB_button);
        MSB2button = (Button) findViewById(R.id.MSB2_button);
        MSB3button = (Button) findViewById(R.id.MSB3_button);
        LSBhighbutton = (Button) findViewById(R.id.LSBhigh_button);
        LSBlowbutton = (Button) findViewById(R.id.LSBlow_button);
        pingRangeButton = (Button) findViewById(R.id.ping_button);
        
        // Allocated before any drawing, because RangeView.onDraw indexes it without a null check.
        cellStatus = new int[CELLS];
        
        myNetwork = new Network();

        myRangeView = (RangeView) findViewById(R.id.pingRangeView);
        
        resultsText = (TextView) findViewById(R.id.results_textView);
        resultsText.setMovementMethod(new ScrollingMovementMethod());
        
        // Order matters: the buttons get their default text, setIPAddress parses that text into
        // MSB..LSBhigh, and clearButtons then builds the ping button label from the parsed values.
        setButtonIP();
        initialiseCellStatus();
        setIPAddress();
        clearButtons();
    }
    
    /**
     * Logs a timestamped stop line and a separator to MainActivity's shared console before closing
     * this screen.
     */
    public void exitApp(View target)
    {        
        MainActivity.textConsole.append(DateFormat.getDateTimeInstance().format(new Date()) + " - STOP PING RANGE\n");
        MainActivity.writeSeperatorLine();
        
        finish();
    }
    
    public void onStart()
    {
        super.onStart();
    }
    
    /**
     * The screen stays on only while this activity is in the foreground; onResume adds the flag
     * back.
     */
    @Override
    public void onPause() 
    {
        /* turn off wake */
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onPause();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    @Override
    public void onResume() 
    {
        /* set wake */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    public void setButtonIP()
    {
        MSBbutton.setText("127");
        MSB2button.setText("0");
        MSB3button.setText("0");
        LSBlowbutton.setText("000");
        LSBhighbutton.setText("255");
    }
    
    /**
     * Slot value 0 is drawn in the grid background colour; called before re-marking a range so old
     * marks and ping colours disappear.
     */
    public static void initialiseCellStatus()
    {
        /* default cell status to not pinged */
        for (int cell=0; cell < CELLS; cell++)
        {
            cellStatus [cell] = 0;
        }
    }
    
    /**
     * Re-reads all five buttons, not just the one that changed, so it can be called after any
     * single button edit.
     */
    public static void setIPAddress()
    {
        MSB = Integer.parseInt(MSBbutton.getText().toString());
        MSB2 = Integer.parseInt(MSB2button.getText().toString());
        MSB3 = Integer.parseInt(MSB3button.getText().toString());

        LSBlow = Integer.parseInt(LSBlowbutton.getText().toString());
        LSBhigh = Integer.parseInt(LSBhighbutton.getText().toString());
    }
    
    /**
     * Start a ping run over LSBlow..LSBhigh; an equal low and high byte pings that one address.
     */
    public void pingIPRange(View target)
    {
        // Resets highlights and selection and refreshes the label from the current bytes before
        // the range check.
        clearButtons();
            
        // Low above high only shows an error and starts nothing, because the second check below
        // fails for the same values.
        if (LSBlow > LSBhigh)
        {
            resultsText.setText("> ! Range High must be higher than Range Low !\n");
        }
        else
        {
            resultsText.setText("> Pinging " + 
                    MSB + "." + 
                    MSB2 + "." + 
                    MSB3 + "." + 
                    LSBlow + " - " +
                    LSBhigh + "\n");
            MainActivity.textConsole.append("> Pinging " + 
                    MSB + "." + 
                    MSB2 + "." + 
                    MSB3 + "." + 
                    LSBlow + " - " +
                    LSBhigh + "\n");
        }
                
        if (LSBlow <= LSBhigh)
        {
            // A run already in progress is left alone; a fresh Thread is created for each run
            // because a Thread can be started only once.
            if (pingRangeActive != true)
            {
                Thread myThread = new Thread (pingRange);
                if (myThread.isAlive() == false)
                {
                    /* try to launch pingThread */
                    try
                    {
                        // Set before the thread starts, so button and touch handlers, and a
                        // second tap, ignore input for the whole run.
                        pingRangeActive = true;
                        myThread.start();
                    }
                    catch (Exception e)
                    {
                        Log.d("myLog", "myThread");
                    }
                }
            }
        }
    }
    
    /**
     * Only when idle: wipes cell colours and results, restores the default 127.0.0.[0-255] bytes,
     * re-parses them, and refreshes the label and grid.
     */
    public void clear_button(View target)
    {
        if (pingRangeActive == false)
        {
            initialiseCellStatus();
            resultsText.setText("");
            setPingrange = false;
            setButtonIP();
            setIPAddress();
            clearButtons();
            myRangeView.postInvalidate();
        }
    }

    /**
     * Choosing a prefix byte clears all cell colours, including any marked range, and highlights
     * this button gray; selectedByte 5 makes the next grid tap write MSB.
     */
    public void MSB_button(View target)
    {
        if (pingRangeActive == false)
        {
            clearButtons();
            initialiseCellStatus();
            setPingrange = false;
            MSBbutton.setBackgroundColor(getResources().getColor(R.color.button_gray_selected));
            selectedByte = 5;
            resultsText.append("> Select IP Address MSB Byte\n");
            myRangeView.postInvalidate();
        }
    }
    
    /**
     * Same as MSB_button, but selectedByte 4 routes grid taps to the second byte.
     */
    public void MSB2_button(View target)
    {
        if (pingRangeActive == false)
        {
            clearButtons();
            initialiseCellStatus();
            setPingrange = false;
            MSB2button.setBackgroundColor(getResources().getColor(R.color.button_gray_selected));
            selectedByte = 4;
            resultsText.append("> Select Address IP Byte 2\n");
            myRangeView.postInvalidate();
        }
    }
    
    /**
     * Same pattern, with selectedByte 3 for the third byte.
     */
    public void MSB3_button(View target)
    {
        if (pingRangeActive == false)
        {
            clearButtons();
            initialiseCellStatus();
            setPingrange = false;
            MSB3button.setBackgroundColor(getResources().getColor(R.color.button_gray_selected));
            selectedByte = 3;
            resultsText.append("> Select IP Address Byte 3\n");
            myRangeView.postInvalidate();
        }
    }

    /**
     * Unlike the prefix buttons, this keeps the cell colours unless a range can be marked;
     * selectedByte 2 routes grid taps to the low byte.
     */
    public void LSBlow_button(View target)
    {
        if (pingRangeActive == false)
        {
            clearButtons();
            setPingrange = true;
            LSBlowbutton.setBackgroundColor(getResources().getColor(R.color.button_blue_selected));
            selectedByte = 2;
            resultsText.append("> Select IP Address LSB Low Byte\n");

            /* if LSB Low < LSB High and setPingrange true then mark the range */
            if ((LSBlow < LSBhigh) && (setPingrange == true))
            {
                // Marks only when low is strictly below high, e.g. 10..20 marks 11 cells with
                // status 3; an equal low and high is not marked.
                initialiseCellStatus();
                for (int cell=LSBlow; cell <= LSBhigh; cell++)
                    cellStatus [cell] = 3;
            }
            
            myRangeView.postInvalidate();
        }
    }
    
    /**
     * Mirror of LSBlow_button, with selectedByte 1 for the high byte.
     */
    public void LSBhigh_button(View target)
    {
        if (pingRangeActive == false)
        {
            clearButtons();
            setPingrange = true;
            LSBhighbutton.setBackgroundColor(getResources().getColor(R.color.button_blue_selected));
            selectedByte = 1;
            resultsText.append("> Select IP Address LSB High Byte\n");

            /* if LSB Low < LSB High and setPingrange true then mark the range */
            if ((LSBlow < LSBhigh) && (setPingrange == true))
            {
                initialiseCellStatus();
                for (int cell=LSBlow; cell <= LSBhigh; cell++)
                    cellStatus [cell] = 3;
            }
            myRangeView.postInvalidate();
        }
    }
    
    /**
     * Does nothing during a run; otherwise rebuilds the label, e.g. "PING 127 . 0 . 0 . [ 0 - 255
     * ]", restores both background styles and drops the byte selection.
     */
    public void clearButtons()
    {
        if (pingRangeActive == false)
        {
            pingRangeButton.setText("PING " + 
                    MSB + " . " + 
                    MSB2 + " . " + 
                    MSB3 + " . " + 
                    "[ " + LSBlow + " - " + LSBhigh + " ]");
            
            MSBbutton.setBackground(getResources().getDrawable(R.drawable.ipbyte_input_background));
            MSB2button.setBackground(getResources().getDrawable(R.drawable.ipbyte_input_background));
            MSB3button.setBackground(getResources().getDrawable(R.drawable.ipbyte_input_background));

            LSBlowbutton.setBackground(getResources().getDrawable(R.drawable.ipbyte_input_range_background));
            LSBhighbutton.setBackground(getResources().getDrawable(R.drawable.ipbyte_input_range_background));

            // With selectedByte 0, grid taps still move the cursor but change no button.
            setPingrange = false;
            selectedByte = 0;
        }
    }

    /**
     * Opens the store page only when a connected network exists; an ActivityNotFoundException from
     * a missing handler becomes a toast.
     */
    public void rateApp(View target)
    {
        
        if (isNetworkAvailable() == true)
        {
            final String appPackageName = "com.example.rangeapp";
            try 
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } 
            catch (android.content.ActivityNotFoundException anfe) 
            {
                Toast.makeText(getBaseContext(), "Google Play Store Not Available", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(getBaseContext(), "Internet Not Available", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same checks as rateApp, using a market: search URI.
     */
    public void moreApps(View target)
    {
        
        if (isNetworkAvailable() == true)
        {
            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher")));
            } 
            catch (android.content.ActivityNotFoundException anfe) 
            {
                Toast.makeText(getBaseContext(), "Google Play Store Not Available", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(getBaseContext(), "Internet Not Available", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }    
}
