/*
 * Gives the path of the plugin configuration file, read from the heartbeat.plugin.config system
 * property through one shared instance. The property is read again on every call, so a path set
 * later is seen by the next call.
 */
package com.zennorex.plugin.common;

/**
 * 功能描述：配置文件操作类，插件配置文件路径来自系统属性heartbeat.plugin.config<br>
 */
public final class ConfFileOperator
{
    /**
     * PLUGIN_CONFIG_PROPERTY 插件配置文件路径的系统属性
     */
    private static final String PLUGIN_CONFIG_PROPERTY = "heartbeat.plugin.config";
    
    /**
     * INSTANCE 单例Object
     */
    private static final ConfFileOperator INSTANCE = new ConfFileOperator();
    
    /**
     * Private, so INSTANCE is the only object there is.
     */
    private ConfFileOperator()
    {
    }
    
    /**
     * 功能描述：获取实例
     * @return 实例
     */
    public static ConfFileOperator getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * 功能描述：获取插件配置文件路径
     * @return 路径，未设置系统属性时返回null
     */
    public String getPluginConfigPath()
    {
        return System.getProperty(PLUGIN_CONFIG_PROPERTY);
    }
}
