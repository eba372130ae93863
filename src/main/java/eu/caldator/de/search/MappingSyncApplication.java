/*
 * Wires the sync from the properties under apis: the DME part configures both the mapping client
 * and the sync service. The mapping service is handed to the sync service as its super service.
 */
package eu.caldator.de.search;

import eu.caldator.de.search.api.client.DmeMappingClient;
import eu.caldator.de.search.automation.MappingSyncService;
import eu.caldator.de.search.config.ApiConfigProperties;
import eu.caldator.de.search.service.GrammarService;
import eu.caldator.de.search.service.MappingService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Scope;

/**
 * Starts the mapping sync with the DME API configured under apis.dme; with autosync a timer syncs
 * every sync interval.
 */
@SpringBootApplication
public class MappingSyncApplication {
	
	public static void main(String[] args) {
		SpringApplication.run(MappingSyncApplication.class, args);
	}
	
	/**
	 * Binds every property under apis onto one ApiConfigProperties; the beans below read only its
	 * DME part.
	 */
	@Bean
	@ConfigurationProperties(prefix = "apis")
	public ApiConfigProperties apiConfigProperties() {
		return new ApiConfigProperties();
	}
	
	/**
	 * Prototype scope makes a fresh client for each injection or lookup, so the current mappings
	 * held by one client are not shared with another.
	 */
	@Bean
	@Scope("prototype")
	public DmeMappingClient dmeMappingClient(ApiConfigProperties apis) {
		return new DmeMappingClient(apis.getDme());
	}
	
	@Bean
	public MappingService mappingService() {
		return new MappingService();
	}
	
	@Bean
	public GrammarService grammarService() {
		return new GrammarService();
	}
	
	/**
	 * Autosync, interval and timeout are read from the properties once, when this bean is made.
	 */
	@Bean
	public MappingSyncService mappingSyncService(ApiConfigProperties apis, MappingService mappingService) {
		MappingSyncService service = new MappingSyncService();
		service.setSuperService(mappingService);
		service.setAutosync(apis.getDme().isAutosync());
		service.setSyncInterval(apis.getDme().getSyncInterval());
		service.setTimeout(apis.getDme().getTimeout());
		return service;
	}
}
