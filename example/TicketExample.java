import com.h3c.sso.entity.RequestTicket;
import com.h3c.sso.entity.ResponseTicket;

import java.net.URLDecoder;
import java.util.Calendar;

/**
 * One login round trip with the library's classes.
 * Usage: TicketExample KEY SITEID RETURNURL USER
 */
public class TicketExample
{
	public static void main(String[] args) throws Exception
	{
		String key = args[0];

		// site: ask the sign-on server to log the user in
		RequestTicket request = RequestTicket.getInstance();
		request.setSiteId(args[1]);
		request.setReturnUrl(args[2]);
		String requestString = request.serialize(key);
		System.out.println("Request ticket: " + requestString);

		// sign-on server: read and check the request (the web container URL-decodes it)
		RequestTicket received = RequestTicket.deserialize(URLDecoder.decode(requestString, "UTF-8"), key);
		received.validate(key);
		System.out.println(received + "\nValid:" + received.isValid());

		// sign-on server: answer with the logged-in user
		ResponseTicket response = ResponseTicket.getInstance();
		response.setUserIdentity(args[3]);
		response.setUserUid("1001");
		response.setUserRight("user");
		response.setUserCompanyId("1");
		response.setUserIsAdmin("false");
		Calendar cookieExpire = Calendar.getInstance();
		cookieExpire.add(Calendar.HOUR, 8);
		response.setCookieExpireTime(cookieExpire.getTime());
		String responseString = response.serialize(key);
		System.out.println("\nResponse ticket: " + responseString);

		// site: read and check the answer (deserialize validates it)
		ResponseTicket answer = ResponseTicket.deserialize(URLDecoder.decode(responseString, "UTF-8"), key);
		System.out.println(answer + "\nUserRight:" + answer.getUserRight() + "\nUserCompanyId:" + answer.getUserCompanyId()
				+ "\nUserIsAdmin:" + answer.getUserIsAdmin() + "\nCookieExpireTime:" + answer.getCookieExpireTime()
				+ "\nValid:" + answer.isValid());
	}
}
