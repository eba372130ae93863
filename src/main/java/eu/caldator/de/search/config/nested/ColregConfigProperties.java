/*
 * Adds collection endpoint paths to the API settings and builds each full URL by putting the
 * inherited base URL in front of the path.
 */
package eu.caldator.de.search.config.nested;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(includeFieldNames = true)
public class ColregConfigProperties extends ApiServiceConfigProperties {
    private String fetchAllPath = "api/collections";
    /**
     * The %s placeholder stays unfilled in getFetchDetailUrl's result, so callers must format that
     * result with an identifier.
     */
    private String fetchDetailPath = "api/collections/%s/";
    private String getCollectionPath = "collections/%s";

    public String getFetchAllUrl() {
        return getUrl(this.fetchAllPath);
    }

    public String getFetchDetailUrl() {
        return getUrl(this.fetchDetailPath);
    }

    public String getCollectionUrl() {
        return getUrl(this.getCollectionPath);
    }
}
