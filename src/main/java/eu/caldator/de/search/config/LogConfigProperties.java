/*
 * Holds logging settings with defaults for file name, roll-over suffix, line pattern, a history of
 * 90, a 1GB total cap and 10MB files; query logging stays off unless set.
 */
package eu.caldator.de.search.config;

import eu.caldator.de.search.config.nested.IndexingLogConfigProperties;
import lombok.Data;

@Data
public class LogConfigProperties {
	private IndexingLogConfigProperties indexing;
	private String logFile = "search.log";
	private String oldlogSuffix = "-%d{yyyy-MM-dd-HH-mm}-%i.log.gz";
	private String dir;
	private String pattern = "%d [%thread] %-5level %logger{36}[%line] - %msg%n";
	private int maxHistory = 90;
	private String totalSizeCap = "1GB";
	private String maxFileSize = "10MB";
	private boolean logQueries;
}
