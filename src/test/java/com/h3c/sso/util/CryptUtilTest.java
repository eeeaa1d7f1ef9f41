/*
 * Tests the DES and keyed MD5 helpers: a DES round trip, a fixed MD5 result, and eight threads
 * that repeat both with their own keys to check that results never mix.
 */
package com.h3c.sso.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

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

		// A fixed expected digest pins both the exact bytes hashed and their order, so changing
		// either one breaks this test.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Hex.encodeHexString(digest));
	}

	@Test
	public void threadsGetTheirOwnResults() throws Exception
	{
		List<Callable<Boolean>> jobs = new ArrayList<>();
		for(int i = 0; i < 8; i++)
		{
			String key = i + "-thread-key";
			byte[] msg = key.getBytes("UTF-16LE");
			// Expected values are computed once on the main thread before any job runs, so each
			// job compares against a result made without other threads running.
			byte[] digest = CryptUtil.getMD5WithKey(msg, key);
			byte[] encrypted = CryptUtil.desEncrypt(msg, key);
			jobs.add(() -> {
				for(int n = 0; n < 2000; n++)
				{
					// Comparing fresh ciphertext with the first one needs desEncrypt to give the
					// same output for the same message and key; any cipher or digest object shared
					// between threads could mix up the eight keys' results.
					if(!Arrays.equals(digest, CryptUtil.getMD5WithKey(msg, key)) || !Arrays.equals(encrypted, CryptUtil.desEncrypt(msg, key))
							|| !Arrays.equals(msg, CryptUtil.desDecrypt(encrypted, key)))
					{
						return false;
					}
				}
				return true;
			});
		}
		for(Future<Boolean> result : Executors.newFixedThreadPool(8).invokeAll(jobs))
		{
			assertTrue(result.get());
		}
	}
}
