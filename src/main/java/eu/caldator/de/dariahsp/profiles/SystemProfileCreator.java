/*
 * Wraps the user profile from the credentials in an ExtendedUserProfile, fixes its issuer id to
 * "local" whatever the client name, and then runs the inherited role mapping.
 */
package eu.caldator.de.dariahsp.profiles;

import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.profile.UserProfile;
import org.pac4j.core.profile.creator.ProfileCreator;

@Data
@ToString
@EqualsAndHashCode
public class SystemProfileCreator extends BaseProfileCreator implements ProfileCreator{
	public SystemProfileCreator(String clientName) {
		super(clientName);
	}

	@Override
	public Optional<UserProfile> create(Credentials credentials, WebContext context, SessionStore sessionStore) {
		// Credentials without a user profile produce an empty Optional.
		if (credentials.getUserProfile() == null) {
			return Optional.ofNullable(null);
		}
		ExtendedUserProfile profile = new ExtendedUserProfile(credentials.getUserProfile());
		// Unlike LocalProfileCreator, the client name passed to the constructor is not used as
		// issuer here; every profile from this creator reports "local".
		profile.setIssuerId("local");
		mapAndAssignRoles(profile);
		return Optional.ofNullable(profile);
	}

}
