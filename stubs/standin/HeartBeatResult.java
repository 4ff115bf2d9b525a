/*
 * Stand-in for what a monitored service's heartbeat returns: the service's result code.
 */
package standin;

import java.io.Serializable;

public class HeartBeatResult implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private final int resultCode;
    
    public HeartBeatResult(int resultCode)
    {
        this.resultCode = resultCode;
    }
    
    public int getResultCode()
    {
        return resultCode;
    }
}
