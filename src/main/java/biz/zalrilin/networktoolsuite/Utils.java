/*
 * Static helpers for the rest of the app: hex-encoding bytes, reading a file into a string, and
 * reading device and network details such as MAC and IP address, WiFi SSID, screen size, Android
 * ID and connection type. The methods share no state and do not call each other. getMACAddress and
 * getIPAddress catch any exception and return an empty string instead.
 */
package biz.zalrilin.networktoolsuite;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Utils {

    /**
     * Masks each byte to 0..255 and writes two uppercase hex digits, padding values under 16 with
     * a zero, so bytes -1 and 10 give FF0A.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int val = bytes[i];
            val = val & 0xff;
            if (val < 16)
                result.append("0");
            result.append(Integer.toHexString(val).toUpperCase());
        }
        return result.toString();
    }

    /**
     * Returns null instead of throwing if the UTF-8 encoding lookup fails.
     */
    public static byte[] getUTF8Bytes(String str) {
        try { return str.getBytes("UTF-8"); } catch (Exception ex) { return null; }
    }

    /**
     * Reads the whole file in 1024-byte chunks. A UTF-8 byte order mark is looked for only at the
     * start of the first chunk, where count is still 0, and is dropped when found. Files with the
     * mark are decoded as UTF-8, and all others with the platform default charset.
     */
    public static String loadFileAsString(String filename) throws java.io.IOException {
        final int BUFLEN = 1024;
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename), BUFLEN);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFLEN);
            byte[] bytes = new byte[BUFLEN];
            boolean isUTF8=false;
            int read,count=0;
            while((read=is.read(bytes)) != -1) {
                if (count==0 && bytes[0]==(byte)0xEF && bytes[1]==(byte)0xBB && bytes[2]==(byte)0xBF ) {
                    isUTF8=true;
                    baos.write(bytes, 3, read-3); // drop UTF8 bom marker
                } else {
                    baos.write(bytes, 0, read);
                }
                count+=read;
            }
            return isUTF8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
        } finally {
            // Errors from close are swallowed so they cannot replace the returned string or the
            // read error being thrown.
            try{ is.close(); } catch(Exception ex){}
        }
    }

    /**
     * With a null name, the first listed interface is used; otherwise, the first whose name
     * matches ignoring case. If that interface has no hardware address, the result is empty and
     * the next interface is not tried.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] macBytes = intf.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:",b));
                }

                // Each byte adds two digits and a colon, so the trailing colon is removed. Six
                // bytes give 17 characters, such as 0A:1B:2C:3D:4E:5F.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Returns the first non-loopback address of the wanted family, judged by whether its text
     * contains a colon. IPv6 results lose any zone suffix after % and are uppercased, so
     * fe80::1%wlan0 becomes FE80::1.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // ignore exceptions
        return "";
    }

    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID();
    }

    public static String getScreenSize() {
        return "Screen Height = " + Integer.toString(Resources.getSystem().getDisplayMetrics().heightPixels) + " : Screen Width = " + Integer.toString(Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Indexes 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Mobile is checked first,
     * so it is reported when both are up. A failing mobile lookup leaves mobile null, and the WiFi
     * state decides.
     */
    public static String getConnectionState(Context context) {
        String status;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            State mobile = null;
            try {
                mobile = cm.getNetworkInfo(0).getState();
            } catch (Exception ignored) {}
            State wifi = cm.getNetworkInfo(1).getState();
            if (mobile == State.CONNECTED || mobile == State.CONNECTING)
                status = "MOBILE DATA";
            else if (wifi == State.CONNECTED || wifi == State.CONNECTING)
                status = "WIFI";
            else
                status = "NO DATA CONNECTION";
        } else {
            status = "ERROR?";
        }
        return status;
    }
}
