/*
 * Holds a string per data model role, all null unless set, plus a list of models and a
 * message-code prefix.
 */
package eu.caldator.de.search.config.nested;

import java.util.List;

import lombok.Data;

@Data
public class DatamodelConfigProperties {
    private String integration;
    private String presentation;
    private String indexing;
    private String metadata;
    private String crawling;
    private String oaidcModel;
    private List<String> modelsWithMessageCodes;
    private String modelsMessageCodePrefix;
}
