package com.zennorex.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zennorex.OutputCapture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs HeartBeatClient.main against standin.HeartBeatServer, started on free ports.
 */
public class HeartBeatClientTest
{
    /**
     * Relative path, resolved against the working directory the tests run from.
     */
    private static final String CONF = "conf/universalPlugin.xml";
    
    /**
     * Captures the digits printed after "Result:".
     */
    private static final Pattern RESULT = Pattern.compile("Result:(\\d+)");
    
    private static Process server;
    
    private static String rpcPort;
    
    private static String thriftPort;
    
    private static String closedPort;
    
    @BeforeClass
    public static void startServer() throws IOException
    {
        rpcPort = freePort();
        thriftPort = freePort();
        // Reserved but never served, so connections to it are refused.
        closedPort = freePort();
        // Result code 0, so the shared server reports its service as normal.
        server = startServer(rpcPort, thriftPort, "0");
    }
    
    /**
     * Starts standin.HeartBeatServer as a separate process and waits until it serves.
     */
    private static Process startServer(String rpc, String thrift, String resultCode) throws IOException
    {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            "standin.HeartBeatServer", rpc, thrift, resultCode).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Blocks until the ready line and echoes the lines before it. A null line means the
        // process ended before it was ready.
        while (null != (line = reader.readLine()) && !line.contains("stand-in serving"))
        {
            System.out.println(line);
        }
        assertTrue("the stand-in server did not start", null != line);
        return process;
    }
    
    @AfterClass
    public static void stopServer()
    {
        // Kills the shared server so it doesn't outlive the test run.
        server.destroy();
    }
    
    @Test
    public void testArgumentCheck()
    {
        // Six arguments instead of seven give 5, as does the module name "a-b". A three-part IP
        // gives 9 and port 70000 gives 12.
        assertResult("5", run(CONF, "FMS", "127.0.0.1", rpcPort, "false", "0"));
        assertResult("5", run(CONF, "a-b", "127.0.0.1", rpcPort, "false", "0", "0"));
        assertResult("9", run(CONF, "FMS", "1.2.3", rpcPort, "false", "0", "0"));
        assertResult("12", run(CONF, "FMS", "127.0.0.1", "70000", "false", "0", "0"));
        // With the flag true, the second IP and port are checked as well and give the same codes.
        assertResult("9", run(CONF, "FMS", "127.0.0.1", rpcPort, "true", "1.2.3", thriftPort));
        assertResult("12", run(CONF, "FMS", "127.0.0.1", rpcPort, "true", "127.0.0.1", "0"));
    }
    
    @Test
    public void testPluginConfiguration()
    {
        // With the property cleared, the result is 6. A module missing from the configuration,
        // XYZ, gives 5.
        assertResult("6", run(null, "FMS", "127.0.0.1", rpcPort, "false", "0", "0"));
        assertResult("5", run(CONF, "XYZ", "127.0.0.1", rpcPort, "false", "0", "0"));
    }
    
    @Test
    public void testRpcHeartBeat() throws IOException
    {
        // Lowercase "fms" is expected to succeed just like "FMS".
        String output = run(CONF, "fms", "127.0.0.1", rpcPort, "false", "0", "0");
        assertTrue(output, output.contains("[HeartBeat] errorCode:0"));
        assertResult("0", output);
        // Nothing listens on closedPort, so the RPC heartbeat fails and gives 6.
        assertResult("6", run(CONF, "PMS", "127.0.0.1", closedPort, "false", "0", "0"));
        
        // A service that answers a non-zero code reports itself abnormal.
        String abnormalPort = freePort();
        // A second server on fresh ports answers code 3. It is destroyed in finally, so it stops
        // even if run throws.
        Process abnormal = startServer(abnormalPort, freePort(), "3");
        try
        {
            output = run(CONF, "FMS", "127.0.0.1", abnormalPort, "false", "0", "0");
        }
        finally
        {
            abnormal.destroy();
        }
        assertTrue(output, output.contains("[HeartBeat] errorCode:3"));
        assertResult("6", output);
    }
    
    @Test
    public void testThriftHeartBeat() throws IOException
    {
        // PMS over thrift to the live server gives 0, while FMS against the unserved port gives 6.
        assertResult("0", run(CONF, "PMS", "127.0.0.1", rpcPort, "true", "127.0.0.1", thriftPort));
        assertResult("6", run(CONF, "FMS", "127.0.0.1", rpcPort, "true", "127.0.0.1", closedPort));
        
        File other = File.createTempFile("otherPlugin", ".xml");
        other.deleteOnExit();
        // Copy of the configuration with the PMS module renamed NMS.
        Files.writeString(other.toPath(), Files.readString(Paths.get(CONF)).replace(">PMS<", ">NMS<"));
        // The test expects 0 for NMS even though its thrift port is unserved.
        assertResult("0", run(other.getPath(), "NMS", "127.0.0.1", rpcPort, "true", "127.0.0.1", closedPort));
    }
    
    private static String freePort() throws IOException
    {
        // Port 0 asks the OS for a free port. The socket closes on return, so the port is free but
        // not held.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return String.valueOf(socket.getLocalPort());
        }
    }
    
    /**
     * Runs main with the plugin configuration property set (or cleared, for null) and returns
     * what it printed to stdout and stderr.
     */
    private static String run(String config, String... args)
    {
        // The property is JVM-wide, so each run sets or clears it rather than inheriting the last
        // value.
        if (null == config)
        {
            System.clearProperty("heartbeat.plugin.config");
        }
        else
        {
            System.setProperty("heartbeat.plugin.config", config);
        }
        return OutputCapture.capture(() -> HeartBeatClient.main(args));
    }
    
    private static void assertResult(String expected, String output)
    {
        Matcher matcher = RESULT.matcher(output);
        assertTrue(output, matcher.find());
        assertEquals(output, expected, matcher.group(1));
        // A second match would mean more than one Result line was printed.
        assertTrue("more than one result: " + output, !matcher.find());
    }
}
