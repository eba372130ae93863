package eu.caldator.de.dariahsp.config.local;

import java.util.Set;

import lombok.Data;

/**
 * A locally configured user: name, password hash and roles.
 */
@Data
public class LocalUser {
	private String username;
	private String passhash;
	private Set<String> roles;
}
