package com.h3c.sso.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;

import org.junit.Test;

public class RequestTicketTest
{
	private static final String KEY = "secret-key-2026";
	private static final String RETURN_URL = "https://site.test/login?next=/首页&lang=zh";

	/** What the site sends, as the sign-on server's web container hands it on. */
	private static String send(int timeOut) throws Exception
	{
		RequestTicket ticket = RequestTicket.getInstance();
		ticket.setSiteId("site-01");
		ticket.setReturnUrl(RETURN_URL);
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
		ticket.validate("another-key");
		assertFalse(ticket.isValid());

		RequestTicket expired = RequestTicket.deserialize(send(-1), KEY);
		expired.validate(KEY);
		assertFalse(expired.isValid());
		expired.validate(KEY, true);
		assertTrue(expired.isValid());
	}

	@Test
	public void tooFewPartsGiveEmptyTicket() throws Exception
	{
		RequestTicket ticket = RequestTicket.deserialize("a$b$c", KEY);

		assertNull(ticket.getSiteId());
		assertNull(ticket.getReturnUrl());
		assertNull(ticket.getExpireTime());
		assertNull(ticket.getSignature());
	}
}
