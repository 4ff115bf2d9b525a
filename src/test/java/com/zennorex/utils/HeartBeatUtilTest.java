/*
 * Checks the three HeartBeatUtil validators on accepted and rejected inputs, including the range
 * edges and null.
 */
package com.zennorex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeartBeatUtilTest
{
    @Test
    public void testRules()
    {
        assertTrue(HeartBeatUtil.checkModuleName("Fms_2"));
        // " FMS" fails because matches() needs the whole string to be word characters.
        for (String name : new String[] {"a-b", "", " FMS", null})
        {
            assertFalse(name, HeartBeatUtil.checkModuleName(name));
        }
        
        assertTrue(HeartBeatUtil.checkIPV4("0.0.0.0"));
        // These octets cover each branch of the octet rule: 255, 249, 199 and 10.
        assertTrue(HeartBeatUtil.checkIPV4("255.249.199.10"));
        for (String ip : new String[] {"256.1.1.1", "1.2.3", "1.2.3.4.5", "1.2.3.", "a.b.c.d", "1..2.3", null})
        {
            assertFalse(ip, HeartBeatUtil.checkIPV4(ip));
        }
        
        assertTrue(HeartBeatUtil.checkPort("1"));
        assertTrue(HeartBeatUtil.checkPort("65535"));
        // "99999999999" fails the five-digit rule before parseInt, which would overflow on it.
        // "65536" passes the digit rule but fails the range. "+80" fails even though parseInt
        // would accept the sign.
        for (String port : new String[] {"0", "65536", "99999999999", "-1", "+80", "8o", "", null})
        {
            assertFalse(port, HeartBeatUtil.checkPort(port));
        }
    }
}
