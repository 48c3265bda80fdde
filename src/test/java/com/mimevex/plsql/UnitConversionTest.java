/*
 * Tests that drive the PL/SQL-to-Java conversion the way the driver does. A source is parsed into
 * units, each unit is converted to Java class text, and the text is checked for expected
 * fragments. Conversion leaves state behind that later calls and tests see: specification files
 * under serialised_objects, the static PackageDeclaration.registry, and the trigger rules file.
 * For that reason, tests clear a package's directory first, and some reload serialised
 * specifications to act like an earlier run. The retry test instead runs PlsqlToJavaConverter on
 * real files and checks what it writes.
 */
package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Package specifications and bodies, triggers, anonymous blocks with SQL scripts and CREATE TYPE,
 * converted through Registry as the driver does it, and the driver's retry of a body met before
 * its specification.
 */
class UnitConversionTest
{
	/**
	 * The Java of every unit of the file, in order, with the classes a unit gives joined as the
	 * driver writes them; a unit that gives no class gives null.
	 */
	static ArrayList convert(String source, String fileName) throws Exception
	{
		// One Registry reads the whole source, so every unit it returns shares the registry that
		// convert uses afterwards.
		Registry registry = new Registry(new StringReader(source));
		StatementConverter[] units = registry.parse();
		ArrayList classes = new ArrayList();
		for(int i = 0; i < units.length; i++)
		{
			// Each unit takes the file name before conversion; a script class is named after the
			// file, as the uc_script test shows.
			units[i].setName(fileName);
			ArrayList result = registry.convert("com.example", units[i]);
			// Whitespace runs collapse to single spaces so fragments match regardless of layout:
			// "{\n\tpublic" becomes "{ public". A null result keeps its slot, so list index i is
			// always unit i.
			classes.add(result == null ? null : result.toString().replaceAll("\\s+", " "));
		}
		return classes;
	}

	/**
	 * Removes a path and everything under it. listFiles gives null for a plain file or a missing
	 * path, and the loop guard covers both. Children go first because a directory must be empty
	 * before it can be deleted.
	 */
	static void deleteTree(File f)
	{
		File[] children = f.listFiles();
		for(int i = 0; children != null && i < children.length; i++)
			deleteTree(children[i]);
		f.delete();
	}

	@Test
	void specBodyAndCallerInOneFile() throws Exception
	{
		// Clears any earlier specification file, so the read below sees only what this run wrote.
		deleteTree(new File("serialised_objects/uc_pkg"));
		ArrayList classes = convert(
			"CREATE OR REPLACE PACKAGE uc_pkg AS\n"
			+ "  g_rate NUMBER := 0.1;\n"
			+ "  TYPE uc_rec IS RECORD (id NUMBER);\n"
			+ "  uc_bad EXCEPTION;\n"
			+ "  PROCEDURE raise_all(p_pct IN NUMBER);\n"
			+ "  FUNCTION twice(p NUMBER) RETURN NUMBER;\n"
			+ "END uc_pkg;\n"
			+ "/\n"
			+ "CREATE OR REPLACE PACKAGE BODY uc_pkg AS\n"
			+ "  g_count PLS_INTEGER := 0;\n"
			+ "  PROCEDURE log_it(p NUMBER);\n"
			+ "  PROCEDURE raise_all(p_pct IN NUMBER) IS\n"
			+ "  BEGIN\n"
			+ "    g_count := g_count + twice(p_pct) * g_rate;\n"
			+ "    log_it(g_count);\n"
			+ "  END raise_all;\n"
			+ "  FUNCTION twice(p NUMBER) RETURN NUMBER IS BEGIN RETURN 2 * p; END;\n"
			+ "  PROCEDURE log_it(p NUMBER) IS v_rec uc_rec; BEGIN v_rec.id := p; END;\n"
			+ "BEGIN\n"
			+ "  g_count := 5;\n"
			+ "END uc_pkg;\n"
			+ "/\n"
			+ "CREATE PROCEDURE uc_caller(p_x IN NUMBER) IS\n"
			+ "BEGIN\n"
			+ "  uc_pkg.raise_all(uc_pkg.twice(p_x));\n"
			+ "END;\n"
			+ "/\n", "uc_pkg.sql");
		assertEquals(3, classes.size());
		// The specification gives no class; it writes its declarations to
		// serialised_objects/uc_pkg/uc_pkg instead.
		assertNull(classes.get(0));
		String serialised = Files.readString(Path.of("serialised_objects/uc_pkg/uc_pkg"));
		assertTrue(serialised.contains("BEGIN_VARIABLE_DECLARATION") && serialised.contains("uc_pkg.raise_all"));

		String body = (String)classes.get(1);
		assertTrue(body.contains("class uc_rec{ public double id=-1;"));
		assertTrue(body.contains("class uc_bad extends RuntimeException"));
		// A variable declared in the specification becomes a public static field, while one
		// declared only in the body becomes a private instance field.
		assertTrue(body.contains("class uc_pkg { public static double g_rate; private int g_count;"));
		assertTrue(body.contains("public void raise_all(double p_pct) throws SQLException,Exception"));
		// Each routine first calls initialize(mimevex_conn), then runs its body; package variables
		// and the other routines are used unqualified.
		assertTrue(body.contains("initialize(mimevex_conn); g_count=g_count+twice(p_pct)*g_rate; log_it(g_count);"), body);
		// The declared exception becomes a class of its own, never a field typed Exception.
		assertFalse(body.contains("Exception;"));
		assertTrue(body.contains("initialize(mimevex_conn); uc_rec v_rec=new uc_rec(); v_rec.id=p;"), body);
		// The package's BEGIN section becomes the constructor. It runs only while the static
		// counter mimevexCount is 0, and it closes its connection in finally.
		assertTrue(body.contains("public uc_pkg() throws SQLException,Exception { if(mimevexCount==0) { mimevexCount++;"
			+ " Connection mimevex_conn = SwisSqlConnection.getInstance().getConnection(); try { g_count=5; }"
			+ " finally { SwisSqlConnection.getInstance().closeConnection(mimevex_conn); } } }"
			+ " private static int mimevexCount;"));
		// Declaration initial values are assigned in initialize, not at the field declarations:
		// g_rate=0.1 and g_count=0.
		assertTrue(body.contains("private void initialize(Connection mimevex_conn) throws SQLException,Exception"
			+ " { g_rate=0.1; g_count=0; }"));

		// Outside the package, every qualified call builds a fresh package instance, including the
		// nested one in the argument.
		assertTrue(((String)classes.get(2)).contains("new uc_pkg().raise_all(new uc_pkg().twice(p_x));"), (String)classes.get(2));
	}

	@Test
	void packageRoutinesNamedWithTheirPackage() throws Exception
	{
		deleteTree(new File("serialised_objects/uc_calls"));
		// The specification is converted on its own first, so the body and the callers below find
		// its declarations in the registry.
		convert("CREATE PACKAGE uc_calls AS\n  g_n NUMBER;\n  FUNCTION total RETURN NUMBER;\n"
			+ "  FUNCTION twice(p NUMBER) RETURN NUMBER;\n  PROCEDURE run(p NUMBER);\nEND;\n/\n", "uc_calls.sql");
		String body = (String)convert(
			"CREATE PACKAGE BODY uc_calls AS\n"
			+ "  FUNCTION priv(p NUMBER) RETURN NUMBER IS BEGIN RETURN p; END;\n"
			+ "  PROCEDURE log_it(p NUMBER) IS BEGIN NULL; END;\n"
			+ "  FUNCTION total RETURN NUMBER IS BEGIN RETURN g_n; END;\n"
			+ "  PROCEDURE run(p NUMBER) IS\n"
			+ "  BEGIN\n"
			+ "    g_n := uc_calls.priv(p) + uc_calls.total - total - g_n;\n"
			+ "    uc_calls.log_it(g_n);\n"
			+ "  END;\n"
			+ "END;\n/\n", "uc_calls_body.sql").get(0);
		// Inside the body, uc_calls.priv becomes this.priv. A function named without brackets
		// gains (), both qualified and bare, so total becomes total(). uc_calls.log_it loses its
		// prefix, and g_n stays a plain field.
		assertTrue(body.contains("g_n=this.priv(p)+this.total()-total()-g_n; log_it(g_n);"), body);

		String caller = "CREATE PROCEDURE uc_calls_user(p NUMBER) IS v NUMBER;\n"
			+ "BEGIN uc_calls.run(p); v := uc_calls.twice(p) + uc_calls.total + uc_calls.g_n; uc_calls.run(v); END;\n/\n";
		String java = (String)convert(caller, "uc_calls_user.sql").get(0);
		// From outside, functions go through a new instance, but the variable g_n is reached
		// statically, since it is a static field.
		assertTrue(java.contains("v=new uc_calls().twice(p)+new uc_calls().total()+uc_calls.g_n;"), java);
		// as when the specification was converted in an earlier run: called the same way wherever it stands
		PackageDeclaration.loadSerialised();
		java = (String)convert("CREATE FUNCTION uc_calls_fn(p NUMBER) RETURN NUMBER IS v NUMBER;\n"
			+ "BEGIN uc_calls.run(p); v := 1 + uc_calls.twice(p); IF uc_calls.twice(p) > 5 THEN v := 0; END IF;\n"
			+ "RETURN v + uc_calls.twice(uc_calls.total); END;\n/\n", "uc_calls_fn.sql").get(0);
		// After the reload, each qualified call gets its own instance, whether it stands as a
		// statement, in an IF condition, or as a nested argument.
		assertTrue(java.contains("new uc_calls().run(p); v=1+new uc_calls().twice(p); if(new uc_calls().twice(p)>5) { v=0; }"
			+ " return v+new uc_calls().twice(new uc_calls().total());"), java);
	}

	@Test
	void routinesOfAnEarlierFileNamedWithoutBracketsOrWithNamedArguments() throws Exception
	{
		// Converting these functions records their parameter lists, which the next file needs for
		// calls written without brackets or with named arguments.
		convert("CREATE FUNCTION uc_seven RETURN NUMBER IS BEGIN RETURN 7; END;\n/\n"
			+ "CREATE FUNCTION uc_price(p_base NUMBER, p_fee NUMBER DEFAULT 1, p_rate NUMBER DEFAULT 10) RETURN NUMBER IS\n"
			+ "BEGIN RETURN p_base * p_rate + p_fee; END;\n/\n", "uc_callees.sql");
		String java = (String)convert("CREATE FUNCTION uc_use(p_n NUMBER) RETURN NUMBER IS v NUMBER;\n"
			+ "BEGIN v := uc_seven; IF uc_seven > p_n THEN v := uc_price(p_rate => 2, p_base => 3); END IF;\n"
			+ "RETURN v * uc_seven; END;\n/\n", "uc_use.sql").get(0);
		// A standalone function becomes a static method of a class with the same name. Named
		// arguments are placed in declared order, and omitted defaults are filled in. For
		// uc_price(p_rate => 2, p_base => 3) that gives p_base=3, p_fee=1 (default), p_rate=2, so
		// the call is (3,1,2).
		assertTrue(java.contains("v=uc_seven.uc_seven(); if(uc_seven.uc_seven()>p_n) { v=uc_price.uc_price(3,1,2); }"
			+ " return v*uc_seven.uc_seven();"), java);
		// With no known parameter list, named arguments cannot be ordered, so conversion fails
		// with a message naming the source line and routine.
		Exception e = assertThrows(Exception.class, () -> convert("CREATE PROCEDURE uc_named IS\nBEGIN\n  uc_nowhere(p_a => 1);\nEND;\n/\n", "uc_named.sql"));
		assertTrue(e.getMessage().startsWith("Line 3: a named argument of uc_nowhere"), e.getMessage());
	}

	@Test
	void rowtypeOfASpecificationCursor() throws Exception
	{
		deleteTree(new File("serialised_objects/uc_cur"));
		String body = (String)convert("CREATE PACKAGE uc_cur AS\n  CURSOR c_all IS SELECT empno, sal FROM emp;\n"
			+ "  FUNCTION top_sal RETURN NUMBER;\nEND;\n/\n"
			+ "CREATE PACKAGE BODY uc_cur AS\n  FUNCTION top_sal RETURN NUMBER IS v_row c_all%ROWTYPE;\n"
			+ "  BEGIN OPEN c_all; FETCH c_all INTO v_row; CLOSE c_all; RETURN v_row.sal; END;\nEND;\n/\n", "uc_cur.sql").get(1);
		// c_all%ROWTYPE from the specification becomes an instance of a class named c_all, and
		// OPEN assigns the cursor's SQL string sql_c_all.
		assertTrue(body.contains("initialize(mimevex_conn); c_all v_row=new c_all(); sql_c_all="), body);
	}

	@Test
	void triggerWritesItsRuleAndBecomesAMethodNamedAfterTheTable() throws Exception
	{
		String java = (String)convert(
			"CREATE OR REPLACE TRIGGER uc_emp_audit\n"
			+ "BEFORE INSERT OR UPDATE OF sal, comm OR DELETE ON uc_emp\n"
			+ "FOR EACH ROW\n"
			+ "DECLARE\n"
			+ "  v_user VARCHAR2(30);\n"
			+ "BEGIN\n"
			+ "  IF INSERTING THEN v_user := 'ins'; ELSIF DELETING THEN v_user := 'del'; ELSIF UPDATING('SAL') THEN v_user := 'sal'; END IF;\n"
			+ "END;\n"
			+ "/\n", "uc_emp_audit.sql").get(0);
		// The class takes the trigger's name, and its static method takes the table's name.
		assertTrue(java.contains("class uc_emp_audit { public static void uc_emp() throws SQLException,Exception"));
		// INSERTING, UPDATING and DELETING become local booleans all set to true. UPDATING('SAL')
		// loses its column argument.
		assertTrue(java.contains("boolean INSERTING=true; boolean UPDATING=true; boolean DELETING=true; String v_user=null;"
			+ " if(INSERTING) { v_user=\"ins\"; } else if(DELETING) { v_user=\"del\"; } else if(UPDATING) { v_user=\"sal\"; }"));
		// Firing rules go to the rules file as keys prefixed with the table name.
		String rules = Files.readString(Path.of("conf/internal_conf/TriggerRules.cfg"));
		assertTrue(rules.contains("uc_emp=uc_emp_audit"));
		assertTrue(rules.contains("uc_empBeforeOrAfter=before"));
		// Actions and columns are expected in the reverse of their source order, each followed by
		// a comma: "sal, comm" gives "comm,sal,".
		assertTrue(rules.contains("uc_empActionList=delete,updateof,insert,"));
		assertTrue(rules.contains("uc_empColumnList=comm,sal,"));
	}

	@Test
	void triggerRowValuesArePassedAsParametersOfTheirColumnsTypes() throws Exception
	{
		// Loads the emp column types used for the trigger method's parameters.
		ProcedureConversionTest.loadEmpMetadata();
		String java = (String)convert(
			"CREATE OR REPLACE TRIGGER emp_audit BEFORE INSERT OR UPDATE ON emp\n"
			+ "REFERENCING OLD AS prev FOR EACH ROW\n"
			+ "DECLARE\n"
			+ "  v_diff NUMBER;\n"
			+ "BEGIN\n"
			+ "  :NEW.updated := SYSDATE;\n"
			+ "  v_diff := :NEW.sal - :prev.sal;\n"
			+ "  INSERT INTO emp_log(empno, diff) VALUES (:NEW.empno, v_diff);\n"
			+ "END;\n"
			+ "/\n", "emp_audit.sql").get(0);
		// The types come from the metadata file, as for emp.col%TYPE.
		assertTrue(java.contains("public static void emp(java.sql.Date new_updated,double new_sal,double old_sal,double new_empno)"), java);
		// :NEW.col becomes new_col, and :prev.col becomes old_col because REFERENCING names OLD as
		// prev. SYSDATE becomes a java.sql.Date of the current time.
		assertTrue(java.contains("new_updated=new java.sql.Date(Calendar.getInstance().getTimeInMillis()); v_diff=new_sal-old_sal;"));
		// Row values are concatenated into the SQL text rather than bound.
		assertTrue(java.contains("String sql_mimevex1=\"INSERT INTO emp_log (empno, diff) VALUES (\"+new_empno+\", \"+v_diff+\") \";"));
	}

	@Test
	void blocksAndSqlOfAScriptRunInOrderInOneClassNamedAfterTheFile() throws Exception
	{
		ArrayList classes = convert(
			"PROMPT creating\n"
			+ "SET SERVEROUTPUT ON\n"
			+ "SPOOL out.log\n"
			+ "REMARK a remark; it follows two other commands\n"
			+ "CREATE TABLE uc_t1 (id NUMBER);\n"
			+ "DECLARE\n"
			+ "  v_cnt NUMBER;\n"
			+ "BEGIN\n"
			+ "  SELECT COUNT(*) INTO v_cnt FROM uc_t1;\n"
			+ "END;\n"
			+ "/\n"
			+ "INSERT INTO uc_t1 VALUES (1);\n"
			+ "BEGIN\n"
			+ "  DELETE FROM uc_t1;\n"
			+ "END;\n"
			+ "/\n"
			+ "SHOW ERRORS\n"
			+ "SPOOL OFF\n", "dir/uc_script.sql");
		// The whole script, with its SQL statements and both blocks, yields one unit and so one
		// class.
		assertEquals(1, classes.size());
		String java = (String)classes.get(0);
		// The class name is the file name without directory or extension, and its code goes in
		// anonymousMethod.
		assertTrue(java.contains("class uc_script { public static void anonymousMethod() throws SQLException,Exception"));
		int create = java.indexOf("String sql_mimevex1=\"CREATE TABLE uc_t1 ( id NUMBER ) \";");
		int select = java.indexOf("String sql_mimevex2=\"SELECT COUNT(*) FROM uc_t1 \";");
		int insert = java.indexOf("String sql_mimevex3=\"INSERT INTO uc_t1 VALUES (1) \";");
		int delete = java.indexOf("String sql_mimevex4=\"DELETE FROM uc_t1 \";");
		// SQL strings are numbered sql_mimevex1 to 4 in source order. Increasing positions show
		// the statements keep that order in the method.
		assertTrue(create > 0 && create < select && select < insert && insert < delete, java);
		// SELECT INTO loses its INTO clause, and the target is read from column 1 of the result.
		assertTrue(java.contains("v_cnt=mimevex1.getDouble(1);"));
		// SQL*Plus commands such as PROMPT, SET, SPOOL, REMARK and SHOW leave nothing behind.
		assertFalse(java.contains("creating") || java.contains("SERVEROUTPUT") || java.contains("out.log")
			|| java.contains("remark"));
	}

	@Test
	void typesAreNotConverted() throws Exception
	{
		ArrayList classes = convert(
			"CREATE OR REPLACE TYPE uc_point AS OBJECT (x NUMBER, y NUMBER);\n"
			+ "/\n"
			+ "CREATE OR REPLACE TYPE BODY uc_point AS\n"
			+ "  MEMBER FUNCTION len RETURN NUMBER IS\n"
			+ "  BEGIN\n"
			+ "    IF x > 0 THEN RETURN CASE WHEN y > 0 THEN x END; END IF;\n"
			+ "    RETURN 0;\n"
			+ "  END len;\n"
			+ "END;\n"
			+ "/\n"
			+ "CREATE PROCEDURE uc_after IS BEGIN NULL; END;\n", "uc_types.sql");
		// Type specifications and type bodies still take a slot each but give null; the procedure
		// after them is converted normally.
		assertEquals(3, classes.size());
		assertNull(classes.get(0));
		assertNull(classes.get(1));
		assertTrue(((String)classes.get(2)).contains("class uc_after"));
	}

	@Test
	void bodyMetBeforeItsSpecificationIsConvertedInTheSecondPass(@TempDir Path dir) throws Exception
	{
		deleteTree(new File("serialised_objects/uc_retry"));
		Path body = dir.resolve("src.d/uc_retry_body.sql");
		Files.createDirectories(body.getParent());
		// The body uses g_n, which only the specification declares. Listing this file first means
		// it fails on its first pass.
		Files.writeString(body, "CREATE PACKAGE BODY uc_retry AS\n"
			+ "  PROCEDURE run IS BEGIN g_n := 1; END;\n"
			+ "END;\n/\n"
			+ "CREATE PROCEDURE uc_retry_after IS BEGIN NULL; END;\n/\n"
			+ "CREATE TRIGGER uc_retry_trg AFTER DELETE ON uc_retry_t FOR EACH ROW BEGIN NULL; END;\n/\n");
		Path spec = dir.resolve("src.d/uc_retry_spec.sql");
		Files.writeString(spec, "CREATE PACKAGE uc_retry AS\n  g_n NUMBER;\n  PROCEDURE run;\nEND;\n/\n");
		Path out = dir.resolve("out");
		PlsqlToJavaConverter.openSession();
		PlsqlToJavaConverter converter = new PlsqlToJavaConverter(2);

		// The body file comes before the specification, so it only converts on the driver's second
		// pass, after the specification has been read.
		converter.convertProject(new String[] { body.toString(), spec.toString() }, out.toString(), "com.example");

		// Output files are named after the source file and the unit, joined by an underscore.
		String java = Files.readString(out.resolve("uc_retry_body_uc_retry.java"));
		assertTrue(java.contains("public static double g_n;") && java.contains("public void run()"), java);
		assertTrue(Files.exists(out.resolve("uc_retry_body_uc_retry_after.java")));
		// The specification yields no Java file, and nothing is written beside the sources.
		assertFalse(Files.exists(out.resolve("uc_retry_spec.java")) || Files.exists(dir.resolve("src.java")));
		// the retried file counts and lists its classes once; each unit's Main_ is named after its
		// Java file and calls the class in that class's package
		assertEquals(1, converter.getConversionStats().getConverted());
		// The three classes of the body file: package, procedure and trigger.
		assertEquals(3, converter.getGeneratedFiles().size());
		// The trigger's Main_ calls its table-named static method.
		String main = Files.readString(out.resolve("Main_uc_retry_body_uc_retry_trg.java"));
		assertTrue(main.contains("package com.example;") && main.contains("uc_retry_trg.uc_retry_t();"), main);
	}

	@Test
	void specificationDeclarationsReadBackAsTheyWereWritten() throws Exception
	{
		deleteTree(new File("serialised_objects/uc_decl"));
		convert("CREATE PACKAGE uc_decl AS\n  g_fmt VARCHAR2(20) := 'HH24:MI:SS';\n  g_len NUMBER := LENGTH('a:b');\n"
			+ "  CURSOR c_emp(p_dept NUMBER) IS SELECT ename, TO_CHAR(hiredate, 'HH24:MI') t FROM emp WHERE deptno = p_dept;\n"
			+ "END;\n/\n", "uc_decl.sql");
		// The file as written by converting the specification, kept for comparison.
		String written = Files.readString(Path.of("serialised_objects/uc_decl/uc_decl"));
		// as when the specification was converted in an earlier run
		PackageDeclaration.registry.keySet().removeIf(k -> k.toString().startsWith("uc_decl."));
		// The test drops this package's entries, then rebuilds them only from the file.
		PackageDeclaration.loadSerialised();
		StringWriter again = new StringWriter();
		PrintWriter out = new PrintWriter(again);
		// The file is rebuilt with the same markers and write methods. Equality shows the round
		// trip keeps a quoted value with colons, a function-call initial value, and a cursor with
		// parameters and a format string.
		out.println("BEGIN_VARIABLE_DECLARATION");
		((PlSqlVariable)PackageDeclaration.registry.get("uc_decl.g_fmt")).write(out);
		out.println("BEGIN_VARIABLE_DECLARATION");
		((PlSqlVariable)PackageDeclaration.registry.get("uc_decl.g_len")).write(out);
		out.println("BEGIN_CURSOR_DECLARATION");
		((CursorDeclaration)PackageDeclaration.registry.get("uc_decl.c_emp")).writeDeclaration(out);
		out.flush();
		assertEquals(written, again.toString());
	}

	@Test
	void collectionParametersElementsAndRowtypes() throws Exception
	{
		ProcedureConversionTest.loadEmpMetadata();
		ArrayList classes = convert(
			"CREATE FUNCTION uc_two(p_a OUT NUMBER, p_b OUT NUMBER) RETURN NUMBER IS BEGIN p_a := 1; p_b := 2; RETURN 3; END;\n/\n"
			+ "CREATE PROCEDURE uc_elems IS\n"
			+ "  TYPE rt IS RECORD (a NUMBER);\n  TYPE tt IS TABLE OF rt INDEX BY BINARY_INTEGER;\n"
			+ "  TYPE va1 IS VARRAY(5) OF emp%ROWTYPE;\n  TYPE va2 IS VARRAY(5) OF emp%ROWTYPE;\n"
			+ "  CURSOR c IS SELECT e.* FROM emp e;\n"
			+ "  t tt; uc_two tt; v1 va1; v2 va2; r c%ROWTYPE; i NUMBER := 1;\n"
			+ "  PROCEDURE fill(p_t IN OUT tt) IS BEGIN NULL; END;\n"
			+ "BEGIN\n  t(i + 1).a := 5;\n  i := t(i + 1).a;\n  i := ABS(uc_two(1).a);\nEND;\n/\n", "uc_elems.sql");
		// Index 1 is uc_elems; index 0 is the function uc_two.
		String java = (String)classes.get(1);
		// An IN OUT table parameter is passed in as a PLSQLTableRecord and returned as one.
		assertTrue(java.contains("public PLSQLTableRecord fill(PLSQLTableRecord p_t)"), java);
		// An element of a table of records is read by get and cast to the record class, both when
		// assigned and when read.
		assertTrue(java.contains("((rt)t.get(i+1)).a=5; i=((rt)t.get(i+1)).a;"), java);
		// The local variable uc_two hides the earlier function uc_two, so uc_two(1) is converted
		// as element access, not a call.
		assertTrue(java.contains("abs(((rt)uc_two.get(1)).a"), java);
		// Each VARRAY of emp%ROWTYPE becomes a VarrayTableRecord built with the table name, even
		// when two types share that element.
		assertTrue(java.contains("VarrayTableRecord v1=new VarrayTableRecord(\"emp\"); VarrayTableRecord v2=new VarrayTableRecord(\"emp\");"), java);
		// The cursor becomes a class, and c%ROWTYPE becomes a new instance of it.
		assertTrue(java.contains("class c{") && java.contains("c r=new c();"), java);
	}
}
