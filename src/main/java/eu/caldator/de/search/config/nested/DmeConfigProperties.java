/*
 * DME settings: relative paths for the mapping list and for one mapping's grammars, each made into
 * a full URL by the inherited getUrl.
 */
package eu.caldator.de.search.config.nested;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(includeFieldNames = true)
public class DmeConfigProperties extends ApiServiceConfigProperties {
    /**
     * These defaults hold unless the configuration sets another path.
     */
    private String mappingsPath = "api/mappings";
    private String mappingGrammarsPath = "api/mappingGrammars/%s";

    public String getMappingsUrl() {
        return getUrl(this.mappingsPath);
    }

    /**
     * The result still contains the %s placeholder for the mapping id.
     */
    public String getMappingGrammarsUrl() {
        return getUrl(this.mappingGrammarsPath);
    }
}
