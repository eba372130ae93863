/*
 * Clones one repository as a processing task and reports start, completion or failure to an
 * optional listener under the task's uuid.
 */
package de.norlatro.minf.processing.git.service;

import de.norlatro.minf.processing.git.adapter.GitRepositoryAdapter;
import de.norlatro.minf.processing.service.base.BaseProcessingService;
import de.norlatro.minf.processing.service.base.ProcessingService;

import java.nio.file.Paths;

import org.eclipse.jgit.lib.ProgressMonitor;
import org.springframework.context.annotation.Scope;

/**
 * Prototype scope gives each lookup its own instance, so separate clone tasks do not share these
 * settings.
 */
@Scope("prototype")
@lombok.Data
public class GitRepositoryProcessingService extends BaseProcessingService implements ProcessingService {
	protected GitRepositoryAdapter adapter;
	private ProgressMonitor monitor;
	private int cloneTimeoutMinutes;
	private String crawlDir;
	private String url;
	private String branch;

	@Override
	public void run() {
		if (this.getListener()!=null) this.getListener().start(this.getUuid());
		logger.info(String.format("Cloning from url [%s]; branch [%s]", this.url, (branch==null ? "default branch" : branch)));
		try {
			// The adapter receives the timeout in seconds, so 5 minutes becomes 300. A null branch
			// is passed on unchanged.
			adapter.cloneRepository(url, Paths.get(crawlDir), branch, cloneTimeoutMinutes * 60, monitor);
			logger.info(String.format("Completed cloning from url [%s]", this.url));
			if (this.getListener()!=null) this.getListener().finished(this.getUuid());
		} catch (Exception e) {
			logger.error(String.format("Failed to clone from url [%s]", this.url), e);
			if (this.getListener()!=null) this.getListener().error(this.getUuid());
		}
	}

}
