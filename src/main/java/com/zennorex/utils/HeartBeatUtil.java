package com.zennorex.utils;

import java.util.regex.Pattern;

/**
 * 功能描述：心跳参数校验工具类<br>
 */
public final class HeartBeatUtil
{
    /**
     * MODULE_NAME_PATTERN 模块名：一个或多个单词字符
     */
    private static final Pattern MODULE_NAME_PATTERN = Pattern.compile("\\w+");
    
    /**
     * OCTET 0到255的十进制数
     */
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    
    /**
     * IPV4_PATTERN 四段以点分隔的OCTET
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile("(" + OCTET + "\\.){3}" + OCTET);
    
    /**
     * PORT_PATTERN 端口：1到5位十进制数
     */
    private static final Pattern PORT_PATTERN = Pattern.compile("\\d{1,5}");
    
    /**
     * MAX_PORT 最大端口号
     */
    private static final int MAX_PORT = 65535;
    
    private HeartBeatUtil()
    {
    }
    
    /**
     * 功能描述：校验模块名
     * @param moduleName 模块名
     * @return true 合法；false 非法（含null）
     */
    public static boolean checkModuleName(String moduleName)
    {
        return null != moduleName && MODULE_NAME_PATTERN.matcher(moduleName).matches();
    }
    
    /**
     * 功能描述：校验IPV4地址
     * @param ip IP地址
     * @return true 合法；false 非法（含null）
     */
    public static boolean checkIPV4(String ip)
    {
        return null != ip && IPV4_PATTERN.matcher(ip).matches();
    }
    
    /**
     * 功能描述：校验端口，1到65535
     * @param port 端口
     * @return true 合法；false 非法（含null）
     */
    public static boolean checkPort(String port)
    {
        if (null == port || !PORT_PATTERN.matcher(port).matches())
        {
            return false;
        }
        int value = Integer.parseInt(port);
        return value >= 1 && value <= MAX_PORT;
    }
}
