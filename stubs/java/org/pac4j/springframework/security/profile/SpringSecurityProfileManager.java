/*
 * Stand-in for spring-security-pac4j's SpringSecurityProfileManager: the releases built for
 * pac4j 5 are not served by the registry here. It is pac4j's ProfileManager with the same
 * constructor, and nothing more: it does not populate Spring Security's context.
 */
package org.pac4j.springframework.security.profile;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.profile.ProfileManager;

public class SpringSecurityProfileManager extends ProfileManager {
	public SpringSecurityProfileManager(WebContext context, SessionStore sessionStore) {
		super(context, sessionStore);
	}
}
