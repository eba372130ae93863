/*
 * Tags parts of speech with a Stanford maximum-entropy tagger, both for single sentences and as a
 * UIMA annotator. The tagger model is found under the models directory through a dedicated class
 * loader and loaded once by init. init runs from afterPropertiesSet, because autoInit defaults to
 * true, or lazily on first use. processSentence tokenizes with the PTB tokenizer and returns
 * tagged words. process tokenizes and tags the whole document text, then maps each token back to
 * character offsets and writes Token and Sentence annotations into the JCas.
 */
package de.norlatro.minf.gtf.extensions.nlp.stanford;

import de.unihd.dbs.uima.types.heideltime.Sentence;
import de.unihd.dbs.uima.types.heideltime.Token;

import edu.stanford.nlp.ling.HasWord;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.ling.Word;
import edu.stanford.nlp.process.PTBTokenizer;
import edu.stanford.nlp.process.TokenizerFactory;
import edu.stanford.nlp.tagger.maxent.MaxentTagger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

import org.apache.uima.analysis_component.JCasAnnotator_ImplBase;
import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.jcas.JCas;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class MaxentTaggerWrapper extends JCasAnnotator_ImplBase implements InitializingBean {
	private static Logger logger = LoggerFactory.getLogger(MaxentTaggerWrapper.class);
	private String language;
	private String modelsPath;
	private String taggerModelPath;
	private String classifierModelPath;
	private String lexParseModelPath;
	
	private MaxentTagger tagger;
	/**
	 * Defaults to true, so a bean built by Spring loads its model as soon as its properties are
	 * set.
	 */
	private boolean autoInit = true;
	private boolean initialized;
	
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
	

	public void afterPropertiesSet() {
		if (autoInit) {
			init();
		}
	}
	
	public void init() {
		if (initialized) {
			return;
		}

		// Without an existing models directory init logs and returns, leaving initialized false so
		// the next tagging call retries.
		if (getModelsPath() == null || !new File(getModelsPath()).exists()) {
			logger.error("Cannot not initialize MaxentTaggerWrapper. Model not set or does not exist.");
			return;
		}
		
		URL modelUrl;
		try {
			ClassLoader modelClassLoader = URLClassLoader.newInstance(new URL[] { new File(getModelsPath()).toURI().toURL() }, getClass().getClassLoader());
			// getResource resolves taggerModelPath against the models directory, with this class's
			// loader consulted as parent; the result is null when neither loader finds it.
			modelUrl = modelClassLoader.getResource(this.getTaggerModelPath());
		} catch (IOException e) {
			logger.error("Failed to initialize POS tagger wrapper", e);
			return;
		}
		
		// These properties are handed to the tagger together with the model; the model entries are
		// the same relative names configured on this bean, and numeric classifiers and SUTime are
		// switched off.
		Properties prop = new Properties();  
		prop.put("tokenize.language","de");  
		prop.put("pos.model", this.getTaggerModelPath());
		prop.put("ner.model", this.getClassifierModelPath());
		prop.put("lex.model", this.getLexParseModelPath());
		prop.put("ner.applyNumericClassifiers", "false");
		prop.put("ner.useSUTime", "false");
			
		try {
			// The tagger is built from the resolved model URL string; initialized is set only
			// after construction succeeds, and a failure is logged rather than thrown.
			tagger = new MaxentTagger(modelUrl.toString(), prop, true);
			initialized = true;
		} catch (Exception e) {
			logger.error("Failed to initialize MaxentTaggerWrapper.", e);
		}
	}
	
	
	public List<TaggedWord> processSentence(String sentence) {
		if (!initialized) {
			init();
		}
		
		// A new tokenizer factory on each call. Turning off PTB escaping keeps token text close to
		// the input, and noneKeep keeps untokenizable characters without logging them.
		TokenizerFactory<Word> fac = PTBTokenizer.PTBTokenizerFactory.newTokenizerFactory(); 
        fac.setOptions("ptb3Escaping=false,untokenizable=noneKeep"); 
        
        List<Word> sentenceToken = fac.getTokenizer(new StringReader(sentence)).tokenize(); 
        
        return tagger.tagSentence(sentenceToken);
	}
	
	
	/**
	 * Treats the whole document as one sentence, adding one Token annotation with its
	 * part-of-speech tag for each token whose text is found in the document.
	 */
	@Override
	public void process(JCas aJCas) throws AnalysisEngineProcessException {
		if (!initialized) {
			init();
		}
	  Integer offset = 0;	
      String docText = aJCas.getDocumentText();

      TokenizerFactory<Word> fac = PTBTokenizer.PTBTokenizerFactory.newTokenizerFactory(); 
      fac.setOptions("ptb3Escaping=false,untokenizable=noneKeep"); 
      
      List<Word> sentenceToken = fac.getTokenizer(new StringReader(docText)).tokenize(); 
      // tagSentence returns one TaggedWord per input token in the same order, so the iterator
      // below advances in step with sentenceToken.
      List<TaggedWord> taggedSentence = tagger.tagSentence(sentenceToken); 

      // for each token
      ListIterator<TaggedWord> twit = taggedSentence.listIterator();
      
      // The whole document text is annotated as one sentence
      Sentence sentence = new Sentence(aJCas);
      sentence.setBegin(offset);
      
      for(HasWord wordToken : sentenceToken) {
        // set each token's attributes (add Part of Speech tag) and add it to the annotations index
        Token t = new Token(aJCas);
        // The tag iterator advances before any skip, which keeps tags aligned with tokens even
        // when a token is dropped.
        TaggedWord tw = twit.next();
        t.setPos(tw.tag());
        
        String thisWord = wordToken.word();
        
        // Account for cases with unpredictable punctuation tokenization.
		// Not all "thisWord" appear in the original document; such tokens are skipped.
		if (docText.indexOf(thisWord, offset) < 0) {
			logger.info("A previously tagged token wasn't found in the document text: \"" + thisWord
					+ "\". This may be due to unpredictable punctuation tokenization"
					+ "; hence this token isn't tagged.");
			continue;
		}
		// Searching from the end of the previous token keeps matches in order. Example: in "a a"
		// the second "a" is found at 2, not again at 0.
		offset = docText.indexOf(thisWord, offset);
		
        // Example: token "Hi" found at 0 gets begin 0 and end 2, and the search for the next token
        // starts at 2.
        t.setBegin(offset);
        offset += thisWord.length();
        t.setEnd(offset);
        t.addToIndexes();
      }
      // offset is the exclusive end of the last found token. Example: "Hi." with tokens "Hi" and
      // "." ends at 3. With no token found, the end is 0.
      sentence.setEnd(offset);
      sentence.addToIndexes();
      
	}
}
