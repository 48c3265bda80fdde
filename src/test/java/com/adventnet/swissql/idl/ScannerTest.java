/*
 * Checks that the scanners split one line into tokens and report the state left at its end. The
 * scan helper runs scanLine on a slice of a padded array and flattens the tokens into id/length
 * pairs followed by the end state, so each assertion checks both the token split and the carried
 * state. In the block comment test, the second call is fed the end state that the first call
 * returned.
 */
package com.adventnet.swissql.idl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import javax.swing.text.Segment;

import org.junit.jupiter.api.Test;

class ScannerTest {

	/** Scans text as one line starting in state, returns {id, length, ...} followed by the end state. */
	private static int[] scan(ScannerBase scanner, int state, String text) {
		// the line sits inside a larger array, as in an editor's document
		char[] array = ("//" + text + "//").toCharArray();
		// The Segment starts at offset 2, after "//" padding, so a scanner that ignored the
		// segment offset or read past its count would see comment markers and fail.
		byte end = scanner.scanLine((byte) state, new Segment(array, 2, text.length()), 0);
		ScannerBase.Token[] tokens = scanner.getTokens();
		// There are two slots per token plus one for the end state, so three tokens give seven
		// ints.
		int[] result = new int[tokens.length * 2 + 1];
		for (int i = 0; i < tokens.length; i++) {
			result[2 * i] = tokens[i].id;
			result[2 * i + 1] = tokens[i].length;
		}
		result[result.length - 1] = end;
		return result;
	}

	@Test
	void idlKeywordsSplitsALineIntoKeywordsTypesAndPlainText() {
		IdlKeywords scanner = new IdlKeywords();
		// interface(6) " Foo { "(0) readonly(6) " "(0) attribute(6) " "(0) long(8) " x; };"(0)
		assertArrayEquals(new int[] {6, 9, 0, 7, 6, 8, 0, 1, 6, 9, 0, 1, 8, 4, 0, 6, 0},
				scan(scanner, 0, "interface Foo { readonly attribute long x; };"));
	}

	@Test
	void idlKeywordsCarriesAnOpenBlockCommentIntoTheNextLine() {
		IdlKeywords scanner = new IdlKeywords();
		// const(6) " "(0) boolean(8) " b = "(0) TRUE(4) "; "(0) "/* open"(1), ends in state 1
		assertArrayEquals(new int[] {6, 5, 0, 1, 8, 7, 0, 5, 4, 4, 0, 2, 1, 7, 1},
				scan(scanner, 0, "const boolean b = TRUE; /* open"));
		// "still */"(1) " "(0) "\"a\""(4) " "(0) "#x"(0, not at line start) ends in state 0
		assertArrayEquals(new int[] {1, 8, 0, 1, 4, 3, 0, 3, 0},
				scan(scanner, 1, "still */ \"a\" #x"));
		// The two leading blanks form their own token of length 2, and #include "a.idl" forms one
		// token of length 16, unlike #x after text above.
		assertArrayEquals(new int[] {0, 2, 7, 16, 0}, scan(scanner, 0, "  #include \"a.idl\""));
	}

	@Test
	void iniScannerSplitsCommentSectionAndKeyLines() {
		IniScanner scanner = new IniScanner();
		// The whole comment line is one token of length 9.
		assertArrayEquals(new int[] {1, 9, 0}, scan(scanner, 0, "; comment"));
		assertArrayEquals(new int[] {7, 9, 0}, scan(scanner, 0, "[section]"));
		// The first token is "key " (length 4), blank included, and "= value" (length 7) follows
		// as one token.
		assertArrayEquals(new int[] {6, 4, 0, 7, 0}, scan(scanner, 0, "key = value"));
	}
}
