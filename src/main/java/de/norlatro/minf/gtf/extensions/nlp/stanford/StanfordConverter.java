/*
 * Turns NER-labelled tokens into DetectedEntity objects. Runs of consecutive I-LOC labels become
 * LocationEntity objects and runs of I-PER labels become SubjectEntity objects, with captions
 * joined by spaces and spans from the first token's begin to the last token's end. Any other tag
 * ends the current run.
 */
package de.norlatro.minf.gtf.extensions.nlp.stanford;

import de.norlatro.minf.gtf.model.entity.DetectedEntity;
import de.norlatro.minf.gtf.model.entity.location.LocationEntity;
import de.norlatro.minf.gtf.model.entity.subject.SubjectEntity;

import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StanfordConverter {
	
	public static List<DetectedEntity> extractEntities(Collection<CoreLabel> labels) throws InstantiationException, IllegalAccessException {
		// Null or empty input yields null, not an empty list.
		if (labels == null || labels.size() == 0) {
			return null;
		}
		List<DetectedEntity> entities = new ArrayList<DetectedEntity>();
		DetectedEntity currentEntity = null;
		String ne;
		for (CoreLabel l : labels) {
			ne = l.get(CoreAnnotations.NamedEntityTagAnnotation.class);
			
			if (ne.equals("I-LOC")) {
				currentEntity = handleEntity(LocationEntity.class, entities, currentEntity, l);
				
			} else if (ne.equals("I-PER")) {
				currentEntity = handleEntity(SubjectEntity.class, entities, currentEntity, l);
				
			} else if (currentEntity != null) {
				entities.add(currentEntity);
				currentEntity = null;
			}
		}
		// An entity still open after the last label is added here.
		if (currentEntity != null) {
			entities.add(currentEntity);
		}
		
		return entities;	
	}
	
	/**
	 * Returns the entity still open after this label, creating new ones with the type's
	 * no-argument constructor. Example: "New" at 0-3 and "York" at 4-8, both I-LOC, give caption
	 * "New York" spanning 0 to 8.
	 */
	public static DetectedEntity handleEntity(Class<? extends DetectedEntity> type, List<DetectedEntity> entities, DetectedEntity currentEntity, CoreLabel l) throws InstantiationException, IllegalAccessException {
		String text = l.get(CoreAnnotations.TextAnnotation.class);
		int cBegin = l.get(CoreAnnotations.CharacterOffsetBeginAnnotation.class);
		int cEnd = l.get(CoreAnnotations.CharacterOffsetEndAnnotation.class);
		if (currentEntity != null) {
			if (type.isAssignableFrom(currentEntity.getClass())) {
				currentEntity.setCaption(currentEntity.getCaption() + " " + text);
				currentEntity.setCharIndexEnd(cEnd);
			} else {
				entities.add(currentEntity);
				currentEntity = type.newInstance();
				currentEntity.setCaption(text);
				currentEntity.setCharIndexBegin(cBegin);
				currentEntity.setCharIndexEnd(cEnd);
			}
		} else {
			currentEntity = type.newInstance();
			currentEntity.setCaption(text);
			currentEntity.setCharIndexBegin(cBegin);
			currentEntity.setCharIndexEnd(cEnd);
		}
		return currentEntity;
		
	}
}
