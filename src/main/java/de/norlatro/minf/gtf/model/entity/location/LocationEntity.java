/*
 * A place found in a text; it adds no fields to DetectedEntity.
 */
package de.norlatro.minf.gtf.model.entity.location;

import de.norlatro.minf.gtf.model.entity.DetectedEntity;

public class LocationEntity extends DetectedEntity {
}
