/*
 * Rewrites a file in place in one pass. Each line is read and trimmed on the right into a buffer,
 * and blank lines are held back until the next non-blank line decides whether one blank line is
 * written. The buffer then replaces the file's contents, with '\n' line ends.
 */
package com.mimevex.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Post-processes a written Java file: trailing blanks are cut from every line, runs of blank
 * lines (such as the four put between generated classes) are reduced to one, and blank lines at
 * the end of the file are dropped.
 */
public class FileTidier
{
	public void tidy(File file) throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		// Starting as if after a blank line drops any blank lines at the top of the file.
		boolean lastBlank = true;
		// This is set by a blank line that follows text and used up by the next text line, so
		// blank lines at the end are never written: a, blank, blank, b, blank gives a, one blank
		// line, b.
		int pendingBlank = 0;
		String line = reader.readLine();
		while (line != null)
		{
			int end = line.length();
			// Character.isWhitespace also matches a trailing '\r', so Windows line ends are
			// removed as well.
			while (end > 0 && Character.isWhitespace(line.charAt(end - 1)))
				end--;
			line = line.substring(0, end);
			if (line.length() == 0)
			{
				// Blank lines are written only when more text follows, and never twice in a row.
				if (!lastBlank)
					pendingBlank = 1;
				lastBlank = true;
			}
			else
			{
				if (pendingBlank > 0)
					buffer.append("\n");
				pendingBlank = 0;
				buffer.append(line).append("\n");
				lastBlank = false;
			}
			line = reader.readLine();
		}
		// The reader is closed before the writer opens the same file; FileWriter empties the file
		// on opening, and the whole text is already in the buffer.
		reader.close();
		PrintWriter writer = new PrintWriter(new FileWriter(file));
		writer.print(buffer.toString());
		writer.close();
	}
}
