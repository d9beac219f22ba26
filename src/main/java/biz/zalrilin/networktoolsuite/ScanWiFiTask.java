package biz.zalrilin.networktoolsuite;

import android.net.wifi.ScanResult;

import java.util.List;
import java.util.TimerTask;

/**
 * Timer job that copies the current Wi-Fi scan into the graph arrays, then asks the graph to
 * redraw.
 */
public class ScanWiFiTask extends TimerTask 
{ 
    public void run()
    {
        if (WiFiTwoPointFourActivity.Info != null)
        {
            /* only scan while Wi-Fi is connected and mobile data is not in use */
            if (WiFiTwoPointFourActivity.Info.isConnectedOrConnecting() == true
                    && WiFiTwoPointFourActivity.mobileData != true)
            {
                /* Clear arrays of existing data */
                WiFiTwoPointFourActivity.clearArrays();
                
                /* Get connection type and subtype */
                WiFiTwoPointFourActivity.Info.getType();
                WiFiTwoPointFourActivity.Info.getSubtype();

                /* get WiFi scanResults from WiFiManager and save to arrays for graphing and listing */
                List<ScanResult> scanResults = WiFiTwoPointFourActivity.wifiManager.getScanResults();
                
                // The arrays must have room for every scan result, or the loop throws
                // ArrayIndexOutOfBoundsException.
                int scan = 0;
                
                for (scan = 0; scan < scanResults.size(); scan++) 
                {
                    /* get Wi-Fi data from listed AP's and store to wiFiChannels array for graphs */
                    WiFiTwoPointFourActivity.wiFiChannels[scan] = WiFiTwoPointFourActivity.getChannelFromFrequency(scanResults.get(scan).frequency);
                    /* get Wi-Fi Signal level from listed AP's and store to wiFiLevels array for graphs */
                    WiFiTwoPointFourActivity.wiFiLevels[scan] = scanResults.get(scan).level;
                    /* get Wi-Fi Name from listed AP's and store to wiFiNames array for graphs */
                    WiFiTwoPointFourActivity.wiFiNames[scan] = scanResults.get(scan).SSID;
                }
                /* re-draw Wi-Fi graph view */
                WiFiTwoPointFourActivity.myWiFiGraphView.postInvalidate();
            }
        }
    }
}
