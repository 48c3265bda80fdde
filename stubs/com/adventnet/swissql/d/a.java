// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissql.d;

import java.util.HashMap;

/** A progress event: entitytype, entityname, status, message and further details. */
public class a
{
	final HashMap details;

	public a(HashMap details)
	{
		this.details = details == null ? new HashMap() : new HashMap(details);
	}
}
