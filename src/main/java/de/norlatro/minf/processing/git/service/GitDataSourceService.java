/*
 * Declares the operations on a git-backed data source, each taking a GitDataSource with a
 * repository url, a branch or tag, a local directory name and file patterns: listing matching
 * files, updating a local copy before listing, checking pattern syntax, and single repository
 * steps.
 */
package de.norlatro.minf.processing.git.service;

import de.norlatro.minf.processing.git.model.GitDataSource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public interface GitDataSourceService {
	public List<Path> getFiles(GitDataSource source);
	public List<String> getRelativePaths(GitDataSource source);
	public List<Path> updateDatasourceAndGetFiles(GitDataSource source) throws IOException;
	public List<Path> updateDatasourceAndGetFiles(GitDataSource source, boolean forceClone);
	/**
	 * Results go into the two lists the caller passes in, not into a return value.
	 */
	public void validatePatternSyntax(GitDataSource source, List<String> validPatterns, List<String> invalidPatterns);

	public boolean cloneOrSyncRepository(GitDataSource source);
	public boolean checkDirectoryExists(GitDataSource source);
	public boolean checkRepositoryExists(GitDataSource source);
	public boolean checkRepositoryExistsLocal(GitDataSource source);
	public boolean pullRepository(GitDataSource source);
	public boolean checkoutBranch(GitDataSource source);
	public boolean cloneRepository(GitDataSource source);
	public List<String> getRemoteBranchesAndTags(GitDataSource source);
	public boolean deleteRepository(GitDataSource source);
}
