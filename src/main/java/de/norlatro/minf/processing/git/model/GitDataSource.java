/*
 * Lombok @Data bean holding one repository source: url, local directory name, branch or tag, and
 * file patterns.
 */
package de.norlatro.minf.processing.git.model;

import java.util.List;

import lombok.Data;

@Data
public class GitDataSource {
	private String		repositoryUrl;
	private String		workingDirectoryName;
	private String		branchOrTagName;
	private List<String> 	resourceFilePatterns;
}
