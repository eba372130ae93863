/*
 * Builds an ExtendedUserProfile from the profile that SAML credentials carry, then enriches it in
 * a fixed sequence. Values of the mapped "externalRoles" attribute are merged into the external
 * roles, the id is chosen and flagged transient or persistent, and the issuer id is copied from an
 * authentication attribute. The inherited role mapping runs last, after all three. Errors while
 * reading the name-id format, the issuer id or the external roles are logged rather than thrown,
 * so the profile is still returned with that field left as it was.
 */
package eu.caldator.de.dariahsp.profiles;

import eu.caldator.de.dariahsp.config.BaseSecurityConfig;
import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.credentials.Credentials;
import org.pac4j.core.profile.UserProfile;
import org.pac4j.core.profile.creator.ProfileCreator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@ToString
@EqualsAndHashCode
public class SamlProfileCreator extends BaseProfileCreator implements ProfileCreator{
	private final static Logger log = LoggerFactory.getLogger(SamlProfileCreator.class);
	public final static String EXTERNAL_ROLES_MAPPED_NAME = "externalRoles";
	public final static String ID_MAPPED_NAME = "id";
	public final static String ISSUER_ID_NAME = "issuerId";
	
	private final BaseSecurityConfig securityConfig;
	
	public SamlProfileCreator(BaseSecurityConfig securityConfig, String clientName) {
		super(clientName);
		this.securityConfig = securityConfig;
	}

	@Override
	public Optional<UserProfile> create(Credentials credentials, WebContext context, SessionStore sessionStore) {
		if (credentials.getUserProfile() == null) {
			return Optional.ofNullable(null);
		}
		ExtendedUserProfile profile = new ExtendedUserProfile(credentials.getUserProfile());
		this.assignExternalRoles(profile);
		this.setIdPersistenceInfo(profile);
		this.setIssuerId(profile);
		mapAndAssignRoles(profile);
		return Optional.ofNullable(profile);
	}
	
	private void setIdPersistenceInfo(ExtendedUserProfile profile) {
		// Transient is the default, so a profile with neither a name-id format attribute nor a
		// mapped id is flagged transient.
		boolean transientId = true;
		try {
			if (profile.containsAuthenicationAttribute("samlNameIdFormat")) {
				// Only the exact SAML 2.0 transient format string keeps this true, and any other
				// format sets it false. If reading or comparing the attribute fails, the error is
				// logged and the default stays.
				transientId = profile.getAuthenticationAttribute(
						"samlNameIdFormat", String.class)
					.equals("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
			}
		} catch(Exception e) {
			log.error("Failed to detect and process nameId format", e);
		}
		// A mapped id attribute takes precedence and makes the id persistent
		if (profile.containsAttribute(ID_MAPPED_NAME)) {
			// The mapped id is read as a List and its first element becomes the profile id. For
			// example, ["u1","u2"] gives id "u1" and a persistent flag, while an empty list
			// changes neither the id nor the flag.
			List id = profile.getAttribute(ID_MAPPED_NAME, List.class);
			if (!id.isEmpty()) {
				profile.setId(id.get(0).toString());
				transientId = false;
			}
		}
		profile.setTransientId(transientId);
	}
	
	private void setIssuerId(ExtendedUserProfile profile) {
		try {
			// When the attribute is absent, this method sets no issuer id at all.
			Object issuerId = profile.getAuthenticationAttribute(ISSUER_ID_NAME);
			if (issuerId != null) {
				profile.setIssuerId(issuerId.toString());
			}
		} catch(Exception e) {
			log.warn("Unable to issuerId of the profile", e);
		}
	}

	private void assignExternalRoles(ExtendedUserProfile profile) {
		try {
			// A null or empty attribute returns early and leaves the external roles untouched.
			List<String> memberOfs = (List<String>) profile.getAttribute(EXTERNAL_ROLES_MAPPED_NAME);
			if (memberOfs == null || memberOfs.isEmpty()) {
				return;
			} else if (profile.getExternalRoles() != null) {
				for (String memberOf : memberOfs) {
					if (!profile.getExternalRoles().contains(memberOf)) {
						profile.getExternalRoles().add(memberOf);
					}
				}
			} else {
				// A LinkedHashSet keeps the attribute's order and drops duplicates inside it.
				profile.setExternalRoles(new LinkedHashSet<>(memberOfs));
			}
		} catch(Exception e) {
			log.warn("Unable to map memberOf attribute to external roles of the profile", e);
		}
	}
	
}
