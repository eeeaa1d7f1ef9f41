package com.h3c.sso.entity;

import com.h3c.sso.util.Base64Util;
import com.h3c.sso.util.CryptUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 这个类支持序列化和反序列化.
 * 
 */
public class Ticket
{
	/**
	 * Both formats use the Asia/Shanghai time zone. Times are written as
	 * yyyy-MM-dd HH:mm:ss and read as either yyyy-MM-dd HH:mm:ss or
	 * yyyy/MM/dd HH:mm:ss. Neither is thread-safe, so they are used only in the
	 * static synchronized deserializeTime and formatTime.
	 */
	private static final SimpleDateFormat dashTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat slashTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	static
	{
		dashTimeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		slashTimeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	/**
	 * separator
	 */
	public static final String SEPRATOR = "$";
	public static final String SEPRATOR_REGEX = "\\$";

	/**
	 * ticket expire time.
	 */
	private Date expireTime;

	public Date getExpireTime()
	{
		return expireTime;
	}

	public void setExpireTime(Date expireTime)
	{
		this.expireTime = expireTime;
	}

	/**
	 * signature.
	 */
	private String signature;

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	/**
	 * request ticket time out.
	 */
	private int timeOut = 5;

	public int getTimeOut()
	{
		return timeOut;
	}

	public void setTimeOut(int timeOut)
	{
		this.timeOut = timeOut;
	}

	private Date cookieExpireTime;

	public Date getCookieExpireTime()
	{
		return cookieExpireTime;
	}

	public void setCookieExpireTime(Date cookieExpireTime)
	{
		this.cookieExpireTime = cookieExpireTime;
	}

	/**
	 * if the data is valid.
	 */
	private boolean isValid;

	public boolean isValid()
	{
		return isValid;
	}

	public void setValid(boolean isValid)
	{
		this.isValid = isValid;
	}

	/**
	 * validate the data.
	 * 
	 * @param key
	 * @throws Exception
	 */
	public void validate(String key) throws Exception
	{
		validate(key, false);
	}

	/**
	 * validate the data.
	 * 
	 * @param key
	 * @throws Exception
	 */
	public void validate(String key, boolean ignoreExpireTime) throws Exception
	{
		this.isValid = false;

		// no need to check the signature if the data is out of date.
		if(null == this.expireTime || (!ignoreExpireTime && this.expireTime.before(new Date())))
		{
			return;
		}

		String sig = this.serializeSignature(key);
		this.isValid = sig.equals(this.signature);
	}

	/**
	 * deserialize the time.
	 * 
	 * @param timeStr
	 * @return
	 * @throws Exception
	 */
	private static synchronized Date deserializeTime(String timeStr, String key) throws Exception
	{
		byte[] bytes = Base64Util.fromBase64String(timeStr);
		String strTime = new String(bytes, "UTF-16LE");

		// try 2 formats
		try
		{
			return dashTimeFormat.parse(strTime);
		}
		catch(ParseException pe)
		{
			return slashTimeFormat.parse(strTime);
		}
	}

	/**
	 * deserialize expire time.
	 * 
	 * @param expireTimeStr
	 * @throws Exception
	 */
	protected void deserializeExpireTime(String expireTimeStr, String key) throws Exception
	{
		this.expireTime = deserializeTime(expireTimeStr, key);
	}

	/**
	 * deserialize cookie expire time.
	 * 
	 * @param cookieExpireTimeStr
	 * @throws Exception
	 */
	protected void deserializeCookieExpireTime(String cookieExpireTimeStr, String key) throws Exception
	{
		this.cookieExpireTime = deserializeTime(cookieExpireTimeStr, key);
	}

	/**
	 * deserialize signature
	 * 
	 * @param str
	 */
	protected void deserializeSignature(String str, String key)
	{
		this.signature = str;
	}

	/**
	 * format the time.
	 * 
	 * @param time
	 * @return
	 */
	private static synchronized String formatTime(Date time)
	{
		return dashTimeFormat.format(time);
	}

	/**
	 * serialize expire time.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected String serializeExpireTime(String key) throws Exception
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.SECOND, this.timeOut * 60);
		this.expireTime = cal.getTime();

		String str = formatTime(this.expireTime);
		byte[] bytes = str.getBytes("UTF-16LE");

		return Base64Util.toBase64String(bytes);
	}

	/**
	 * serialize cookie expire time.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected String serializeCookieExpireTime(String key) throws Exception
	{
		byte[] bytes = formatTime(this.cookieExpireTime).getBytes("UTF-16LE");
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * serialize signature.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected String serializeSignature(String key) throws Exception
	{
		String dateStr = formatTime(this.expireTime);
		byte[] bytes = dateStr.getBytes("UTF-16LE");
		byte[] source = CryptUtil.getMD5WithKey(bytes, key);
		return Base64Util.toBase64String(source);
	}
}
