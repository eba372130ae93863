package eu.caldator.de.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

import de.norlatro.minf.dme.model.base.Identifiable;
import de.norlatro.minf.dme.model.base.Mapping;
import eu.caldator.de.search.api.client.DmeMappingClient;
import eu.caldator.de.search.automation.MappingSyncService;
import eu.caldator.de.search.automation.TimeoutTimerTask;
import eu.caldator.de.search.automation.base.ListeningSyncService;
import eu.caldator.de.search.automation.base.SuperSyncService;
import eu.caldator.de.search.config.ApiConfigProperties;
import eu.caldator.de.search.config.nested.DmeConfigProperties;
import eu.caldator.de.search.model.ExtendedMappingContainer;

class MappingSyncJobsTest {
	private static final String STAND_IN = Path.of("stubs/dme").toUri().toString();
	private ConfigurableApplicationContext context;
	private final LinkedBlockingQueue<List<? extends Identifiable>> synced = new LinkedBlockingQueue<>();

	private MappingSyncService start(String... args) {
		context = SpringApplication.run(MappingSyncApplication.class, args);
		MappingSyncService service = context.getBean(MappingSyncService.class);
		service.setSuperService(new SuperSyncService() {
			public void notifyFinished(ListeningSyncService s, List<? extends Identifiable> entities) { synced.add(entities); }
			public void notifyError(ListeningSyncService s, List<? extends Identifiable> entities) { }
		});
		return service;
	}

	@AfterEach
	void stop() {
		if (context != null) {
			context.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static void assertAllNewWithGrammars(List<? extends Identifiable> entities) {
		List<ExtendedMappingContainer> mappings = (List<ExtendedMappingContainer>)entities;
		assertEquals(List.of("m-tei-dc", "m-mods-dc", "m-ead-dc"), mappings.stream().map(ExtendedMappingContainer::getId).toList());
		assertTrue(mappings.stream().allMatch(ExtendedMappingContainer::isNew));
		assertEquals(List.of("g-tei-title", "g-tei-date"), new ArrayList<>(mappings.get(0).getGrammars().keySet()));
	}

	@Test
	void startedProgramSyncsOnItsTimer() throws Exception {
		start("--apis.dme.sync-interval=1", "--debugging.sync_service_debugging=true");
		assertAllNewWithGrammars(synced.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void syncInContext() {
		MappingSyncService service = start("--apis.dme.autosync=false");
		assertTrue(service.call());
		assertAllNewWithGrammars(synced.poll());
		assertFalse(service.isInProgress());
		assertNotNull(service.getTimestampOfLastExecution());
	}

	@Test
	void asyncSyncAndServiceStatus() throws Exception {
		MappingSyncService service = start("--apis.dme.autosync=false");
		assertTrue(service.callAsync());
		assertAllNewWithGrammars(synced.poll(10, TimeUnit.SECONDS));

		assertTrue(service.getServiceStatus().isAvailable());
		DmeConfigProperties dme = context.getBean(ApiConfigProperties.class).getDme();
		dme.setBaseUrl("file:/no/such/dme/");
		assertFalse(service.getServiceStatus().isAvailable());
	}

	private static ExtendedMappingContainer current(String id, String lastChanged) {
		Mapping mapping = new Mapping();
		mapping.setId(id);
		mapping.setLastChanged(lastChanged);
		ExtendedMappingContainer container = new ExtendedMappingContainer();
		container.setMapping(mapping);
		return container;
	}

	@Test
	void clientMarksCurrentMappings() {
		DmeConfigProperties dme = new DmeConfigProperties();
		dme.setBaseUrl(STAND_IN);
		DmeMappingClient client = new DmeMappingClient(dme);
		ListeningSyncService listener = mock(ListeningSyncService.class);
		client.setSyncListener(listener);
		client.setCurrentMappings(new ArrayList<>(List.of(current("m-tei-dc", "2026-11-02T09:15:00Z"),
				current("m-mods-dc", "2026-01-01T00:00:00Z"), current("m-gone", "2026-01-01T00:00:00Z"))));

		assertTrue(client.call());
		verify(listener).notifyFinished(client);
		List<String> marks = client.getCurrentMappings().stream()
				.map(m -> m.getId() + (m.isNew() ? " new" : "") + (m.isUpdated() ? " updated" : "") + (m.isDeleted() ? " deleted" : "")).toList();
		assertEquals(List.of("m-tei-dc", "m-mods-dc updated", "m-gone deleted", "m-ead-dc new"), marks);
		assertEquals("2026-11-20T14:40:00Z", client.getCurrentMappings().get(1).getMapping().getLastChanged());

		dme.setBaseUrl("file:/no/such/dme/");
		assertFalse(client.call());
		verify(listener).notifyError(client);
	}

	@Test
	void timeoutCancelsRunningTask() throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<?> task = executor.submit(() -> { Thread.sleep(60000); return null; });
		new TimeoutTimerTask(task, executor).run();
		assertTrue(task.isCancelled());
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	void settingsAreRaisedWithoutDebugging() throws Exception {
		MappingSyncService service = new MappingSyncService();
		service.setTimeout(10);
		service.setSyncInterval(20);
		service.afterPropertiesSet();
		assertEquals(30, service.getTimeout());
		assertEquals(20, service.getSyncInterval());

		service.setTimeout(300);
		service.setAutosync(true);
		service.afterPropertiesSet();
		assertEquals(330, service.getSyncInterval());
		service.setSyncInterval(10);
		service.setTimeout(10);
		service.afterPropertiesSet();
		assertEquals(60, service.getSyncInterval());
	}
}
