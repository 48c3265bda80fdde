/*
 * End-to-end tests of PlsqlToJavaConverter, run both through its console prompt in a child JVM and
 * through the convertProject, convertProjectWithReports and parse methods. The inputs are small
 * PL/SQL sources written into a JUnit temporary directory. Assertions check which Java files and
 * scripts appear, the counts in ConversionStats, and the logs. Several tests read or move files
 * relative to the working directory (conf/internal_conf, serialised_objects, bin/setenv.sh), so
 * they expect to run from the project root.
 */
package com.mimevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimevex.util.stats.ConversionStats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlsqlToJavaConverterTest
{
	static final String PROC = "CREATE OR REPLACE PROCEDURE raise_pay(amount IN NUMBER, total OUT NUMBER) IS\n"
		+ "BEGIN\n  total := amount * 2;\nEND;\n/\n";
	static final String FUNC = "CREATE OR REPLACE FUNCTION twice(n IN NUMBER) RETURN NUMBER IS\n"
		+ "BEGIN\n  RETURN n * 2;\nEND;\n/\n";
	/**
	 * BAD has an assignment with no right-hand side, so parsing it fails.
	 */
	static final String BAD = "CREATE OR REPLACE PROCEDURE broken IS\nBEGIN\n  x := ;\nEND;\n/\n";

	/**
	 * Parent directories are created first, so a name such as PLSQL/Procedure/raise_pay.sql can be
	 * written directly.
	 */
	static String write(Path dir, String name, String text) throws Exception
	{
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
		return p.toString();
	}

	/** Runs the program's JVM start from the project root with the answers typed at its prompt. */
	static String console(String answers) throws Exception
	{
		// The child JVM uses this JVM's java binary and class path, so it runs the classes under
		// test.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "com.mimevex.PlsqlToJavaConverter")
			.redirectErrorStream(true).start();
		// All answers are written and stdin is closed before any output is read, so a prompt
		// beyond the answers reads end of input instead of waiting.
		p.getOutputStream().write(answers.getBytes());
		p.getOutputStream().close();
		// Output is read to the end before waitFor, so the child cannot block on a full pipe; it
		// includes error output, because redirectErrorStream merged it.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@Test
	void consoleConvertsTheAnsweredFileAndStopsOtherwise(@TempDir Path dir) throws Exception
	{
		String src = write(dir, "raise_pay.sql", PROC);
		Path out = dir.resolve("out");

		// The answers follow the prompt order: source file, output directory with a trailing
		// slash, package, and Y to go on.
		console(src + "\n" + out + "/\ncom.example\nY\n");
		assertTrue(Files.readString(out.resolve("raise_pay.java")).contains("package com.example;"));
		assertTrue(Files.exists(out.resolve("Main_raise_pay.java")));
		assertTrue(Files.exists(out.resolve("compileraise_pay.sh")) && Files.exists(out.resolve("runraise_pay.sh")));

		// A missing file, followed by a blank answer, must print the not-found message.
		String missing = console(dir.resolve("nothere.sql") + "\n\n");
		assertTrue(missing.contains("Given File NotFound"), missing);

		write(dir, "twice.sql", FUNC);
		// Answering N, with a blank package, must leave no Java file.
		console(dir.resolve("twice.sql") + "\n" + out + "/\n\nN\n");
		assertFalse(Files.exists(out.resolve("twice.java")));
	}

	@Test
	void consolePatternConvertsEveryMatchingFile(@TempDir Path dir) throws Exception
	{
		write(dir, "raise_pay.sql", PROC);
		write(dir, "twice.sql", FUNC);
		Path out = dir.resolve("out");

		// A wildcard path makes the console convert every .sql file in the folder.
		console(dir.resolve("*.sql") + "\n" + out + "/\n\nY\n");
		assertTrue(Files.exists(out.resolve("raise_pay.java")) && Files.exists(out.resolve("twice.java")));
	}

	@Test
	void projectConversionWritesTheGoodFilesAndReportsTheBadOne(@TempDir Path dir) throws Exception
	{
		String[] files = { write(dir, "raise_pay.sql", PROC), write(dir, "broken.sql", BAD), write(dir, "twice.sql", FUNC) };
		String out = dir.resolve("java").toString();
		// The session is opened before converting, so the run writes the session record checked
		// below.
		PlsqlToJavaConverter.openSession();
		PlsqlToJavaConverter converter = new PlsqlToJavaConverter(3);
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.err is replaced for the run and restored in finally, so the parse error report
		// written there can be checked.
		System.setErr(new PrintStream(captured, true));
		try
		{
			converter.convertProject(files, out, "com.example");
		}
		finally
		{
			System.setErr(err);
		}

		assertTrue(captured.toString().contains("ParseException in File: " + files[1]));
		assertTrue(new File(out, "raise_pay.java").exists() && new File(out, "twice.java").exists());
		assertFalse(new File(out, "broken.java").exists());
		ConversionStats stats = converter.getConversionStats();
		// All three files are counted and two are converted, and only those two produce generated
		// files.
		assertEquals(3, stats.getTotal());
		assertEquals(2, stats.getConverted());
		assertEquals(2, converter.getGeneratedFiles().size());
		// The record is read from the working directory, where ConverterSession stores it; the
		// broken file must not appear in it.
		String session = Files.readString(Path.of("conf/internal_conf/ConverterSession.cfg"));
		assertTrue(session.contains("twice.sql") && !session.contains("broken.sql"));
		assertTrue(Files.readString(Path.of("conf/internal_conf/LicenseUsage.cfg")).contains("raise_pay.sql"));
	}

	@Test
	void reportsConversionSortsOutputAndCountsByType(@TempDir Path root) throws Exception
	{
		// Sources are sorted by type under PLSQL/<type>, plus one stray file outside any PLSQL
		// folder.
		String[] files = { write(root, "other/stray.sql", PROC), write(root, "PLSQL/Procedure/raise_pay.sql", PROC),
			write(root, "PLSQL/Function/twice.sql", FUNC), write(root, "PLSQL/Procedure/broken.sql", BAD),
			write(root, "PLSQL/PackageBody/rep_pkg.sql", "CREATE OR REPLACE PACKAGE BODY rep_pkg AS\n"
				+ "  PROCEDURE bump(n IN NUMBER) IS BEGIN UPDATE emp SET sal = sal + n; END bump;\nEND rep_pkg;\n/\n"),
			write(root, "PLSQL/PackageSpec/rep_pkg.sql", "CREATE OR REPLACE PACKAGE rep_pkg AS\n"
				+ "  PROCEDURE bump(n IN NUMBER);\nEND rep_pkg;\n/\n"),
			write(root, "PLSQL/Trigger/emp_trg.sql", "CREATE OR REPLACE TRIGGER emp_trg BEFORE INSERT ON emp FOR EACH ROW\n"
				+ "BEGIN\n  IF INSERTING THEN\n    DBMS_OUTPUT.PUT_LINE('new row');\n  END IF;\nEND;\n/\n") };
		// Deleting a saved rep_pkg object that an earlier run left in the working directory keeps
		// this run from starting with it.
		new File("serialised_objects/rep_pkg/rep_pkg").delete();
		Path out = Files.createDirectories(root.resolve("out"));
		PlsqlToJavaConverter.openSession();
		PlsqlToJavaConverter converter = new PlsqlToJavaConverter(3);

		converter.convertProjectWithReports(files, out.toString(), "");

		// Output goes to ConvertedJava beside the PLSQL folder, one subfolder per type, rather
		// than to the out directory passed in.
		assertTrue(Files.exists(root.resolve("ConvertedJava/Procedure/raise_pay.java")));
		assertTrue(Files.exists(root.resolve("ConvertedJava/Function/twice.java")));
		ConversionStats stats = converter.getConversionStats();
		// Under PLSQL/Procedure there are two procedures, raise_pay and broken, and only raise_pay
		// converts.
		assertEquals(2, stats.getProcedureCount());
		assertEquals(1, stats.getProceduresConverted());
		assertEquals(1, stats.getFunctionsConverted());
		// the body met before its specification is converted in the second pass
		assertEquals(1, stats.getPackageCount());
		assertEquals(1, stats.getPackagesConverted());
		assertTrue(Files.exists(root.resolve("ConvertedJava/Package/rep_pkg/rep_pkg.java")));
		assertEquals(1, stats.getTriggersConverted());
		assertTrue(Files.exists(root.resolve("ConvertedJava/Trigger/emp_trg.java")));
		assertTrue(Files.readString(out.resolve("ParseExceptionReport.log")).contains("broken.sql"));
		// a file outside a PLSQL folder is reported and the others still converted
		assertTrue(Files.readString(out.resolve("ParseExceptionReport.log")).contains("stray.sql"));
		// The conversion report log is written even though no assertion here reads its contents.
		assertTrue(Files.exists(out.resolve("ConvertExceptionReport.log")));
	}

	@Test
	void scriptsStartTheGeneratedMain(@TempDir Path dir) throws Exception
	{
		// np_pkg has no extension and is listed before its specification.
		String[] files = { write(dir, "np_pkg", "CREATE OR REPLACE PACKAGE BODY np_pkg AS\n"
				+ "  PROCEDURE bump(n IN NUMBER) IS BEGIN UPDATE emp SET sal = sal + n; END bump;\nEND np_pkg;\n/\n"),
			write(dir, "np_spec.sql", "CREATE OR REPLACE PACKAGE np_pkg AS\n  PROCEDURE bump(n IN NUMBER);\nEND np_pkg;\n/\n") };
		new File("serialised_objects/np_pkg/np_pkg").delete();
		Path out = dir.resolve("out");
		PlsqlToJavaConverter.openSession();
		PlsqlToJavaConverter converter = new PlsqlToJavaConverter(0);
		// bin/setenv.sh is moved aside for the run and put back in finally, so the scripts must be
		// written without it.
		Path setenv = Path.of("bin/setenv.sh"), kept = dir.resolve("setenv.sh");
		Files.move(setenv, kept);
		try
		{
			converter.convertProject(files, out.toString(), "com.example");
		}
		finally
		{
			Files.move(kept, setenv);
		}
		// a body with no extension retried after its specification gets its scripts
		assertTrue(Files.readAllLines(out.resolve("compilenp_pkg.sh")).contains("mkdir conf"));

		String os = System.getProperty("os.name");
		// os.name is set to a Windows value for this call only, so .bat scripts are written.
		System.setProperty("os.name", "Windows 10");
		try
		{
			converter.convertProject(new String[] { write(dir, "raise_pay.sql", PROC) }, out.toString(), "com.example");
		}
		finally
		{
			System.setProperty("os.name", os);
		}
		// The run script must name com.example.Main_raise_pay right after a closing quote and a
		// blank.
		assertTrue(Files.readString(out.resolve("runraise_pay.bat")).contains("\" com.example.Main_raise_pay"));
	}

	@Test
	void syntaxCheckNamesTheFileThatFails(@TempDir Path dir) throws Exception
	{
		PlsqlToJavaConverter converter = new PlsqlToJavaConverter(0);
		String good = write(dir, "twice.sql", FUNC);
		String bad = write(dir, "broken.sql", BAD);

		// A single valid file parses without throwing.
		converter.parseFile(good);
		// With several files, the failure's message is exactly the prefix followed by the failing
		// path.
		Exception e = assertThrows(Exception.class, () -> converter.parseFiles(new String[] { good, bad }));
		assertEquals("ParseException in File: " + bad, e.getMessage());
	}
}
