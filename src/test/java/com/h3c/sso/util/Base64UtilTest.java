/*
 * Checks both Base64 encoder and decoder pairs on all 256 byte values: they must give the same
 * text, decode each other's output, cope with '+' turned into spaces, and return null on bad
 * input.
 */
package com.h3c.sso.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Base64UtilTest
{
	private static byte[] allBytes()
	{
		byte[] bytes = new byte[256];
		for(int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) i;
		}
		return bytes;
	}

	@Test
	public void bothCodecsRoundTripAndAgree()
	{
		byte[] bytes = allBytes();
		String str = Base64Util.toBase64String(bytes);

		assertEquals(str, Base64Util.toBase64StringForJdk7(bytes));
		assertArrayEquals(bytes, Base64Util.fromBase64String(str));
		assertArrayEquals(bytes, Base64Util.fromBase64StringForJdk7(str));
	}

	@Test
	public void plusTurnedSpaceStillDecodes()
	{
		byte[] bytes = allBytes();
		String str = Base64Util.toBase64String(bytes);
		assertTrue(str.contains("+"));

		// URL decoding turns '+' into a space, so the decoder is expected to read spaces as '+'.
		assertArrayEquals(bytes, Base64Util.fromBase64String(str.replace('+', ' ')));
	}

	@Test
	public void undecodableGivesNull()
	{
		// Bad input gives null rather than an exception, so callers have to check for null.
		assertNull(Base64Util.fromBase64String("not base64!"));
	}
}
