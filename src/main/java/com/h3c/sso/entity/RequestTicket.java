/*
 * Holds the site id, return URL, expiry and signature of a login request and converts them to and
 * from a text form. serialize turns each field into Base64 of its UTF-16LE bytes, joins the four
 * parts with the Ticket separator "$" and URL-encodes the result. deserialize splits on "$" and
 * fills a fresh instance field by field. getInstance keeps one instance per thread through a
 * ThreadLocal.
 */
package com.h3c.sso.entity;

import com.h3c.sso.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

/**
 * 要求登录请求对象. 支持序列化和反序列化.
 * 
 */
public class RequestTicket extends Ticket
{
	private String siteId;

	private String returnUrl;

	public String getSiteId()
	{
		return siteId;
	}

	public void setSiteId(String siteId)
	{
		this.siteId = siteId;
	}

	public String getReturnUrl()
	{
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl)
	{
		this.returnUrl = returnUrl;
	}

	/**
	 * singleton instance, one per thread.
	 */
	private static final ThreadLocal<RequestTicket> requestTicket = new ThreadLocal<RequestTicket>();

	/**
	 * nonpublic constructor
	 */
	private RequestTicket()
	{
	}

	/**
	 * get this thread's singleton instance.
	 * 
	 * @return
	 */
	public static synchronized RequestTicket getInstance()
	{
		// The ThreadLocal holds one value per thread, so the first call on a thread creates its
		// instance and later calls on that thread return the same object; deserialize never uses
		// it.
		if(null == requestTicket.get())
		{
			synchronized (RequestTicket.class)
			{
				requestTicket.set(new RequestTicket());
			}
		}
		return requestTicket.get();
	}

	/**
	 * deserialize site id.
	 * 
	 * @param str
	 * @throws UnsupportedEncodingException
	 */
	protected void deserializeSiteID(String str, String key) throws UnsupportedEncodingException
	{
		// Reverses serializeSiteID: the Base64 text goes back to bytes, which are then read as
		// UTF-16LE at two bytes per char, so "ab" arrives as four bytes.
		byte[] bytes = Base64Util.fromBase64String(str);
		this.siteId = new String(bytes, "UTF-16LE");
	}

	/**
	 * serialize site id.
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	protected String serializeSiteID(String key) throws UnsupportedEncodingException
	{
		// Throws NullPointerException when siteId was never set.
		byte[] bytes = this.siteId.getBytes("UTF-16LE");
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * deserialize returnUrl.
	 * 
	 * @param str
	 * @throws UnsupportedEncodingException
	 */
	protected void deserializeReturnUrl(String str, String key) throws UnsupportedEncodingException
	{
		byte[] bytes = Base64Util.fromBase64String(str);
		this.returnUrl = new String(bytes, "UTF-16LE");
	}

	/**
	 * serialize returnUrl.
	 * 
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	protected String serializeReturnUrl(String key) throws UnsupportedEncodingException
	{
		byte[] bytes = this.returnUrl.getBytes("UTF-16LE");
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * deserialize request ticket object.
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public static RequestTicket deserialize(String str, String key) throws Exception
	{
		RequestTicket ticket = new RequestTicket();
		// Input must already be URL-decoded. serialize encodes each "$" as %24, so encoded text
		// splits into one part and falls into the short-format branch below.
		String[] strs = str.split(SEPRATOR_REGEX);
		// the num of string array elements less than 4, wrong format
		if(4 > strs.length)
		{
			// Short input gives an instance whose fields keep their defaults (null strings and
			// dates), with no exception.
			return ticket;
		}

		String strSiteID = strs[0];
		String strReturnUrl = strs[1];
		String strExpireTime = strs[2];
		String strSignature = strs[3];

		// No validate call is made here, so isValid stays false until a caller runs validate(key)
		// to check expiry and signature.
		ticket.deserializeSiteID(strSiteID, key);
		ticket.deserializeReturnUrl(strReturnUrl, key);
		ticket.deserializeExpireTime(strExpireTime, key);
		ticket.deserializeSignature(strSignature, key);

		return ticket;
	}

	/**
	 * serialize request ticket object.
	 * 
	 * @return
	 * @throws Exception
	 */
	public String serialize(String key) throws Exception
	{
		String strSiteID = serializeSiteID(key);
		String strReturnUrl = serializeReturnUrl(key);
		// Order matters here. serializeExpireTime resets expireTime to now plus timeOut minutes (5
		// by default), and serializeSignature hashes that new time; swapping the lines would sign
		// the old expiry.
		String strExpireTime = serializeExpireTime(key);
		String strSignature = serializeSignature(key);

		String str = strSiteID + SEPRATOR + strReturnUrl + SEPRATOR + strExpireTime + SEPRATOR + strSignature;
		// URL encoding turns "$" into %24 and also escapes Base64 characters such as "+", "/" and
		// "=".
		return URLEncoder.encode(str, "UTF-8");
	}

	@Override
	public String toString()
	{
		return "SiteId:" + siteId + "\nReturnURL:" + returnUrl + "\nExpireTime:" + (getExpireTime() == null ? "null" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getExpireTime())) + "\nSignature:" + getSignature();
	}
}
