/*
 * Two switches, both off by default, and a sync interval defaulting to 300.
 */
package eu.caldator.de.search.config.nested;

import lombok.Data;

@Data
public class CrawlingAutomationConfigProperties {
    private boolean online = false;
    private boolean offline = false;
    private int syncInterval = 5 * 60;
}
