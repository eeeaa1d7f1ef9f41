/*
 * Tests the request ticket on its way from the site to the sign-on server. A ticket is built and
 * serialized, URL-decoded as a web container would decode it, then deserialized and validated with
 * a key. Validity is read only after a validate call, which takes the key and, optionally, a flag
 * that the tests use to accept an expired ticket. Two tests run parsing and building on several
 * threads at once, to check that no ticket picks up another ticket's values.
 */
package com.h3c.sso.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class RequestTicketTest
{
	private static final String KEY = "secret-key-2026";
	/**
	 * Carries non-ASCII characters plus '?', '=' and '&', so the round trip passes only if
	 * serialize escapes them and the decode restores them exactly.
	 */
	private static final String RETURN_URL = "https://site.test/login?next=/首页&lang=zh";

	/** What the site sends, as the sign-on server's web container hands it on. */
	private static String send(int timeOut) throws Exception
	{
		RequestTicket ticket = RequestTicket.getInstance();
		ticket.setSiteId("site-01");
		ticket.setReturnUrl(RETURN_URL);
		// A negative timeout is how the expiry test gets a ticket that is already out of date.
		ticket.setTimeOut(timeOut);
		return URLDecoder.decode(ticket.serialize(KEY), "UTF-8");
	}

	@Test
	public void roundTrip() throws Exception
	{
		RequestTicket ticket = RequestTicket.deserialize(send(5), KEY);
		ticket.validate(KEY);

		assertEquals("site-01", ticket.getSiteId());
		assertEquals(RETURN_URL, ticket.getReturnUrl());
		assertTrue(ticket.isValid());
	}

	@Test
	public void validateChecksKeyAndExpiry() throws Exception
	{
		RequestTicket ticket = RequestTicket.deserialize(send(5), KEY);
		// Same ticket with the wrong key: validation is expected to fail on the key alone, because
		// the timeout of 5 has not run out.
		ticket.validate("another-key");
		assertFalse(ticket.isValid());

		RequestTicket expired = RequestTicket.deserialize(send(-1), KEY);
		expired.validate(KEY);
		assertFalse(expired.isValid());
		// With true as the second argument, the same expired ticket is expected to pass.
		expired.validate(KEY, true);
		assertTrue(expired.isValid());
	}

	@Test
	public void tooFewPartsGiveEmptyTicket() throws Exception
	{
		// Three '$'-separated parts are too few, and the expected result is an empty ticket with
		// null fields rather than an exception.
		RequestTicket ticket = RequestTicket.deserialize("a$b$c", KEY);

		assertNull(ticket.getSiteId());
		assertNull(ticket.getReturnUrl());
		assertNull(ticket.getExpireTime());
		assertNull(ticket.getSignature());
	}

	@Test
	public void concurrentReadsKeepTheirExpireTime() throws Exception
	{
		String str = send(5);
		Date expireTime = RequestTicket.deserialize(str, KEY).getExpireTime();
		// Each of eight threads parses the same string 500 times, so any parsing state shared
		// between threads would show up as a different expiry or a failed validation.
		Callable<Boolean> reads = () -> {
			for(int i = 0; i < 500; i++)
			{
				RequestTicket ticket = RequestTicket.deserialize(str, KEY);
				ticket.validate(KEY);
				if(!expireTime.equals(ticket.getExpireTime()) || !ticket.isValid())
				{
					return false;
				}
			}
			return true;
		};
		for(Future<Boolean> result : Executors.newFixedThreadPool(8).invokeAll(Collections.nCopies(8, reads)))
		{
			assertTrue(result.get());
		}
	}

	@Test
	public void concurrentLoginsKeepTheirOwnSiteId() throws Exception
	{
		// The barrier holds each thread until both have set their fields, so the two
		// serializations overlap; a shared ticket instance or shared serialization state would
		// leak one site id into the other result.
		CyclicBarrier fieldsSet = new CyclicBarrier(2);
		List<Callable<String>> logins = Arrays.asList(() -> login("site-a", fieldsSet), () -> login("site-b", fieldsSet));
		List<Future<String>> siteIds = Executors.newFixedThreadPool(2).invokeAll(logins);

		// invokeAll returns futures in the order of the task list, so index 0 is the site-a login.
		assertEquals("site-a", siteIds.get(0).get());
		assertEquals("site-b", siteIds.get(1).get());
	}

	private static String login(String siteId, CyclicBarrier fieldsSet) throws Exception
	{
		RequestTicket ticket = RequestTicket.getInstance();
		ticket.setSiteId(siteId);
		ticket.setReturnUrl(RETURN_URL);
		fieldsSet.await();
		return RequestTicket.deserialize(URLDecoder.decode(ticket.serialize(KEY), "UTF-8"), KEY).getSiteId();
	}
}
