/*
 * Holds a remote API's base URL, sync flag, interval and timeout.
 */
package eu.caldator.de.search.config.nested;

import lombok.Data;

@Data
public class ApiServiceConfigProperties {
    private String baseUrl;
    private boolean autosync = false;
    private int syncInterval = 60 * 60;
    private int timeout = 5 * 60;

    protected String getUrl(String path) { return String.format("%s%s", baseUrl, path); };
}
