package com.mimevex.license;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mimevex.util.ConverterSession;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Both records live under conf/internal_conf of the working directory (the project root, as for
 * the program). Records and directories already there are put back as they were.
 */
class UsageRecordTest {

	private static final File[] STORES = { new File("conf/internal_conf/ConverterSession.cfg"),
			new File("conf/internal_conf/LicenseUsage.cfg") };
	private static final File[] DIRS = { new File("conf/internal_conf"), new File("conf") };
	private byte[][] saved = new byte[STORES.length][];
	private boolean[] dirExisted = new boolean[DIRS.length];

	@BeforeEach
	void keepExistingRecords() throws Exception {
		for (int i = 0; i < STORES.length; i++) {
			saved[i] = STORES[i].exists() ? Files.readAllBytes(STORES[i].toPath()) : null;
			STORES[i].delete();
		}
		for (int i = 0; i < DIRS.length; i++)
			dirExisted[i] = DIRS[i].exists();
	}

	@AfterEach
	void restoreRecords() throws Exception {
		for (int i = 0; i < STORES.length; i++) {
			STORES[i].delete();
			if (saved[i] != null)
				Files.write(STORES[i].toPath(), saved[i]);
		}
		for (int i = 0; i < DIRS.length; i++)
			if (!dirExisted[i])
				DIRS[i].delete();
	}

	@Test
	void usageSurvivesSaveAndLoadAndOutlivesAReplacedSession() throws Exception {
		File first = new File("plsql/first.sql");
		File second = new File("plsql/second.sql");

		// one converted file, recorded as convertProject does it
		ConverterSession session = new ConverterSession().load();
		session.addFile(first, true);
		LicenseManager licence = new LicenseManager().load();
		licence.update(session.getUsage());
		licence.save();
		session.save();

		assertEquals("true", new ConverterSession().load().getUsage().get(first.getAbsolutePath()));

		// a new session replaces the saved one (setConverterSession saves it first)
		ConverterSession fresh = new ConverterSession();
		fresh.save();
		fresh.addFile(second, true);
		licence = new LicenseManager().load();
		licence.update(fresh.getUsage());
		licence.save();
		fresh.save();

		assertEquals(new HashSet(Arrays.asList(second.getAbsolutePath())),
				new ConverterSession().load().getUsage().keySet());
		Properties record = new Properties();
		FileInputStream in = new FileInputStream(STORES[1]);
		record.load(in);
		in.close();
		assertEquals(new HashSet(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())),
				record.keySet());
	}
}
