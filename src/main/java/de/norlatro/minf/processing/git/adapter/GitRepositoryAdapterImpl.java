/*
 * Wraps JGit to keep a local working copy in step with a remote repository: it can clone, pull or
 * fetch, switch branches or tags, delete the directory and list remote refs. cloneOrSyncRepository
 * ties these together. If the path already holds a checkout of the same origin url, it pulls and
 * checks out there; otherwise it wipes the directory and clones fresh. Each operation opens its
 * own Git handle through innerGetGit or the clone command and closes it in a finally block, so
 * calls share nothing but the files on disk. Failures are logged and rethrown unchanged.
 */
package de.norlatro.minf.processing.git.adapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GitRepositoryAdapterImpl implements GitRepositoryAdapter {
	private static final Logger log = LoggerFactory.getLogger(GitRepositoryAdapterImpl.class);

	@Override
	public void cloneOrSyncRepository(String remoteUri, Path path) throws IOException, GitAPIException {
		// A null branch skips the checkout step when syncing and leaves the branch choice to
		// JGit's clone defaults when cloning.
		this.cloneOrSyncRepository(remoteUri, path, null);
	}
	
	
	@Override
	public void cloneOrSyncRepository(String remoteUri, Path path, String checkoutBranch) throws IOException, GitAPIException {
		// A checkout whose origin url differs from remoteUri is deleted and cloned again into the
		// same path.
		if (this.checkRepositoryExistsLocal(remoteUri, path)) {
			// The first pull fetches the requested branch if it is new; the requested branch is
			// pulled again once checked out.
			this.pullRepository(path);
			if (checkoutBranch != null) {
				this.checkoutBranch(path, checkoutBranch);
				this.pullRepository(path);
			}
				 
		} else {
			// Reached when the path is missing, holds no .git, or has another origin url; only the
			// last case leaves a checkout that must be removed before cloning into the same
			// directory.
			if (this.checkRepositoryExistsLocal(path)) {
				this.deleteRepository(path);
			}
			this.cloneRepository(remoteUri, path, checkoutBranch);
		}
	}

	@Override
	public void cloneRepository(String remoteUri, Path path) throws IOException, GitAPIException {
		this.cloneRepository(remoteUri, path, null);
	}
	
	@Override
	public void cloneRepository(String remoteUri, Path path, String checkoutBranch) throws IOException, GitAPIException {
		this.cloneRepository(remoteUri, path, checkoutBranch, null, null);
	}
	
	@Override
	public void cloneRepository(String remoteUri, Path path, String checkoutBranch, Integer timeout, ProgressMonitor monitor) throws IOException, GitAPIException {
		// Declared outside the try so the finally block can close it; it stays null if call()
		// throws, and then nothing is closed.
		Git git = null;
		Repository repo = null;
		
		try {
			// This exception also passes through the catch below, so it is logged before it
			// reaches the caller.
			if (path == null) { throw new IllegalArgumentException("path cannot be null"); }
			
			CloneCommand cloneCommand = Git.cloneRepository()
					.setURI(remoteUri)
					.setDirectory(path.toFile());
			
			if (timeout != null) {
				cloneCommand.setTimeout(timeout);
			}
			if (monitor != null) {
				cloneCommand.setProgressMonitor(monitor);
			} else {
				// Without a caller's monitor, the end of each clone task is still logged at info,
				// while per-update lines stay off.
				cloneCommand.setProgressMonitor(new LoggingProgressMonitor(false));
			}
			if (checkoutBranch != null) {
				cloneCommand.setBranch(checkoutBranch);
			}
			git = cloneCommand.call();
			
			repo = git.getRepository();
			// getFullBranch gives the full ref name, for example refs/heads/master, or a commit id
			// when HEAD is detached.
			log.debug("cloneRepository {} => {}; current branch: {}", remoteUri, path, repo.getFullBranch());
		} catch (Exception e) {
			log.error("cloneRepository failed on {} => {}: {}", remoteUri, path, e.getMessage());
			throw e;
		} finally {
			if (git!=null) { git.close(); }
		}
	}
	
	@Override
	public void pullRepository(Path path) throws GitAPIException, IOException {
		Git git = null;
		Repository repo = null;
		
		try {
			if (path == null) { throw new IllegalArgumentException("path cannot be null"); }
			
			// The handle opened here is owned by this method and released in the finally block.
			git = innerGetGit(path);
			repo = git.getRepository();
			// This is the short id of HEAD, so the log shows the old and new revision.
			String oldRev = getRevShort(repo);
			// A detached HEAD, such as a checked out tag, has no branch to merge into, so it is
			// only fetched.
			if (repo.getFullBranch().startsWith(Constants.R_HEADS)) {
				git.pull().call();
			} else {
				git.fetch().call();
			}
			
			log.debug("pullRepository {}: {} => {}; current branch: {}", path, oldRev, getRevShort(repo), repo.getFullBranch());
		} catch (GitAPIException | IOException e) {
			log.error("pullRepository failed on {}: {}", path, e.getMessage());
			throw e;
		} finally {
			if (git!=null) { git.close(); }
		}
	}
	
	
	@Override
	public void checkoutBranch(Path path, String name) throws GitAPIException, IOException {
		Git git = null;
		Repository repo = null;
		boolean existsLocal;
		try {
			if (path == null) { throw new IllegalArgumentException("path cannot be null"); }
			// Both checks sit inside the try, but IllegalArgumentException is not caught there, so
			// it reaches the caller without an error log.
			if (name == null) { throw new IllegalArgumentException("branch name must be set"); }
			
			git = innerGetGit(path);
			repo = git.getRepository();
			
			String oldBranch = repo.getFullBranch();
			
			// A local branch matches either by full name or by its name under refs/heads/.
			existsLocal = git.branchList().call().stream().map(Ref::getName)
				.anyMatch(n -> n.equals(name) || n.equals(Constants.R_HEADS + name));
			
			// For example, "refs/heads/feature/login" gives "feature/login" and "refs/tags/v1" gives "v1".
			String branchName = Repository.shortenRefName(name);
			
			// A tag is checked out by its short name without creating a branch, which leaves HEAD
			// detached on the tagged commit.
			if (name.startsWith("refs/tags")) {
				git.checkout().setName(branchName).call();
				log.debug("checkoutBranch {}: {} => {} (detached HEAD)", path, oldBranch, repo.getFullBranch());
				
			} else {
				// When no local branch matches, one is created from the remote-tracking branch
				// origin/<short name> and set to track it. For example, refs/heads/dev with no
				// local dev creates dev from origin/dev.
				git.checkout()
					.setCreateBranch(!existsLocal)
					.setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.TRACK)
					.setName(branchName)
					.setStartPoint("origin/"+branchName)
					.call();
				
				
				log.debug("checkoutBranch {}: {} => {} ({} local)", path, oldBranch, repo.getFullBranch(), (existsLocal ? "existed" : "created"));
			}
		} catch (GitAPIException | IOException e) {
			log.error("checkoutBranch failed on {}: {}", path, e.getMessage());
			throw e;
		} finally {
			if (git!=null) { git.close(); }
		}
	}

	@Override
	public void deleteRepository(Path path) throws IOException {
		try {
			if (path == null) { throw new IllegalArgumentException("path cannot be null"); }
			// Removes the directory recursively, including the .git folder, so nothing of the old
			// checkout is left.
			FileUtils.deleteDirectory(path.toFile());	
		} catch (IOException e) {
			log.error("Failed to delete respository directory", e);
			throw e;
		}
	}
	
	@Override
	public boolean checkRepositoryExists(String remoteUri) throws GitAPIException {
		// A remote that cannot be reached makes ls-remote throw rather than return false, and a
		// reachable repository with no branches or tags counts as absent.
		return getRemoteBranchesAndTags(remoteUri).size() > 0;
	}
	
	@Override
	public boolean checkRepositoryExistsLocal(Path path) throws IOException {
		// A null url accepts a checkout with any origin, or with none.
		return checkRepositoryExistsLocal(null, path);
	}
	
	@Override
	public boolean checkRepositoryExistsLocal(String remoteUri, Path path) throws IOException {
		Git git = null;
		Repository repo = null;
		if (path == null) {
			throw new IllegalArgumentException("path cannot be null");
		}
		
		// Both the directory and its .git entry must exist, so a plain folder is never handed to
		// Git.open.
		if (!Files.exists(path) ||  !Files.exists(Paths.get(path.toString(), File.separator, ".git"))) {
			return false;
		}

		try {
			git = innerGetGit(path);
			repo = git.getRepository();
			if (repo == null) { return false; }
			
			// With no url to compare, an openable repository is enough.
			if (remoteUri == null) { return true; }
			// origin url may be unset in repositories without remote
			return remoteUri.equals(repo.getConfig().getString("remote", "origin", "url"));
			
		} finally {
			if (git!=null) { git.close(); }
		}
	}
	
	@Override
	public List<String> getRemoteBranchesAndTags(String remoteUri) throws GitAPIException {
		try {
			// ls-remote asks the remote for its refs without needing a local clone.
			Collection<Ref> remoteRefs = Git.lsRemoteRepository()
		       .setRemote(remoteUri)
		       .call();
			
			// Only refs under heads and tags are kept, so HEAD and other namespaces such as notes
			// are dropped.
			List<String> branchesTags = remoteRefs.stream()
				.filter(r -> r.getName().startsWith("refs/heads") || r.getName().startsWith("refs/tags"))
				.map(r -> r.getName())
				.collect(Collectors.toList());
			log.debug("getRemoteBranchesAndTags {} found in {}", branchesTags, remoteUri);
			return branchesTags;
		} catch (GitAPIException e) {
			log.warn("getRemoteBranchesAndTags failed with {} in {}", e.getMessage(), remoteUri);
			throw e;
		}
	}

	
	/**
	 * The caller owns the returned Git and must close it.
	 */
	private Git innerGetGit(Path path) throws IOException {
		Repository repo = null;
		Git git = null;
		try {
			if (path == null) { throw new IllegalArgumentException("path cannot be null"); }
			git = Git.open(path.toFile());
			
			repo = git.getRepository();
			log.debug("getRepository {}; current branch: {}", path, repo.getFullBranch());
			return git;
		} catch (IOException e) {
			log.error("getRepository failed on {}: {}", path, e.getMessage());
			throw e;
		}
		
	}
	
	private String getRevShort(Repository repo) throws IOException {
		// HEAD is resolved to its commit id and cut to seven hex characters for logging.
		return repo.resolve(Constants.HEAD).abbreviate(7).name();
	}	
}
