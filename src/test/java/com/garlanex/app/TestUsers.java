package com.garlanex.app;

import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.server.StandInServer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Users for tests whose job starts behind the login: each is registered on the stand-in server and
 * stored the way UserSession stores a login answer.
 */
public final class TestUsers {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private TestUsers() {
	}

	/** A new user, signed in; returns the uid. */
	public static String signIn() {
		StandInServer server = ServedApplication.server();
		String mobile = String.valueOf(13900000000L + COUNT.incrementAndGet());
		String uid = server.addUser(mobile, "secret1");
		UserModel user = new UserModel();
		user.setmUid(uid);
		user.setmMobile(mobile);
		user.setmToken(server.token(uid));
		user.setmAcountBalance(String.format("%.2f", server.balance(uid) / 100.0));
		UserSession.saveUser(user);
		UserSession.getInstance().reloadUserDetail();
		return uid;
	}
}
