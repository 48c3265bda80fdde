/*
 * Keeps a Properties record that maps each absolute file path to whether the file was converted,
 * and reads and writes that record as a properties file. load merges the saved record into the
 * instance before files are added, and save writes the whole record back. The static load and save
 * helpers take any record and path, so other records can be stored the same way.
 */
package com.mimevex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Record of the files converted in this session, kept in conf/internal_conf/ConverterSession.cfg
 * relative to the working directory. Each file is keyed by its absolute path, so converting a
 * file again records it once.
 */
public class ConverterSession
{
	/**
	 * The path is relative, so it resolves against the JVM's working directory.
	 */
	static final String STORE = "conf/internal_conf/ConverterSession.cfg";

	private Properties files = new Properties();

	/**
	 * Restores the saved record into this session and returns it. Without a saved record the
	 * session starts empty; a record that cannot be read throws.
	 */
	public ConverterSession load() throws IOException
	{
		load(files, STORE);
		return this;
	}

	/**
	 * Adds the record saved at path, if there is one, to record; a record that cannot be read
	 * throws.
	 */
	public static void load(Properties record, String path) throws IOException
	{
		File store = new File(path);
		// A missing file is not an error, and the record is left as it was.
		if (store.exists())
		{
			FileInputStream in = new FileInputStream(store);
			try
			{
				// Properties.load adds entries and overwrites keys that are already present, so
				// loading after addFile keeps one entry per path, with the saved value winning.
				record.load(in);
			}
			finally
			{
				in.close();
			}
		}
	}

	/**
	 * Writes the record, creating its directory if needed. A failure is thrown unchecked, so the
	 * run does not go on with an unsaved record.
	 */
	public void save()
	{
		save(files, STORE, "Files converted in this session", "the converter session");
	}

	/**
	 * Writes record to path under the comment, creating its directory if needed. A failure is
	 * thrown unchecked, naming what the record is.
	 */
	public static void save(Properties record, String path, String comment, String what)
	{
		try
		{
			File store = new File(path);
			// getAbsoluteFile gives a bare file name a parent directory, where getParentFile alone
			// would return null; mkdirs does nothing when the directory already exists.
			store.getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(store);
			try
			{
				record.store(out, comment);
			}
			finally
			{
				// Closing in finally releases the file even when store throws.
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException("Unable to save " + what + " to " + path, e);
		}
	}

	public void addFile(File file, boolean converted)
	{
		// Keyed by absolute path, so a relative name and an absolute name for one file share an
		// entry, and a later call replaces the earlier flag.
		files.setProperty(file.getAbsolutePath(), String.valueOf(converted));
	}

	/**
	 * The files of this session: absolute path to "true" or "false" (converted or not). The
	 * table is a copy.
	 */
	public Hashtable getUsage()
	{
		// Hashtable's copy constructor copies the entries, so changes to the returned table do not
		// reach the record; the values are the strings "true" and "false", not Booleans.
		return new Hashtable(files);
	}
}
