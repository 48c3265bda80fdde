/*
 * Tokenises one line of C-like source in a single pass over its characters, tracking where the
 * next token starts and where the current word began. A word of letters, digits and '_' is checked
 * against the KeywordMap when a non-word character or the line end closes it. Comment,
 * preprocessor and literal openers first flush the plain text before them. A block comment left
 * open returns state 1, so the next line resumes inside it.
 */
package com.adventnet.swissql.idl;

import javax.swing.text.Segment;

/**
 * <p>Scanner for C-style text: block and line comments, string and character literals, and words
 * looked up in a KeywordMap.</p>
 *
 * States: 0 plain text, 1 inside a block comment (carried into the next line), 4 inside a literal.
 */
public class KeywordScannerBase extends ScannerBase {
	private boolean cpp;
	private KeywordMap keywords;

	/**
	 * With cpp set, a '#' that is the first non-blank character of a line starts a type-7 token that
	 * runs to the end of the line.
	 */
	public KeywordScannerBase(boolean cpp, KeywordMap keywords) {
		this.cpp = cpp;
		this.keywords = keywords;
	}

	public byte scan(byte state, Segment line, int pos) {
		final char[] array = line.array;
		final int fence = line.offset + line.count;
		// start of the text not yet given out as a token, and of the current word
		int start = line.offset;
		int wordStart = line.offset;
		// Stays true until the first non-blank character, so only a leading '#' makes a
		// preprocessor line.
		boolean blankSoFar = true;
		char quote = 0;

		loop:
		for (int i = line.offset; i < fence; i++) {
			char ch = array[i];
			switch (state) {
				case 0:
					if (Character.isLetterOrDigit(ch) || ch == '_') {
						blankSoFar = false;
						break;
					}
					// Any non-word character ends the current word. With "int" mapped to 8, "int
					// x" gives a type-8 token "int" when the space is reached.
					start = endWord(line, start, wordStart, i);
					wordStart = i + 1;
					if (Character.isWhitespace(ch))
						break;
					// At the last character next is 0, so a lone '/' at the line end starts
					// nothing.
					char next = i + 1 < fence ? array[i + 1] : 0;
					if (ch == '#' && cpp && blankSoFar) {
						addToken(i - start, (byte) 0);
						addToken(fence - i, (byte) 7);
						start = fence;
						break loop;
					} else if (ch == '/' && next == '/') {
						addToken(i - start, (byte) 0);
						addToken(fence - i, (byte) 1);
						start = fence;
						break loop;
					} else if (ch == '/' && next == '*') {
						addToken(i - start, (byte) 0);
						start = i;
						state = 1;
						i++;
					} else if (ch == '"' || ch == '\'') {
						addToken(i - start, (byte) 0);
						start = i;
						state = 4;
						quote = ch;
					}
					blankSoFar = false;
					break;
				case 1:
					// The closing '*' and '/' must be on one line, and the comment token runs from
					// its opener through the '/'.
					if (ch == '*' && i + 1 < fence && array[i + 1] == '/') {
						i++;
						addToken(i + 1 - start, (byte) 1);
						start = i + 1;
						wordStart = i + 1;
						state = 0;
					}
					break;
				case 4:
					// Skips the escaped character, so \" inside a string does not end it.
					if (ch == '\\') {
						i++;
					} else if (ch == quote) {
						addToken(i + 1 - start, (byte) 4);
						start = i + 1;
						wordStart = i + 1;
						state = 0;
					}
					break;
				default:
					throw new InternalError("Invalid state: " + state);
			}
		}

		if (state == 0)
			start = endWord(line, start, wordStart, fence);
		// The rest takes the current state as its id: an open block comment is type 1 and an
		// unclosed literal type 4.
		addToken(fence - start, state);
		// A literal does not continue on the next line; an open block comment does.
		return state == 1 ? state : 0;
	}

	/**
	 * Ends the word between wordStart and end: a keyword becomes its own token, after the plain
	 * text before it. Returns where the text not yet given out now starts.
	 */
	private int endWord(Segment line, int start, int wordStart, int end) {
		int length = end - wordStart;
		if (length == 0)
			return start;
		byte id = keywords.lookup(line, wordStart, length);
		if (id == 0)
			return start;
		addToken(wordStart - start, (byte) 0);
		addToken(length, id);
		return end;
	}
}
