/*
 * Holds a statement's source text unchanged so it can be serialised and written back out as is.
 */
package com.mimevex.plsql;

import java.io.Serializable;

/**
 * A statement kept as text, such as the one a COMMIT follows. toString() gives the text as given.
 */
public class PlSqlStatement implements Serializable
{
	private String text;

	public PlSqlStatement(String text)
	{
		this.text = text;
	}

	public String toString()
	{
		return text;
	}
}
