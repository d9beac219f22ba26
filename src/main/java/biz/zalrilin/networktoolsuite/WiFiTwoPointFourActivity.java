package biz.zalrilin.networktoolsuite;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.text.DateFormat;
import java.util.Date;
import java.util.Timer;

/**
 * Wi-Fi 2.4 GHz screen. ScanWiFiTask copies each scan into the static arrays every second and
 * WiFiGraphView draws them as channel against signal level.
 */
public class WiFiTwoPointFourActivity extends Activity {

    /**
     * Set from the display metrics in onCreate before the layout inflates, and read by
     * WiFiGraphView's constructor.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Room for every result of a scan; channel 0 marks an empty slot, which the graph skips.
     */
    public static int arraySize = 256;
    public static int[] wiFiChannels = new int[arraySize];
    public static int[] wiFiLevels = new int[arraySize];
    public static String[] wiFiNames = new String[arraySize];
    public static boolean showSSID = false;

    public static NetworkInfo Info;
    public static boolean mobileData;
    public static WifiManager wifiManager;
    public static WiFiGraphView myWiFiGraphView;

    Timer scanTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FULLSCREEN
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // WiFiGraphView's constructor reads the screen size, so it is set before the layout inflates.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        setContentView(R.layout.activity_wifi);
        myWiFiGraphView = (WiFiGraphView) findViewById(R.id.WiFiGraph);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // No mobile network info, a null, counts as no mobile data.
        mobileData = mobileInfo != null && mobileInfo.isConnected();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The arrays are static and outlive the screen, so they are emptied before the first scan
        // to keep the previous visit's results off the graph.
        clearArrays();
        // The first scan runs after one second and then every second, on the Timer's own thread.
        scanTimer.schedule(new ScanWiFiTask(), 1000, 1000);
    }

    /**
     * Channel 0 marks a slot as empty and names become "", never null.
     */
    public static void clearArrays() {
        for (int i = 0; i < arraySize; i++) {
            wiFiChannels[i] = 0;
            wiFiLevels[i] = 0;
            wiFiNames[i] = "";
        }
    }

    /**
     * 2412 MHz is channel 1 and each channel up to 13 is 5 MHz higher; 2484 MHz is channel 14.
     * Anything else is not a 2.4 GHz channel and gives -1.
     */
    public static int getChannelFromFrequency(int frequency) {
        if (frequency == 2484)
            return 14;
        if (frequency >= 2412 && frequency <= 2472 && (frequency - 2412) % 5 == 0)
            return (frequency - 2407) / 5;
        return -1;
    }

    public void toggleSSID(View view) {
        Button ssidButton = (Button) findViewById(R.id.ssidButton);
        showSSID = !showSSID;
        if (showSSID)
            ssidButton.setBackground(getResources().getDrawable(R.drawable.button_on_background));
        else
            ssidButton.setBackground(getResources().getDrawable(R.drawable.button_off_background));
        // postInvalidate redraws the graph with the new label state, and it may be called from any
        // thread.
        myWiFiGraphView.postInvalidate();
    }

    public void exitApp(View view) {
        MainActivity.textConsole.append(DateFormat.getDateTimeInstance().format(new Date()) + " - STOP WiFi 2.4" + "\n");
        MainActivity.writeSeperatorLine();
        finish();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so that no scan runs into a destroyed screen, because a
        // Timer thread keeps running until it is cancelled.
        scanTimer.cancel();
        super.onDestroy();
    }
}
