// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissql.d;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The sink of progress events: it logs each event's details at FINE. */
public class d
{
	private static final d INSTANCE = new d();
	private static final Logger LOG = Logger.getLogger(d.class.getName());

	private d()
	{
	}

	public static d do_()
	{
		return INSTANCE;
	}

	public void if__3(a event)
	{
		try
		{
			if(event != null)
				LOG.log(Level.FINE, "{0}", event.details);
		}
		catch(RuntimeException ignored)
		{
		}
	}
}
