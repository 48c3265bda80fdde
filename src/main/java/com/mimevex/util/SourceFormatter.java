/*
 * Rebuilds source text line by line while tracking brace depth and whether a block comment is
 * still open from an earlier line. Each line is indented from the depth reached before it. The
 * line is then scanned character by character to update the depth and comment state for the next
 * line, skipping string literals, character literals and comments.
 */
package com.mimevex.util;

import java.util.StringTokenizer;

/**
 * Re-indents generated Java source by brace depth, one tab per level. Braces inside string and
 * character literals and inside comments do not count. Lines that continue a block comment are
 * kept as they are, and blank lines stay empty.
 */
public class SourceFormatter
{
	public String format(String source)
	{
		if (source == null)
			return null;
		StringBuffer out = new StringBuffer();
		int depth = 0;
		boolean inComment = false;
		// "\n" is returned as a token so that empty lines survive.
		StringTokenizer lines = new StringTokenizer(source, "\n", true);
		while (lines.hasMoreTokens())
		{
			String line = lines.nextToken();
			// Separator tokens are echoed, so the line count and empty lines are kept; a line made
			// only of blanks gives empty text and gets no indentation.
			if (line.equals("\n"))
			{
				out.append("\n");
				continue;
			}
			String text = line.trim();
			// A line that begins inside a block comment, including the line that closes it, is
			// written untrimmed with its own indentation.
			if (inComment)
			{
				out.append(line);
			}
			else if (text.length() > 0)
			{
				// A line starting with '}' sits one level out from its contents. At depth 2, "}
				// else {" is indented once, then its '}' takes the depth to 1 and its '{' back to
				// 2.
				int level = text.charAt(0) == '}' ? depth - 1 : depth;
				for (int i = 0; i < level; i++)
					out.append('\t');
				out.append(text);
			}
			// Counts the braces of this line that are code, and carries the block comment state on.
			char quote = 0;
			// quote is reset on each line, so an unterminated literal does not carry into the next
			// line.
			for (int i = 0; i < text.length(); i++)
			{
				char ch = text.charAt(i);
				char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
				if (inComment)
				{
					if (ch == '*' && next == '/')
					{
						inComment = false;
						i++;
					}
				}
				else if (quote != 0)
				{
					// A backslash skips the next character, so an escaped quote does not end the
					// literal.
					if (ch == '\\')
						i++;
					else if (ch == quote)
						quote = 0;
				}
				else if (ch == '/' && next == '/')
				{
					// A line comment ends the scan, so braces after // are not counted.
					break;
				}
				else if (ch == '/' && next == '*')
				{
					inComment = true;
					i++;
				}
				else if (ch == '"' || ch == '\'')
				{
					quote = ch;
				}
				else if (ch == '{')
				{
					depth++;
				}
				else if (ch == '}' && depth > 0)
				{
					depth--;
				}
			}
		}
		return out.toString();
	}
}
