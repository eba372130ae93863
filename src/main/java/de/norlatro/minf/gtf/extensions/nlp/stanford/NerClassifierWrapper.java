/*
 * Runs Stanford named-entity recognition over tagged sentences and returns one CoreLabel per word.
 * init loads an NERClassifierCombiner from the classifier model path, either lazily on first use
 * or from afterPropertiesSet when autoInit is set. Before loading, it installs a class loader
 * rooted at the models directory as the current thread's context loader. parseSentence(String)
 * first tags text with the injected MaxentTaggerWrapper and then classifies. The list form copies
 * character offsets and part-of-speech tags from each tagged word onto its label, for later
 * parsing or entity extraction.
 */
package de.norlatro.minf.gtf.extensions.nlp.stanford;

import edu.stanford.nlp.ie.NERClassifierCombiner;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.TaggedWord;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class NerClassifierWrapper implements InitializingBean {
	private static Logger logger = LoggerFactory.getLogger(NerClassifierWrapper.class);
	private String language;
	private String modelsPath;
	private String taggerModelPath;
	private String classifierModelPath;
	private String lexParseModelPath;
	
	private boolean autoInit;
	private boolean initialized;
	
	private NERClassifierCombiner nerClassifier;
	
	/**
	 * These three flags are passed to the NERClassifierCombiner constructor in init, so they must
	 * be set before init runs; later changes do not reach an already loaded classifier.
	 */
	private boolean applyNumericClassifiers;
	private boolean augmentRegexNER;
	private boolean useSUTime;
	
	private MaxentTaggerWrapper tagger;
	
	public String getModelsPath() { return modelsPath; }
	public void setModelsPath(String modelsPath) { this.modelsPath = modelsPath; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getTaggerModelPath() { return taggerModelPath; }
	public void setTaggerModelPath(String taggerModelPath) { this.taggerModelPath = taggerModelPath; }
	public String getClassifierModelPath() { return classifierModelPath; }
	public void setClassifierModelPath(String classifierModelPath) { this.classifierModelPath = classifierModelPath; }
	public String getLexParseModelPath() { return lexParseModelPath; }
	public void setLexParseModelPath(String lexParseModelPath) { this.lexParseModelPath = lexParseModelPath; }
	/**
	 * A classifier set here is replaced when init later runs, because init checks initialized
	 * rather than this field.
	 */
	public void setNerClassifier(NERClassifierCombiner nerClassifier) { this.nerClassifier = nerClassifier; }
	public boolean isAutoInit() { return autoInit; }
	public void setAutoInit(boolean autoInit) { this.autoInit = autoInit; }

	
	public MaxentTaggerWrapper getTagger() { return tagger; }
	public void setTagger(MaxentTaggerWrapper tagger) { this.tagger = tagger; }
	
	public boolean isApplyNumericClassifiers() { return applyNumericClassifiers; }
	public void setApplyNumericClassifiers(boolean applyNumericClassifiers) { this.applyNumericClassifiers = applyNumericClassifiers; }
	public boolean isAugmentRegexNER() { return augmentRegexNER; }
	public void setAugmentRegexNER(boolean augmentRegexNER) { this.augmentRegexNER = augmentRegexNER; }
	public boolean isUseSUTime() { return useSUTime; }
	public void setUseSUTime(boolean useSUTime) { this.useSUTime = useSUTime; }
	
	
	public boolean isInitialized() { return initialized; }
	public NERClassifierCombiner getNerClassifier() { return nerClassifier; }
	
	
	public void afterPropertiesSet() throws Exception {
		if (autoInit) {
			init();
		}
	}
	
	public void init() {
		if (initialized) {
			return;
		}

		// Without an existing models directory init logs and returns, leaving initialized false so
		// the next call retries.
		if (getModelsPath() == null || !new File(getModelsPath()).exists()) {
			logger.error("Cannot not initialize NerClassifierWrapper. Model not set or does not exist.");
			return;
		}
		
		ClassLoader modelClassLoader;
		try {
			modelClassLoader = URLClassLoader.newInstance(new URL[] { new File(getModelsPath()).toURI().toURL() }, getClass().getClassLoader());
			// The calling thread's context class loader is replaced and not restored, so later
			// code on that thread also sees the models directory.
			Thread.currentThread().setContextClassLoader(modelClassLoader);
		} catch (IOException e) {
			logger.error("Failed to initialize POS tagger wrapper", e);
			return;
		}
		
		
		try {
			// On failure the exception is logged and initialized stays false.
			this.nerClassifier = new NERClassifierCombiner(applyNumericClassifiers, augmentRegexNER, useSUTime, this.getClassifierModelPath());
			initialized = true;
		} catch (Exception e) {
			logger.error("Failed to initialize LexicalizedParser", e);
		}
	}
	
	public List<CoreLabel> parseSentence(List<TaggedWord> sentence) {
		if (!initialized) {
			init();
		}
		
		// The tagged words are classified as given, and the returned labels carry the named-entity
		// tags that entity extraction reads.
		List<CoreLabel> labels = this.nerClassifier.classifySentence(sentence);
		
		
		// copy some other annotations from tagged sentence to the list of labels
		Assert.isTrue(sentence.size()==labels.size(), "Classifier must return one label per word");
        // Labels are matched to words by index, which is why the sizes must be equal. Example: a
        // word at index 2 with begin 5, end 9 and tag NN gives label 2 those offsets and that tag.
        for (int i=0; i<sentence.size(); i++) {
            labels.get(i).set(CoreAnnotations.CharacterOffsetBeginAnnotation.class, sentence.get(i).beginPosition());
            labels.get(i).set(CoreAnnotations.CharacterOffsetEndAnnotation.class, sentence.get(i).endPosition());
            labels.get(i).set(CoreAnnotations.PartOfSpeechAnnotation.class, sentence.get(i).tag());
        }
		
        
		return labels;
	}
	
	public List<CoreLabel> parseSentence(String sentence) throws Exception {
		// This overload needs the injected tagger and throws without it; initialization happens in
		// the list overload it delegates to.
		if (this.tagger == null) {
			throw new Exception("Failed to classify sentence [STRING] due to missing Tagger");
		}
		
		List<TaggedWord> taggedSentence = this.tagger.processSentence(sentence);
		return this.parseSentence(taggedSentence);
	}
}
