/*
 * Keeps the licence usage as a Properties object in memory and reads and writes it at STORE
 * through ConverterSession. The order is load, then update, then save. Calling save without a
 * prior load writes a record holding only the entries update has added.
 */
package com.mimevex.license;

import com.mimevex.util.ConverterSession;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Usage record of the licence: every file any session has converted, kept in
 * conf/internal_conf/LicenseUsage.cfg relative to the working directory. It is loaded, updated
 * with the session's usage and saved after every converted file. A session's usage is merged in,
 * so replacing or clearing a session never removes files from this record.
 */
public class LicenseManager
{
	static final String STORE = "conf/internal_conf/LicenseUsage.cfg";

	/**
	 * Keys are file paths. On update, a path already present takes the session's value.
	 */
	private Properties usage = new Properties();

	/**
	 * Restores the saved record into this object and returns it. Without a saved record it
	 * starts empty; a record that cannot be read throws.
	 */
	public LicenseManager load() throws IOException
	{
		ConverterSession.load(usage, STORE);
		// Returns this, so creation and loading chain as new LicenseManager().load().
		return this;
	}

	/**
	 * Merges a session's usage (file path to converted flag) into the record.
	 */
	public void update(Hashtable sessionUsage)
	{
		usage.putAll(sessionUsage);
	}

	/**
	 * Writes the record, creating its directory if needed. A failure is thrown unchecked, so the
	 * run does not go on with an unsaved record.
	 */
	public void save()
	{
		ConverterSession.save(usage, STORE, "Licence usage: files converted", "the licence usage");
	}
}
