/*
 * Hooks handler callbacks into the parent manager's storage steps. Saving reports a login for each
 * saved profile, retrieval reports activity for each returned profile, and removal reports a
 * logout for each session profile before deleting them. Every callback receives an
 * ExtendedUserProfile.
 */
package eu.caldator.de.dariahsp.spring.authentication;

import eu.caldator.de.dariahsp.ProfileActionHandler;
import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

import java.util.LinkedHashMap;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.profile.UserProfile;
import org.pac4j.springframework.security.profile.SpringSecurityProfileManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports logins, activity and logouts of stored profiles to the handler. Without a handler it
 * stores, reads and removes profiles only.
 */
public class CustomizableProfileManager extends SpringSecurityProfileManager {
	private final static Logger log = LoggerFactory.getLogger(CustomizableProfileManager.class);
	private final ProfileActionHandler postprocessor;
	public CustomizableProfileManager(WebContext context, ProfileActionHandler postprocessor) {
		// This constructor passes a null session store to the parent.
		super(context, null);
		this.postprocessor = postprocessor;
	}

	public CustomizableProfileManager(WebContext context, SessionStore sessionStore, ProfileActionHandler postprocessor) {
		super(context, sessionStore);
		this.postprocessor = postprocessor;
	}
	
	@Override
	public void removeProfiles() {
		if (postprocessor != null) {
			// The parent's retrieveAll is called directly, so removal does not also report
			// activity through the override below. The profiles are read from the session before
			// super.removeProfiles, because afterwards there would be nothing left to report.
			final LinkedHashMap<String, UserProfile> profiles = super.retrieveAll(true);
			for (UserProfile p : profiles.values()) {
				postprocessor.handleLogout(castOrConvert(p));
			}
		}
		super.removeProfiles();
	}
	
	@Override
	protected LinkedHashMap<String, UserProfile> retrieveAll(final boolean readFromSession) {
		// Each retrieval reports activity for every profile returned, whether or not it was read
		// from the session; an empty map reports nothing.
		final LinkedHashMap<String, UserProfile> profiles = super.retrieveAll(readFromSession);
		if (postprocessor == null) {
			return profiles;
		}
		for (UserProfile p : profiles.values()) {
			postprocessor.handleActivity(castOrConvert(p));
		}
		return profiles;
	}
	
	@Override
	protected void saveAll(final LinkedHashMap<String, UserProfile> profiles, final boolean saveInSession) {
		// Profiles are stored before handleLogin runs, so an exception from the handler surfaces
		// after the save has already happened.
		super.saveAll(profiles, saveInSession);
		if (postprocessor == null) {
			return;
		}
		for (UserProfile p : profiles.values()) {
			postprocessor.handleLogin(castOrConvert(p));
		}
	}
	
	private ExtendedUserProfile castOrConvert(UserProfile p) {
		// ExtendedUserProfile and its subclasses pass through unchanged. Any other type is logged
		// and wrapped in a new ExtendedUserProfile on each call, so the handler receives a
		// different object than the stored one.
		if (ExtendedUserProfile.class.isAssignableFrom(p.getClass())) {
			return ExtendedUserProfile.class.cast(p);
		} else {
			log.warn("Expected ExtendedUserProfile for processing, but received {}", p.getClass().getSimpleName());
			return new ExtendedUserProfile(p);
		}
	}
}
