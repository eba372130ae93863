package de.norlatro.minf.gtf.extensions.nlp.model.helper;

/**
 * The person that claims are validated against.
 */
public class FilterPerson {
}
