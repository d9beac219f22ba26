package biz.zalrilin.networktoolsuite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;

/**
 * Ping screen. Most state is static so the monitor task, the graph view and this activity can
 * share it. Three flags switch pinging on and off together: pingingActive, updatingOutputView and
 * monitorActive. Every handler sets all three at once.
 */
public class PingActivity extends Activity {

    public static String networkIDtoPing = "127.0.0.1";
    public static boolean verbose = false;
    public static String verbosePingResultsText;
    public static String monitorPingResultText;
    public static View myPingGraphView;
    public static ScrollView scrollView;
    public static int scaleFactor = 1;

    public static boolean monitorActive = false;
    public static boolean updatingOutputView = false;
    public static boolean pingingActive = false;
    public static boolean pingReply = false;

    public static int pingResultTimeInt;
    public static float pingResultTime;
    public static int arraySize = 20;
    public static int arrayPositionCounter;
    /**
     * Ring of the last arraySize ping times. arrayPositionCounter marks the slot of the newest
     * entry. clearArrays() fills it with zeros.
     */
    public static float[] pingResultTimeArray = new float[arraySize];
    public static float averagePingresultTime;

    /**
     * These are captured when the class loads. exitApp writes them back to MainActivity, and
     * onCreate reads MainActivity directly.
     */
    public static int ipAddress4 = MainActivity.STORED_PING_IP4;
    public static int ipAddress3 = MainActivity.STORED_PING_IP3;
    public static int ipAddress2 = MainActivity.STORED_PING_IP2;
    public static int ipAddress1 = MainActivity.STORED_PING_IP1;

    public static int screenHeight;
    public static int screenWidth;

    public static TextView myOutputTextView;
    public static TextView myAverageResponseTimeTextView;

    public static SoundPool mySoundPool;
    public static int pingOKsound;
    public static int pingNotOKsound;
    public static int clickSound;
    /**
     * Set by the SoundPool load listener once any sample finishes loading. It is an instance
     * field, so it resets with each new activity.
     */
    boolean loaded = false;
    public static boolean soundOn;

    /**
     * Created per activity instance. onDestroy cancels it, so a recreated activity schedules a
     * fresh task rather than reusing a cancelled Timer, which would throw.
     */
    Timer monitorTimer = new Timer();
    Handler outputHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FULLSCREEN
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The views must exist before the findViewById calls below.
        setContentView(R.layout.activity_ping);

        //INVOKE INSTANCE OF THE MONITOR TIMERTASK
        MonitorTimerTask monitorTimerTask = new MonitorTimerTask();
        //SCHEDULE MONITOR
        monitorTimer.schedule(monitorTimerTask, 1000, 1000);

        myOutputTextView = (TextView)findViewById(R.id.outputText_P);
        myAverageResponseTimeTextView = (TextView)findViewById(R.id.averageResponseTextView);

        // On first creation updatingOutputView is false, so one update runs. That run does not
        // repost itself until pinging is switched on.
        if( updatingOutputView == false )
        {// LAUNCH OUTPUT UPDATE INITIALLY
            outputHandler.post(outputUpdate);
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The pixel size is read once here. PingGraphView uses it to size the grid, so it must be
        // set before the graph is first drawn.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        //ALLOW VOLUME CONTROL TO CONTROL MEDIA
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //APPLICATION LOAD UP SOUNDS
        // for lower API than lollipop required constructor
        mySoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        mySoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });

        pingOKsound = mySoundPool.load(this, R.raw.pingok, 1);
        pingNotOKsound = mySoundPool.load(this, R.raw.pingnotok, 1);
        clickSound = mySoundPool.load(this, R.raw.click, 1);

        //DONT OPEN SOFTINPUT KEYBOARD ON ACTIVITY LAUNCH UNLESS USER TOUCHES VIEWS
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        myPingGraphView = findViewById(R.id.PingGraph);

        EditText ip4editText = (EditText)findViewById(R.id.ip4editText_P);
        EditText ip3editText = (EditText)findViewById(R.id.ip3editText_P);
        EditText ip2editText = (EditText)findViewById(R.id.ip2editText_P);
        EditText ip1editText = (EditText)findViewById(R.id.ip1editText_P);
        EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);

        ip4editText.setText(Integer.toString(MainActivity.STORED_PING_IP4));
        ip3editText.setText(Integer.toString(MainActivity.STORED_PING_IP3));
        ip2editText.setText(Integer.toString(MainActivity.STORED_PING_IP2));
        ip1editText.setText(Integer.toString(MainActivity.STORED_PING_IP1));

        // FOCUSING THE NETWORK ID FIELD CLEARS THE IP BYTE FIELDS
        networkIDeditText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    EditText ip1editText = (EditText)findViewById(R.id.ip1editText_P);
                    EditText ip2editText = (EditText)findViewById(R.id.ip2editText_P);
                    EditText ip3editText = (EditText)findViewById(R.id.ip3editText_P);
                    EditText ip4editText = (EditText)findViewById(R.id.ip4editText_P);

                    ip1editText.setText("");
                    ip2editText.setText("");
                    ip3editText.setText("");
                    ip4editText.setText("");

                    newThingToPing();
                }
            }

        });

        // SET THE EVENT LISTENER FOR THE IP1 EDIT TEXT FIELD
        ip1editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);
                    networkIDeditText.setText("");
                    newThingToPing();
                }
            }

        });

        // SET THE EVENT LISTENER FOR THE IP2 EDIT TEXT FIELD
        ip2editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);
                    networkIDeditText.setText("");
                    newThingToPing();
                }
            }

        });

        // SET THE EVENT LISTENER FOR THE IP3 EDIT TEXT FIELD
        ip3editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);
                    networkIDeditText.setText("");
                    newThingToPing();
                }
            }

        });


        // SET THE EVENT LISTENER FOR THE IP4 EDIT TEXT FIELD
        ip4editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                {
                    EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);
                    networkIDeditText.setText("");
                    newThingToPing();
                }
            }

        });

        clearArrays();
    }

    /**
     * The array size is fixed, so this zeroes the values in place and never reallocates.
     */
    public static  void clearArrays()
    {
        for(int i=0;i<arraySize; i++)
        {
            pingResultTimeArray[i] = 0;
        }
    }


    /**
     * Stops pinging and clears the network ID field and its reply colour. The output update loop
     * stops itself on its next run because updatingOutputView is false.
     */
    public void newThingToPing() {

        //RESET THE PING BUTTON TO OFF
        pingingActive = false;
        updatingOutputView = false;
        monitorActive = false;
        Button pingIPbutton = (Button)findViewById(R.id.pingIPbutton);
        pingIPbutton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
        pingIPbutton.setText("PING");

        //ERASE THE NetworkID bar as we have a new IP to ping
        EditText networkIDeditText = (EditText) findViewById(R.id.networkIDeditText_P);
        networkIDeditText.setBackground(getResources().getDrawable(R.drawable.ipbyte_input_background));
        networkIDeditText.setText("");

    }

    /**
     * Button handler. It toggles pinging, rebuilds the target string and starts the output loop if
     * pinging is now on.
     */
    public void pingIP(View view) {

        //HIDE THE SOFTINPUT KEYBOARD
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        //GET THE PING BUTTON
        Button pingIPbutton = (Button)findViewById(R.id.pingIPbutton);

        //TOGGLE "PING ON/OFF" BUTTON
        if( pingingActive == false ) {
            pingIPbutton.setText("STOP");
            pingingActive = true;
            updatingOutputView = true;
            monitorActive = true;

        }
        else
        {
            pingIPbutton.setText("PING");
            pingingActive = false;
            updatingOutputView = false;
            monitorActive = false;
        }

        //SET THE NEW BACKGROUND OF THE "PING ON/OFF" COLOUR
        pingIPbutton.setBackground(getResources().getDrawable(R.drawable.button_on_background));

        EditText outputText = (EditText)findViewById(R.id.outputText_P);
        EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);
        EditText ip1editText = (EditText)findViewById(R.id.ip1editText_P);
        EditText ip2editText = (EditText)findViewById(R.id.ip2editText_P);
        EditText ip3editText = (EditText)findViewById(R.id.ip3editText_P);
        EditText ip4editText = (EditText)findViewById(R.id.ip4editText_P);

        //RESET THE NETWORK ID INPUT TO THE PLAIN BACKGROUND AS A NEW TARGET HAS BEEN CHOSEN
        networkIDeditText.setBackground(getResources().getDrawable(R.drawable.ipbyte_input_background));

        // VALIDATE THE INPUTS - RULE OUT OUT OF RANGE BYTE VALUES ENTERED IN THE EDIT TEXT VIEWS
        ipAddress4 = validateIP(ip4editText, outputText);
        ip4editText.setText(Integer.toString(ipAddress4));// NEEDED TO RESET EDIT VIEW TO CORRECT VALUE AFTER VALIDATION FILTERED OUT WRONG VALUE

        ipAddress3 = validateIP(ip3editText, outputText);
        ip3editText.setText(Integer.toString(ipAddress3));// NEEDED TO RESET EDIT VIEW TO CORRECT VALUE AFTER VALIDATION FILTERED OUT WRONG VALUE

        ipAddress2 = validateIP(ip2editText, outputText);
        ip2editText.setText(Integer.toString(ipAddress2));// NEEDED TO RESET EDIT VIEW TO CORRECT VALUE AFTER VALIDATION FILTERED OUT WRONG VALUE

        ipAddress1 = validateIP(ip1editText, outputText);
        ip1editText.setText(Integer.toString(ipAddress1));// NEEDED TO RESET EDIT VIEW TO CORRECT VALUE AFTER VALIDATION FILTERED OUT WRONG VALUE


        //NETWORK ID FIELD TAKES PRESEDENCE OVER ORDINARY IP BYTE FIELDS
        if (networkIDeditText.getText().toString().matches( ""))
        {
            networkIDeditText.setText(ip4editText.getText() + "." + ip3editText.getText() + "." + ip2editText.getText() + "." + ip1editText.getText());
        }

        networkIDtoPing = networkIDeditText.getText().toString();

        if (updatingOutputView == true) {
            // Drop a delayed run that may still be queued, so only one loop runs.
            outputHandler.removeCallbacks(outputUpdate);
            outputHandler.post(outputUpdate);
        }
        else
        {
            //RESET THE PING BUTTON TO OFF
            pingIPbutton.setText("PING");
            pingIPbutton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
        }
    } //END METHOD PINGIP


    // DEFINES AND CREATES THE OUTPUT UPDATE RUNNABLE OBJECT
    private Runnable outputUpdate = new Runnable() {
        public void run() {

            if ( monitorPingResultText != null) {
                myOutputTextView.append(monitorPingResultText + "\n");
                //I WANT TO SEE THIS ON PHYSICAL CONSOLE TOO
                MainActivity.textConsole.append(monitorPingResultText + "\n");
            }
            if (verbose == true && verbosePingResultsText != null) {
                myOutputTextView.append(DateFormat.getDateTimeInstance().format(new Date()) + "\n" + verbosePingResultsText);
                MainActivity.textConsole.append(DateFormat.getDateTimeInstance().format(new Date()) + "\n" + verbosePingResultsText);
            }

            // The average is computed by PingGraphView.onDraw. Dividing by scaleFactor shows it in
            // milliseconds. For example, a stored average of 250 at scale 10 shows "25.00 ms".
            myAverageResponseTimeTextView.setText( String.format("%.2f", (averagePingresultTime/scaleFactor)) + " ms");

            // AUTO SCROLL OUTPUT TEXT VIEW TO THE BOTTOM
            EditText outputText = (EditText)findViewById(R.id.outputText_P);
            // Moving the cursor to the end makes the text box scroll to the newest line.
            outputText.setSelection(outputText.getText().length());

            EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);

            if (pingReply == true && pingingActive == true )
            {
                networkIDeditText.setBackground(getResources().getDrawable(R.drawable.reply_background));
            }

            if (pingReply == false && pingingActive == true)
            {
                networkIDeditText.setBackground(getResources().getDrawable(R.drawable.noreply_background));
            }

            // Once the flag is false the loop ends after this run, and nothing else cancels it.
            if (updatingOutputView == true)
            {
                outputHandler.postDelayed(this, 1000);
            }
        }
    };


    public void toggleSound(View view)
    {
        Button soundButton = (Button)findViewById(R.id.soundButton);

        soundOn = !soundOn;

        if(soundOn == true)
        {// SET THE SOUND ON/OFF SWITCH TO BE "ON"
            soundButton.setBackground(getResources().getDrawable(R.drawable.button_on_background));
        }
        else
        {// SET THE SOUND ON/OFF SWITCH TO BE "OFF"
            soundButton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
        }

    }

    public void toggleVerbose(View view)
    {
        Button verboseButton = (Button)findViewById(R.id.verboseButton);

        // REVERSES THE VERBOSE VALUE EVERY TIME THE BUTTON IS PRESSED
        verbose = !verbose;
        if(verbose == true)
        {// SET THE VERBOSE ON/OFF SWITCH TO BE "ON"
            verboseButton.setBackground(getResources().getDrawable(R.drawable.button_on_background));
        }
        else
        {// SET THE VERBOSE ON/OFF SWITCH TO BE "OFF"
            verboseButton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
        }
    }

    //HANDLE CLEAR BTN PRESSED ON NETWORK ID ONLY
    public void clearNetworkID(View view)
    {
        EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);
        networkIDeditText.setText("");
    }

    //HANDLE THE CLEAR BUTTON BEING PRESSED
    public void clearAllTextBoxes(View view)
    {
        EditText ip1editText = (EditText)findViewById(R.id.ip1editText_P);
        EditText ip2editText = (EditText)findViewById(R.id.ip2editText_P);
        EditText ip3editText = (EditText)findViewById(R.id.ip3editText_P);
        EditText ip4editText = (EditText)findViewById(R.id.ip4editText_P);

        EditText outputText = (EditText)findViewById(R.id.outputText_P);

        EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);

        ip1editText.setText("");
        ip2editText.setText("");
        ip3editText.setText("");
        ip4editText.setText("");

        outputText.setText("");

        networkIDeditText.setText("");
        //RESET THE IP VALIDATION BACKGROUNDS
        networkIDeditText.setBackground(getResources().getDrawable(R.drawable.ipbyte_input_background));

        //RESET THE PING BUTTON TO OFF CONDITION AND WIPE THE GRAPH
        clearArrays();
        pingingActive = false;
        monitorActive= false;
        updatingOutputView = false;
        arrayPositionCounter = 0;

        myPingGraphView = findViewById(R.id.PingGraph);
        myPingGraphView.postInvalidate();

        //RESET THE PINGING BUTTON BACKGROUNG AND TEXT
        Button pingIPbutton = (Button)findViewById(R.id.pingIPbutton);
        pingIPbutton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
        pingIPbutton.setText("PING");

    }


    /**
     * Returns the byte in the range 0-255. Empty or out-of-range input returns 0, and out-of-range
     * input also writes a message to the output box. Text that is not a number throws
     * NumberFormatException, because only the empty case is guarded.
     */
    public int validateIP(EditText ipByteeditText, EditText consoleOutputMsg) {

        int ipByteValue=0;
        if(!ipByteeditText.getText().toString().matches( ""))
        {
            // AN EMPTY BOX WOULD CRASH THE PARSE, SO IT IS LEFT AT 0
            ipByteValue = Integer.parseInt(ipByteeditText.getText().toString());
        }

        if(ipByteValue < 0 || ipByteValue > 255)
        {
            consoleOutputMsg.append("BYTE OUT OF RANGE");
        }

        if(ipByteValue < 0 || ipByteValue > 255)
        {
            ipByteValue = 0;
        }
        return ipByteValue;
    }


    /**
     * Leaving the screen stops pinging and greys the controls. The running output loop ends on its
     * next tick.
     */
    public void onPause() {
        //STOP PINGING.
        pingingActive = false;
        updatingOutputView = false;
        monitorActive = false;

        //RESET THE PING BUTTON
        Button pingIPbutton = (Button)findViewById(R.id.pingIPbutton);

        //DARK GREY BACKGROUND
        pingIPbutton.setBackgroundColor(Color.DKGRAY);
        pingIPbutton.setText("PING");

        EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);
        networkIDeditText.setBackgroundColor(Color.DKGRAY);

        super.onPause();
    }

    public void onStop() {
        //STOP PINGING.
        pingingActive = false;
        updatingOutputView = false;
        monitorActive = false;

        //RESET THE PING BUTTON
        Button pingIPbutton = (Button)findViewById(R.id.pingIPbutton);
        pingIPbutton.setBackgroundColor(Color.DKGRAY);
        pingIPbutton.setText("PING");
        EditText networkIDeditText = (EditText)findViewById(R.id.networkIDeditText_P);
        networkIDeditText.setBackgroundColor(Color.DKGRAY);
        super.onStop();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Cancelling the timer stops the monitor task. Without this the task would keep running after
     * the activity is gone. The sound pool is released, as the next onCreate makes its own.
     */
    public void onDestroy() {
        monitorTimer.cancel();
        mySoundPool.release();
        pingingActive = false;
        updatingOutputView = false;
        monitorActive = false;
        super.onDestroy();
    }


    /**
     * Blanking both result strings stops the next screen from echoing the old result. The current
     * bytes are saved back so the next launch starts with them.
     */
    public void exitApp(View view) {
        monitorPingResultText = "";
        verbosePingResultsText = "";

        MainActivity.textConsole.append(DateFormat.getDateTimeInstance().format(new Date()) + " - STOP PING" + "\n");
        // WRITE THE "TEXT" SEPERATOR LINE - THE PHYSICAL CONSOLE IN THE MAIN CLASS OF THE APPLICATION
        MainActivity.writeSeperatorLine();
        MainActivity.STORED_PING_IP4 = ipAddress4;
        MainActivity.STORED_PING_IP3 = ipAddress3;
        MainActivity.STORED_PING_IP2 = ipAddress2;
        MainActivity.STORED_PING_IP1 = ipAddress1;
        finish();
    } //END METHOD OF EXITAPP

}
