/*
 * Exercises the authentication profile pipeline end to end. LocalUsernamePasswordAuthenticator
 * checks credentials against configured LocalUser entries holding BCrypt hashes, and
 * LocalProfileCreator returns an ExtendedUserProfile only once validation has succeeded on the
 * same credentials object. The SAML and system creators turn an incoming CommonProfile into an
 * ExtendedUserProfile. CustomizableProfileManager saves and removes profiles through mocked
 * request and session storage, reporting login, activity and logout to an optional
 * ProfileActionHandler.
 */
package eu.caldator.de.dariahsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.credentials.TokenCredentials;
import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.exception.CredentialsException;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.UserProfile;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import eu.caldator.de.dariahsp.config.BaseSecurityConfig;
import eu.caldator.de.dariahsp.config.local.LocalUser;
import eu.caldator.de.dariahsp.model.ExtendedUserProfile;
import eu.caldator.de.dariahsp.profiles.LocalProfileCreator;
import eu.caldator.de.dariahsp.profiles.SamlProfileCreator;
import eu.caldator.de.dariahsp.profiles.SystemProfileCreator;
import eu.caldator.de.dariahsp.spring.authentication.CustomizableProfileManager;
import eu.caldator.de.dariahsp.spring.authentication.LocalUsernamePasswordAuthenticator;

class ProfileJobsTest {
	/**
	 * JUnit creates a new test instance per test method by default, so each test gets fresh mocks.
	 * Only manager() stubs them; elsewhere unstubbed calls return Mockito's defaults.
	 */
	private final WebContext context = mock(WebContext.class);
	private final SessionStore sessionStore = mock(SessionStore.class);

	/**
	 * Each call hashes with a new BCrypt encoder and a random salt, so equal passwords give
	 * different hashes. The authenticator therefore has to match through its encoder, not by
	 * comparing strings.
	 */
	private static LocalUser user(String name, String password, Set<String> roles) {
		LocalUser user = new LocalUser();
		user.setUsername(name);
		user.setPasshash(new BCryptPasswordEncoder().encode(password));
		user.setRoles(roles);
		return user;
	}

	/**
	 * Unwraps and casts in one step, so each use asserts both that a profile was created and that
	 * it is an ExtendedUserProfile. An empty result throws NoSuchElementException; a profile of
	 * another type throws ClassCastException.
	 */
	private static ExtendedUserProfile profile(Optional<UserProfile> created) {
		return (ExtendedUserProfile)created.orElseThrow();
	}

	@Test
	void localLogin() {
		LocalUsernamePasswordAuthenticator authenticator = new LocalUsernamePasswordAuthenticator();
		authenticator.setEncoder(new BCryptPasswordEncoder());
		authenticator.setLocalUserConfigurations(new LocalUser[] { user("admin", "s3cret", Set.of("ROLE_ADMIN")), user("guest", "guest", null) });
		LocalProfileCreator creator = new LocalProfileCreator("local");

		Credentials credentials = new UsernamePasswordCredentials("admin", "s3cret");
		// The creator yields nothing until validate has run on this very credentials object, so
		// validate must come before create.
		assertTrue(creator.create(credentials, context, sessionStore).isEmpty());
		authenticator.validate(credentials, context, sessionStore);
		ExtendedUserProfile admin = profile(creator.create(credentials, context, sessionStore));
		assertEquals("admin", admin.getId());
		assertEquals("local", admin.getIssuerId());
		assertEquals(Set.of("ROLE_ADMIN"), admin.getRoles());

		Credentials guest = new UsernamePasswordCredentials("guest", "guest");
		authenticator.validate(guest, context, sessionStore);
		// A user configured with null roles must come out with an empty set, not null.
		assertEquals(Set.of(), profile(creator.create(guest, context, sessionStore)).getRoles());

		// The cases are a wrong password, an unknown user, a blank username, an empty password and
		// a credentials type other than username and password. Each must fail validation and leave
		// the creator with nothing to build.
		for (Credentials wrong : List.of(new UsernamePasswordCredentials("admin", "wrong"), new UsernamePasswordCredentials("nobody", "s3cret"),
				new UsernamePasswordCredentials(" ", "s3cret"), new UsernamePasswordCredentials("admin", ""), new TokenCredentials("token"))) {
			assertThrows(CredentialsException.class, () -> authenticator.validate(wrong, context, sessionStore));
			assertTrue(creator.create(wrong, context, sessionStore).isEmpty());
		}
	}

	/**
	 * Builds the CommonProfile a SAML client would hand over. It carries a transient profile id,
	 * the real id and external roles as list attributes, and the name-id format and issuer as
	 * authentication attributes, all attached to TokenCredentials.
	 */
	private static Credentials samlCredentials(String nameIdFormat) {
		CommonProfile saml = new CommonProfile();
		saml.setId("transient-4711");
		saml.addAttribute("externalRoles", List.of("dariah-de-contributors", "editors"));
		saml.addAttribute("id", List.of("jdoe@dariah.eu"));
		saml.addAuthenticationAttribute("samlNameIdFormat", nameIdFormat);
		saml.addAuthenticationAttribute("issuerId", "https://idp.example.org/idp");
		Credentials credentials = new TokenCredentials("saml");
		credentials.setUserProfile(saml);
		return credentials;
	}

	@Test
	void samlProfile() {
		SamlProfileCreator creator = new SamlProfileCreator(new BaseSecurityConfig(), "saml2");
		// The id must come from the "id" attribute rather than the transient profile id, and be
		// flagged non-transient, whichever name-id format arrives.
		for (String format : List.of("urn:oasis:names:tc:SAML:2.0:nameid-format:transient", "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent")) {
			ExtendedUserProfile profile = profile(creator.create(samlCredentials(format), context, sessionStore));
			assertEquals("jdoe@dariah.eu", profile.getId());
			assertFalse(profile.isTransientId());
			assertEquals("https://idp.example.org/idp", profile.getIssuerId());
			// Copying into a list checks that the external roles keep their order; the next line
			// checks they also become the profile's roles.
			assertEquals(List.of("dariah-de-contributors", "editors"), new ArrayList<>(profile.getExternalRoles()));
			assertEquals(Set.of("dariah-de-contributors", "editors"), profile.getRoles());
		}
	}

	@Test
	void systemProfile() {
		// The issuer is "local" even though the credentials carry a SAML issuer; the format "x"
		// plays no part in the result.
		assertEquals("local", profile(new SystemProfileCreator("system-client").create(samlCredentials("x"), context, sessionStore)).getIssuerId());
	}

	/**
	 * Backs request attributes and the session with plain maps, so a value written during save can
	 * be read back by later calls. A null events list yields a null handler, which tests the
	 * manager without one.
	 */
	private CustomizableProfileManager manager(List<String> events) {
		Map<String, Object> request = new HashMap<>();
		Map<String, Object> session = new HashMap<>();
		// thenAnswer reads the map on every call, so puts made after stubbing are visible.
		when(context.getRequestAttribute(anyString())).thenAnswer(i -> Optional.ofNullable(request.get(i.getArgument(0))));
		doAnswer(i -> request.put(i.getArgument(0), i.getArgument(1))).when(context).setRequestAttribute(anyString(), any());
		// Argument 0 is the web context, so the key is argument 1 and, for set, the value is
		// argument 2.
		when(sessionStore.get(any(), anyString())).thenAnswer(i -> Optional.ofNullable(session.get(i.getArgument(1))));
		doAnswer(i -> session.put(i.getArgument(1), i.getArgument(2))).when(sessionStore).set(any(), anyString(), any());
		when(sessionStore.getSessionId(any(), anyBoolean())).thenReturn(Optional.of("session-1"));
		ProfileActionHandler handler = events == null ? null : new ProfileActionHandler() {
			public void handleLogin(ExtendedUserProfile p) { events.add("login " + p.getId()); }
			public void handleActivity(ExtendedUserProfile p) { events.add("activity " + p.getId()); }
			public void handleLogout(ExtendedUserProfile p) { events.add("logout " + p.getId()); }
		};
		return new CustomizableProfileManager(context, sessionStore, handler);
	}

	@Test
	void profileManagerReportsToHandler() {
		List<String> events = new ArrayList<>();
		CustomizableProfileManager manager = manager(events);
		CommonProfile plain = new CommonProfile();
		plain.setId("jdoe");
		plain.setClientName("local");
		// In pac4j's ProfileManager the arguments are saveInSession, the profile and multiProfile:
		// store in the session and replace rather than add.
		manager.save(true, plain, false);
		// Saving alone reports exactly one login and no activity.
		assertEquals(List.of("login jdoe"), events);
		assertTrue(manager.isAuthenticated());
		// The activity event appears only after isAuthenticated has read the profile back.
		assertTrue(events.contains("activity jdoe"));

		events.clear();
		manager.removeProfiles();
		// Reads may add activity events before the logout, so only the last event is checked.
		assertEquals(List.of("logout jdoe"), events.subList(events.size() - 1, events.size()));
		assertFalse(manager.isAuthenticated());
	}

	@Test
	void profileManagerWithoutHandler() {
		CustomizableProfileManager manager = manager(null);
		CommonProfile plain = new CommonProfile();
		plain.setId("jdoe");
		plain.setClientName("local");
		manager.save(true, plain, false);
		// Without a handler the saved profile must still be readable and authenticated until
		// removed.
		assertInstanceOf(CommonProfile.class, manager.getProfile().orElseThrow());
		manager.removeProfiles();
		assertFalse(manager.isAuthenticated());
	}
}
