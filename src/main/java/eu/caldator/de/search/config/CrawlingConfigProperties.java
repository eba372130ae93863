/*
 * Holds crawling settings with defaults: debugging off, four threads, and nested automation
 * options.
 */
package eu.caldator.de.search.config;

import eu.caldator.de.search.config.nested.CrawlingAutomationConfigProperties;
import lombok.Data;

@Data
public class CrawlingConfigProperties {
	private CrawlingAutomationConfigProperties automation;
	
	private boolean debugging = false;
	private int maxThreads = 4;
	private int timeout = 172800;
}
