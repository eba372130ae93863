/*
 * Wraps the user profile already attached to the credentials in an ExtendedUserProfile, stamps it
 * with this creator's client name as issuer id, then runs the inherited role mapping on it.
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
public class LocalProfileCreator extends BaseProfileCreator implements ProfileCreator{
	public LocalProfileCreator(String clientName) {
		super(clientName);
	}

	@Override
	public Optional<UserProfile> create(Credentials credentials, WebContext context, SessionStore sessionStore) {
		// Credentials that carry no user profile yield an empty Optional, so no profile is created
		// for them.
		if (credentials.getUserProfile() == null) {
			return Optional.ofNullable(null);
		}
		ExtendedUserProfile profile = new ExtendedUserProfile(credentials.getUserProfile());
		// The issuer id comes from the client name given to the constructor, not from the
		// credentials.
		profile.setIssuerId(this.getClientName());
		mapAndAssignRoles(profile);
		return Optional.ofNullable(profile);
	}

}
