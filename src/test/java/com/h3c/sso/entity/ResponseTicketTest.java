/*
 * Tests the response ticket that the sign-on server sends back. It is filled with user fields,
 * serialized with a key, URL-decoded and deserialized. Unlike the request ticket, validity is read
 * straight after deserialize, with no validate call. A key that does not fit makes serialize or
 * deserialize throw, rather than give an invalid ticket.
 */
package com.h3c.sso.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.BadPaddingException;

import org.junit.Test;

public class ResponseTicketTest
{
	private static final String KEY = "secret-key-2026";

	/** In whole seconds, as the ticket carries it. */
	private static final Date COOKIE_EXPIRE = new Date((System.currentTimeMillis() / 1000 + 3600) * 1000);

	private static ResponseTicket answer()
	{
		ResponseTicket ticket = ResponseTicket.getInstance();
		// A non-ASCII identity and a comma in the rights check that serialization keeps such text
		// intact.
		ticket.setUserIdentity("张三");
		ticket.setUserUid("1001");
		ticket.setUserRight("admin,report");
		ticket.setUserCompanyId("42");
		ticket.setUserIsAdmin("true");
		ticket.setCookieExpireTime(COOKIE_EXPIRE);
		return ticket;
	}

	@Test
	public void roundTrip() throws Exception
	{
		String str = URLDecoder.decode(answer().serialize(KEY), "UTF-8");
		ResponseTicket ticket = ResponseTicket.deserialize(str, KEY);

		assertEquals("张三", ticket.getUserIdentity());
		assertEquals("1001", ticket.getUserUid());
		assertEquals("admin,report", ticket.getUserRight());
		assertEquals("42", ticket.getUserCompanyId());
		assertEquals("true", ticket.getUserIsAdmin());
		assertEquals(COOKIE_EXPIRE, ticket.getCookieExpireTime());
		assertTrue(ticket.isValid());
	}

	@Test
	public void tooFewPartsGiveEmptyInvalidTicket() throws Exception
	{
		// Seven parts are too few; the ticket is expected back with null fields and already marked
		// invalid.
		ResponseTicket ticket = ResponseTicket.deserialize("a$b$c$d$e$f$g", KEY);

		assertNull(ticket.getUserIdentity());
		assertNull(ticket.getExpireTime());
		assertFalse(ticket.isValid());
	}

	@Test
	public void keysThatDoNotFitThrow() throws Exception
	{
		// A five-character key is expected to be rejected as a key when serializing.
		assertThrows(InvalidKeyException.class, () -> answer().serialize("short"));

		String str = URLDecoder.decode(answer().serialize(KEY), "UTF-8");
		// Decrypting with a different key is expected to throw BadPaddingException out of
		// deserialize itself, not to return an invalid ticket.
		assertThrows(BadPaddingException.class, () -> ResponseTicket.deserialize(str, "another-key"));
	}

	@Test
	public void concurrentAnswersKeepTheirOwnUser() throws Exception
	{
		CyclicBarrier fieldsSet = new CyclicBarrier(2);
		List<Callable<String>> answers = Arrays.asList(() -> answer("alice", fieldsSet), () -> answer("bob", fieldsSet));
		List<Future<String>> users = Executors.newFixedThreadPool(2).invokeAll(answers);

		assertEquals("alice", users.get(0).get());
		assertEquals("bob", users.get(1).get());
	}

	private static String answer(String user, CyclicBarrier fieldsSet) throws Exception
	{
		ResponseTicket ticket = answer();
		// Setting a new identity after answer() gives each thread its own value to look for in its
		// result.
		ticket.setUserIdentity(user);
		fieldsSet.await();
		return ResponseTicket.deserialize(URLDecoder.decode(ticket.serialize(KEY), "UTF-8"), KEY).getUserIdentity();
	}
}
