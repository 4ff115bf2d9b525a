/*
 * Tests UniversalPlugin.initConfig by writing XML to temporary files, pointing the
 * heartbeat.plugin.config property at them, and checking both the boolean result and the captured
 * console output. Each call writes a new file. The property applies to the whole JVM and stays set
 * after a test.
 */
package com.zennorex.plugin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.zennorex.OutputCapture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UniversalPlugin.initConfig on files that the test writes.
 */
public class UniversalPluginTest
{
    /**
     * One complete entry. The tests repeat it, strip its resultCode, or use it without the list
     * wrapper.
     */
    private static final String ENTRY = "<pluginInfo><module>REPEAT</module><interfaceClass>a.B</interfaceClass>"
        + "<methodName>heartBeat</methodName><resultCode>getResultCode</resultCode></pluginInfo>";
    
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    
    /**
     * Everything initConfig printed during the last capture call.
     */
    private String output;
    
    /**
     * Set inside the lambda in capture, because a lambda can't assign a local variable.
     */
    private boolean initialized;
    
    @Test
    public void testRepeatsFiltered() throws IOException
    {
        // Two identical entries: loading is expected to succeed, warn about the repeat and keep
        // one bean, found by its module name.
        assertTrue(initConfig("<list>" + ENTRY + ENTRY + "</list>"));
        assertTrue(output, output.contains("There is repeat value in universal plugin file."));
        assertTrue(output, output.contains("pluginXmlList size=1"));
        assertEquals("a.B", UniversalPlugin.getInstance().getPluginObj().get("REPEAT").getInterfaceClass());
    }
    
    @Test
    public void testBadFilesFail() throws IOException
    {
        // Without resultCode the entry fails the four-field check, and the whole load is expected
        // to fail.
        assertFalse(initConfig("<list>" + ENTRY.replace("<resultCode>getResultCode</resultCode>", "") + "</list>"));
        assertTrue(output, output.contains("pluginBean is invalide"));
        
        // A bare pluginInfo root, not wrapped in list, is expected to fail in initPluginXml.
        assertFalse(initConfig(ENTRY));
        assertTrue(output, output.contains("Failed to run initPluginXml()"));
        
        // Points at a file in the temp folder that is never created.
        System.setProperty("heartbeat.plugin.config", new File(folder.getRoot(), "missing.xml").getPath());
        assertFalse(capture());
        assertTrue(output, output.contains("The config file is not exist."));
    }
    
    private boolean initConfig(String xml) throws IOException
    {
        // newFile creates a fresh, uniquely named empty file, so earlier calls don't leak into
        // later ones.
        File file = folder.newFile();
        Files.writeString(file.toPath(), xml);
        System.setProperty("heartbeat.plugin.config", file.getPath());
        return capture();
    }
    
    private boolean capture()
    {
        output = OutputCapture.capture(() -> initialized = UniversalPlugin.getInstance().initConfig());
        return initialized;
    }
}
