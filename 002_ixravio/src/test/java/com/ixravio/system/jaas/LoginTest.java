/*
 * Runs BasicLoginModule through the JDK's LoginContext with a configuration built in code, then
 * exercises the simple and caching login managers, and finally the failure paths. The config
 * helper gives one REQUIRED entry for any application name. Handler answers name and password
 * callbacks and counts how often it is called, which lets the tests tell a real authentication
 * from a cache hit. The caching manager is checked for reuse within its lifetime, a fresh login
 * when the password differs, and re-authentication once the lifetime has passed.
 */
package com.ixravio.system.jaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravio.system.jaas.basic.BasicLoginModule;
import com.ixravio.system.jaas.basic.BasicPrincipal;
import com.ixravio.system.jaas.basic.PasswordCredential;

import java.util.Collections;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.Test;

/**
 * BasicLoginModule through the JDK's LoginContext, and the login managers.
 */
public class LoginTest {

	/**
	 * The requested name is ignored, so "basic" or any other name yields the same single module
	 * entry with the given options.
	 */
	private static Configuration config(final Map<String, ?> options) {
		return new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(BasicLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
	}

	/** Answers name and password callbacks, counting how often it is asked. */
	private static class Handler implements CallbackHandler {
		final String name;
		final String password;
		int calls;

		Handler(String name, String password) {
			this.name = name;
			this.password = password;
		}

		/**
		 * Each call counts once, however many callbacks it holds. Every callback that is not a
		 * NameCallback is treated as a PasswordCallback, and a null password is passed on as null
		 * rather than as an empty array.
		 */
		public void handle(Callback[] callbacks) {
			calls++;
			for (Callback callback : callbacks) {
				if (callback instanceof NameCallback) {
					((NameCallback) callback).setName(name);
				}
				else {
					((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
				}
			}
		}
	}

	@Test
	public void basicLoginModuleThroughLoginContext() throws LoginException {
		LoginContext context = new LoginContext("basic", new Subject(), new Handler("alice", "secret"),
				config(Collections.<String, Object> emptyMap()));
		// After login the subject holds exactly one principal with the user name and a
		// PasswordCredential with the password. Logout then removes both.
		context.login();
		Subject subject = context.getSubject();
		assertEquals(Collections.singleton(new BasicPrincipal("alice")), subject.getPrincipals());
		PasswordCredential credential = subject.getPrivateCredentials(PasswordCredential.class).iterator().next();
		assertEquals("secret", new String(credential.getPassword()));
		context.logout();
		assertTrue(subject.getPrincipals().isEmpty());
		assertTrue(subject.getPrivateCredentials().isEmpty());
	}

	@Test
	public void simpleAndCachedLoginManagers() throws Exception {
		Login login = new SimpleLoginManager("basic", config(Collections.<String, Object> emptyMap()))
				.login(new Handler("bob", "pw"));
		assertEquals("bob", login.getSubject().getPrincipals().iterator().next().getName());
		login.logout();

		CachedLoginManager manager = new CachedLoginManager("basic", config(Collections.<String, Object> emptyMap()), 60000);
		Handler first = new Handler("carol", "pw");
		Login cached = manager.login(first);
		// Two handler calls mark a full authentication, while a cache hit costs one call. The
		// later counts are compared against this baseline.
		assertEquals(2, first.calls);
		Handler second = new Handler("carol", "pw");
		Subject mine = new Subject();
		manager.login(mine, second);
		// The second login only derives the cache key: the cached subject is handed out again.
		assertEquals(1, second.calls);
		// The cached subject's principals end up in the subject the caller supplied.
		assertEquals(cached.getSubject().getPrincipals(), mine.getPrincipals());
		Handler other = new Handler("carol", "other");
		// A different password gives a different cache key, so this login authenticates in full
		// and costs two calls.
		manager.login(other);
		assertEquals(2, other.calls);
		cached.logout();
		// After logout the cached Login no longer hands out a subject.
		assertNull(cached.getSubject());

		// With a lifetime of 1 and a 20 ms sleep, the cached entry has expired before the next
		// login for the same user.
		CachedLoginManager brief = new CachedLoginManager("basic", config(Collections.<String, Object> emptyMap()), 1);
		brief.login(new Handler("dave", "pw"));
		Thread.sleep(20);
		Handler again = new Handler("dave", "pw");
		brief.login(again);
		// The cached login has outlived its lifetime, so it is authenticated again.
		assertEquals(2, again.calls);
	}

	@Test
	public void failedLogins() throws LoginException {
		try {
			// A null user name makes the login fail with the exact message asserted below.
			new SimpleLoginManager("basic", config(Collections.<String, Object> emptyMap())).login(new Handler(null, "pw"));
			fail();
		}
		catch (LoginException expected) {
			assertEquals("Username must be set", expected.getMessage());
		}
		try {
			// With useFirstPass set and this being the only module in the configuration, the login
			// fails with a message that starts as checked.
			new SimpleLoginManager("basic", config(Collections.singletonMap("useFirstPass", "true")))
					.login(new Handler("dave", "pw"));
			fail();
		}
		catch (LoginException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("useFirstPass option requires"));
		}
		try {
			// The lifetime is 0 and the password is null here. Either one raises
			// IllegalArgumentException, and the test only checks that the message is not empty.
			new CachedLoginManager("basic", config(Collections.<String, Object> emptyMap()), 0).login(new Handler("eve", null));
			fail();
		}
		catch (IllegalArgumentException expected) {
			assertFalse(expected.getMessage().isEmpty());
		}
	}
}
