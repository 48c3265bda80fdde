/*
 * Stores the name of a type unit that is not converted, so the log can report it; nothing else is
 * kept.
 */
package com.mimevex.plsql;

/**
 * A unit whose conversion is not supported (CREATE TYPE and CREATE TYPE BODY); only its name is
 * kept, for the log.
 */
public class TypeUnit
{
	private String packageName;

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getPackageName()
	{
		return packageName;
	}
}
