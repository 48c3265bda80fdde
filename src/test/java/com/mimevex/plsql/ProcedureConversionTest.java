/*
 * Converts PL/SQL text through Registry and checks the generated Java by substring, mostly after
 * folding whitespace. A shared file holding a procedure and a function is converted once before
 * the tests, and the other tests convert their own sources through convertAll, which
 * StatementGroupsTest also uses. Some tests change shared static settings (a function mapping, the
 * htp templates, the metadata file) and restore them in finally blocks, so later conversions see
 * the shipped settings.
 */
package com.mimevex.plsql;

import com.mimevex.plsql.parser.SyntaxException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * PL/SQL files converted through Registry as PlsqlToJavaConverter does it: parse, then convert
 * each statement; the assertions read the generated Java.
 */
class ProcedureConversionTest
{
	/**
	 * The PROMPT and SET lines and the slash terminators surround two routines, which must give
	 * exactly two classes.
	 */
	private static final String SOURCE =
		"PROMPT it's the salary procedure\n"
		+ "SET SERVEROUTPUT ON\n"
		+ "CREATE OR REPLACE PROCEDURE raise_salary(p_emp_id IN NUMBER, p_pct IN NUMBER, p_new_sal OUT NUMBER) IS\n"
		+ "  v_sal NUMBER(10,2);\n"
		+ "  v_name VARCHAR2(50) := 'x';\n"
		+ "  v_count INTEGER := 0;\n"
		+ "BEGIN\n"
		+ "  SELECT sal, ename INTO v_sal, v_name FROM emp WHERE empno = p_emp_id;\n"
		+ "  IF v_sal > 1000 THEN\n"
		+ "    v_sal := v_sal * (1 + p_pct / 100);\n"
		+ "  ELSIF v_sal IS NULL THEN\n"
		+ "    v_sal := 0;\n"
		+ "  ELSE\n"
		+ "    v_sal := v_sal + 10;\n"
		+ "  END IF;\n"
		+ "  FOR i IN 1..3 LOOP\n"
		+ "    v_count := v_count + i;\n"
		+ "  END LOOP;\n"
		+ "  UPDATE emp SET sal = v_sal WHERE empno = p_emp_id;\n"
		+ "  p_new_sal := v_sal;\n"
		+ "  DBMS_OUTPUT.PUT_LINE('New salary for ' || v_name || ': ' || v_sal);\n"
		+ "EXCEPTION\n"
		+ "  WHEN NO_DATA_FOUND THEN\n"
		+ "    DBMS_OUTPUT.PUT_LINE('not found');\n"
		+ "    p_new_sal := -1;\n"
		+ "  WHEN OTHERS THEN\n"
		+ "    RAISE;\n"
		+ "END;\n"
		+ "/\n"
		+ "CREATE FUNCTION get_bonus(p_sal IN NUMBER) RETURN NUMBER IS\n"
		+ "  v_bonus NUMBER := 0;\n"
		+ "BEGIN\n"
		+ "  IF p_sal > 5000 THEN\n"
		+ "    v_bonus := p_sal * 0.1;\n"
		+ "  END IF;\n"
		+ "  RETURN v_bonus;\n"
		+ "END get_bonus;\n"
		+ "/\n";

	/**
	 * The Java of the two classes in SOURCE, set once by convert and only read by the tests.
	 */
	private static String procedure;
	private static String function;

	@BeforeAll
	static void convert() throws Exception
	{
		ArrayList classes = convertAll(SOURCE);
		assertEquals(2, classes.size());
		procedure = (String)classes.get(0);
		function = (String)classes.get(1);
	}

	/**
	 * The Java of every class the file gives, in order.
	 */
	static ArrayList convertAll(String source) throws Exception
	{
		Registry registry = new Registry(new StringReader(source));
		// parse returns the units in file order; each is named and converted on its own against
		// the same registry.
		StatementConverter[] statements = registry.parse();
		ArrayList classes = new ArrayList();
		for(int i = 0; i < statements.length; i++)
		{
			statements[i].setName("test.sql");
			// One unit may give several classes, such as a row class ahead of the routine's own
			// class, as cursorLoopFetchAndTransactionControl shows.
			ArrayList result = registry.convert("com.example", statements[i]);
			// A package specification gives no class.
			for(int j = 0; result != null && j < result.size(); j++)
				classes.add(result.get(j).toString());
		}
		return classes;
	}

	/**
	 * Loads the columns of an EMP table from a metadata file written for the test, then puts the
	 * shipped file, which describes no tables, back.
	 */
	static void loadEmpMetadata() throws Exception
	{
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		Path file = Path.of("conf/internal_conf/DatabaseMetaDataFile.conf");
		String shipped = Files.readString(file);
		// Name and type pairs, read two at a time, so five EMP columns each become a record with
		// PRIMARY_KEY=:NO.
		String[] columns = {"EMPNO", "number(4)", "ENAME", "varchar2(10)", "HIREDATE", "date", "SAL", "number(7,2)", "UPDATED", "date"};
		StringBuffer records = new StringBuffer(shipped);
		for(int i = 0; i < columns.length; i += 2)
			records.append("TABLE_NAME=:EMP\nCOLUMN_NAME=:" + columns[i] + "\nCOLUMN_TYPE=:" + columns[i + 1] + "\nPRIMARY_KEY=:NO\n");
		try
		{
			Files.writeString(file, records);
			// The conversions that follow rely on the EMP columns loaded here even though the file
			// is put back at once.
			MetaDataLoader.loadMetaData();
		}
		finally
		{
			Files.writeString(file, shipped);
		}
	}

	private static String flat(String java)
	{
		// Folds every run of whitespace into one blank, so "{" followed by a newline and
		// indentation compares as "{ ".
		return java.replaceAll("\\s+", " ");
	}

	@Test
	void collectionNavigationLeastSubstringReplaceAndColumnValueCalls() throws Exception
	{
		String source = "CREATE PROCEDURE f_calls IS\n"
			+ "  c INTEGER; v_i PLS_INTEGER := 1; v_n NUMBER; v_d DATE; v_s VARCHAR2(30) := 'abc';\n"
			+ "BEGIN\n"
			+ "  v_n := u.NEXT(v_i);\n"
			+ "  v_n := LEAST(v_i, 3);\n"
			+ "  v_s := substring(v_s, 1, 2);\n"
			+ "  v_s := REPLACE(v_s, 'a', 'b');\n"
			+ "  DBMS_SQL.COLUMN_VALUE(c, 1, v_x);\n"
			+ "  DBMS_SQL.COLUMN_VALUE(c, 2, v_d);\n"
			+ "END;\n";
		// A mapping file may name the Java method a PL/SQL function becomes.
		Object mapped = AliasMap.functionMappings.put("replace", "replaceAll");
		String java;
		try
		{
			java = flat((String)convertAll(source).get(0));
		}
		finally
		{
			// put returned the mapping it replaced, and putting that back leaves the shipped entry
			// for later tests.
			AliasMap.functionMappings.put("replace", mapped);
		}
		// NEXT on a collection becomes a lower-case method call on the same object.
		assertTrue(java.contains("v_n=u.next(v_i);"), java);
		assertTrue(java.contains("v_n=least(v_i,3);"), java);
		// LEAST becomes a call to a static helper emitted into the class; the literal 3 has no
		// name, so its parameter gets a generated one.
		assertTrue(java.contains("public static double least(double v_i,double mimevex1)"), java);
		assertTrue(java.contains(".substring(1,2);"), java);
		// REPLACE takes the Java name set in the mapping above.
		assertTrue(java.contains(".replaceAll(\"a\",\"b\");"), java);
		// The column value comes back as an Object tagged with the target's Java type: it is cast
		// to String for v_x, which is never declared, and passed through java.sql.Date.valueOf for
		// the DATE v_d.
		assertTrue(java.contains("v_x=((String)dbms_sql.column_value(c,1,\"String\")).toString();"), java);
		assertTrue(java.contains("v_d=java.sql.Date.valueOf((String)dbms_sql.column_value(c,2,\"java.sql.Date\"));"), java);
	}

	@Test
	void htpPrintsEscapesItsTextAndHttpTextIsKept() throws Exception
	{
		String source = "CREATE PROCEDURE h_calls(p_a IN VARCHAR2) IS\n"
			+ "BEGIN\n  htp.prints('a<b & \"c\"');\n  htp.p('http');\n  htp.p('http' || p_a);\nEND;\n";
		// The shipped templates have no PRINTS: the call gives an empty expression.
		assertTrue(flat((String)convertAll(source).get(0)).contains("htpToHtmlVector.add(); htpToHtmlVector.add(\"\" + \"http\"+\"\");"
			+ " htpToHtmlVector.add(\"\" + \"http\"+p_a+\"\");"));
		// htpFunctions is a private static Properties of templates keyed by upper-case htp name,
		// reached by reflection so the test can add one.
		java.lang.reflect.Field field = HtpFunctionConverter.class.getDeclaredField("htpFunctions");
		field.setAccessible(true);
		java.util.Properties templates = (java.util.Properties)field.get(null);
		// With this template, prints gives its argument's text with <, & and " turned into HTML
		// entities.
		templates.setProperty("PRINTS", "\"$1\"");
		try
		{
			assertTrue(((String)convertAll(source).get(0)).contains("htpToHtmlVector.add(\"\" + \"a&lt;b &amp; &quot;c&quot;\"+\"\");"));
		}
		finally
		{
			// Removing the key returns the templates to their shipped state.
			templates.remove("PRINTS");
		}
	}

	@Test
	void procedureReturnsItsOutParameterAndDeclaresItsLocals()
	{
		assertTrue(procedure.contains("class raise_salary"));
		// The OUT parameter leaves the signature and becomes the return value, so the method
		// returns double.
		assertTrue(procedure.contains("public static double raise_salary(double p_emp_id,double p_pct)"));
		// A NUMBER with no initial value starts at -1 in the generated code, the OUT parameter
		// included.
		assertTrue(procedure.contains("double p_new_sal= -1;"));
		assertTrue(procedure.contains("double v_sal=-1;"));
		assertTrue(procedure.contains("String v_name=\"x\";"));
		assertTrue(procedure.contains("int v_count=0;"));
		assertTrue(procedure.contains("p_new_sal=v_sal;"));
		// The class ends by returning the OUT parameter.
		assertTrue(flat(procedure).endsWith("return p_new_sal; } }"));
	}

	@Test
	void ifElsifElseBecomesAnIfChain()
	{
		// IS NULL on a number compares it with -1, the value an unset NUMBER is given.
		assertTrue(flat(procedure).contains("if(v_sal>1000) { v_sal=v_sal*(1+p_pct/100); }"
			+ " else if(v_sal== -1) { v_sal=0; } else { v_sal=v_sal+10; }"));
	}

	@Test
	void numericForLoopBecomesACountedLoop()
	{
		// The bounds 1..3 become an int counter running up to 3 inclusive.
		assertTrue(flat(procedure).contains("for(int i = 1; i <= 3; i++) { v_count=v_count+i; }"));
	}

	@Test
	void embeddedSqlRunsWithThePlSqlVariablesAndBindsTheIntoTargets()
	{
		// Variable values are concatenated into the SQL text rather than bound, and each embedded
		// statement gets its own numbered names.
		assertTrue(procedure.contains("String sql_mimevex1=\"SELECT sal, ename FROM emp WHERE empno = \"+p_emp_id+\""));
		assertTrue(procedure.contains("ResultSet mimevex0=stmt_mimevex1.executeQuery(sql_mimevex1);"));
		// INTO targets are read by column position with the getter of their Java type.
		assertTrue(procedure.contains("v_sal=mimevex0.getDouble(1);"));
		assertTrue(procedure.contains("v_name=mimevex0.getString(2);"));
		assertTrue(procedure.contains("String sql_mimevex2=\"UPDATE emp SET sal = \"+v_sal+\" WHERE empno = \"+p_emp_id+\""));
		// The update count goes to the static GlobalVariables.ROWCOUNT, which SQL%ROWCOUNT later
		// reads.
		assertTrue(procedure.contains("GlobalVariables.ROWCOUNT=stmt_mimevex2.executeUpdate(sql_mimevex2);"));
	}

	@Test
	void putLineWritesThroughTheOutputObject()
	{
		// The argument is made text by prefixing an empty string, with the concatenation kept in
		// parentheses.
		assertTrue(procedure.contains("dbms_output1.put_line(\"\"+(\"New salary for \"+v_name+\": \"+v_sal));"));
	}

	@Test
	void handledExceptionIsNotRethrownAndOthersReraises()
	{
		// Only the handler chain, from the SQLException catch onward, is searched.
		String handlers = flat(procedure.substring(procedure.indexOf("catch(SQLException se)")));
		assertTrue(handlers.contains("if(se.getErrorCode() == MimevexExceptionConstants.NO_DATA_FOUND) {"
			+ " //System.out.println(se.getMessage()); dbms_output1.put_line(\"\"+(\"not found\")); p_new_sal=-1; }"));
		// RAISE in WHEN OTHERS wraps the caught error in a new Exception.
		assertTrue(handlers.contains("else { throw new Exception(se); }"));
		// NO_DATA_FOUND is handled, so se itself is never thrown again.
		assertFalse(handlers.contains("throw se"));
	}

	@Test
	void functionReturnsItsValue()
	{
		assertTrue(function.contains("public static double get_bonus(double p_sal)"));
		// The function's RETURN stays a plain Java return of the local.
		assertTrue(flat(function).contains("double v_bonus=0; if(p_sal>5000) { v_bonus=p_sal*0.1; } return v_bonus;"));
	}

	@Test
	void loopsExitAndBareReturn() throws Exception
	{
		String java = flat((String)convertAll(
			"CREATE PROCEDURE loops(p_n IN NUMBER, p_out OUT NUMBER) IS\n"
			+ "BEGIN\n"
			+ "  p_out := 0;\n"
			+ "  WHILE p_out < p_n LOOP p_out := p_out + 1; EXIT WHEN p_out > 5; END LOOP;\n"
			+ "  LOOP p_out := p_out - 1; IF p_out <= 0 THEN RETURN; END IF; END LOOP;\n"
			+ "END;\n").get(0));
		// EXIT WHEN becomes an if with break inside the while.
		assertTrue(java.contains("while(p_out<p_n) { p_out=p_out+1; if(p_out>5) break; }"));
		// A bare LOOP becomes while(true), and a bare RETURN in a procedure with an OUT parameter
		// returns that parameter.
		assertTrue(java.contains("while(true) { p_out=p_out-1; if(p_out<=0) { return p_out; } }"));
	}

	@Test
	void cursorLoopFetchAndTransactionControl() throws Exception
	{
		ArrayList classes = convertAll(
			"CREATE PROCEDURE cur(p_dept IN NUMBER) IS\n"
			+ "  CURSOR c_emp IS SELECT ename FROM emp;\n"
			+ "  v_name VARCHAR2(30);\n"
			+ "BEGIN\n"
			+ "  OPEN c_emp;\n"
			+ "  LOOP FETCH c_emp INTO v_name; EXIT WHEN c_emp%NOTFOUND; END LOOP;\n"
			+ "  CLOSE c_emp;\n"
			+ "  FOR r IN (SELECT ename FROM emp WHERE deptno = p_dept) LOOP v_name := r.ename; END LOOP;\n"
			+ "  COMMIT;\n"
			+ "END;\n");
		// The row class of the inline query comes first.
		assertTrue(flat((String)classes.get(0)).startsWith("class Sqlr{ public String ename=null;"));
		String java = flat((String)classes.get(1));
		// A declared cursor gets a query string, a ResultSet starting at null and a statement, all
		// named after the cursor.
		assertTrue(java.contains("String sql_c_emp=\"SELECT ename FROM emp \"; ResultSet mimevex_c_emp=null;"));
		assertTrue(java.contains("mimevex_c_emp=stmt_c_emp.executeQuery(sql_c_emp);"));
		// Each FETCH calls next() once, and EXIT WHEN %NOTFOUND tests getRow()==0, since the row
		// number is 0 once next() has run past the end.
		assertTrue(java.contains("while(true) { if(mimevex_c_emp.next()){ v_name=mimevex_c_emp.getString(1); }"
			+ " if(mimevex_c_emp.getRow()==0) break; }"));
		assertTrue(java.contains("mimevex_c_emp.close();"));
		// The FOR loop's inline query is named after the loop variable r.
		assertTrue(java.contains("String sql_r=\"SELECT ename FROM emp WHERE deptno = \"+p_dept+\" \";"));
		assertTrue(java.contains("while((mimevex_r.next())) {"));
		// COMMIT is skipped on a connection in auto-commit mode.
		assertTrue(java.contains("if(!mimevex_conn.getAutoCommit()) mimevex_conn.commit();"));
	}

	@Test
	void textComparedWithNotEqualSumPrintedWholeAndHtpTemplateKept() throws Exception
	{
		String java = flat((String)convertAll(
			"CREATE PROCEDURE e_out(p_a IN VARCHAR2, p_b IN VARCHAR2, p_x IN NUMBER, p_y IN NUMBER) IS\n"
			+ "BEGIN\n"
			+ "  IF p_a <> p_b OR p_a != 'x' OR p_x <> p_y THEN DBMS_OUTPUT.PUT_LINE(p_x + p_y); END IF;\n"
			+ "  htp.header(1, p_a);\n"
			+ "END;\n").get(0));
		// <> and != between texts become negated equals with the right side made text, while
		// between numbers they stay !=; the sum is printed as one value because it stays in
		// parentheses.
		assertTrue(java.contains("if(!p_a.equals(\"\"+p_b) || !p_a.equals(\"\"+\"x\") || p_x!=p_y) { dbms_output1.put_line(\"\"+(p_x+p_y)); }"), java);
		// header(1, p_a) puts the level into both tags around the text.
		assertTrue(java.contains("htpToHtmlVector.add(\"<H\" + 1+\">\" + p_a+\"</H\" + 1+\">\");"), java);
	}

	@Test
	void outValuesReachTheCallerFromTheSameFileAndFromAnEarlierFile() throws Exception
	{
		String callee = "CREATE PROCEDURE x_two(p_id IN NUMBER, p_sal OUT NUMBER, p_dept OUT NUMBER) IS BEGIN p_sal := p_id; p_dept := 1; END;\n/\n"
			+ "CREATE PROCEDURE x_look(p_name IN VARCHAR2, p_len OUT NUMBER) IS BEGIN p_len := 4; END;\n/\n"
			+ "CREATE FUNCTION x_split(p_n IN NUMBER, p_rest OUT NUMBER) RETURN NUMBER IS BEGIN p_rest := p_n - 40; RETURN (p_n - p_rest) / 10; END;\n/\n";
		String caller = "CREATE PROCEDURE x_call(p_id IN NUMBER, p_name IN VARCHAR2, p_res OUT NUMBER) IS\n"
			+ "  v_s NUMBER; v_d NUMBER; v_n NUMBER; v_t NUMBER; v_r NUMBER;\n"
			+ "BEGIN\n  x_two(p_id, v_s, v_d);\n  x_look(p_name, v_n);\n  v_t := x_split(47, v_r);\nEND;\n/\n";
		// Converted in one file, the callee's signatures are known when the caller is reached.
		String oneFile = flat(String.join(" ", convertAll(callee + caller)));
		// The function's RETURN fills its record with the OUT values and the result.
		String split = oneFile.substring(oneFile.indexOf("class x_split"));
		// x_split(47) sets p_rest to 47 - 40 = 7 and returns (47 - 7) / 10 = 4; both values go
		// into the returned record before the return.
		assertTrue(split.contains("mimevex_returnType=(p_n-p_rest)/10; mimevexReturns.setP_REST(p_rest);"
			+ " mimevexReturns.setMIMEVEX_RETURNTYPE(mimevex_returnType); return mimevexReturns ;"), split);
		assertTrue(split.contains("} return mimevexReturns; }"));
		// Converting the callee alone first lets the separate caller conversion find its
		// signatures, so they are kept beyond one Registry.
		convertAll(callee);
		// Two OUT parameters come back through a record in a block of their own, one OUT parameter
		// is assigned from the call directly, and a function's result and OUT value are read from
		// a numbered record.
		String[] callers = {oneFile, flat((String)convertAll(caller).get(0))};
		// The record's name is numbered across the run.
		for(int i = 0; i < callers.length; i++)
			assertTrue(callers[i].replaceAll("mimevexReturns\\d+", "mimevexReturnsN").contains("{ x_twoReturns exampleReturns = x_two.x_two(p_id); v_s=exampleReturns.getP_SAL(); v_d=exampleReturns.getP_DEPT(); }"
				+ " v_n = x_look.x_look(p_name); x_splitReturns mimevexReturnsN=x_split.x_split(47);"
				+ " v_r=mimevexReturnsN.getP_REST(); v_t=mimevexReturnsN.getMIMEVEX_RETURNTYPE();"), callers[i]);
	}

	@Test
	void syntaxErrorNamesTheLine()
	{
		SyntaxException e = assertThrows(SyntaxException.class, () -> new Registry(new StringReader(
			"CREATE PROCEDURE p IS\n  v NUMBER;\nBEGIN\n  IF v > 1\n    v := 2;\n  END IF;\nEND;\n")).parse());
		assertTrue(e.getMessage().startsWith("Line 5: THEN expected"));
	}

	@Test
	void localCursorIsClosedAtTheEndOfItsBodyBeforeTheReturn() throws Exception
	{
		String java = flat((String)convertAll(
			"CREATE FUNCTION cur_close(p_n IN NUMBER) RETURN NUMBER IS\n"
			+ "  CURSOR c_s IS SELECT sal FROM emp;\n"
			+ "  v NUMBER := 0;\n"
			+ "BEGIN\n"
			+ "  IF p_n > 1 THEN OPEN c_s; FETCH c_s INTO v; END IF;\n"
			+ "  RETURN v;\n"
			+ "END;\n").get(0));
		// Opened in one branch only, so closed only when opened.
		assertTrue(java.contains("} try{ if(mimevex_c_s!=null) mimevex_c_s.close(); }"), java);
		// The cursor's statement is closed on the path to the return, after the guarded close of
		// its result set.
		assertTrue(java.contains("stmt_c_s.close(); return v;"), java);
	}
}
