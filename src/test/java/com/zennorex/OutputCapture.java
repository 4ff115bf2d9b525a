package com.zennorex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs a piece of the program with stdout and stderr sent to one buffer, for the tests to read.
 */
public final class OutputCapture
{
    private OutputCapture()
    {
    }
    
    /**
     * Runs the action and returns what it printed to stdout and stderr.
     */
    public static String capture(Runnable action)
    {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(buffer, true);
        System.setOut(stream);
        System.setErr(stream);
        try
        {
            action.run();
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString();
    }
}
