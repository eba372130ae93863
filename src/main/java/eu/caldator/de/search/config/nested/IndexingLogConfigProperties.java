/*
 * A settings holder with no fields; Lombok adds only equals, hashCode, toString.
 */
package eu.caldator.de.search.config.nested;

import lombok.Data;

@Data
public class IndexingLogConfigProperties {
}
