/*
 * Groups the settings into five nested sections (paths, images, indexing, search and data models),
 * with Lombok generating getters, setters, equals, hashCode and toString.
 */
package eu.caldator.de.search.config;

import eu.caldator.de.search.config.nested.DatamodelConfigProperties;
import eu.caldator.de.search.config.nested.ImagesConfigProperties;
import eu.caldator.de.search.config.nested.IndexingConfigProperties;
import eu.caldator.de.search.config.nested.PathsConfigProperties;
import eu.caldator.de.search.config.nested.SearchConfigProperties;
import lombok.Data;

@Data
public class MainConfigProperties {
    /**
     * Fields are protected, so subclasses can read them directly, and each stays null until it is
     * set.
     */
    protected PathsConfigProperties paths;
    protected ImagesConfigProperties images;
    protected IndexingConfigProperties indexing;
    protected SearchConfigProperties search;
    protected DatamodelConfigProperties datamodels;
}
