/*
 * Copies a pac4j profile into one that also carries the issuer, the issuer's roles and a
 * transient-id flag, so later code reads all of them from one type.
 */
package eu.caldator.de.dariahsp.model;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.pac4j.core.profile.BasicUserProfile;
import org.pac4j.core.profile.CommonProfile;
import org.pac4j.core.profile.UserProfile;

/**
 * A pac4j profile with the issuer of the login, the roles the issuer names and whether the id
 * is transient.
 */
@Getter
@Setter
public class ExtendedUserProfile extends CommonProfile {
	private static final long serialVersionUID = 1L;
	
	private String issuerId;
	private Set<String> externalRoles;
	private boolean transientId;
	
	/**
	 * Id, attributes, roles, client name and remembered flag come from any UserProfile.
	 * Authentication attributes are copied only from a BasicUserProfile. The three extra fields
	 * are copied only from an ExtendedUserProfile; otherwise they stay null, null and false.
	 */
	public ExtendedUserProfile(UserProfile profile) {
		setId(profile.getId());
		addAttributes(profile.getAttributes());
		if (profile instanceof BasicUserProfile) {
			addAuthenticationAttributes(((BasicUserProfile) profile).getAuthenticationAttributes());
		}
		addRoles(profile.getRoles());
		setClientName(profile.getClientName());
		setRemembered(profile.isRemembered());
		if (profile instanceof ExtendedUserProfile) {
			ExtendedUserProfile extended = (ExtendedUserProfile) profile;
			setIssuerId(extended.getIssuerId());
			// The setter stores the source's set, so both profiles share one external-roles set.
			setExternalRoles(extended.getExternalRoles());
			setTransientId(extended.isTransientId());
		}
	}
}
