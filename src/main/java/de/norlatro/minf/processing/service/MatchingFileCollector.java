package de.norlatro.minf.processing.service;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Collects the regular files under a base directory whose relative path matches one of the glob
 * patterns (e.g. **&#47;*.xml) and none of the anti-patterns (e.g. .git/**). A leading **&#47; also
 * stands for no folder at all, so **&#47;*.xml matches a.xml too. No patterns, no files.
 */
public class MatchingFileCollector {
	private final Path baseDirectory;
	private final List<PathMatcher> patterns = new ArrayList<>();
	private final List<PathMatcher> antiPatterns = new ArrayList<>();
	private List<Path> matchingFiles = new ArrayList<>(0);
	
	public MatchingFileCollector(Path baseDirectory) {
		this(baseDirectory, null);
	}
	
	public MatchingFileCollector(Path baseDirectory, List<String> patterns) {
		this.baseDirectory = baseDirectory;
		if (patterns != null) {
			patterns.forEach(p -> addMatchers(this.patterns, p));
		}
	}
	
	public void addAntiPatternString(String antiPattern) {
		addMatchers(antiPatterns, antiPattern);
	}
	
	public void collectFiles() throws IOException {
		try (Stream<Path> files = Files.walk(baseDirectory)) {
			matchingFiles = files.filter(Files::isRegularFile)
					.map(baseDirectory::relativize)
					.filter(rel -> matches(patterns, rel) && !matches(antiPatterns, rel))
					.sorted()
					.map(baseDirectory::resolve)
					.collect(Collectors.toList());
		}
	}
	
	public List<Path> getMatchingFiles() {
		return matchingFiles;
	}
	
	public boolean validatePattern(String pattern) {
		try {
			getMatcher(pattern);
			return true;
		} catch (IllegalArgumentException e) {
			// PatternSyntaxException is an IllegalArgumentException
			return false;
		}
	}
	
	private static void addMatchers(List<PathMatcher> matchers, String pattern) {
		matchers.add(getMatcher(pattern));
		if (pattern.startsWith("**/")) {
			matchers.add(getMatcher(pattern.substring(3)));
		}
	}
	
	private static PathMatcher getMatcher(String pattern) {
		return FileSystems.getDefault().getPathMatcher("glob:" + pattern);
	}
	
	private static boolean matches(List<PathMatcher> matchers, Path relativePath) {
		return matchers.stream().anyMatch(m -> m.matches(relativePath));
	}
}
