/*
 * Prints an exception's stack trace to the given stream, or to System.err when the stream is null,
 * then flushes it.
 */
package com.mimevex.plsql.util;

import java.io.PrintStream;

/**
 * Writes exceptions to the converter's error log. The stream is PlsqlToJavaConverter.errorStream,
 * which is null until a converter has opened its log, so null falls back to System.err.
 */
public class ErrorReporter {

	public static void report(Exception e, PrintStream out) {
		if (out == null)
			out = System.err;
		e.printStackTrace(out);
		// Flushing at once means the trace is written out before the caller goes on.
		out.flush();
	}
}
