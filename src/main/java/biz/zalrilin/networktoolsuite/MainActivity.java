/*
 * Runs the app's home screen: a scrolling console TextView, buttons that start the ping, ping
 * range, trace route and WiFi activities, and buttons that print device details or an about text.
 * Each launch handler restyles the console, appends a timestamped line, then starts the target
 * activity. onCreate reads the four stored ping-target numbers from SharedPreferences into static
 * fields, and the exit handler writes them back before finishing. The console and sound pool are
 * static, so other classes can reach them once onCreate has run.
 */
package biz.zalrilin.networktoolsuite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

public class MainActivity extends Activity
{

    /**
     * Static so it outlives this instance's methods; a new pool is built on each onCreate and
     * released in onDestroy.
     */
    public static SoundPool mainActivitySoundPool;
	/**
	 * Sample id returned by load in onCreate; needed to play the click on this pool.
	 */
	public static int buttonSound;
	public Button bottomButton;
	/**
	 * Set true by the load-complete listener whatever status value it reports.
	 */
	boolean hasloaded = false;
    /**
     * Static so the static writeSeperatorLine can append to it; it is null until onCreate has run
     * setContentView and findViewById.
     */
    public static TextView textConsole;
    /**
     * Name of the private preferences file read in onCreate and written in
     * exitNetworkToolSuiteApp.
     */
    public static final String MyPREFERENCES = "MyPrefs" ;

    // STORED NETWORK IDENTIFIERS
    public static int STORED_PING_IP1;
    /**
     * Together with STORED_PING_IP1, these hold the four numbers of the stored ping target, loaded
     * in onCreate and saved on exit.
     */
    public static int STORED_PING_IP2;
    public static int STORED_PING_IP3;
    public static int STORED_PING_IP4;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		bottomButton = (Button) findViewById(R.id.bottomConsoleButton);
		textConsole = (TextView) findViewById(R.id.mainActivityConsoleTextView);


		// At most two samples play at once, on the music stream.
		mainActivitySoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		mainActivitySoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				hasloaded = true;
			}
		});

		// Priority 1; the load is asynchronous, so the sample may not be ready when this returns.
		buttonSound = mainActivitySoundPool.load(this, R.raw.click,1);

        // CREATE OR OPEN SHARED PREFERENCES
        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Each missing key falls back to 8, so on first run the four fields give 8, 8, 8, 8 until
        // something is saved.
        STORED_PING_IP1 = sharedpreferences.getInt("PING_IP1", 8);
        STORED_PING_IP2 = sharedpreferences.getInt("PING_IP2", 8);
        STORED_PING_IP3 = sharedpreferences.getInt("PING_IP3", 8);
        STORED_PING_IP4 = sharedpreferences.getInt("PING_IP4", 8);

	}

	public void launchPingActivity(View view)
	{
		// Every handler repeats this background reset before writing, so the console looks the
		// same whichever button was pressed first.
		ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
		sv.setBackground(getResources().getDrawable(R.drawable.console_background));

		writeToActivityConsole(DateFormat.getDateTimeInstance().format(new Date())+ " - START PING");
	 	Intent intent = new Intent(this, PingActivity.class);
	 	startActivity(intent);

	}

	public void launchPingRangeActivity(View view)
	{

		ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
		sv.setBackground(getResources().getDrawable(R.drawable.console_background));

		writeToActivityConsole(DateFormat.getDateTimeInstance().format(new Date())+ " - START PING RANGE");
		Intent intent = new Intent(this, PingRangeActivity.class);
	 	startActivity(intent);
	}


    public void launchTraceRouteActivity(View view)
    {

        ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
        sv.setBackground(getResources().getDrawable(R.drawable.console_background));

        writeToActivityConsole(DateFormat.getDateTimeInstance().format(new Date())+ " - START TRACE ROUTE");
        Intent intent = new Intent(this, TraceRouteActivity.class);
        startActivity(intent);

    }

    public void launchWiFiTwoPointFourActivity(View view)
    {

        ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
        sv.setBackground(getResources().getDrawable(R.drawable.console_background));

        writeToActivityConsole(DateFormat.getDateTimeInstance().format(new Date())+ " - START WiFi 2.4");
        Intent intent = new Intent(this, WiFiTwoPointFourActivity.class);
        startActivity(intent);

    }


    public void showLocalDeviceInformation(View view)
    {

        ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
        sv.setBackground(getResources().getDrawable(R.drawable.console_background));


        // Each writeToActivityConsole call appends one line and schedules its own scroll to the
        // bottom.
        writeToActivityConsole(DateFormat.getDateTimeInstance().format(new Date())+ " - LOCAL DEVICE INFORMATION\n");
        writeToActivityConsole("CONNECTION : " + Utils.getConnectionState(this));
        writeToActivityConsole("IP (v4) : " + Utils.getIPAddress(true));
        writeToActivityConsole("IP (v6) : " + Utils.getIPAddress(false));
        writeToActivityConsole("MAC wlan0 : " + Utils.getMACAddress("wlan0"));
        writeToActivityConsole("MAC eth0 : " + Utils.getMACAddress("eth0"));
        writeToActivityConsole("SSID : " + Utils.getSSID(this));
        writeToActivityConsole("Device ID : " + Utils.getDeviceID(this));
        writeToActivityConsole(Utils.getScreenSize());
        writeToActivityConsole("SDK " + " " +  android.os.Build.VERSION.SDK);
        writeToActivityConsole("SERIAL : " + android.os.Build.SERIAL);
        writeToActivityConsole("MODEL : " + android.os.Build.MODEL);
        writeToActivityConsole("ID : " + android.os.Build.ID);
        writeToActivityConsole("MANUFACTURER : " + android.os.Build.MANUFACTURER);
        writeToActivityConsole("BRAND : " + android.os.Build.BRAND);
        writeToActivityConsole("TYPE : " + android.os.Build.TYPE);
        writeToActivityConsole("USER: " + android.os.Build.USER);
        writeToActivityConsole("BASE : " + android.os.Build.VERSION_CODES.BASE);
        writeToActivityConsole("BOARD: "+ android.os.Build.BOARD);
        writeToActivityConsole("BRAND " + android.os.Build.BRAND);
        writeToActivityConsole("INCREMENTAL " + android.os.Build.VERSION.INCREMENTAL);
        writeToActivityConsole("HOST " + android.os.Build.HOST);
        writeToActivityConsole("FINGERPRINT: " + android.os.Build.FINGERPRINT);
        writeToActivityConsole("Version Code: " + android.os.Build.VERSION.RELEASE);
        writeSeperatorLine();
        // Simulates a tap on the bottom console button so its layout-bound click handler runs, as
        // onResume also does.
        bottomButton.performClick();

}

	public void aboutNetworkToolSuite(View view) {

        ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
        sv.setBackground(getResources().getDrawable(R.drawable.console_background));

        writeToActivityConsole("SAMPLE APPS NETWORK TOOL SUITE");
        writeToActivityConsole("VERSION 1.0 - Initial Release - DECEMBER 2018");
        writeSeperatorLine();


    }

    /**
     * Appends without scrolling, unlike writeToActivityConsole; the result is a line holding "="
     * between blank lines.
     */
    public static void writeSeperatorLine()
	{

		String sepLine = "\n=\n";
		textConsole.append(sepLine+"\n");
	}



    /**
     * Appends one line plus a newline, then posts a scroll so it runs after the TextView has
     * grown.
     */
    public void writeToActivityConsole(String dataIn)
    {
    	
		textConsole.append(dataIn + "\n");
		// SCROLL CONSOLE VIEW
        final ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
        // Scrolls to the end once the new line is laid out, as bottomConsole does, so the line
        // just written is in view.
        sv.post(new Runnable()
        {
            public void run()
            {
                sv.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    /**
     * Empties the console and restores its background, leaving the stored ping numbers untouched.
     */
    public void clearConsole(View view)
    {
    	
    	textConsole.setText("");
    	ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
        sv.setBackground(getResources().getDrawable(R.drawable.console_background));

    }

    public void topConsole(View view)
    {
    	
        ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
        sv.fullScroll(View.FOCUS_UP);

    }

    public void bottomConsole(View view)
    {
    	
        ScrollView sv = (ScrollView)findViewById(R.id.consoleScrollView);
        sv.fullScroll(View.FOCUS_DOWN);

    }

    /**
     * Saves the four ping numbers before finish, so the next onCreate reads the latest values
     * rather than the defaults.
     */
    public void exitNetworkToolSuiteApp (View view)
    {
    	
    	SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedpreferences.edit();
    	editor.putInt("PING_IP1", STORED_PING_IP1);
		editor.putInt("PING_IP2", STORED_PING_IP2);
		editor.putInt("PING_IP3", STORED_PING_IP3);
		editor.putInt("PING_IP4", STORED_PING_IP4);
		// commit writes synchronously, so the values are stored before the activity closes; its
		// boolean result is not checked.
		editor.commit();
    	finish();
    	
    	
    }

    public void rateApp(View view)
    {

        // Without an active connection no intent is sent and only a toast is shown.
        if (isNetworkAvailable())
        {
            try
            {
                Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=biz.zalrilin.networktoolsuite"));
                startActivity(goMarket);
            } catch (ActivityNotFoundException e)
            {
                // Reached when no installed app can handle the view intent.
                Toast.makeText(getBaseContext(), "Google Play Store Not Available", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(getBaseContext(), "Internet Not Available", Toast.LENGTH_LONG).show();
        }

    }

    public void moreApps(View view)
    {

        if (isNetworkAvailable())
        {
            try
            {
                Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:Primitive Android"));
                startActivity(goMarket);
            }
            catch (ActivityNotFoundException e)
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
     * True only when an active network exists and reports itself connected; a null network info
     * gives false.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
	public void onResume()
	{
		
		super.onResume();

		// Runs on every resume, including the first one right after onCreate, so the console opens
		// at its newest line.
		bottomButton.performClick();



    }

    @Override
	public void onStop()
	{
		
		super.onStop();
		
	}

    @Override
	public void onDestroy()
	{
		// The next onCreate makes a new sound pool, so this one is released.
		mainActivitySoundPool.release();
		super.onDestroy();
	}

}
