/*
 * Reads a plugin XML file, whose path comes from ConfFileOperator, into PluginConfigBean entries,
 * drops duplicates and registers each entry in a map keyed by its trimmed module name. One
 * instance is created when the class loads and is shared by every caller, and its map starts
 * empty, so initConfig must run before getPluginObj returns anything useful. initConfig drives the
 * whole path: it checks that the file exists, has initPluginXml parse it with XStream, has
 * repeatPluginHandle dedupe the list, and hands each entry to loadPluginInstance. Any failure is
 * logged to stderr and makes initConfig return false. Entries stored before a failing one stay in
 * the map.
 */
package com.zennorex.plugin.common;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * 功能描述：通用的插件操作类<br> 
 */
public final class UniversalPlugin
{
    /**
     * INSTANCE 单例Object
     */
    private static final UniversalPlugin INSTANCE = new UniversalPlugin();
    
    /**
     * xml初始化Object
     */
    private Map<String, PluginConfigBean> pluginObj;
    
    /**
     * 功能描述：构造函数
     */
    private UniversalPlugin()
    {
        // Filled only by loadPluginInstance, and never cleared, so entries from an earlier
        // initConfig call stay in it.
        this.pluginObj = new HashMap<String, PluginConfigBean>();
    }
    
    /**
     * 功能描述：获取插件管理实例
     * @return 插件管理实例
     */
    public static UniversalPlugin getInstance()
    {
        // Always the same object, so every caller sees the same plugin map.
        return INSTANCE;
    }
    
    /**
     * 功能描述：读取插件配置文件并初始化插件信息
     * 初始包括：1、校验插件配置文件存在
     *           2、解析xml配置并过滤重复值
     *           3、按模块名登记插件配置
     * @return boolean: true（初始化成功）
     *                  false（初始化失败）
     */
    public boolean initConfig()
    {
        /*************获取配置文件路径**********************/
        String pluginFile = ConfFileOperator.getInstance().getPluginConfigPath();
        // A missing path fails at once, before any file access.
        if (null == pluginFile)
        {
            System.err.println("[HeartBeat] Failed to getPluginConfigPath.");
            return false;
        }
        /*************进行文件存在校验********************/
        File confFile = new File(pluginFile);
        try
        {
            // exists() can throw SecurityException if a security manager denies read access, and
            // both handlers treat that as failure.
            if (!confFile.exists())
            {
                System.err.println("[HeartBeat] The config file is not exist.");
                return false;
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        /*************处理xml文件**************************/
        List<PluginConfigBean> pluginXmlList = initPluginXml();
        // initPluginXml swallows its own exceptions and signals any open, parse or cast failure
        // only by returning null.
        if (null == pluginXmlList)
        {
            System.err.println("[HeartBeat] Failed to run initPluginXml().");
            return false;
        }
        /*************xml文件重复值过滤********************/
        pluginXmlList = repeatPluginHandle(pluginXmlList);
        /***********************按模块名登记插件配置**********************/
        for (PluginConfigBean pluginBean : pluginXmlList)
        {
            System.out.println("[HeartBeat] PluginConfigBean interface:" + pluginBean.getInterfaceClass());
            // Stops at the first invalid bean, but beans registered before it stay in pluginObj.
            if (!(loadPluginInstance(pluginBean)))
            {
                System.err.println("[HeartBeat] Failed to load this plugin=" + pluginBean);
                return false;
            }
            System.out.println("[HeartBeat] load plugin jar success.");
        }
        // The two sizes can differ because put overwrites an entry with the same module key, e.g.
        // three unequal beans where two use module "FMS" give a list size of 3 and a map size of
        // 2.
        System.out.println("[HeartBeat] pluginObj size=" + pluginObj.size() + ", pluginXmlList size=" + pluginXmlList.size());
        return true;
    }
    
    /**
     * 功能描述：获取初始化Map
     * @return 初始化Map
     */
    public Map<String, PluginConfigBean> getPluginObj()
    {
        return pluginObj;
    }
    
    /**
     * 功能描述: 处理xml文档并返回<br> 
     * @return List<PluginConfigBean> xml文档bean列表
     */
    private List<PluginConfigBean> initPluginXml()
    {
        /*************获取配置文件路径**********************/
        String pluginFile = ConfFileOperator.getInstance().getPluginConfigPath();
        /****************建立XStream**********************/
        XStream universalPluginXstream = new XStream(new DomDriver());
        // XStream's type permissions only let classes directly in XStream's own package and in
        // PluginConfigBean's package be created from the XML.
        universalPluginXstream.allowTypesByWildcard(new String[] { XStream.class.getPackage().getName() + ".*" });
        universalPluginXstream.allowTypesByWildcard(new String[] { PluginConfigBean.class.getPackage().getName() + ".*" });
        /*************设置Xstream别名********************/
        universalPluginXstream.alias("pluginInfo", PluginConfigBean.class);
        // Stays null on any exception, which initConfig treats as a load failure.
        List<PluginConfigBean> pluginConfigBeanList = null;
        /*************打开xml文档************************/
        InputStream inputStream = null;
        try
        {
            inputStream = FileUtils.openInputStream(new File(pluginFile));
            pluginConfigBeanList = (List<PluginConfigBean>)universalPluginXstream.fromXML(inputStream);
        }
        catch (IOException e)
        {
            System.err.println("[HeartBeat] initPluginXml occur IOException.");
        }
        catch (Exception e)
        {
            System.err.println("[HeartBeat] initPluginXml occur Exception:" + e);
        }
        finally
        {
            // The stream is closed whether or not parsing succeeded, and a failed close is only
            // logged, so an already parsed list is still returned.
            if (null != inputStream)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    System.err.println("[HeartBeat] initPluginXml occur IOException.");
                }
                catch (Exception e)
                {
                    System.err.println("[HeartBeat] initPluginXml occur Exception:" + e);
                }
            }
        }
        return pluginConfigBeanList;
    }
    
    /**
     * 功能描述：加载单个插件实例
     * @param pluginBean 插件信息配置Bean
     * @return boolean true：初始化成功；false：初始化失败
     */
    private boolean loadPluginInstance(PluginConfigBean pluginBean)
    {
        // Rejects a bean before it can reach the map, using the bean's own validity rule.
        if (!(pluginBean.isValidBean()))
        {
            System.err.println("[HeartBeat] pluginBean is invalide, pluginBean=" + pluginBean);
            return false;
        }
        try
        {
            // The key is trimmed but its case is kept. HeartBeatClient looks modules up by
            // upper-cased name, so module names in the file must be upper case to be found. A null
            // module makes trim throw NullPointerException, which is caught and returned as false.
            pluginObj.put(pluginBean.getModule().trim(), pluginBean);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println("[HeartBeat] Exception: " + e);
            return false;
        }
        return true;
    }
    
    /**
     * 功能描述：xml文件重复值过滤并记录<br> 
     */
    private List<PluginConfigBean> repeatPluginHandle(List<PluginConfigBean> xmlBeanList)
    {
        // The size before dedupe is recorded so that a shrink shows that duplicates were present.
        int checkBefore = xmlBeanList.size();
        // Duplicates are judged by PluginConfigBean's equals and hashCode. For example [A, B, A]
        // gives a set of 2 against a count of 3, so the warning below is printed.
        Set<PluginConfigBean> hashSet = new HashSet<PluginConfigBean>(xmlBeanList);
        // The caller's list is refilled in place. Its new order follows HashSet iteration, not
        // file order.
        xmlBeanList.clear();
        xmlBeanList.addAll(hashSet);
        if (hashSet.size() < checkBefore)
        {
            System.err.println("[HeartBeat] There is repeat value in universal plugin file.");
        }
        return xmlBeanList;
    }
}
