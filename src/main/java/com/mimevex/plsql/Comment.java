/*
 * Wraps one piece of parsed text and returns it unchanged from toString, null included.
 */
package com.mimevex.plsql;

import java.io.Serializable;

/**
 * Text captured by the parser ahead of a statement or declaration, such as a comment. Holders print
 * toString() before the code they generate, so the text is kept exactly as given.
 */
public class Comment implements Serializable
{
	private String text;

	public Comment(String text)
	{
		this.text = text;
	}

	public String toString()
	{
		return text;
	}
}
