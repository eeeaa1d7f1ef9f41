package com.h3c.sso.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

public class CryptUtilTest
{
	@Test
	public void desRoundTrip() throws Exception
	{
		byte[] msg = "张三".getBytes("UTF-16LE");
		byte[] encrypted = CryptUtil.desEncrypt(msg, "secret-key-2026");

		assertFalse(Arrays.equals(msg, encrypted));
		assertArrayEquals(msg, CryptUtil.desDecrypt(encrypted, "secret-key-2026"));
	}

	@Test
	public void md5HashesBytesThenKey() throws Exception
	{
		byte[] digest = CryptUtil.getMD5WithKey("a".getBytes("US-ASCII"), "bc");

		assertEquals("900150983cd24fb0d6963f7d28e17f72", Hex.encodeHexString(digest));
	}
}
