/*
 * Checks mapping synchronisation by starting MappingSyncApplication with Spring Boot.
 * MappingSyncService fetches the mapping list from the configured DME base URL, here the file tree
 * under stubs/dme, and stores ExtendedMappingContainer entries through MappingService.
 * GrammarService logs the grammar imports. Repeated syncs mark mappings new, updated or deleted
 * according to lastChanged values and removals. Tests that start the program keep its context in a
 * field so that stop() closes it. Further tests drive DmeMappingClient, TimeoutTimerTask and the
 * settings check in afterPropertiesSet directly, without Spring.
 */
package eu.caldator.de.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.FileSystemUtils;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import de.norlatro.minf.dme.model.base.Mapping;
import eu.caldator.de.search.api.client.DmeMappingClient;
import eu.caldator.de.search.automation.MappingSyncService;
import eu.caldator.de.search.automation.TimeoutTimerTask;
import eu.caldator.de.search.automation.base.ListeningSyncService;
import eu.caldator.de.search.config.ApiConfigProperties;
import eu.caldator.de.search.config.nested.DmeConfigProperties;
import eu.caldator.de.search.model.ExtendedMappingContainer;
import eu.caldator.de.search.service.GrammarService;
import eu.caldator.de.search.service.MappingService;

class MappingSyncJobsTest {
	/**
	 * A file URI built relative to the working directory, so tests must run from the project root.
	 */
	private static final String STAND_IN = Path.of("stubs/dme").toUri().toString();
	private ConfigurableApplicationContext context;

	/**
	 * Spring Boot turns each "--key=value" argument into a property that overrides the
	 * configuration.
	 */
	private MappingSyncService start(String... args) {
		context = SpringApplication.run(MappingSyncApplication.class, args);
		return context.getBean(MappingSyncService.class);
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, for background syncs. It returns
	 * whatever is stored even if still empty, so a stalled sync fails the next assertion instead
	 * of hanging.
	 */
	private List<ExtendedMappingContainer> awaitStored() throws InterruptedException {
		MappingService store = context.getBean(MappingService.class);
		for (int i = 0; i < 100 && store.findAll().isEmpty(); i++) {
			Thread.sleep(100);
		}
		return store.findAll();
	}

	@AfterEach
	void stop() {
		// Tests that never start the program leave the field null.
		if (context != null) {
			context.close();
		}
	}

	private static void assertAllNewWithGrammars(List<ExtendedMappingContainer> mappings) {
		assertEquals(List.of("m-tei-dc", "m-mods-dc", "m-ead-dc"), mappings.stream().map(ExtendedMappingContainer::getId).toList());
		assertTrue(mappings.stream().allMatch(ExtendedMappingContainer::isNew));
		assertEquals(List.of("g-tei-title", "g-tei-date"), new ArrayList<>(mappings.get(0).getGrammars().keySet()));
	}

	@Test
	void startedProgramSyncsOnItsTimer() throws Exception {
		// A one-second interval with debugging on lets the timer store mappings well within
		// awaitStored's wait.
		start("--apis.dme.sync-interval=1", "--debugging.sync_service_debugging=true");
		assertAllNewWithGrammars(awaitStored());
		// once the program stops, its timer runs no more syncs
		context.close();
		// The appender is attached only after close, so any entry logged during the next 1.5
		// seconds would mean a sync still ran.
		ListAppender<ILoggingEvent> log = new ListAppender<>();
		log.start();
		((Logger)LoggerFactory.getLogger(MappingSyncService.class)).addAppender(log);
		Thread.sleep(1500);
		assertEquals(List.of(), log.list);
	}

	private static List<String> marks(List<ExtendedMappingContainer> mappings) {
		return mappings.stream().map(m -> m.getId() + (m.isNew() ? " new" : "") + (m.isUpdated() ? " updated" : "")
				+ (m.isDeleted() ? " deleted" : "")).toList();
	}

	@Test
	void laterSyncsFindChangedAndRemovedMappings(@TempDir Path dme) throws Exception {
		// Works on a copy in a temporary directory so the mapping file can be edited. Autosync is
		// off, so only explicit call() runs sync.
		FileSystemUtils.copyRecursively(Path.of("stubs/dme"), dme);
		Path apiMappings = dme.resolve("api/mappings");
		MappingSyncService service = start("--apis.dme.autosync=false", "--apis.dme.base-url=" + dme.toUri());
		MappingService store = context.getBean(MappingService.class);
		ListAppender<ILoggingEvent> imports = new ListAppender<>();
		imports.start();
		((Logger)LoggerFactory.getLogger(GrammarService.class)).addAppender(imports);

		// A synchronous call leaves nothing in progress, records its time and logs three grammar
		// imports.
		assertTrue(service.call());
		assertAllNewWithGrammars(store.findAll());
		assertEquals(3, imports.list.size());
		assertFalse(service.isInProgress());
		assertNotNull(service.getTimestampOfLastExecution());

		imports.list.clear();
		// A second sync with no source changes clears the new flags and imports nothing.
		assertTrue(service.call());
		assertEquals(List.of("m-tei-dc", "m-mods-dc", "m-ead-dc"), marks(store.findAll()));
		assertEquals(List.of(), imports.list);

		// Raising one lastChanged value marks only m-mods-dc as updated and reimports only its
		// grammar.
		Files.writeString(apiMappings, Files.readString(apiMappings).replace("2026-11-20T14:40:00Z", "2026-12-10T10:00:00Z"));
		assertTrue(service.call());
		assertEquals(List.of("m-tei-dc", "m-mods-dc updated", "m-ead-dc"), marks(store.findAll()));
		assertEquals(List.of("Imported grammars [g-mods-name]"), imports.list.stream().map(ILoggingEvent::getFormattedMessage).toList());

		// The reference is taken before the sync: the same object must be flagged deleted while
		// findAll stops listing it.
		ExtendedMappingContainer removed = store.findAll().get(0);
		// The pattern removes every whole line, including its newline, that mentions m-tei-dc.
		Files.writeString(apiMappings, Files.readString(apiMappings).replaceAll(".*m-tei-dc.*\\n", ""));
		assertTrue(service.call());
		assertTrue(removed.isDeleted());
		assertEquals(List.of("m-mods-dc", "m-ead-dc"), marks(store.findAll()));
	}

	@Test
	void asyncSyncAndServiceStatus() throws Exception {
		MappingSyncService service = start("--apis.dme.autosync=false");
		assertTrue(service.callAsync());
		assertAllNewWithGrammars(awaitStored());

		// Availability is checked against the live configuration: changing the base URL bean
		// property afterwards makes the status report unavailable.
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
		// A mutable list, because the client adds entries such as m-ead-dc. m-tei-dc matches the
		// source, m-mods-dc is older, and m-gone is absent from the source.
		client.setCurrentMappings(new ArrayList<>(List.of(current("m-tei-dc", "2026-11-02T09:15:00Z"),
				current("m-mods-dc", "2026-01-01T00:00:00Z"), current("m-gone", "2026-01-01T00:00:00Z"))));

		assertTrue(client.call());
		verify(listener).notifyFinished(client);
		assertEquals(List.of("m-tei-dc", "m-mods-dc updated", "m-gone deleted", "m-ead-dc new"), marks(client.getCurrentMappings()));
		// An updated entry takes over the source's lastChanged value.
		assertEquals("2026-11-20T14:40:00Z", client.getCurrentMappings().get(1).getMapping().getLastChanged());

		// An unreachable source makes call return false and reports an error to the listener.
		dme.setBaseUrl("file:/no/such/dme/");
		assertFalse(client.call());
		verify(listener).notifyError(client);
	}

	@Test
	void timeoutCancelsRunningTask() throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// The task sleeps for a minute, so termination within five seconds means run() interrupted
		// it and shut the executor down.
		Future<?> task = executor.submit(() -> { Thread.sleep(60000); return null; });
		new TimeoutTimerTask(task, executor).run();
		assertTrue(task.isCancelled());
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
	}

	@Test
	void settingsAreRaisedWithoutDebugging() throws Exception {
		// Without debugging, afterPropertiesSet raises a timeout of 10 to 30 and leaves the
		// interval alone while autosync is off. With autosync on, the expected values fit interval
		// = timeout + 30: 300 gives 330, and 10 raised to 30 gives 60.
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
