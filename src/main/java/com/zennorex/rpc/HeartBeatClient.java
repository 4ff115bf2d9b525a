/*
 * Command-line health probe that takes six arguments (module name, RPC IP, RPC port, a
 * thrift-check flag, thrift IP and thrift port). main validates them, finds the module's
 * PluginConfigBean through PluginManager and UniversalPlugin, and gets an RPC proxy for the
 * configured interface. It then calls, by reflection, the configured no-argument heartbeat method
 * and, on its result, the configured result-code method. If that code is 0 and the flag is "true",
 * FMS and PMS are also probed over thrift. Outcomes are reported only as "[HeartBeat] Result:"
 * text: 0 normal, 5 invalid parameter, 6 abnormal, 9 bad IP, 12 bad port.
 */
package com.zennorex.rpc;

import com.zennorex.plugin.common.PluginConfigBean;
import com.zennorex.plugin.common.PluginManager;
import com.zennorex.plugin.common.UniversalPlugin;
import com.zennorex.plugin.thrift.FMSThriftClient;
import com.zennorex.plugin.thrift.IThriftClient;
import com.zennorex.plugin.thrift.PMSThriftClient;
import com.zennorex.utils.HeartBeatUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import omm.south.client.ThriftClient;

import org.wcc.framework.business.service.ServiceProxyFactory;

/**
 * Instances carry no state. main creates one only to reach the instance thrift-check methods.
 */
public class HeartBeatClient 
{
    /**
     * MODULE_NAME_INDEX 服务ID
     */
    private static final int MODULE_NAME_INDEX = 0;
    /**
     * RPC_IP_INDEX rpc ip
     */
    private static final int RPC_IP_INDEX = 1;
    /**
     * RPC_PORT_INDEX rpc 端口
     */
    private static final int RPC_PORT_INDEX = 2;
    /**
     * IS_CHECK_THRIFT_INDEX 是否是CHECK THRIFT
     */
    private static final int IS_CHECK_THRIFT_INDEX = 3;
    /**
     * THRIFT_IP_INDEX THRIFT IP
     */
    private static final int THRIFT_IP_INDEX = 4;
    /**
     * THRIFT_PORT_INDEX THRIFT 端口
     */
    private static final int THRIFT_PORT_INDEX = 5;
    /**
     * PARAM_COUNT 参数个数
     */
    private static final int PARAM_COUNT = 6;
    
    /**
     * SERVER_NORMAL 服务正常
     */
    private static final int SERVER_NORMAL = 0;
    
    /**
     * PARAM_INVALID 参数非法
     */
    private static final int PARAM_INVALID = 5;
    
    /**
     * SERVER_ABNORMAL 服务异常
     */
    private static final int SERVER_ABNORMAL = 6;
    
    /**
     * PARAM_IP_INVALID IP非法
     */
    private static final int PARAM_IP_INVALID = 9;
    
    /**
     * PARAM_PORT_INVALID 端口非法
     */
    private static final int PARAM_PORT_INVALID = 12;
    
    /**
     * Returns normally on every reported outcome and never calls System.exit, so a caller must
     * read the printed Result line, not the exit status.
     */
    public static void main(String args[])
    {
        if (!checkParam(args))
        {
            return ;
        }
        PluginConfigBean bean = getPluginConfigBean(args);
        if(bean == null)
        {
            return ;
        }
        
        // Overwritten only when the whole reflective chain succeeds, because every exception path
        // returns before the check below.
        int errorCode = -1;
        String rpcIp = args[RPC_IP_INDEX];
        String rpcPort = args[RPC_PORT_INDEX];
        
        try 
        {
            // 接口类型
            Class<?> pluginClassInfo = Class.forName(bean.getInterfaceClass().trim());
            // The port string was already accepted by checkParam before parseInt runs here.
            Object server = ServiceProxyFactory.lookup(pluginClassInfo, rpcIp, Integer.parseInt(rpcPort), true);
            
            // getDeclaredMethod searches only methods declared on the proxy's runtime class
            // itself, not inherited ones, and only those with no parameters. A miss throws
            // NoSuchMethodException, which is handled below.
            Method heartBeatMethod = server.getClass().getDeclaredMethod(bean.getMethodName());
            Object heartBeatResult = callMethod(heartBeatMethod, server);
            // callMethod returns null both when the invoke failed and when the heartbeat method
            // itself returned null, and both are reported as abnormal.
            if(null == heartBeatResult)
            {
                System.err.println("[HeartBeat] Result:" + SERVER_ABNORMAL);
                return ;
            }
            
            Method resultCodeMethod = heartBeatResult.getClass().getDeclaredMethod(bean.getResultCode());
            // If callMethod returns null, unboxing throws NullPointerException. A non-Integer
            // result throws ClassCastException. The generic handler reports either one as
            // abnormal.
            errorCode = (Integer) callMethod(resultCodeMethod, heartBeatResult);
       
        } 
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] Result:" + SERVER_ABNORMAL);
            return ;
        } 
        catch (SecurityException e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] Result:" + SERVER_ABNORMAL);
            return ;
        } 
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] Result:" + SERVER_ABNORMAL);
            return ;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] Result:" + SERVER_ABNORMAL);
            return ;
        }
        System.out.println("[HeartBeat] errorCode:" + errorCode);
        // Any code other than 0 is reported as 6. The raw code appears only in the errorCode log
        // line above.
        if (SERVER_NORMAL != errorCode)
        {
            System.err.println("[HeartBeat] Result:" + SERVER_ABNORMAL);
            return ;
        }

        // 如果需要检查thrift，则进入以下函数
        if(checkThrift(args))
        {
            // true means checkThrift already printed the final result, either normal because the
            // check was skipped or abnormal because thrift failed. false means thrift passed and
            // the normal line below is printed.
            return ;
        }
        
        // 全部服务正常
        System.out.println("[HeartBeat] Result:" + SERVER_NORMAL);
    }
    
    private static PluginConfigBean getPluginConfigBean(String[] args)
    {
        // 获取配置信息
        PluginManager pluginManager = PluginManager.getInstance();
        // A failed PluginManager init is reported as abnormal (6), not as a parameter error.
        if (!(pluginManager.init()))
        {
            System.err.println("[HeartBeat] Result:" + SERVER_ABNORMAL);
            return null;
        }
        
        Map<String, PluginConfigBean> map = UniversalPlugin.getInstance().getPluginObj();
        
        // 如果不包含module，则返回错误
        String moduleName = args[MODULE_NAME_INDEX];
        // The argument is upper-cased before lookup, so "fms" matches a key "FMS" but never a
        // mixed-case key such as "Fms".
        if (!map.containsKey(moduleName.toUpperCase()))
        {
            System.err.println("[HeartBeat] Result:" + PARAM_INVALID);
            return null;
        }
        
        // 获取PluginConfigBean
        return map.get(moduleName.toUpperCase());
    }
    
    /**
     * 功能描述: 检查Thrift<br> 
     */
    private static boolean checkThrift(String[] args)
    {
        // Any value other than a case-insensitive "true" skips the thrift probe. For example "yes"
        // or "1" ends with Result 0 here.
        String isCheckThrift = args[IS_CHECK_THRIFT_INDEX];
        // 不用再往下进行了
        if (!isCheckThrift.equalsIgnoreCase("true"))
        {
            System.out.println("[HeartBeat] Result:" + SERVER_NORMAL);
            return true;
        }
        
        String thriftIp = args[THRIFT_IP_INDEX];
        String thriftPort = args[THRIFT_PORT_INDEX];
        
        String moduleName = args[MODULE_NAME_INDEX];
        HeartBeatClient heartBeatClient = new HeartBeatClient();
        // Calls the three-argument instance overload, which picks a thrift client by module name.
        if(!heartBeatClient.checkThrift(moduleName, thriftIp, thriftPort))
        {
            System.out.println("[HeartBeat] Result:" + SERVER_ABNORMAL);
            return true;
        }
        
        return false;
    }
    
    /**
     * 功能描述：校验输入参数是否合法
     * @param String args[] 输入参数的args 
     * @return true 表示参数合法；false，表示参数非法
     */
    private static boolean checkParam(String args[])
    {
        // Exactly six arguments are required even when thrift is not checked. In that case the
        // last two are never validated, because the flag test below returns early.
        if (null == args || PARAM_COUNT != args.length)
        {
            System.err.println("[HeartBeat] param count is wrong ,Result:" + PARAM_INVALID);
            return false;
        }
        
        /*********************校验moduleID合法性*************************/
        String moduleName  = args[MODULE_NAME_INDEX];
        if(!HeartBeatUtil.checkModuleName(moduleName))
        {
            System.err.println("[HeartBeat] moduleName is "+ moduleName +",Result:" + PARAM_INVALID);
            return false;
        }
        
        /*********************校验rpcIp合法性*************************/
        String rpcIP = args[RPC_IP_INDEX];
        if (!HeartBeatUtil.checkIPV4(rpcIP))
        {
            System.err.println("[HeartBeat] rpcIP is "+rpcIP+",Result:" + PARAM_IP_INVALID);
            return false;
        }
        
        /*********************校验rpcPort合法性*************************/
        String rpcPort = args[RPC_PORT_INDEX];
        if (!HeartBeatUtil.checkPort(rpcPort))
        {
            System.err.println("[HeartBeat] rpcPort is "+rpcPort+",Result:" + PARAM_PORT_INVALID);
            return false;
        }
        
        String isCheckThrift = args[IS_CHECK_THRIFT_INDEX];
        if (!isCheckThrift.equalsIgnoreCase("true"))
        {
            return true;
        }
        
        String thriftIP = args[THRIFT_IP_INDEX];
        if (!HeartBeatUtil.checkIPV4(thriftIP))
        {
            System.err.println("[HeartBeat] thriftIP is "+thriftIP+",Result:" + PARAM_IP_INVALID);
            return false;
        }
        
        /*********************校验thriftPort合法性*************************/
        String thriftPort = args[THRIFT_PORT_INDEX];
        if (!HeartBeatUtil.checkPort(thriftPort))
        {
            System.err.println("[HeartBeat] thriftPort is "+thriftPort+",Result:" + PARAM_PORT_INVALID);
            return false;
        }
        
        return true;
    }
    /**
     * 功能描述：检查Thrift
     * @param name : 服务名
     * @param thriftIP : thrift Ip
     * @param thriftPort : thrift 端口
     * @return true 检查成功；false 检查失败
     */
    private boolean checkThrift(String name, String thriftIP, String thriftPort)
    {
        // Only FMS and PMS have thrift clients. Any other module passes this step without a thrift
        // call.
        if(name.equalsIgnoreCase("FMS"))
        {
            return getServiceStatus(new FMSThriftClient(), thriftIP, thriftPort);
        }
        else if(name.equalsIgnoreCase("PMS"))
        {
            return getServiceStatus(new PMSThriftClient(), thriftIP, thriftPort);
        }
        return true;
    }
    
    /**
     * 功能描述：反射调用无参方法
     * @param Method method : 反射函数
     * @param  Object obj : 实例
     * @return Object invoke结果 如果没有则返回null
     */
    private static Object callMethod(Method method, Object obj)
    {
        // invoke passes no arguments, so the method must take none. Every failure is logged and
        // turned into a null return.
        try 
        {
            return method.invoke(obj);
        } 
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] IllegalArgumentException: " + e);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] IllegalAccessException: " + e);
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] InvocationTargetException: " + e);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] Exception: " + e);
        }
        return null;
    }
    
    /**
     * 功能描述：通过Thrift的方式获取服务状态
     * @param IThriftClient client : thrift客户端接口
     * @param String thriftIP : 需要获取Thrift服务状态的IP
     * @param String thriftPort : 需要获取Thrift服务状态的端口
     * @return true 服务正常，false 服务异常
     */
    private boolean getServiceStatus(IThriftClient client, String thriftIP, String thriftPort)
    {
        // The client is closed in finally whether the heartbeat send returns true, returns false
        // or throws, and the null guard covers a client that failed to be created.
        ThriftClient sockClient = client.getThriftClient(thriftIP, thriftPort);
        try
        {
            if(client.sendHeartMsgToServer(sockClient))
            {
                return true;
            }
            return false;
        }
        finally
        {
            if (null != sockClient)
            {
                sockClient.close();
            }
        }
    }
}
