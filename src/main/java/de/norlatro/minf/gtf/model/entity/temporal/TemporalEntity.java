package de.norlatro.minf.gtf.model.entity.temporal;

import de.norlatro.minf.gtf.model.entity.DetectedEntity;

/**
 * A time, such as a year or a date.
 */
public class TemporalEntity extends DetectedEntity {
}
