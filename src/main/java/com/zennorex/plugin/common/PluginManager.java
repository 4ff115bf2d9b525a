package com.zennorex.plugin.common;

/**
 * 功能描述：插件管理类<br>
 */
public final class PluginManager
{
    /**
     * INSTANCE 单例Object
     */
    private static final PluginManager INSTANCE = new PluginManager();
    
    private PluginManager()
    {
    }
    
    /**
     * 功能描述：获取插件管理实例
     * @return 插件管理实例
     */
    public static PluginManager getInstance()
    {
        return INSTANCE;
    }
    
    /**
     * 功能描述：加载插件配置
     * @return true 初始化成功；false 初始化失败
     */
    public boolean init()
    {
        return UniversalPlugin.getInstance().initConfig();
    }
}
