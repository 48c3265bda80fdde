/*
 * Splits one line of INI text into tokens. A ';' or '#' in the first column makes the whole line a
 * type-1 token, and a '[' in the first column opens a type-7 token that ends with ']'. The text
 * before the first '=' becomes a type-6 token. State 0 reads plain text, 7 is inside a header, and
 * STATE_SKIP_VALUE passes over everything after '='. Whatever has not been given out by the end
 * becomes one type-0 token.
 */
package com.adventnet.swissql.idl;

import javax.swing.text.Segment;

/**
 * <p>Scanner for INI-style text: comment lines, [section] headers and key=value pairs.</p>
 *
 */
public class IniScanner extends ScannerBase {
	/**
	 * Internal state after the first '='. Every later character is passed over and ends up in the
	 * final type-0 token.
	 */
	public static final byte STATE_SKIP_VALUE = 100;

	/**
	 * Always returns 0, so no state carries into the next line.
	 */
	public byte scan(byte state, /*in*/ Segment segment, int pos) {
		final int fence = segment.offset + segment.count;
		final char[] array = segment.array;
		int start = segment.offset;
		char ch;

		loop:
		for (int i = segment.offset; i < fence; i++) {
			ch = array[i];
			switch (state) {
				case 0:
					switch (ch) {
						case ';':
						case '#':
							// ';' or '#' counts only in the first column and makes the whole line
							// one type-1 token.
							if (i == segment.offset) {
								addToken(segment.count, (byte) 1);
								start = fence;
								break loop;
							}
							break;
						case '[':
							if (i == segment.offset) {
								// start still equals the line offset here, so this token is empty
								// and addToken drops it.
								addToken(i - start, state);
								state = 7;
								start = i;
							}
							break;
						case '=':
							// Text before the first '=' becomes a type-6 token; the rest stays
							// type 0.
							addToken(i - start, (byte) 6);
							state = STATE_SKIP_VALUE;
							start = i;
							break;
					}
					break;
				case STATE_SKIP_VALUE:
					break;
				case 7:
					if (ch == ']') {
						// "[db]" gives one type-7 token of length 4, and text after ']' is read as
						// plain text again.
						addToken(i + 1 - start, state);
						start = i + 1;
						state = 0;
					}
					break;
				default:
					throw new InternalError("Invalid state: " + state);
			}

		}

		// An unclosed header such as "[db" also lands here, as type 0.
		if (start != fence) {
			addToken(fence - start, (byte) 0);
		}

		return 0;
	}

	/**
	 * False because scan always returns 0, so no line depends on the one before it.
	 */
	public boolean needsLookahead() {
		return false;
	}
}
