package eu.caldator.de.dariahsp.config;

/**
 * The security configuration that the profile creators are made with.
 */
public class BaseSecurityConfig {
}
