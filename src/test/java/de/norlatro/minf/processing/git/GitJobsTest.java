/*
 * Runs the Git adapter, the data source service and the repository processing service against a
 * real bare repository in a temporary folder. Before each test, a seed clone commits files, tags
 * them, creates a branch and pushes everything to the bare remote. Later commits through the seed
 * change the remote while a test runs. The service tests resolve a data source to a working copy
 * under a base folder and select its files by glob patterns. The last test checks the listener
 * events of a processing run.
 */
package de.norlatro.minf.processing.git;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.BeanInitializationException;

import de.norlatro.minf.processing.git.adapter.GitRepositoryAdapterImpl;
import de.norlatro.minf.processing.git.model.GitDataSource;
import de.norlatro.minf.processing.git.service.GitDataSourceServiceImpl;
import de.norlatro.minf.processing.git.service.GitRepositoryProcessingService;
import de.norlatro.minf.processing.service.base.ProcessingListener;

class GitJobsTest {
	@TempDir
	Path tmp;
	/**
	 * File URI of the bare repository, used as the remote by all three components.
	 */
	String remote;
	Git seed;
	GitRepositoryAdapterImpl adapter = new GitRepositoryAdapterImpl();

	/** A bare remote with branches master and x, tag v1, and a.xml, docs/b.xml, c.txt on master. */
	@BeforeEach
	void makeRemote() throws Exception {
		Path bare = tmp.resolve("remote.git");
		Git.init().setBare(true).setDirectory(bare.toFile()).call().close();
		remote = bare.toUri().toString();
		seed = Git.cloneRepository().setURI(remote).setDirectory(tmp.resolve("seed").toFile()).call();
		// These three files go on master before the tag, so v1 lacks every file added later.
		commit("a.xml", "docs/b.xml", "c.txt");
		seed.tag().setName("v1").call();
		seed.checkout().setCreateBranch(true).setName("x").call();
		// x.xml exists only on branch x, so checkouts can be told apart by that file.
		commit("x.xml");
		seed.checkout().setName("master").call();
		// Branch x and tag v1 exist only in the seed until this push of all branches and tags.
		seed.push().setPushAll().setPushTags().call();
	}

	@AfterEach
	void closeSeed() {
		seed.close();
	}

	private void commit(String... files) throws Exception {
		for (String f : files) {
			Path p = seed.getRepository().getWorkTree().toPath().resolve(f);
			Files.createDirectories(p.getParent());
			// Each file holds its own name as content, and parent folders are created for paths
			// such as docs/b.xml.
			Files.writeString(p, f);
		}
		seed.add().addFilepattern(".").call();
		seed.commit().setMessage("add " + String.join(" ", files)).call();
	}

	private void remoteCommit(String file) throws Exception {
		commit(file);
		// Pushes whatever branch the seed has checked out, so tests switch the seed's branch first
		// to commit elsewhere.
		seed.push().call();
	}

	@Test
	void adapterClonesPullsAndChecksOut() throws Exception {
		Path wc = tmp.resolve("wc");
		adapter.cloneRepository(remote, wc);
		assertTrue(Files.exists(wc.resolve("docs/b.xml")));
		// A plain clone checks out master, so the file from branch x is absent.
		assertFalse(Files.exists(wc.resolve("x.xml")));

		remoteCommit("d.xml");
		adapter.pullRepository(wc);
		assertTrue(Files.exists(wc.resolve("d.xml")));

		adapter.checkoutBranch(wc, "x");
		assertTrue(Files.exists(wc.resolve("x.xml")));
		// Short names and full refs/heads names are both accepted.
		adapter.checkoutBranch(wc, "refs/heads/master");
		assertFalse(Files.exists(wc.resolve("x.xml")));
		adapter.checkoutBranch(wc, "refs/tags/v1");
		// The tag predates d.xml, and the working copy is left with a detached HEAD, which the
		// check below confirms because the full branch is not a ref name.
		assertFalse(Files.exists(wc.resolve("d.xml")));
		try (Git git = Git.open(wc.toFile())) {
			assertFalse(git.getRepository().getFullBranch().startsWith("refs/"), "detached HEAD");
		}

		assertTrue(adapter.checkRepositoryExists(remote));
		Files.createDirectory(tmp.resolve("empty"));
		// A folder that is not a repository makes the check throw rather than return false.
		assertThrows(GitAPIException.class, () -> adapter.checkRepositoryExists(tmp.resolve("empty").toString()));
		assertTrue(adapter.checkRepositoryExistsLocal(remote, wc));
		// The local check compares the working copy's remote with the given URL, so another URL
		// gives false.
		assertFalse(adapter.checkRepositoryExistsLocal("file:///elsewhere.git", wc));
		assertEquals(Set.of("refs/heads/master", "refs/heads/x", "refs/tags/v1"),
				Set.copyOf(adapter.getRemoteBranchesAndTags(remote)));

		adapter.deleteRepository(wc);
		assertFalse(Files.exists(wc));

		adapter.cloneRepository(remote, wc, "refs/heads/x");
		assertTrue(Files.exists(wc.resolve("x.xml")));

		Path synced = tmp.resolve("synced");
		adapter.cloneOrSyncRepository(remote, synced);
		remoteCommit("e.xml");
		adapter.cloneOrSyncRepository(remote, synced);
		assertTrue(Files.exists(synced.resolve("e.xml")));

		// a branch named with a slash, updated when synced from another branch; a tag checkout syncs
		seed.checkout().setCreateBranch(true).setName("feature/y").call();
		remoteCommit("y.xml");
		adapter.cloneOrSyncRepository(remote, synced, "feature/y");
		assertTrue(Files.exists(synced.resolve("y.xml")));
		adapter.checkoutBranch(synced, "master");
		remoteCommit("z.xml");
		// The working copy is on master here, yet syncing with the full ref of the slashed branch
		// is expected to switch back and pull its newest commit z.xml.
		adapter.cloneOrSyncRepository(remote, synced, "refs/heads/feature/y");
		assertTrue(Files.exists(synced.resolve("z.xml")));
		adapter.cloneOrSyncRepository(remote, synced, "refs/tags/v1");
		// Checking out the same tag twice must work while the copy already sits on that detached
		// tag; the tag lacks e.xml.
		adapter.cloneOrSyncRepository(remote, synced, "refs/tags/v1");
		assertFalse(Files.exists(synced.resolve("e.xml")));
		// a checkout of another remote is replaced
		String other = tmp.resolve("seed").toUri().toString();
		adapter.cloneOrSyncRepository(other, wc);
		// wc still pointed at the bare remote before this call; the local check against the seed
		// URL shows its origin has changed.
		assertTrue(adapter.checkRepositoryExistsLocal(other, wc));
	}

	private GitDataSourceServiceImpl service() throws Exception {
		GitDataSourceServiceImpl service = new GitDataSourceServiceImpl();
		service.setAdapter(adapter);
		// A nested folder that does not exist yet, which afterPropertiesSet is expected to create,
		// as the next test checks.
		service.setBaseDirectory(tmp.resolve("base/dir").toString());
		service.afterPropertiesSet();
		return service;
	}

	private GitDataSource dataSource(String... patterns) {
		GitDataSource ds = new GitDataSource();
		ds.setRepositoryUrl(remote);
		ds.setWorkingDirectoryName("repo");
		ds.setBranchOrTagName("master");
		ds.setResourceFilePatterns(List.of(patterns));
		return ds;
	}

	@Test
	void serviceUpdatesDatasourceAndGetsFiles() throws Exception {
		GitDataSourceServiceImpl service = service();
		assertTrue(Files.isDirectory(tmp.resolve("base/dir")));
		GitDataSource ds = dataSource("**/*.xml");
		Path repo = tmp.resolve("base/dir/repo");

		assertEquals(List.of(repo.resolve("a.xml"), repo.resolve("docs/b.xml")), service.updateDatasourceAndGetFiles(ds));
		assertEquals(List.of("a.xml", "docs/b.xml"), service.getRelativePaths(ds));

		remoteCommit("d.xml");
		assertEquals(3, service.updateDatasourceAndGetFiles(ds).size());

		Files.writeString(repo.resolve("local.xml"), "not in the remote");
		// getFiles reads the working copy without syncing, so the local file counts; the update
		// with true then removes files that are not in the remote.
		assertEquals(4, service.getFiles(ds).size());
		assertEquals(3, service.updateDatasourceAndGetFiles(ds, true).size());
		assertFalse(Files.exists(repo.resolve("local.xml")));

		// Pointing the data source at the seed changes the remote of the working copy kept under
		// the same folder name.
		ds.setRepositoryUrl(tmp.resolve("seed").toUri().toString());
		assertEquals(3, service.updateDatasourceAndGetFiles(ds).size());
		ds.setBranchOrTagName("x");
		service.updateDatasourceAndGetFiles(ds);
		ds.setBranchOrTagName("master");
		service.updateDatasourceAndGetFiles(ds);
		seed.checkout().setName("x").call();
		commit("y.xml");
		ds.setBranchOrTagName("x");
		// The seed is not bare, so y.xml committed on its branch x is visible without a push, and
		// switching the data source back to x must pick it up.
		assertTrue(service.updateDatasourceAndGetFiles(ds).contains(repo.resolve("y.xml")));
	}

	@Test
	void patternsAndAntiPatternsSelectFiles() throws Exception {
		GitDataSourceServiceImpl service = service();
		GitDataSource ds = dataSource("**");
		service.cloneRepository(ds);
		// The pattern ** selects every file, sorted by relative path; a data source without
		// patterns selects nothing.
		assertEquals(List.of("a.xml", "c.txt", "docs/b.xml"), service.getRelativePaths(ds));
		assertEquals(List.of(), service.getRelativePaths(dataSource()));

		List<String> valid = new ArrayList<>();
		List<String> invalid = new ArrayList<>();
		service.validatePatternSyntax(dataSource("**/*.xml", "[a"), valid, invalid);
		assertEquals(List.of("**/*.xml"), valid);
		// An unclosed bracket makes an invalid pattern, which lands in the invalid list while
		// valid patterns keep their order.
		assertEquals(List.of("[a"), invalid);
	}

	@Test
	void serviceRefusesMissingProperties() {
		GitDataSourceServiceImpl service = new GitDataSourceServiceImpl();
		service.setAdapter(adapter);
		// Initialisation is refused without a base directory; the second call below is refused
		// without an adapter.
		assertThrows(BeanInitializationException.class, service::afterPropertiesSet);
		service.setAdapter(null);
		service.setBaseDirectory(tmp.toString());
		assertThrows(BeanInitializationException.class, service::afterPropertiesSet);
	}

	private List<String> run(String url, String crawlDir) {
		GitRepositoryProcessingService processing = new GitRepositoryProcessingService();
		processing.setAdapter(adapter);
		processing.setCrawlDir(tmp.resolve(crawlDir).toString());
		processing.setUrl(url);
		List<String> events = new ArrayList<>();
		// Events whose id differs from the service's own UUID are recorded as "?", so the
		// assertions also check the id passed to the listener.
		UUID uuid = processing.getUuid();
		processing.setListener(new ProcessingListener() {
			public void start(UUID id) { events.add(id.equals(uuid) ? "start" : "?"); }
			public void finished(UUID id) { events.add(id.equals(uuid) ? "finished" : "?"); }
			public void error(UUID id) { events.add(id.equals(uuid) ? "error" : "?"); }
		});
		processing.run();
		return events;
	}

	@Test
	void processingServiceReportsToListener() throws Exception {
		assertEquals(List.of("start", "finished"), run(remote, "crawl"));
		// The processing service clones straight into the crawl folder, with no subfolder per
		// repository.
		assertTrue(Files.exists(tmp.resolve("crawl/docs/b.xml")));
		Files.createDirectory(tmp.resolve("empty"));
		// A URL to an empty folder is not a repository, so the run reports error after start
		// rather than throwing.
		assertEquals(List.of("start", "error"), run(tmp.resolve("empty").toUri().toString(), "crawl-empty"));
	}
}
