/*
 * Groups the nested colreg and dme API settings, with accessors generated by Lombok.
 */
package eu.caldator.de.search.config;

import eu.caldator.de.search.config.nested.ColregConfigProperties;
import eu.caldator.de.search.config.nested.DmeConfigProperties;
import lombok.Data;

@Data
public class ApiConfigProperties {
	private ColregConfigProperties colreg;
	private DmeConfigProperties dme;
}
