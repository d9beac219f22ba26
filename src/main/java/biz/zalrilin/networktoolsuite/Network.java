/*
 * Runs the system ping command through Runtime.exec, waits for it to exit and reads its standard
 * output. Each method sends one echo request. ping returns only the reply time and copies the full
 * output to PingActivity.verbosePingResultsText, the TTL variant returns a status tag plus raw
 * output for trace routing, and pingRA builds a reply line from the statistics summary. Failures
 * are recorded as text in the shared static pingError.
 */
package biz.zalrilin.networktoolsuite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Network
{
    private static final String TAG = "Network.java";
    /**
     * Reason for the latest failure; it is overwritten by each failing call and not cleared on
     * success.
     */
    public static String pingError;

    /*
     * Ping utility method, returns the exit value of ping
     *
     * @param addr
     */
    public static int pingHost(String addr) throws IOException, InterruptedException
    {

        // "-c 1" sends a single request; ping's exit value is 0 only when a reply came back.
        String newIP = "ping -c 1 " + addr;
        Process proc = Runtime.getRuntime().exec(newIP);
        proc.waitFor();
        return proc.exitValue();

    }

    /*
     * Pings the host once and returns the reply time in ms,
     * or null when there is no reply
     */
    public static String ping(String msg) throws IOException, InterruptedException
    {

        String myPingResult = null;
        // Cleared first so output from an earlier ping is not left behind when this one gets no
        // reply.
        PingActivity.verbosePingResultsText = "";
        StringBuffer echo = new StringBuffer();
        Runtime runtime = Runtime.getRuntime();

        try {
            // "-w 1" caps the whole run at one second, so a silent host does not block the caller
            // for long.
            Process process = runtime.exec("ping -c 1 -w 1 " + msg);
            process.waitFor();
            int exitValue = process.exitValue();

            if (exitValue == 0)
            {
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                BufferedReader buffer = new BufferedReader(reader);
                String line = "";
                while ((line = buffer.readLine()) != null) {
                    echo.append(line + "\n");
                }

                int start = echo.indexOf("time=");
                int finish = echo.indexOf(" ms\n", start);
                PingActivity.verbosePingResultsText = echo.toString();
                myPingResult = echo.substring(start + 5, finish);

            }
            else if (exitValue == 1)
            {
                pingError = "failed, exit = 1";

            }
            else
            {
                pingError = "error, exit = 2";

            }
            // Frees the process and its pipes once its output has been read.
            process.destroy();
        }
        catch(Exception e)
        {
        }


        // Any exception is swallowed, so callers see null exactly as for a host that did not
        // reply.
        return myPingResult;
    }



    /*
     * Pings the host once with the given TTL and returns
     * an exit status tag followed by the raw ping output
     */
    public static String ping(String msg, int ttlNumber) throws IOException, InterruptedException
    {

        StringBuffer echo = new StringBuffer();
        Runtime runtime = Runtime.getRuntime();

        try
        {
            // "-t" sets the probe's TTL, so a small value makes it expire at an earlier hop;
            // non-zero exits still return their output.
            Process process = runtime.exec("ping -t " + ttlNumber + " -c 1 " + msg);
            process.waitFor();
            int exitValue = process.exitValue();

            if (exitValue == 0)
            {

                BufferedReader buffer = null;
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                buffer = new BufferedReader(reader);
                String line = "";
                while ((line = buffer.readLine()) != null) {
                    echo.append(line + "\n");
                }

                process.destroy();
                // The tag is the first line, so callers can split at the first newline to get the
                // status, then the raw output.
                return "EXIT0" + "\n" + echo.toString();

            }
            else if (exitValue == 1)
            {

                BufferedReader buffer = null;
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                buffer = new BufferedReader(reader);
                String line = "";
                while ((line = buffer.readLine()) != null)
                {
                    echo.append(line + "\n");
                }

                process.destroy();
                return "EXIT1" + "\n" + echo.toString();



            }
            else
            {

                BufferedReader buffer = null;
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                buffer = new BufferedReader(reader);
                String line = "";
                while ((line = buffer.readLine()) != null)
                {
                    echo.append(line + "\n");
                }

                process.destroy();
                return "EXITOTHER" + "\n" + echo.toString();


            }
        }
        catch(Exception e)
        {
        }


        // Reached only when an exception was thrown before any tagged result was returned.
        return null;
    }

    /*
     * Pings the host once and returns a reply line with the
     * time taken from the ping statistics, or null when there is no reply
     */
    public static String pingRA(String msg) throws IOException, InterruptedException
    {

        StringBuffer echo = new StringBuffer();
        Runtime runtime = Runtime.getRuntime();

        try {
            Process process = runtime.exec("ping -c 1 -w 1 " + msg);
            process.waitFor();
            int exitValue = process.exitValue();

            if (exitValue == 0)
            {
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                BufferedReader buffer = new BufferedReader(reader);
                String line = "";
                while ((line = buffer.readLine()) != null) {
                    echo.append(line + "\n");
                }

                process.destroy();
                // The time comes from the statistics summary rather than from the reply line, as
                // in ping.
                return "Reply from " + msg + " - " + getPingStats(echo.toString()) + "ms";

            }
            else if (exitValue == 1)
            {
                pingError = "failed, exit = 1";

            }
            else
            {
                pingError = "error, exit = 2";

            }
            process.destroy();
        }
        catch(Exception e)
        {
        }


        return null;
    }

    public static String getPingStats(String pingresults)
    {


        // no packet loss: take the third value of the min/avg/max/mdev line
        if (pingresults.contains(" 0% packet loss"))
        {
            // The leading space keeps "100% packet loss" from matching. For "rtt min/avg/max/mdev
            // = 23.1/23.4/23.9/0.2 ms", skipping "/mdev = " leaves "23.1/23.4/23.9/0.2", and index
            // 2 of the split gives "23.9".
            int start = pingresults.indexOf("/mdev = ");
            int end = pingresults.indexOf(" ms\n", start);
            String pingResultsOnly = pingresults.substring(start+8,end);
            String[] separated = pingResultsOnly.split("/");
            return separated[2];

        }
        else if (pingresults.contains("100% packet loss"))
        {
            pingError = "100% packet loss";
            return null;
        }

        else if (pingresults.contains("% packet loss"))
        {
            // Checked after the 100% case, because "100% packet loss" also contains this text.
            pingError = "partial packet loss";
            return null;
        }

        else if(pingresults.contains("unknown host"))
        {
            pingError = "unknown host";
            return null;
        }
        else
        {
            pingError = "unknown error in getPingStats";
            return null;
        }


    }

}
