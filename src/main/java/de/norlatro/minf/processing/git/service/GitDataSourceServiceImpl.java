/*
 * Manages local copies of git repositories under one base directory and lists the files in them
 * that match each source's patterns. Each GitDataSource maps to a subdirectory of that base, and
 * each repository step is handed to the GitRepositoryAdapter with that path. afterPropertiesSet
 * must run before use, because it checks both collaborators and creates the base directory. Most
 * operations catch exceptions, log them, and return false, an empty list or null instead of
 * throwing.
 */
package de.norlatro.minf.processing.git.service;

import de.norlatro.minf.processing.git.adapter.GitRepositoryAdapter;
import de.norlatro.minf.processing.git.model.GitDataSource;
import de.norlatro.minf.processing.service.MatchingFileCollector;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.InitializingBean;

/**
 * Lombok generates the setters that set the adapter and base directory. It also generates equals,
 * hashCode and toString over both fields.
 */
@lombok.Getter
@lombok.Setter
@lombok.EqualsAndHashCode
@lombok.ToString
public class GitDataSourceServiceImpl implements GitDataSourceService, InitializingBean {
	private static final Logger log = LoggerFactory.getLogger(GitDataSourceServiceImpl.class);
	
	private GitRepositoryAdapter adapter;
	private String baseDirectory;
	
	/**
	 * Stops startup when either property is missing or when an existing base directory is not
	 * writable. It creates a missing base directory, parents included.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		if (baseDirectory==null) {
			throw new BeanInitializationException("Base working directory cannot be NULL");
		}
		if (adapter==null) {
			throw new BeanInitializationException("GitRepositoryAdapter instance must be provided");
		}
		
		File workingDir = new File(baseDirectory);
		if (workingDir.exists()) {
			if (!workingDir.canWrite()) {
				throw new BeanInitializationException("Base working directory is not writable");
			}
		} else {
			// Throws an IOException if the directory cannot be created, which also stops
			// initialization.
			FileUtils.forceMkdir(workingDir);
		}
		
		log.info("Initialized GitDataSourceServiceImpl with base working directory [{}]", workingDir.getAbsolutePath());
	}

	/**
	 * Scans the source's working directory with its resource patterns. Any failure yields an empty
	 * list rather than an exception.
	 */
	@Override
	public List<Path> getFiles(GitDataSource dataSource) {
		try {
			MatchingFileCollector collector = new MatchingFileCollector(getWorkingDirectory(dataSource.getWorkingDirectoryName()), dataSource.getResourceFilePatterns());
			// Keeps git's own metadata out of the results, even when a pattern would match it.
			collector.addAntiPatternString(".git/**");
			collector.collectFiles();
			return collector.getMatchingFiles();
		} catch (Exception e) {
			log.error("Failed to fetch files", e);
			return new ArrayList<>(0);
		}
	}
	
	/**
	 * Relies on each collected path starting with the working directory path. For base /data and
	 * name repo, the prefix is 10 characters, so /data/repo/src/a.xml becomes src/a.xml.
	 */
	@Override
	public List<String> getRelativePaths(GitDataSource dataSource) {
		List<Path> files = this.getFiles(dataSource);
		
		List<String> relativePaths = new ArrayList<>(files.size());
		int trimCharLength = getWorkingDirectory(dataSource.getWorkingDirectoryName()).toString().length();
		
		for (Path f : files) {
			relativePaths.add(f.toString().substring(trimCharLength+1)); // +1 - removes starting slash
		}
		return relativePaths;
	}
	
	/**
	 * Sorts each configured pattern into one of the caller's lists by syntax alone; collectFiles
	 * is never called here. If a failure occurs partway, the lists may be only partly filled.
	 */
	@Override
	public void validatePatternSyntax(GitDataSource dataSource, List<String> validPatterns, List<String> invalidPatterns) {
		try {
			MatchingFileCollector collector = new MatchingFileCollector(getWorkingDirectory(dataSource.getWorkingDirectoryName()));
			for (String pattern : dataSource.getResourceFilePatterns()) {
				if (collector.validatePattern(pattern)) {
					validPatterns.add(pattern);
				} else {
					invalidPatterns.add(pattern);
				}
			}
		} catch (Exception e) {
			log.error("Failed to fetch files", e);
		}
	}
	
	@Override
	public List<Path> updateDatasourceAndGetFiles(GitDataSource dataSource) {
		return updateDatasourceAndGetFiles(dataSource, false);
	}
	
	/**
	 * Brings the local copy in line with the source by cloning or pulling, then lists its files.
	 * Any failure in these steps returns an empty list, so a failed update looks the same as a
	 * source with no matching files.
	 */
	@Override
	public List<Path> updateDatasourceAndGetFiles(GitDataSource dataSource, boolean forceClone) {
		try {
			boolean repoExists = adapter.checkRepositoryExistsLocal(dataSource.getRepositoryUrl(), getWorkingDirectory(dataSource.getWorkingDirectoryName()));
			// A forced clone deletes the existing copy, so the clone branch below runs instead of
			// a pull. So does a copy cloned from another url.
			if ((forceClone && repoExists) || (!repoExists && adapter.checkRepositoryExistsLocal(getWorkingDirectory(dataSource.getWorkingDirectoryName())))) {
				adapter.deleteRepository(getWorkingDirectory(dataSource.getWorkingDirectoryName()));
				repoExists = false;
			}
			
			if (!repoExists) {
				// Clones directly at the configured branch or tag, so no checkout is needed on
				// this path.
				adapter.cloneRepository(dataSource.getRepositoryUrl(), getWorkingDirectory(dataSource.getWorkingDirectoryName()), dataSource.getBranchOrTagName());
			} else {
				// The first pull runs on whatever is currently checked out and fetches a new branch;
				// the configured branch or tag is pulled again once checked out.
				adapter.pullRepository(getWorkingDirectory(dataSource.getWorkingDirectoryName()));
				adapter.checkoutBranch(getWorkingDirectory(dataSource.getWorkingDirectoryName()), dataSource.getBranchOrTagName());
				adapter.pullRepository(getWorkingDirectory(dataSource.getWorkingDirectoryName()));
			}
			
			return this.getFiles(dataSource);
		} catch (Exception e) {
			log.error("Failed to update datasource", e);
			return new ArrayList<>(0);
		}
	}

	/**
	 * This method and the other single-step wrappers below return true on success and turn any
	 * exception into a logged false.
	 */
	@Override
	public boolean cloneOrSyncRepository(GitDataSource dataSource) {
		try {
			adapter.cloneOrSyncRepository(dataSource.getRepositoryUrl(), getWorkingDirectory(dataSource.getWorkingDirectoryName()), dataSource.getBranchOrTagName());	
			return true;
		} catch (Exception e) {
			log.error("Failed to clone or sync datasource", e);
			return false;
		}		
	}
	
	@Override
	public boolean checkDirectoryExists(GitDataSource dataSource) {
		// Checks only that the path exists, not that it holds a repository.
		try {
			return Files.exists(getWorkingDirectory(dataSource.getWorkingDirectoryName()));
		} catch (Exception e) {
			log.error("Failed to check if directory exists", e);
			return false;
		}	
	}
	

	@Override
	public boolean checkRepositoryExists(GitDataSource dataSource) {
		try {
			return adapter.checkRepositoryExists(dataSource.getRepositoryUrl());	
		} catch (Exception e) {
			log.error("Failed to check if repository exists", e);
			return false;
		}	
	}
	

	@Override
	public boolean checkRepositoryExistsLocal(GitDataSource dataSource) {
		try {
			return adapter.checkRepositoryExistsLocal(dataSource.getRepositoryUrl(), getWorkingDirectory(dataSource.getWorkingDirectoryName()));	
		} catch (Exception e) {
			log.error("Failed to check if repository exists locally", e);
			return false;
		}	
	}
	

	@Override
	public boolean pullRepository(GitDataSource dataSource) {
		try {
			adapter.pullRepository(getWorkingDirectory(dataSource.getWorkingDirectoryName()));
			return true;
		} catch (Exception e) {
			log.error("Failed to pull repository", e);
			return false;
		}
	}
	

	@Override
	public boolean checkoutBranch(GitDataSource dataSource) {
		try {
			adapter.checkoutBranch(getWorkingDirectory(dataSource.getWorkingDirectoryName()), dataSource.getBranchOrTagName());
			return true;
		} catch (Exception e) {
			log.error("Failed to checkout branch", e);
			return false;
		}
	}
	

	@Override
	public boolean cloneRepository(GitDataSource dataSource) {
		try {
			adapter.cloneRepository(dataSource.getRepositoryUrl(), getWorkingDirectory(dataSource.getWorkingDirectoryName()), dataSource.getBranchOrTagName());
			return true;
		} catch (Exception e) {
			log.error("Failed to clone repository", e);
			return false;
		}
	}
	

	/**
	 * Returns null, not an empty list, when the lookup fails, so callers must tell the two apart.
	 */
	@Override
	public List<String> getRemoteBranchesAndTags(GitDataSource dataSource) {
		try {
			return adapter.getRemoteBranchesAndTags(dataSource.getRepositoryUrl());
		} catch (Exception e) {
			log.error("Failed to fetch remote branches and tags", e);
			return null;
		}
	}
	

	@Override
	public boolean deleteRepository(GitDataSource dataSource) {
		try {
			adapter.deleteRepository(getWorkingDirectory(dataSource.getWorkingDirectoryName()));
			return true;
		} catch (Exception e) {
			log.error("Failed to delete repository", e);
			return false;
		}
	}
	
	/**
	 * Joins the base directory and the source's directory name. A null base would fail here, which
	 * afterPropertiesSet rules out.
	 */
	private Path getWorkingDirectory(String workingDirectoryName) {
		return Paths.get(this.getBaseDirectory(), workingDirectoryName);
	}
}
