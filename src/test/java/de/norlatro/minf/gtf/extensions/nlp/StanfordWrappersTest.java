/*
 * Loads the German Stanford tagger, named-entity classifier and lexicalized parser through their
 * wrappers and checks their output on short German sentences. The classifier needs the tagger, and
 * the parser needs both, so setup builds them in that order and finishes each with
 * afterPropertiesSet. Further tests use wrappers pointed at a folder that does not exist to see
 * how start-up failures surface. They also convert classifier labels into detected entities.
 */
package de.norlatro.minf.gtf.extensions.nlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.CasCreationUtils;
import org.apache.uima.util.XMLInputSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.norlatro.minf.gtf.extensions.nlp.stanford.LexicalizedParserWrapper;
import de.norlatro.minf.gtf.extensions.nlp.stanford.MaxentTaggerWrapper;
import de.norlatro.minf.gtf.extensions.nlp.stanford.NerClassifierWrapper;
import de.norlatro.minf.gtf.extensions.nlp.stanford.StanfordConverter;
import de.norlatro.minf.gtf.model.entity.DetectedEntity;
import de.unihd.dbs.uima.types.heideltime.Sentence;
import de.unihd.dbs.uima.types.heideltime.Token;
import edu.stanford.nlp.ling.CoreAnnotations;
import edu.stanford.nlp.ling.CoreLabel;
import edu.stanford.nlp.ling.TaggedWord;
import edu.stanford.nlp.trees.Tree;

/** The German models come from the stanford-corenlp models-german jar on the test classpath. */
class StanfordWrappersTest {
	/**
	 * Base folder passed to every wrapper; the model paths below are relative locations inside the
	 * German models jar.
	 */
	static final String MODELS = System.getProperty("java.io.tmpdir");
	static final String TAGGER = "edu/stanford/nlp/models/pos-tagger/german/german-fast.tagger";
	static final String NER = "edu/stanford/nlp/models/ner/german.conll.hgc_175m_600.crf.ser.gz";
	static final String PARSER = "edu/stanford/nlp/models/lexparser/germanPCFG.ser.gz";
	static final String SENTENCE = "Johann Goethe wurde 1749 in Frankfurt am Main geboren.";

	static MaxentTaggerWrapper tagger;
	static NerClassifierWrapper ner;
	static LexicalizedParserWrapper parser;

	@BeforeAll
	static void loadModels() throws Exception {
		tagger = new MaxentTaggerWrapper();
		tagger.setModelsPath(MODELS);
		tagger.setTaggerModelPath(TAGGER);
		tagger.setClassifierModelPath(NER);
		tagger.setLexParseModelPath(PARSER);
		tagger.afterPropertiesSet();

		ner = new NerClassifierWrapper();
		ner.setModelsPath(MODELS);
		ner.setClassifierModelPath(NER);
		ner.setTagger(tagger);
		// With auto-init on, afterPropertiesSet loads the model at once, which is why the
		// missing-folder cases below report isInitialized false instead of throwing.
		ner.setAutoInit(true);
		ner.afterPropertiesSet();

		parser = new LexicalizedParserWrapper();
		parser.setModelsPath(MODELS);
		parser.setLexParseModelPath(PARSER);
		parser.setTagger(tagger);
		parser.setNerClassifier(ner);
		parser.setAutoInit(true);
		parser.afterPropertiesSet();
	}

	@Test
	void tagsSentenceInStts() {
		List<TaggedWord> words = tagger.processSentence("Er wurde 1749 in Frankfurt am Main geboren");
		assertEquals("[Er/PPER, wurde/VAFIN, 1749/CARD, in/APPR, Frankfurt/NE, am/APPRART, Main/NE, geboren/VVPP]", words.toString());

		MaxentTaggerWrapper missing = new MaxentTaggerWrapper();
		missing.setModelsPath(MODELS + "/no-such-folder");
		missing.afterPropertiesSet();
		// A wrong folder does not make afterPropertiesSet throw; the tagger only fails, with a
		// NullPointerException, when it is first used.
		assertThrows(NullPointerException.class, () -> missing.processSentence("Er lebte."));
		// a failed start is tried again at the next call
		missing.setModelsPath(MODELS);
		missing.setTaggerModelPath(TAGGER);
		missing.setClassifierModelPath(NER);
		missing.setLexParseModelPath(PARSER);
		assertEquals("[Er/PPER, lebte/VVFIN, ./$.]", missing.processSentence("Er lebte.").toString());
	}

	@Test
	void tagsJCasAsUimaAnnotator() throws Exception {
		// The HeidelTime type system defines the Token and Sentence annotation types that the
		// tagger writes into the CAS.
		JCas jcas = CasCreationUtils.createCas(UIMAFramework.getXMLParser().parseTypeSystemDescription(
				new XMLInputSource(getClass().getResource("/desc/type/HeidelTime_TypeSystem.xml"))), null, null).getJCas();
		String text = "Er starb 1832 in Weimar.";
		jcas.setDocumentText(text);
		// Run as a UIMA annotator, the tagger adds one Token annotation per word with its STTS
		// tag, the final period included, plus a Sentence annotation.
		tagger.process(jcas);

		List<String> tokens = new ArrayList<>();
		for (Annotation a : jcas.getAnnotationIndex(Token.type)) {
			tokens.add(a.getCoveredText() + "/" + ((Token)a).getPos());
		}
		assertEquals(List.of("Er/PPER", "starb/VVFIN", "1832/CARD", "in/APPR", "Weimar/NE", "./$."), tokens);
		Sentence sentence = (Sentence)jcas.getAnnotationIndex(Sentence.type).iterator().next();
		assertEquals(0, sentence.getBegin());
		assertEquals(text.length(), sentence.getEnd());
	}

	@Test
	void classifiesNamedEntities() throws Exception {
		List<CoreLabel> labels = ner.parseSentence(SENTENCE);
		// Index 5 follows Johann, Goethe, wurde, 1749 and in, and its begin of 28 is the 27
		// characters of "Johann Goethe wurde 1749 in" plus one space.
		CoreLabel frankfurt = labels.get(5);
		assertEquals("I-LOC", frankfurt.get(CoreAnnotations.NamedEntityTagAnnotation.class));
		assertEquals("NE", frankfurt.get(CoreAnnotations.PartOfSpeechAnnotation.class));
		assertEquals(28, frankfurt.beginPosition());
		assertEquals("I-PER", labels.get(0).get(CoreAnnotations.NamedEntityTagAnnotation.class));

		List<DetectedEntity> entities = StanfordConverter.extractEntities(labels);
		// The person tokens form one SubjectEntity from 0 to 13, and "Frankfurt am Main" forms one
		// LocationEntity from 28 to 45, its 17 characters, so ends are exclusive offsets.
		assertEquals(List.of("SubjectEntity Johann Goethe 0-13", "LocationEntity Frankfurt am Main 28-45"), entities.stream()
				.map(e -> e.getClass().getSimpleName() + " " + e.getCaption() + " " + e.getCharIndexBegin() + "-" + e.getCharIndexEnd()).toList());

		NerClassifierWrapper withoutTagger = new NerClassifierWrapper();
		// This wrapper shares the loaded classifier but has no tagger set, and parsing a sentence
		// is expected to fail without one.
		withoutTagger.setNerClassifier(ner.getNerClassifier());
		assertThrows(Exception.class, () -> withoutTagger.parseSentence(SENTENCE));

		NerClassifierWrapper missing = new NerClassifierWrapper();
		missing.setModelsPath(MODELS + "/no-such-folder");
		missing.setAutoInit(true);
		missing.afterPropertiesSet();
		assertFalse(missing.isInitialized());
	}

	@Test
	void parsesSentence() throws Exception {
		Tree tree = parser.parseSentence(SENTENCE);
		assertEquals("ROOT", tree.label().value());
		// The parser splits off the final period as its own leaf, so joining the yield with spaces
		// matches the sentence with " ." in place of ".".
		assertEquals(SENTENCE.replace(".", " ."), String.join(" ", tree.yieldWords().stream().map(w -> w.word()).toList()));

		// The parser also accepts words already tagged by the tagger; the six leaves are five
		// words and the period.
		tree = parser.parseSentence(tagger.processSentence("Er starb 1832 in Weimar."));
		assertEquals("ROOT", tree.label().value());
		assertEquals(6, tree.getLeaves().size());

		LexicalizedParserWrapper missing = new LexicalizedParserWrapper();
		missing.setModelsPath(MODELS + "/no-such-folder");
		missing.setAutoInit(true);
		missing.afterPropertiesSet();
		assertFalse(missing.isInitialized());
	}
}
