/*
 * Computes key-salted MD5 digests and performs DES/CBC/PKCS5Padding encryption and decryption, all
 * through one Cipher and one MessageDigest shared by every caller and created at class load. Each
 * public method is synchronized because it resets or re-initializes that shared object before use,
 * and concurrent calls would otherwise interleave its state. If creation fails, the cause is kept,
 * and each later call whose instance is null throws an Exception carrying its message.
 */
package com.h3c.sso.util;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 解决对token的加解密 注意：采用DES/CBC/PKCS5Padding模式
 *
 */

public class CryptUtil
{

    private static MessageDigest messagedigest = null;

    private static Cipher cipher = null;

    // 补码起始向量
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * Holds the class-load failure so the "init failed" exceptions can report its cause; it stays
     * null when both instances were created.
     */
    private static Exception initException = null;

    /**
     * The Cipher is requested before the MessageDigest in one try block, so a cipher failure also
     * leaves messagedigest null.
     */
    static
    {
        try
        {
            cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");//采用DES算法
            messagedigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            initException = e;
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
            initException = e;
        }
    }

    /**
     * 对指定的字节数组使用指定的KEY加盐以后，进行MD5计算。
     * 
     * @param bytes 待计算的字节数组
     * @param key 待计算的KEY
     * @return 加盐后，计算的MD5摘要字节数组
     * @throws Exception 当计算过程发生异常时会抛出异常
     */
    public static synchronized byte[] getMD5WithKey(byte[] bytes, String key)throws Exception
    {
        byte[] keyBytes;
        byte[] mixBytes ;
        byte[] digestBytes ;

        if(messagedigest != null)
        {
            //KEY采用US-ASCII编码格式
            keyBytes = key.getBytes("US-ASCII");   //会抛出异常
            // The salt is appended after the data: 3 data bytes plus key "ab" make a 5-byte buffer
            // whose MD5 gives the 16-byte result. Non-ASCII key characters are encoded as '?'.
            mixBytes = new byte[bytes.length + keyBytes.length];
            System.arraycopy(bytes, 0, mixBytes, 0, bytes.length);
            System.arraycopy(keyBytes, 0, mixBytes, bytes.length, keyBytes.length);

            // The reset clears anything left in the shared digest before this call's data is fed.
            messagedigest.reset();
            messagedigest.update(mixBytes);
            digestBytes = messagedigest.digest();
            return digestBytes;
        }
        else
        {
            throw new Exception("MessageDigest init failed!" + 
                    (initException != null ? "Exception:" + initException.getMessage() : ""));
        }
    }
 
    /**
     * action:对msg进行des加密
     * @param msg：待加密字节数组
     * @param key：des加密密钥
     * @return ：des加密后的字节数组
     * @throws Exception 
     * 
     */
    public static synchronized byte[] desEncrypt(byte[] msg, String key) throws Exception
    {
        byte[] keyBytes;
        DESKeySpec keySpec;
        AlgorithmParameterSpec paramSpec;
        //用于封装密钥的实体类
        SecretKeyFactory keyFactory;
        //生成密钥
        Key desKey;
        byte[] encryptedBytes;

    	if(cipher != null)
    	{
            // 密钥按US-ASCII码编码
            keyBytes = key.getBytes("US-ASCII");    //会抛出异常
            // DESKeySpec reads only the first 8 key bytes and throws InvalidKeyException if fewer
            // are given, so "abcdefgh12" and "abcdefgh" produce the same key.
            keySpec = new DESKeySpec(keyBytes);    //会抛出异常
            // The IV is the same constant for every call, so desDecrypt can reverse desEncrypt
            // with only the key, and the same key and message always give the same ciphertext.
            paramSpec = new IvParameterSpec(IV);
            keyFactory = SecretKeyFactory.getInstance("DES");
            desKey = keyFactory.generateSecret(keySpec);    //会抛出异常
            
            //ENCRYPT_MODE用于将 Cipher 初始化为加密模式的常量
            cipher.init(Cipher.ENCRYPT_MODE, desKey, paramSpec);
            // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte message encrypts to 8 bytes and
            // an 8-byte message to 16.
            encryptedBytes = cipher.doFinal(msg);    //进行加密操作，会抛出异常
            
            return encryptedBytes;
    	}
    	else
    	{
    	    throw new Exception("Cipher init failed!" + 
    	            (initException != null ? "Exception:" + initException.getMessage() : ""));
    	}
    }
    
    /**
     * action对msg进行des解密
     * @param msg：待解密字节数组
     * @param key：des解密密钥
     * @return ：des解密后的字节数组
     * @throws Exception
     */
    public static synchronized byte[] desDecrypt(byte[] msg, String key)throws Exception
    {
        byte[] keyBytes;
        DESKeySpec keySpec;
        AlgorithmParameterSpec paramSpec;
        //用于封装密钥的实体类
        SecretKeyFactory keyFactory;
        //生成密钥
        Key desKey;
        byte[] decryptedBytes;

    	if(cipher != null)
    	{
            
            // 密钥按US-ASCII码编码
            keyBytes = key.getBytes("US-ASCII");    //会抛出异常
            keySpec = new DESKeySpec(keyBytes);    //会抛出异常
            paramSpec = new IvParameterSpec(IV);
            keyFactory = SecretKeyFactory.getInstance("DES");
            desKey = keyFactory.generateSecret(keySpec);    //会抛出异常
            
            //DECRYPT_MODE用于将 Cipher 初始化为解密模式的常量
            cipher.init(Cipher.DECRYPT_MODE, desKey, paramSpec);
            // Input whose length is not a multiple of 8 makes doFinal throw
            // IllegalBlockSizeException. Bad padding after decryption, which a wrong key usually
            // causes, throws BadPaddingException. Both exceptions reach the caller.
            decryptedBytes = cipher.doFinal(msg);    //进行解密操作，会抛出异常
            
            return decryptedBytes;
    	}
    	else
    	{
    	    throw new Exception("Cipher init failed!" + 
    	            (initException != null ? "Exception:" + initException.getMessage() : ""));
    	}
      
    }
}
