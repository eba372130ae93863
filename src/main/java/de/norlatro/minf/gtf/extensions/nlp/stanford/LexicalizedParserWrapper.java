/*
 * Loads a Stanford lexicalized parser model from a resource found under a models directory and
 * parses sentences into trees. Configuration comes through setters, and init runs from
 * afterPropertiesSet when autoInit is set, or lazily on the first parse call. init returns at once
 * when already initialized. If the directory is missing or loading throws, it logs the error and
 * leaves initialized false, so the next parse call tries again. The string parse path chains the
 * injected tagger, then the NER classifier, then the parser, so both collaborators must be set
 * before calling it.
 */
package de.norlatro.minf.gtf.extensions.nlp.stanford;

import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.parser.common.ParserGrammar;
import edu.stanford.nlp.parser.common.ParserQuery;
import edu.stanford.nlp.parser.lexparser.LexicalizedParser;
import edu.stanford.nlp.trees.Tree;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class LexicalizedParserWrapper implements InitializingBean {	
	private static Logger logger = LoggerFactory.getLogger(LexicalizedParserWrapper.class);
	private String language;
	private String modelsPath;
	private String taggerModelPath;
	private String classifierModelPath;
	private String lexParseModelPath;
	
	private boolean autoInit;
	/**
	 * Set only after the model has loaded; each parse call checks it and calls init while it is
	 * false.
	 */
	private boolean initialized;
	
	private ParserGrammar parser;
	
	private MaxentTaggerWrapper tagger;
	private NerClassifierWrapper nerClassifier;
	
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
	
	public boolean isAutoInit() { return autoInit; }
	public void setAutoInit(boolean autoInit) { this.autoInit = autoInit; }
	public boolean isInitialized() { return initialized; }
	
	public MaxentTaggerWrapper getTagger() { return tagger; }
	public void setTagger(MaxentTaggerWrapper tagger) { this.tagger = tagger; }
	public NerClassifierWrapper getNerClassifier() { return nerClassifier; }
	public void setNerClassifier(NerClassifierWrapper nerClassifier) { this.nerClassifier = nerClassifier; }

	public ParserGrammar getParser() { return parser; }
		

	public void afterPropertiesSet() throws Exception {
		if (autoInit) {
			init();
		}
	}
	
	public void init() {
		if (initialized) {
			return;
		}

		// A null or nonexistent models directory stops init here with parser still unset.
		if (getModelsPath() == null || !new File(getModelsPath()).exists()) {
			logger.error("Cannot not initialize LexicalizedParserWrapper. Model not set or does not exist.");
			return;
		}
		
		URL modelUrl;
		try {
			// A class loader rooted at the models directory, with this class's loader as parent,
			// turns lexParseModelPath into a URL; getResource yields null when neither loader
			// finds it.
			ClassLoader modelClassLoader = URLClassLoader.newInstance(new URL[] { new File(getModelsPath()).toURI().toURL() }, getClass().getClassLoader());
			modelUrl = modelClassLoader.getResource(this.getLexParseModelPath());
		} catch (IOException e) {
			logger.error("Failed to initialize POS tagger wrapper", e);
			return;
		}
		
		try {
			// The model is loaded from the resource URL's string form, and initialized flips only
			// after loading succeeds.
			this.parser = LexicalizedParser.loadModel(modelUrl.toString());
			initialized = true;
		} catch (Exception e) {
			logger.error("Failed to initialize LexicalizedParser", e);
		}
	}
	
	public Tree parseSentence(List<? extends HasWord> sentence) {
		if (!initialized) {
			init();
		}
		
		// A fresh query is taken from the grammar on each call, and the already tokenized words
		// are parsed as given.
		ParserQuery query = parser.parserQuery();
        query.parse(sentence);
        
		return query.getBestParse();
	}
	
	public Tree parseSentence(String sentence) {
		if (!initialized) {
			init();
		}
		
		// Raw text is tokenized and tagged first, then classified, which copies offsets and
		// part-of-speech tags onto the CoreLabels the parser receives.
		List<TaggedWord> taggedSentence = tagger.processSentence(sentence);
        List<CoreLabel> labels = nerClassifier.parseSentence(taggedSentence);
      
        ParserQuery query = parser.parserQuery();
        query.parse(labels);
        
		return query.getBestParse();
	}
}
