package eu.caldator.de.dariahsp.profiles;

import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

import lombok.Data;

/**
 * The base of the profile creators: the client name, and the roles a profile gets.
 */
@Data
public abstract class BaseProfileCreator {
	private final String clientName;
	
	/**
	 * The external roles become roles of the profile, their names unchanged.
	 */
	protected void mapAndAssignRoles(ExtendedUserProfile profile) {
		if (profile.getExternalRoles() != null) {
			profile.addRoles(profile.getExternalRoles());
		}
	}
}
