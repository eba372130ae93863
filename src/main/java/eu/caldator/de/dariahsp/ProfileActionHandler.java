package eu.caldator.de.dariahsp;

import eu.caldator.de.dariahsp.model.ExtendedUserProfile;

/**
 * Told of each login, each activity and each logout of a profile; the application hands it in.
 */
public interface ProfileActionHandler {
	public void handleLogin(ExtendedUserProfile profile);
	public void handleActivity(ExtendedUserProfile profile);
	public void handleLogout(ExtendedUserProfile profile);
}
