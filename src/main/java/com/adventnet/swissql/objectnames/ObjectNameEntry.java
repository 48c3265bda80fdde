/*
 * Holds one serializable record of a source name, the name it maps to, and an optional alias, each
 * left null until a constructor or setter gives it a value.
 */
package com.adventnet.swissql.objectnames;

import java.io.Serializable;

public class ObjectNameEntry implements Serializable
{
	private static final long serialVersionUID = 7526472295622776148L;

	private String alias = null;
	private String name = null;
	private String mappedName = null;

	public ObjectNameEntry(String name)
	{
		this(name, null, null);
	}

	public ObjectNameEntry(String name, String mappedName)
	{
		this(name, mappedName, null);
	}

	public ObjectNameEntry(String name, String mappedName, String alias)
	{
		this.name = name;
		this.mappedName = mappedName;
		this.alias = alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setMappedName(String mappedName)
	{
		this.mappedName = mappedName;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getName()
	{
		return name;
	}

	public String getMappedName()
	{
		return mappedName;
	}

	/**
	 * True when either name is longer than 30 characters; a null name counts as fitting. For
	 * example, a 5-character name with a 31-character mapped name returns true.
	 */
	public boolean isTooLong()
	{
		if(name != null && name.length() > 30)
			return true;
		if(mappedName != null && mappedName.length() > 30)
			return true;
		return false;
	}

	public String toString()
	{
		// A null field prints as "null", as in "EMP : null" when no mapped name is set.
		return name+" : "+mappedName;
	}
}
