/*
 * Checks username/password credentials against a configured array of local users and verifies the
 * password of the first entry whose name matches, using the configured PasswordEncoder. Success
 * attaches a CommonProfile to the credentials, with the username as id and attribute and the
 * user's roles. Every failure throws a CredentialsException, which is logged with its message and
 * rethrown. Both the user array and the encoder must be set through the setters before validate is
 * called.
 */
package eu.caldator.de.dariahsp.spring.authentication;

import eu.caldator.de.dariahsp.config.local.LocalUser;

import java.util.HashSet;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.credentials.UsernamePasswordCredentials;
import org.pac4j.core.credentials.authenticator.Authenticator;
import org.pac4j.core.exception.CredentialsException;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.util.CommonHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.crypto.password.PasswordEncoder;

public class LocalUsernamePasswordAuthenticator implements Authenticator {
	private static final Logger log = LoggerFactory.getLogger(LocalUsernamePasswordAuthenticator.class);
	private LocalUser[] localUserConfigurations;
	private PasswordEncoder encoder;

	@Override
	public void validate(Credentials credentials, WebContext context, SessionStore sessionStore) {
		try {
			// Null credentials and any type other than UsernamePasswordCredentials or its
			// subclasses are rejected before anything is read.
			if(credentials == null || !UsernamePasswordCredentials.class.isAssignableFrom(credentials.getClass())) {
				throw new CredentialsException("No or invalid type of credential");
			}
			String username = ((UsernamePasswordCredentials) credentials).getUsername();
			String password = ((UsernamePasswordCredentials) credentials).getPassword();
			// Null or blank usernames and passwords are rejected before any lookup.
			if(CommonHelper.isBlank(username)) {
				throw new CredentialsException("Username cannot be blank");
			}
			if(CommonHelper.isBlank(password)) {
				throw new CredentialsException("Password cannot be blank");
			}
			for(LocalUser cnf : this.localUserConfigurations) {
				// Names are compared exactly and case-sensitively. A wrong password on the first
				// matching entry fails at once, even if a later entry has the same username.
				if(cnf.getUsername().equals(username)) {
					if(this.encoder.matches(password, cnf.getPasshash())) {
						CommonProfile profile = new CommonProfile();
						profile.setId(username);
						profile.addAttribute("username", username);
						// Null configured roles become an empty set, so the profile always has a
						// role set.
						if(cnf.getRoles() == null) {
							profile.setRoles(new HashSet<>(0));
						} else {
							profile.setRoles(cnf.getRoles());
						}
						// The profile goes back through the credentials, where the profile
						// creators read it with getUserProfile.
						credentials.setUserProfile(profile);
						log.info("Local authentication succeeded [{}]", profile.toString());
						return;
					} else {
						throw new CredentialsException("Invalid username/password combination");
					}
				}
			}
			// An unknown username gets the same message as a wrong password.
			throw new CredentialsException("Invalid username/password combination");
		} catch(CredentialsException e) {
			// Only CredentialsException is logged here; other exceptions pass through without this
			// log line.
			log.info("Local authentication failed: {}", e.getMessage());
			throw e;
		}
	}

	public LocalUser[] getLocalUserConfigurations() {
		return this.localUserConfigurations;
	}

	public PasswordEncoder getEncoder() {
		return this.encoder;
	}

	public void setLocalUserConfigurations(LocalUser[] localUserConfigurations) {
		this.localUserConfigurations = localUserConfigurations;
	}

	public void setEncoder(PasswordEncoder encoder) {
		this.encoder = encoder;
	}
	
}
