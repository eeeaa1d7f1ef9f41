/*
 * Encodes bytes to Base64 text and decodes it back. It uses java.util.Base64 when the Java version
 * read at class load is at least 1.8, and Apache commons-codec when it is lower or unknown. Both
 * decode paths share one recovery step: after a failure they turn spaces into '+', trim, and try
 * once more, returning null if that also fails. The ForJdk7 pair skips the version check and
 * always uses commons-codec.
 */
package com.h3c.sso.util;

import java.math.BigDecimal;

/**
 * Base64加解密的解决方案
 * 实现加解密功能
 *
 */

public class Base64Util
{

    /**
     * 判断jdk的版本，如果<jdk1.8,引用org.apache.commons.codec.binary.Base64.jar
     */
    private static String javaVersion = null;
    
    /**
     * Runs once at class load and keeps only the first three characters so the value can be parsed
     * as a number, e.g. "1.8.0_292" becomes "1.8" and "11.0.2" becomes "11.", which BigDecimal
     * reads as 11.
     */
    static 
    {
        javaVersion = System.getProperty("java.version");
        if(javaVersion != null)
        {
            javaVersion = javaVersion.substring(0, Math.min(3, javaVersion.length()));//取前3则java的jdk版本
        }
    }
    
    public static String toBase64String(byte[] source)
    {
        // 如果java的version获取不到，则统一采用commons-codec
        if (javaVersion == null)
        {
            return org.apache.commons.codec.binary.Base64.encodeBase64String(source);
        }

        //如果不低于jdk1.8，则采用java.util.Base64
        BigDecimal versionNum = new BigDecimal(javaVersion);
        // The comparison is done as a double, so "1.8" passes exactly at the boundary while "1.7"
        // falls through to commons-codec.
        if (versionNum.doubleValue() >= 1.8)
        {
            return java.util.Base64.getEncoder().encodeToString(source);
        }
        else
        {
            return org.apache.commons.codec.binary.Base64.encodeBase64String(source);
        }
    }
    
    public static byte[] fromBase64String(String source)
    {

        //如果java的version获取不到，则统一采用commons-codec
        if (javaVersion == null)
        {
            try
            {
                return org.apache.commons.codec.binary.Base64.decodeBase64(source.getBytes("UTF-8"));
            }
            catch (Exception e)
            {
                // 进行trim操作，再解析一次
                source = source.replaceAll(" ", "+").trim();
                // The retry only helps input whose '+' signs arrived as spaces, as form-style URL
                // decoding produces; trim then strips leftover control characters such as a
                // trailing newline.
                try
                {
                    return org.apache.commons.codec.binary.Base64.decodeBase64(source.getBytes("UTF-8"));
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        else
        {
            BigDecimal versionNum = new BigDecimal(javaVersion);

            try
            {
                byte[] data = null;
                // The java.util basic decoder throws IllegalArgumentException on any character
                // outside the Base64 alphabet, which is what sends malformed input to the catch
                // and its single retry.
                if (versionNum.doubleValue() >= 1.8)
                {
                    data = java.util.Base64.getDecoder().decode(source.getBytes("UTF-8"));
                }
                else
                {
                    data = org.apache.commons.codec.binary.Base64.decodeBase64(source.getBytes("UTF-8"));
                }
                return data;
            }
            catch (Exception e)
            {
                //进行trim操作，再解析一次
                source = source.replaceAll(" ", "+").trim();
                try
                {
                    byte[] data = null;
                    if (versionNum.doubleValue() >= 1.8)
                    {
                        data = java.util.Base64.getDecoder().decode(source.getBytes("UTF-8"));
                    }
                    else
                    {
                        data = org.apache.commons.codec.binary.Base64.decodeBase64(source.getBytes("UTF-8"));
                    }
                    return data;
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        // Reached only when both decode attempts threw, so callers must handle a null result.
        return null;
    }
    
    /**
     * Always uses commons-codec, whatever version was detected at class load.
     */
    public static String toBase64StringForJdk7(byte[] source)
    {
        return org.apache.commons.codec.binary.Base64.encodeBase64String(source);
    }
    
    public static byte[] fromBase64StringForJdk7(String source)
    {
        try
        {
            return org.apache.commons.codec.binary.Base64.decodeBase64(source.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
        	//进行trim操作，再解析一次
            source = source.replaceAll(" ", "+").trim();
            try
            {
                return org.apache.commons.codec.binary.Base64.decodeBase64(source.getBytes("UTF-8"));
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        return null;
    }
    
}
