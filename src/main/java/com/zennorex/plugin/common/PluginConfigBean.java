/*
 * Holds one plugin entry: module, interface class, heartbeat method name and the name of the
 * result-code getter. There are no setters, so XStream fills the private fields directly.
 * isValidBean rejects the bean if any field is null, empty or whitespace only. equals and hashCode
 * both use all four fields, so beans read from identical entries are equal.
 */
package com.zennorex.plugin.common;

import java.util.Objects;

/**
 * 功能描述：插件配置Bean，由XStream从每个&lt;pluginInfo&gt;元素生成<br>
 */
public class PluginConfigBean
{
    /**
     * module 模块名
     */
    private String module;
    
    /**
     * interfaceClass 服务接口类名
     */
    private String interfaceClass;
    
    /**
     * methodName 心跳方法名
     */
    private String methodName;
    
    /**
     * resultCode 结果码的get方法名
     */
    private String resultCode;
    
    public String getModule()
    {
        return module;
    }
    
    public String getInterfaceClass()
    {
        return interfaceClass;
    }
    
    public String getMethodName()
    {
        return methodName;
    }
    
    public String getResultCode()
    {
        return resultCode;
    }
    
    /**
     * 功能描述：校验Bean是否有效
     * @return true 四个字段都非空；false 有空字段
     */
    public boolean isValidBean()
    {
        return isNotBlank(module) && isNotBlank(interfaceClass) && isNotBlank(methodName) && isNotBlank(resultCode);
    }
    
    private static boolean isNotBlank(String value)
    {
        // isBlank counts whitespace-only strings such as "  " as blank, so a module of "  " makes
        // the bean invalid.
        return null != value && !value.isBlank();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(obj instanceof PluginConfigBean))
        {
            return false;
        }
        PluginConfigBean other = (PluginConfigBean) obj;
        // Objects.equals treats two nulls as equal, so two beans missing the same field still
        // match.
        return Objects.equals(module, other.module) && Objects.equals(interfaceClass, other.interfaceClass)
            && Objects.equals(methodName, other.methodName) && Objects.equals(resultCode, other.resultCode);
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, so equal beans get equal hash codes.
        return Objects.hash(module, interfaceClass, methodName, resultCode);
    }
    
    @Override
    public String toString()
    {
        return "PluginConfigBean [module=" + module + ", interfaceClass=" + interfaceClass + ", methodName="
            + methodName + ", resultCode=" + resultCode + "]";
    }
}
