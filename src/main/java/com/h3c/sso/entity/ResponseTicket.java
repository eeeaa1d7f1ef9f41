/*
 * Carries the result of a login back to a site: user identity, uid, rights, company id, admin flag
 * and cookie data, plus the expiry and signature held in Ticket. Each user field is written as
 * UTF-16LE bytes, passed through CryptUtil.desEncrypt with the key and then Base64 encoded;
 * getDeserializeBytes runs the reverse. serialize joins eight parts with "$" and URL-encodes them,
 * while deserialize splits, decodes each part and then calls validate so isValid reflects expiry
 * and signature. loginStatus, password, captcha and siteId are plain fields outside this text
 * form.
 */
package com.h3c.sso.entity;

import com.h3c.sso.util.Base64Util;
import com.h3c.sso.util.CryptUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

/**
 * 应答登录请求对象. 支持序列化和反序列化.
 * 
 */
public class ResponseTicket extends Ticket
{
	private String loginStatus;

	public String getLoginStatus()
	{
		return loginStatus;
	}

	public void setLoginStatus(String loginStatus)
	{
		this.loginStatus = loginStatus;
	}

	private String password;

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	private String captcha;

	public String getCaptcha()
	{
		return captcha;
	}

	public void setCaptcha(String captcha)
	{
		this.captcha = captcha;
	}

	private String siteId;

	public String getSiteId()
	{
		return siteId;
	}

	public void setSiteId(String siteId)
	{
		this.siteId = siteId;
	}

	private String userCompanyId;

	public String getUserCompanyId()
	{
		return userCompanyId;
	}

	public void setUserCompanyId(String userCompanyId)
	{
		this.userCompanyId = userCompanyId;
	}

	private String userIsAdmin;

	public String getUserIsAdmin()
	{
		return userIsAdmin;
	}

	public void setUserIsAdmin(String userIsAdmin)
	{
		this.userIsAdmin = userIsAdmin;
	}

	private String userIdentity;

	public String getUserIdentity()
	{
		return userIdentity;
	}

	public void setUserIdentity(String userIdentity)
	{
		this.userIdentity = userIdentity;
	}

	private String userUid;

	public String getUserUid()
	{
		return userUid;
	}

	public void setUserUid(String userUid)
	{
		this.userUid = userUid;
	}

	private String userRight;

	public String getUserRight()
	{
		return userRight;
	}

	public void setUserRight(String userRight)
	{
		this.userRight = userRight;
	}

	private String cookieId;

	public String getCookieId()
	{
		return cookieId;
	}

	public void setCookieId(String cookieId)
	{
		this.cookieId = cookieId;
	}

	/**
	 * singleton, one per thread.
	 */
	private static final ThreadLocal<ResponseTicket> responseTicket = new ThreadLocal<ResponseTicket>();

	/**
	 * nonpublic constructor
	 */
	private ResponseTicket()
	{
	}

	/**
	 * get this thread's singleton instance.
	 * 
	 * @return
	 */
	public static synchronized ResponseTicket getInstance()
	{
		// Each thread gets its own instance, created on first call; deserialize builds a separate
		// object and does not replace it.
		if(null == responseTicket.get())
		{
			synchronized (ResponseTicket.class)
			{
				responseTicket.set(new ResponseTicket());
			}
		}
		return responseTicket.get();
	}

	/**
	 * Get deserialize bytes which is DES decodec.
	 * 
	 * @param str
	 *            not decode str.
	 * @return
	 * @throws Exception
	 */
	private byte[] getDeserializeBytes(String str, String key) throws Exception
	{
		// Undoes getSerializeBytes in reverse order: Base64 decode first, then
		// CryptUtil.desDecrypt with the same key that serialize was given.
		byte[] bytes = Base64Util.fromBase64String(str);
		return CryptUtil.desDecrypt(bytes, key);
	}

	/**
	 * Get serialize bytes which is DES encoded.
	 * 
	 * @param str
	 *            not encode str.
	 * @return
	 * @throws Exception
	 */
	private byte[] getSerializeBytes(String str, String key) throws Exception
	{
		// A null field throws NullPointerException here, so every user field written by serialize
		// must be set beforehand.
		byte[] bytes = str.getBytes("UTF-16LE");
		return CryptUtil.desEncrypt(bytes, key);
	}

	/**
	 * deserialize user identity.
	 * 
	 * @param str
	 * @throws Exception
	 */
	protected void deserializeUserIdentity(String str, String key) throws Exception
	{
		byte[] bytes = getDeserializeBytes(str, key);
		// The decrypted bytes are read as UTF-16LE, matching the charset in getSerializeBytes.
		this.userIdentity = new String(bytes, "UTF-16LE");
	}

	/**
	 * serialize user identity.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected String serializeUserIdentity(String key) throws Exception
	{
		byte[] bytes = getSerializeBytes(this.userIdentity, key);
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * deserialize user uid.
	 * 
	 * @param str
	 * @throws Exception
	 */
	protected void deserializeUserUid(String str, String key) throws Exception
	{
		byte[] bytes = getDeserializeBytes(str, key);
		this.userUid = new String(bytes, "UTF-16LE");
	}

	/**
	 * serialize user uid.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected String serializeUserUid(String key) throws Exception
	{
		byte[] bytes = getSerializeBytes(this.userUid, key);
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * deserialize user right.
	 * 
	 * @param str
	 * @throws Exception
	 */
	protected void deserializeUserRight(String str, String key) throws Exception
	{
		byte[] bytes = getDeserializeBytes(str, key);
		this.userRight = new String(bytes, "UTF-16LE");
	}

	/**
	 * serialize user right.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected String serializeUserRight(String key) throws Exception
	{
		byte[] bytes = getSerializeBytes(this.userRight, key);
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * deserialize user company id.
	 * 
	 * @param str
	 * @throws Exception
	 */
	protected void deserializeUserCompanyId(String str, String key) throws Exception
	{
		byte[] bytes = getDeserializeBytes(str, key);
		this.userCompanyId = new String(bytes, "UTF-16LE");
	}

	/**
	 * serialize user company id.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected String serializeUserCompanyId(String key) throws Exception
	{
		byte[] bytes = getSerializeBytes(this.userCompanyId, key);
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * deserialize user is admin.
	 * 
	 * @param str
	 * @throws Exception
	 */
	protected void deserializeUserIsAdmin(String str, String key) throws Exception
	{
		byte[] bytes = getDeserializeBytes(str, key);
		this.userIsAdmin = new String(bytes, "UTF-16LE");
	}

	/**
	 * serialize user is admin.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected String serializeUserIsAdmin(String key) throws Exception
	{
		byte[] bytes = getSerializeBytes(this.userIsAdmin, key);
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * deserialize cookieID
	 */
	protected void deserializeCookieID(String str, String key) throws Exception
	{
		byte[] bytes = getDeserializeBytes(str, key);
		this.cookieId = new String(bytes, "UTF-16LE");
	}

	/**
	 * serialize cookieID.
	 */
	protected String serializeCookieID(String key) throws Exception
	{
		byte[] bytes = getSerializeBytes(this.cookieId, key);
		return Base64Util.toBase64String(bytes);
	}

	/**
	 * deserialize response ticket object.
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public static ResponseTicket deserialize(String str, String key) throws Exception
	{
		ResponseTicket ticket = new ResponseTicket();
		// Input must already be URL-decoded, because serialize encodes each "$" as %24 and encoded
		// text splits into a single part.
		String[] strs = str.split(SEPRATOR_REGEX);
		// the num of string array elements less than 8, wrong format
		if(8 > strs.length)
		{
			// Fewer than eight parts returns a ticket with default fields and isValid false,
			// without calling validate or throwing.
			return ticket;
		}

		// Wire order is identity, expire time, signature, cookie expire time, uid, right, company
		// id, admin flag; it must match the concatenation in serialize.
		String strSecurityIdentity = strs[0];
		String strExpireTime = strs[1];
		String strSignature = strs[2];
		String strCookieExpireTime = strs[3];
		String strUserUID = strs[4];
		String strUserRight = strs[5];
		String strUserCompanyId = strs[6];
		String strUserIsAdmin = strs[7];

		ticket.deserializeUserIdentity(strSecurityIdentity, key);
		ticket.deserializeExpireTime(strExpireTime, key);
		// The signature is stored as received and is checked only by validate below.
		ticket.deserializeSignature(strSignature, key);
		ticket.deserializeCookieExpireTime(strCookieExpireTime, key);
		ticket.deserializeUserUid(strUserUID, key);
		ticket.deserializeUserRight(strUserRight, key);
		ticket.deserializeUserCompanyId(strUserCompanyId, key);
		ticket.deserializeUserIsAdmin(strUserIsAdmin, key);
		ticket.deserializeCookieID(strUserIsAdmin, key);

		// validate leaves isValid false when expireTime is already past. Otherwise it sets isValid
		// to whether the received signature equals one recomputed through serializeSignature,
		// which is the Base64 of getMD5WithKey over the expiry text and the key. Invalid tickets
		// are returned, not rejected, so callers must check isValid().
		ticket.validate(key);
		return ticket;
	}

	/**
	 * serialize response ticket object.
	 * 
	 * @return
	 * @throws Exception
	 */
	public String serialize(String key) throws Exception
	{
		String strIdentity = serializeUserIdentity(key);
		// Must run before serializeSignature. It sets expireTime to now plus timeOut minutes
		// (default 5, giving a five-minute lifetime), and the signature hashes that fresh time.
		String strExpireTime = serializeExpireTime(key);
		String strSignature = serializeSignature(key);
		String strUserUID = serializeUserUid(key);
		String strUserRight = serializeUserRight(key);
		String strUserCompanyID = serializeUserCompanyId(key);
		String strUserIsAdmin = serializeUserIsAdmin(key);
		// Unlike expireTime, cookieExpireTime is formatted as it stands and not recomputed, so it
		// must be set before serialize.
		String strCookieExpire = serializeCookieExpireTime(key);

		// The parts above are computed in a different order, but they are joined here in the wire
		// order that deserialize reads.
		String str = strIdentity + SEPRATOR + strExpireTime + SEPRATOR + strSignature + SEPRATOR + strCookieExpire + SEPRATOR + strUserUID + SEPRATOR + strUserRight + SEPRATOR + strUserCompanyID + SEPRATOR + strUserIsAdmin;
		// URL encoding escapes "$" and Base64 characters such as "+", "/" and "=" so the text fits
		// in a URL.
		return URLEncoder.encode(str, "UTF-8");
	}

	@Override
	public String toString()
	{
		// Lists only identity, uid, expiry and signature; rights, company, admin flag, cookie data
		// and password are left out.
		return "UserIdentity:" + userIdentity + "\nUserUID:" + userUid + "\nExpireTime:" + (getExpireTime() == null ? "null" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getExpireTime())) + "\nSignature:" + getSignature();
	}
}
