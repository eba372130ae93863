package de.norlatro.minf.processing.git.adapter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ProgressMonitor;

/**
 * Local paths are working-tree directories; every method that opens or deletes one rejects a null
 * path.
 */
public interface GitRepositoryAdapter {
	/**
	 * Same as the three-argument form with no branch, so an existing checkout stays on whatever
	 * branch it has.
	 */
	public void cloneOrSyncRepository(String remoteUri, Path path) throws IOException, GitAPIException;

	/**
	 * Checks out the provided branch/tag and updates the repository, if it exists either at the
	 * checkout path; if it does not exist exist it will clone the repository
	 * @param remoteUri
	 * @param path
	 * @param checkoutBranch
	 * @throws IOException
	 * @throws GitAPIException
	 */
	public void cloneOrSyncRepository(String remoteUri, Path path, String checkoutBranch) throws IOException, GitAPIException;
	/**
	 * Clones the remote's default branch.
	 */
	public void cloneRepository(String remoteUri, Path path) throws IOException, GitAPIException;

	/**
	 * Clones repository from remote uri to a certain path, checks out the specified branch
	 * @param remoteUri
	 * @param path
	 * @param checkoutBranch (full reference name e.g. refs/heads/master, refs/tags/sometag, refs/heads/somebranch)
	 * @throws IOException
	 * @throws GitAPIException
	 */
	public void cloneRepository(String remoteUri, Path path, String checkoutBranch) throws IOException, GitAPIException;

	/**
	 * Clones repository from remote uri to a certain path, checks out the specified branch, accepts additional parameters
	 * @param remoteUri
	 * @param path
	 * @param checkoutBranch (full reference name e.g. refs/heads/master, refs/tags/sometag, refs/heads/somebranch)
	 * @param timeout timeout in seconds, null for no timeout
	 * @param monitor JGIT progress monitor (single threaded transport)
	 * @throws IOException
	 * @throws GitAPIException
	 */
	public void cloneRepository(String remoteUri, Path path, String checkoutBranch, Integer timeout, ProgressMonitor monitor) throws IOException, GitAPIException;

	/**
	 * Update a locally checked out branch/tag
	 * @param path
	 * @throws GitAPIException
	 * @throws IOException
	 */
	public void pullRepository(Path path) throws GitAPIException, IOException;
	
	/**
	 * The name may be a full reference or a short name. A tag leaves a detached HEAD. A missing
	 * local branch is created tracking origin.
	 */
	public void checkoutBranch(Path path, String name) throws GitAPIException, IOException;

	public void deleteRepository(Path path) throws IOException;
	
	/**
	 * Returns true only when the remote lists at least one branch or tag, so an empty remote
	 * counts as absent. An unreachable remote throws instead of returning false.
	 */
	public boolean checkRepositoryExists(String remoteUri) throws GitAPIException;
	public boolean checkRepositoryExistsLocal(Path path) throws IOException;
	
	/**
	 * A non-null remoteUri must equal the origin url exactly. Null skips that check.
	 */
	public boolean checkRepositoryExistsLocal(String remoteUri, Path path) throws IOException;
	
	/**
	 * Get all remote branch & tag full reference names (e.g. refs/heads/master, refs/tags/sometag, refs/heads/somebranch)
	 * @param remoteUri
	 * @return list of branches and tags [full reference names]
	 * @throws GitAPIException
	 */
	public List<String> getRemoteBranchesAndTags(String remoteUri) throws GitAPIException;
}
