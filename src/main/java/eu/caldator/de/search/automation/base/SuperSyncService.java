/*
 * Receives a sync service's outcome together with its entities, which the error path may pass as
 * null.
 */
package eu.caldator.de.search.automation.base;

import de.norlatro.minf.dme.model.base.Identifiable;

import java.util.List;

public interface SuperSyncService {
	public void notifyFinished(ListeningSyncService syncService, List<? extends Identifiable> syncedEntities);
	public void notifyError(ListeningSyncService syncService, List<? extends Identifiable> syncedEntities);
}
