/*
 * Collects one line's tokens in a Vector. scanLine replaces that Vector and then calls the
 * subclass's scan, which appends through addToken and returns the state for the next line.
 * getTokens then hands out a copy. Calling scan without scanLine keeps appending to the previous
 * line's list.
 */
package com.adventnet.swissql.idl;

import java.util.Vector;

import javax.swing.text.Segment;

/**
 * <p>Base of the line scanners: splits one line of text into typed tokens.</p>
 *
 * A scanner is given the state the previous line ended in (0 for the first line) and returns the
 * state the next line starts in, so a construct such as a block comment can span lines. Token
 * ids: 0 plain text, 1 comment, 4 literal, 6 keyword, 7 second keyword kind (section headers,
 * preprocessor lines), 8 type keyword.
 */
public abstract class ScannerBase {

	/**
	 * One token: its length in characters and its id.
	 */
	public static class Token {
		public final int length;
		public final byte id;

		Token(int length, byte id) {
			this.length = length;
			this.id = id;
		}
	}

	/**
	 * Holds the current line's tokens only; addToken writes it and getTokens reads it.
	 */
	private Vector tokens = new Vector();

	/**
	 * Appends the tokens of the line to the current list through addToken and returns the state
	 * the next line starts in. pos is the index of the line in its text.
	 */
	public abstract byte scan(byte state, Segment line, int pos);

	/**
	 * Whether the end state of a line can change the scanning of the lines after it, so that a
	 * change to one line needs the following lines scanned again.
	 */
	public boolean needsLookahead() {
		return true;
	}

	/**
	 * Appends one token; an empty one is dropped.
	 */
	protected void addToken(int length, byte id) {
		// Dropping zero and negative lengths lets scanners flush the text before a construct
		// without checking whether there is any.
		if (length > 0)
			tokens.addElement(new Token(length, id));
	}

	/**
	 * Scans one line and returns the state the next line starts in; the line's tokens are then
	 * given by getTokens.
	 */
	public byte scanLine(byte state, Segment line, int pos) {
		tokens = new Vector();
		return scan(state, line, pos);
	}

	/**
	 * The tokens of the line last given to scanLine, in order; their lengths add up to the line's.
	 */
	public Token[] getTokens() {
		Token[] result = new Token[tokens.size()];
		// The array is separate from the Vector, so a later scanLine does not change tokens
		// already handed out.
		tokens.copyInto(result);
		return result;
	}
}
