/*
 * Converts one PL/SQL routine per test, each covering a group of statements or declarations, and
 * checks the folded Java by substring. Tests that use EMP columns, %TYPE or %ROWTYPE first load
 * the EMP metadata through ProcedureConversionTest.loadEmpMetadata, because column types come from
 * the metadata file. Generated names such as mimevexN and stmt_mimevexN are numbered in the order
 * a routine's embedded statements are converted, so adding a statement to a source shifts the
 * names that later assertions expect.
 */
package com.mimevex.plsql;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * One procedure per group of statements and declarations, converted as the driver does it; the
 * assertions read the generated Java (blanks folded). Basic cursor loops, IF, FOR, WHILE and
 * RETURN are in ProcedureConversionTest.
 */
class StatementGroupsTest
{
	/**
	 * All classes the source gives, blanks folded, joined.
	 */
	private static String java(String source) throws Exception
	{
		// Each class is folded on its own and joined with a blank, so a substring may span the end
		// of one class and the start of the next.
		ArrayList classes = ProcedureConversionTest.convertAll(source);
		StringBuffer all = new StringBuffer();
		for(int i = 0; i < classes.size(); i++)
			all.append(((String)classes.get(i)).replaceAll("\\s+", " ")).append(" ");
		return all.toString();
	}

	@Test
	void expressionOperatorsDatesAndColonNames() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE ex(p IN NUMBER) IS\n"
			+ "  n NUMBER; d DATE; s VARCHAR2(40);\n"
			+ "BEGIN\n"
			+ "  IF d != LAST_DAY(d) THEN n := p MOD n + 1 + 2; END IF;\n"
			+ "  d := ADD_MONTHS(d, 1) + n;\n"
			+ "  d := ADD_MONTHS(d, 1) - 1;\n"
			+ "  s := 'a :n, b';\n"
			+ "  s := 'a :n';\n"
			+ "END;\n");
		// LAST_DAY goes to DateFunctions and MOD becomes %.
		assertTrue(java.contains("if(d!=DateFunctions.last_day(d)) { n=p % n+1+2; }"));
		// A number added to a date goes through plusDateFormatter.
		assertTrue(java.contains("d=MigratingFunctions.plusDateFormatter(DateFunctions.add_months(d,1),n);"));
		// Subtracting 1 from a date passes -1 to the same helper.
		assertTrue(java.contains("d=MigratingFunctions.plusDateFormatter(DateFunctions.add_months(d,1),-1);"));
		// A :n inside a literal is read as the variable n and concatenated into the text, both
		// mid-string and at its end, where an empty literal closes it.
		assertTrue(java.contains("s=\"a \"+n+\", b\"; s=\"a \"+n+\"\";"));
	}

	@Test
	void collectionFetchAndRowFieldDates() throws Exception
	{
		// The cursor below reads EMP columns whose types come from the metadata loaded here.
		ProcedureConversionTest.loadEmpMetadata();
		String java = java(
			"CREATE PROCEDURE fe IS\n"
			+ "  TYPE t_d IS TABLE OF DATE INDEX BY BINARY_INTEGER;\n"
			+ "  TYPE t_t IS TABLE OF TIMESTAMP INDEX BY BINARY_INTEGER;\n"
			+ "  TYPE t_i IS TABLE OF PLS_INTEGER INDEX BY BINARY_INTEGER;\n"
			+ "  hd t_d; tt t_t; ii t_i; r emp%ROWTYPE;\n"
			+ "  CURSOR c IS SELECT hiredate, updated, empno FROM emp;\n"
			+ "BEGIN\n"
			+ "  OPEN c; FETCH c BULK COLLECT INTO hd, tt, ii; CLOSE c;\n"
			+ "  SELECT hiredate INTO r.hiredate FROM emp WHERE empno = 7;\n"
			+ "END;\n");
		// Each fetched column is read with the getter of its collection's element type, by
		// position: DATE through getTimestamp wrapped in java.sql.Date, TIMESTAMP through getTime
		// and PLS_INTEGER through getInt.
		assertTrue(java.contains("java.sql.Date hd_mimevexCollection=new java.sql.Date(mimevex_c.getTimestamp(1).getTime());"));
		assertTrue(java.contains("java.sql.Time tt_mimevexCollection=mimevex_c.getTime(2);"));
		assertTrue(java.contains("int ii_mimevexCollection=mimevex_c.getInt(3);"));
		// A %ROWTYPE field used as an INTO target takes its column's type, DATE here, from the
		// metadata.
		assertTrue(java.contains("r.hiredate=new java.sql.Date(mimevex0.getTimestamp(1).getTime());"));
	}

	@Test
	void cursorParametersAndAttributes() throws Exception
	{
		ProcedureConversionTest.loadEmpMetadata();
		String java = java(
			"CREATE PROCEDURE cur(p_dept IN NUMBER) IS\n"
			+ "  CURSOR c_emp(p_d NUMBER) IS SELECT empno, ename FROM emp WHERE deptno = p_d;\n"
			+ "  v_no NUMBER; v_name VARCHAR2(30); n NUMBER;\n"
			+ "BEGIN\n"
			+ "  OPEN c_emp(p_dept);\n"
			+ "  FETCH c_emp INTO v_no, v_name;\n"
			+ "  IF c_emp%FOUND THEN n := c_emp%ROWCOUNT; END IF;\n"
			+ "  IF c_emp%ISOPEN THEN CLOSE c_emp; END IF;\n"
			+ "  FOR r IN c_emp(20) LOOP v_name := r.ename; END LOOP;\n"
			+ "  DELETE FROM emp WHERE deptno = p_dept;\n"
			+ "  n := SQL%ROWCOUNT;\n"
			+ "  IF SQL%NOTFOUND THEN n := 0; END IF;\n"
			+ "END;\n");
		// The query is built again after OPEN has set the parameter.
		assertTrue(java.contains("p_d = p_dept; sql_c_emp=\"SELECT empno, ename FROM emp WHERE deptno = \"+p_d+\" \";"
			+ " mimevex_c_emp=stmt_c_emp.executeQuery(sql_c_emp);"));
		// getRow() is 0 without a current row, also in an empty result.
		assertTrue(java.contains("if(!(mimevex_c_emp.getRow()==0)) { n=mimevex_c_emp.getRow(); }"));
		// %ISOPEN becomes a null test on the cursor's result set.
		assertTrue(java.contains("if(mimevex_c_emp!=null) { mimevex_c_emp.close(); }"));
		// The FOR loop over the cursor sets the parameter from the call's argument, 20, and
		// rebuilds the query before running it.
		assertTrue(java.contains("p_d = 20; sql_c_emp=\"SELECT empno, ename FROM emp WHERE deptno = \"+p_d+\" \";"));
		// The loop record is an instance of a class named after the cursor, filled by column name.
		assertTrue(java.contains("c_emp r=new c_emp(); r.ename=mimevex_c_emp.getString(\"ename\");"));
		// The row class's fields start as variables do: null for text and -1 for numbers.
		assertTrue(java.contains("class c_emp{ public String ename=null; public double empno=-1;"));
		// SQL%ROWCOUNT and SQL%NOTFOUND read the count the DELETE stored in
		// GlobalVariables.ROWCOUNT.
		assertTrue(java.contains("n=GlobalVariables.ROWCOUNT;"));
		assertTrue(java.contains("if(GlobalVariables.ROWCOUNT==0) { n=0; }"));
	}

	@Test
	void typeAndRowtypeOfColumnsRowsVariablesAndCursors() throws Exception
	{
		ProcedureConversionTest.loadEmpMetadata();
		String java = java(
			"CREATE PROCEDURE typ IS\n"
			+ "  v_no emp.empno%TYPE;\n"
			+ "  v_name emp.ename%TYPE;\n"
			+ "  v_copy v_name%TYPE;\n"
			+ "  r_emp emp%ROWTYPE;\n"
			+ "  CURSOR c IS SELECT ename FROM emp;\n"
			+ "  r_c c%ROWTYPE;\n"
			+ "BEGIN\n"
			+ "  r_emp.empno := 10;\n"
			+ "  v_copy := r_c.ename;\n"
			+ "  SELECT * INTO r_emp FROM emp WHERE empno = 7;\n"
			+ "END;\n");
		// The row classes come from the metadata file.
		assertTrue(java.contains("class emp{ public java.sql.Date updated=null; public String ename=null; public double empno=-1;"
			+ " public java.sql.Date hiredate=null; public double sal=-1;"));
		assertTrue(java.contains("class c{ public String ename=null;"));
		// %TYPE of a column takes the metadata type, %TYPE of a variable copies that variable's
		// type, and %ROWTYPE of the table creates an instance of the row class.
		assertTrue(java.contains("double v_no=-1; String v_name=null; String v_copy=null; emp r_emp=new emp();"));
		// %ROWTYPE of a cursor uses the class built from the cursor's select list, so r_c.ename is
		// a String.
		assertTrue(java.contains("c r_c=new c(); r_emp.empno=10; v_copy=r_c.ename;"));
		// The row is read field by field, by column name.
		assertTrue(java.contains("r_emp.ename=mimevex0.getString(\"ename\"); r_emp.empno=mimevex0.getDouble(\"empno\");"
			+ " r_emp.hiredate=new java.sql.Date(mimevex0.getTimestamp(\"hiredate\").getTime()); r_emp.sal=mimevex0.getDouble(\"sal\");"));
	}

	@Test
	void recordFieldsInSqlGoInAsValuesAndIntoFieldsTakeTheirOwnColumns() throws Exception
	{
		ProcedureConversionTest.loadEmpMetadata();
		String java = java(
			"CREATE PROCEDURE recsql(p_id IN NUMBER) IS\n"
			+ "  TYPE t_rec IS RECORD (id NUMBER, nm VARCHAR2(10));\n"
			+ "  CURSOR c IS SELECT empno, sal FROM emp;\n"
			+ "  v_rec t_rec; v_emp emp%ROWTYPE;\n"
			+ "BEGIN\n"
			+ "  FOR r IN c LOOP UPDATE emp e SET sal = r.sal + 1 WHERE e.empno = r.empno; END LOOP;\n"
			+ "  FOR r IN c LOOP DELETE FROM emp WHERE sal = r.sal; END LOOP;\n"
			+ "  SELECT * INTO v_emp FROM emp WHERE empno = p_id;\n"
			+ "  INSERT INTO emp(empno, ename) VALUES (v_emp.empno, v_emp.ename);\n"
			+ "  SELECT empno, ename INTO v_rec.id, v_rec.nm FROM emp WHERE empno = p_id;\n"
			+ "  DELETE FROM emp WHERE ename = v_rec.nm;\n"
			+ "END;\n");
		// A field of the loop record goes into the SQL text as a value, and the table alias e
		// stays in the text.
		assertTrue(java.contains("\"UPDATE emp e SET sal = \"+r.sal+\" + 1 WHERE e.empno = \"+r.empno+\" \";"));
		// The second loop's record is declared as _mimevexr2.
		assertTrue(java.contains("\"DELETE FROM emp WHERE sal = \"+_mimevexr2.sal+\" \";"));
		// Text fields are wrapped in single quotes in the SQL; number fields are not.
		assertTrue(java.contains("\"INSERT INTO emp (empno, ename) VALUES (\"+v_emp.empno+\", '\"+v_emp.ename+\"') \";"));
		// Record fields used as INTO targets are read by position with their declared types;
		// mimevex4 is the fifth embedded statement.
		assertTrue(java.contains("v_rec.id=mimevex4.getDouble(1); v_rec.nm=mimevex4.getString(2);"));
		// The VARCHAR2 field nm is quoted here as well.
		assertTrue(java.contains("\"DELETE FROM emp WHERE ename = '\"+v_rec.nm+\"' \";"));
	}

	@Test
	void recordsCollectionsRefCursorsAndSubtypes() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE coll IS\n"
			+ "  TYPE t_rec IS RECORD (id NUMBER, name VARCHAR2(20));\n"
			+ "  TYPE t_tab IS TABLE OF NUMBER INDEX BY BINARY_INTEGER;\n"
			+ "  TYPE t_rtab IS TABLE OF t_rec INDEX BY PLS_INTEGER;\n"
			+ "  TYPE t_arr IS VARRAY(10) OF VARCHAR2(20);\n"
			+ "  TYPE t_rc IS REF CURSOR;\n"
			+ "  SUBTYPE t_small IS NUMBER(5);\n"
			+ "  v_rec t_rec; v_tab t_tab; v_rtab t_rtab; v_arr t_arr; v_rc t_rc; v_s t_small := 3; n NUMBER;\n"
			+ "BEGIN\n"
			+ "  v_rec.id := 1;\n"
			+ "  v_tab(1) := 5;\n"
			+ "  n := v_tab(1);\n"
			+ "  v_rtab(2).name := 'x';\n"
			+ "  v_arr(1) := v_rtab(2).name;\n"
			+ "  n := v_tab.COUNT;\n"
			+ "END;\n");
		// A RECORD type becomes a class with one public field per member.
		assertTrue(java.contains("class t_rec{ public double id=-1; public String name=null;"));
		// Index-by tables become PLSQLTableRecord and VARRAYs VarrayTableRecord, each given its
		// element type's name; a REF CURSOR gets a scrollable read-only statement and a null
		// ResultSet; a SUBTYPE takes its base type, so v_s is a double set to 3.
		assertTrue(java.contains("t_rec v_rec=new t_rec(); PLSQLTableRecord v_tab=new PLSQLTableRecord(\"Double\");"
			+ " PLSQLTableRecord v_rtab=new PLSQLTableRecord(\"t_rec\"); VarrayTableRecord v_arr=new VarrayTableRecord(\"String\");"
			+ " Statement stmt_v_rc=mimevex_conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY); ResultSet v_rc=null; double v_s=3;"));
		// v_tab(1) := 5 stores a Double under the key "1", and reading it casts back and unboxes.
		assertTrue(java.contains("v_rec.id=1; v_tab.put(\"1\",new Double(\"5\")); n=((Double)v_tab.get(\"1\")).doubleValue();"));
		// A field of a record element is reached through a cast to the record class, and COUNT
		// becomes count() on the table object.
		assertTrue(java.contains("((t_rec)v_rtab.get(2)).name=\"x\"; v_arr.put(\"1\",new String(\"\"+((t_rec)v_rtab.get(2)).name)); n=v_tab.count();"));
	}

	@Test
	void userExceptionsRaiseAndHandlers() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE exc(p_n IN NUMBER) IS\n"
			+ "  e_bad EXCEPTION;\n"
			+ "  e_neg EXCEPTION;\n"
			+ "  PRAGMA EXCEPTION_INIT(e_neg, -20002);\n"
			+ "  v_msg VARCHAR2(200); v_code NUMBER;\n"
			+ "BEGIN\n"
			+ "  IF p_n < 0 THEN RAISE e_neg; END IF;\n"
			+ "  IF p_n > 100 THEN RAISE_APPLICATION_ERROR(-20001, 'too big ' || p_n); END IF;\n"
			+ "  IF p_n = 50 THEN RAISE_APPLICATION_ERROR(-20002, 'half'); END IF;\n"
			+ "  SELECT empno INTO v_code FROM emp WHERE empno = p_n;\n"
			+ "  BEGIN SELECT empno INTO v_code FROM emp;\n"
			+ "  EXCEPTION WHEN NO_DATA_FOUND THEN v_code := 0; WHEN TOO_MANY_ROWS THEN v_code := 2;\n"
			+ "    WHEN CASE_NOT_FOUND THEN v_code := 3; END;\n"
			+ "EXCEPTION\n"
			+ "  WHEN e_bad OR e_neg THEN v_msg := 'bad';\n"
			+ "  WHEN OTHERS THEN v_code := SQLCODE; v_msg := SQLERRM;\n"
			+ "END;\n");
		// Unchecked, so a handler of an exception its block never raises compiles.
		assertTrue(java.contains("class e_bad extends RuntimeException {"));
		assertTrue(java.contains("class e_neg extends RuntimeException {"));
		// RAISE of a user exception throws a new instance of its class.
		assertTrue(java.contains("throw new e_neg();"));
		// The error code reaches the OTHERS handler; a code bound by EXCEPTION_INIT raises its exception.
		assertTrue(java.contains("throw new SQLException(\"too big \"+p_n,\"SQL State\",-20001);"));
		assertTrue(java.contains("throw new e_neg(\"half\");"));
		// SELECT INTO raises the codes the handlers test.
		assertTrue(java.contains("if(!mimevex0.absolute(1)){ throw new SQLException(\"NO_DATA_FOUND\",\"SQL State\",1403); }"));
		// After row 1 is found, isLast is false when a second row follows, which gives code 1422.
		assertTrue(java.contains("if(!mimevex0.isLast()){ throw new SQLException(\"TOO_MANY_ROWS\",\"SQL State\",1422); }"));
		// WHEN e_bad OR e_neg becomes one catch per exception, each repeating the handler body.
		assertTrue(java.contains("catch(e_bad mimevex_e_bad){ v_msg=\"bad\"; } catch(e_neg mimevex_e_neg){ v_msg=\"bad\"; }"));
		// SQLCODE and SQLERRM read the caught SQLException's code and message.
		assertTrue(java.contains("v_code=se.getErrorCode(); v_msg=se.getMessage();"));
		// One handler runs; an error none names goes on to the enclosing block.
		assertTrue(java.contains("v_code=0; } else if(se.getErrorCode() == MimevexExceptionConstants.TOO_MANY_ROWS)"));
		// The inner block's handlers are tested in order as an else-if chain on the error code.
		assertTrue(java.contains("v_code=2; } else if(se.getErrorCode() == MimevexExceptionConstants.CASE_NOT_FOUND)"));
		assertTrue(java.contains("v_code=3; } else throw se; }"));
	}

	@Test
	void executeImmediateAndOpenFor() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE dyn(p_id IN NUMBER, p_name IN VARCHAR2) IS\n"
			+ "  TYPE t_rc IS REF CURSOR;\n"
			+ "  rc t_rc;\n"
			+ "  v_sql VARCHAR2(200) := 'SELECT ename FROM emp WHERE empno = :1';\n"
			+ "  v_upd VARCHAR2(200) := 'UPDATE emp SET ename = :n WHERE empno = :i';\n"
			+ "  v_name VARCHAR2(30);\n"
			+ "BEGIN\n"
			+ "  EXECUTE IMMEDIATE 'TRUNCATE TABLE tmp';\n"
			+ "  EXECUTE IMMEDIATE v_sql INTO v_name USING p_id;\n"
			+ "  EXECUTE IMMEDIATE v_upd USING p_name, p_id;\n"
			+ "  EXECUTE IMMEDIATE 'DELETE FROM emp WHERE ename = :x AND empno = :1' USING 'start', p_id;\n"
			+ "  v_upd := 'DELETE FROM ' || p_name || ' WHERE empno = :i';\n"
			+ "  EXECUTE IMMEDIATE v_upd USING p_id;\n"
			+ "  OPEN rc FOR SELECT ename FROM emp WHERE empno = p_id;\n"
			+ "  OPEN rc FOR v_sql USING p_id;\n"
			+ "  OPEN rc FOR 'SELECT ename FROM emp';\n"
			+ "END;\n");
		// A literal statement with no INTO runs through executeUpdate, and its count is stored in
		// ROWCOUNT.
		assertTrue(java.contains("GlobalVariables.ROWCOUNT=stmt_mimevex1.executeUpdate(\"TRUNCATE TABLE tmp\");"));
		// The text of v_sql is known from its declaration, so :1 is replaced by p_id and v_sql is
		// reassigned before running; INTO reads the first row after a single next().
		assertTrue(java.contains("v_sql=\" SELECT ename FROM emp WHERE empno =\"+p_id+\"\"; ResultSet mimevex1=stmt_mimevex2.executeQuery(v_sql);"
			+ " mimevex1.next(); v_name=mimevex1.getString(1);"));
		// binds take the USING values in order, text values quoted
		assertTrue(java.contains("v_upd=\" UPDATE emp SET ename = '\"+p_name+\"' WHERE empno = \"+p_id+\"\"; GlobalVariables.ROWCOUNT=stmt_mimevex3.executeUpdate(v_upd);"));
		assertTrue(java.contains("executeUpdate(\" DELETE FROM emp WHERE ename = '\"+\"start\"+\"' AND empno = \"+p_id+\"\");"));
		// text not known when converting is run as it stands
		assertTrue(java.contains("v_upd=\"DELETE FROM \"+p_name+\" WHERE empno = :i\"; Statement stmt_mimevex5=mimevex_conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY); GlobalVariables.ROWCOUNT=stmt_mimevex5.executeUpdate(v_upd);"));
		// OPEN FOR with inline SQL builds the text with the variable's value, the way embedded
		// queries do.
		assertTrue(java.contains("rc=stmt_rc.executeQuery(\"SELECT ename FROM emp WHERE empno = \"+p_id+\" \");"));
		// With a variable whose text is known, the variable is rewritten first and then run.
		assertTrue(java.contains("v_sql=\" SELECT ename FROM emp WHERE empno =\"+p_id+\"\"; rc=stmt_rc.executeQuery(v_sql);"));
		// A plain literal query runs as written.
		assertTrue(java.contains("rc=stmt_rc.executeQuery(\"SELECT ename FROM emp\");"));
	}

	@Test
	void savepointsReturningAndCurrentOf() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE dml(p_id IN NUMBER) IS\n"
			+ "  CURSOR c IS SELECT empno FROM emp FOR UPDATE;\n"
			+ "  v_name VARCHAR2(30);\n"
			+ "BEGIN\n"
			+ "  SAVEPOINT sp1;\n"
			+ "  UPDATE emp SET ename = 'y' WHERE empno = p_id RETURNING ename INTO v_name;\n"
			+ "  ROLLBACK TO SAVEPOINT sp1;\n"
			+ "  FOR r IN c LOOP UPDATE emp SET ename = 'z' WHERE CURRENT OF c; END LOOP;\n"
			+ "  ROLLBACK;\n"
			+ "  DELETE FROM emp WHERE empno = p_id RETURNING ename INTO v_name;\n"
			+ "END;\n");
		// The savepoint is only set outside auto-commit and stays null otherwise.
		assertTrue(java.contains("Savepoint sp1 = null; if(!mimevex_conn.getAutoCommit()) sp1 = mimevex_conn.setSavepoint(\"sp1\");"));
		// RETURNING reads the updated row after the update.
		assertTrue(java.contains("executeUpdate(sql_mimevex1); stmt_mimevex1.close(); Statement stmt_mimevex2=mimevex_conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);"
			+ " String sql_mimevex2=\"SELECT ename FROM emp WHERE empno = \"+p_id+\" \";"));
		// The value read back after the update is assigned to the INTO target.
		assertTrue(java.contains("v_name=mimevex1.getString(1);"));
		// ROLLBACK TO uses the Savepoint object named after the PL/SQL savepoint.
		assertTrue(java.contains("if(!mimevex_conn.getAutoCommit()) mimevex_conn.rollback(sp1);"));
		// WHERE CURRENT OF appends the cursor name that the loop's result set reports.
		assertTrue(java.contains("\"UPDATE emp SET ename = 'z' WHERE CURRENT OF \" + mimevex_c.getCursorName();"));
		assertTrue(java.contains("if(!mimevex_conn.getAutoCommit()) mimevex_conn.rollback();"));
		// DELETE reads the row before deleting it, then closes its own statement.
		assertTrue(java.contains("Statement stmt_mimevex4=mimevex_conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY); Statement stmt_mimevex5="));
		// The DELETE's own statement is closed right after it runs.
		assertTrue(java.contains("GlobalVariables.ROWCOUNT=stmt_mimevex4.executeUpdate(sql_mimevex4); stmt_mimevex4.close();"));
	}

	@Test
	void labelsCaseNestedRoutinesAndBlocks() throws Exception
	{
		String java = java(
			"CREATE FUNCTION ctl(p_n IN NUMBER) RETURN VARCHAR2 IS\n"
			+ "  v_i NUMBER := 0; v_s VARCHAR2(20); v_g NUMBER;\n"
			+ "  FUNCTION twice(x NUMBER) RETURN NUMBER IS BEGIN RETURN x * 2; END twice;\n"
			+ "BEGIN\n"
			+ "  <<outer>>\n"
			+ "  LOOP\n"
			+ "    v_i := v_i + 1;\n"
			+ "    WHILE v_i < 10 LOOP v_i := twice(v_i); EXIT outer WHEN v_i > 5; END LOOP;\n"
			+ "  END LOOP outer;\n"
			+ "  CASE p_n WHEN 1 THEN v_s := 'one'; ELSE NULL; END CASE;\n"
			+ "  v_g := CASE WHEN p_n > 1 THEN 1 ELSE 3 END;\n"
			+ "  v_i := CASE p_n WHEN 2 THEN 4 ELSE 5 END;\n"
			+ "  v_s := CASE WHEN p_n > 2 THEN v_s END;\n"
			+ "  BEGIN v_g := 1; EXCEPTION WHEN OTHERS THEN v_g := 0; END;\n"
			+ "  RETURN v_s;\n"
			+ "END;\n");
		// A nested routine has no connection and no catch of its own.
		assertTrue(java.contains("class twice { public double twice(double x) throws SQLException,Exception { return x*2; } }"));
		// The nested function becomes a class instantiated at each call; the label becomes a Java
		// label, so EXIT outer breaks out of both loops.
		assertTrue(java.contains("outer: while(true) { v_i=v_i+1; while(v_i<10) { v_i=new twice().twice(v_i); if(v_i>5) break outer; } }"));
		// A simple CASE becomes an if chain in which ELSE becomes else if (true) and NULL an empty
		// block.
		assertTrue(java.contains("if(p_n==1) { v_s=\"one\"; } else if (true) { }"));
		// A CASE expression is computed into a generated variable before the assignment, typed
		// double here from its numeric branches.
		assertTrue(java.contains("double mimevex_CaseVariable ; if(p_n>1) { mimevex_CaseVariable = 1; } else if (true) { mimevex_CaseVariable = 3; }"
			+ " v_g=mimevex_CaseVariable;"));
		// A second CASE in the same routine gets the suffix 2, and a third gets 3.
		assertTrue(java.contains("double mimevex_CaseVariable2 ; if(p_n==2) { mimevex_CaseVariable2 = 4; }"));
		assertTrue(java.contains("v_i=mimevex_CaseVariable2;"));
		// A name gives its type; without ELSE the value stays null.
		assertTrue(java.contains("String mimevex_CaseVariable3 = null ; if(p_n>2) { mimevex_CaseVariable3 = v_s; } v_s=mimevex_CaseVariable3;"));
		// A nested block with WHEN OTHERS becomes a try with a catch of SQLException.
		assertTrue(java.contains("try{ v_g=1; } catch(SQLException se){ v_g=0; } return v_s;"));
	}

	@Test
	void notNegatesTheOperandUpToTheNextAndOrOr() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE neg IS\n"
			+ "  v_done BOOLEAN := FALSE; n NUMBER := 0;\n"
			+ "  CURSOR c_emp IS SELECT empno FROM emp;\n"
			+ "BEGIN\n"
			+ "  WHILE NOT v_done LOOP n := n + 1; END LOOP;\n"
			+ "  IF NOT c_emp%ISOPEN THEN OPEN c_emp; END IF;\n"
			+ "  IF NOT (n > 3) AND NOT n BETWEEN 1 AND 2 OR n NOT IN (5, 6) THEN n := 0; END IF;\n"
			+ "END;\n");
		// NOT on a BOOLEAN variable wraps it in !( ).
		assertTrue(java.contains("while(!(v_done)) {"), java);
		// NOT c_emp%ISOPEN negates the whole null test.
		assertTrue(java.contains("if(!(mimevex_c_emp!=null)) {"));
		// BETWEEN becomes two comparisons joined by &&, and NOT IN becomes one != per value joined
		// by &&.
		assertTrue(java.contains("if(!((n>3)) && !(n >=1 && n <= 2) || (n != (5) && n != (6))) {"));
	}

	@Test
	void inListsInAConditionCaseReturnedOrNegativeAndAColumnTypeReturned() throws Exception
	{
		ProcedureConversionTest.loadEmpMetadata();
		String java = java(
			"CREATE FUNCTION d_in(p_n IN NUMBER, p_m IN NUMBER) RETURN NUMBER IS\n"
			+ "BEGIN\n"
			+ "  IF p_n IN (1, 2) AND p_m > 0 THEN RETURN 1; END IF;\n"
			+ "  RETURN CASE WHEN p_n < 0 THEN -1 ELSE 1 END;\n"
			+ "END;\n/\n"
			+ "CREATE FUNCTION d_name RETURN emp.ename%TYPE IS BEGIN RETURN NULL; END;\n/\n");
		// IN (1, 2) becomes == tests joined by || inside parentheses, so the AND that follows
		// applies to the whole list.
		assertTrue(java.contains("if((p_n == (1) || p_n == (2)) && p_m>0) {"), java);
		// A returned CASE is computed into a variable, and that variable is returned.
		assertTrue(java.contains("double mimevex_CaseVariable ; if(p_n<0) { mimevex_CaseVariable = -1; }"
			+ " else if (true) { mimevex_CaseVariable = 1; } return mimevex_CaseVariable;"));
		// emp.ename%TYPE as a return type is looked up in the metadata and gives String.
		assertTrue(java.contains("public static String d_name()"));
	}

	@Test
	void cursorNamedAlikeInTwoRoutinesOfAFile() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE cur_a IS CURSOR c_emp IS SELECT empno FROM emp; BEGIN OPEN c_emp; CLOSE c_emp; END;\n/\n"
			+ "CREATE PROCEDURE cur_b IS v NUMBER; CURSOR c_emp IS SELECT ename FROM emp;\n"
			+ "BEGIN OPEN c_emp; FETCH c_emp INTO v; CLOSE c_emp; END;\n/\n");
		// Both routines declare c_emp, and the second class uses its own query rather than the
		// first routine's.
		assertTrue(java.contains("String sql_c_emp=\"SELECT ename FROM emp \"; ResultSet mimevex_c_emp=null;"), java);
		// The fetch target v is a NUMBER, so its column is read with getDouble.
		assertTrue(java.contains("mimevex_c_emp=stmt_c_emp.executeQuery(sql_c_emp); if(mimevex_c_emp.next()){ v=mimevex_c_emp.getDouble(1);"));
	}

	@Test
	void forLoopTakesItsBoundsOnceAndItsIndexHidesAVariable() throws Exception
	{
		String java = java(
			"CREATE FUNCTION lim RETURN NUMBER IS\n"
			+ "  i NUMBER := -1; v_lim NUMBER := 3;\n"
			+ "BEGIN\n"
			+ "  FOR k IN 1..v_lim LOOP v_lim := v_lim + 1; END LOOP;\n"
			+ "  FOR i IN 1..3 LOOP\n"
			+ "    FOR i IN REVERSE 1..i LOOP v_lim := v_lim + i; END LOOP;\n"
			+ "    UPDATE emp SET sal = i;\n"
			+ "  END LOOP;\n"
			+ "  RETURN i;\n"
			+ "END;\n");
		// A variable bound is rounded to int once before the loop, so raising v_lim in the body
		// does not add passes: the loop still runs 3 times.
		assertTrue(java.contains("for(int k = 1, mimevex_upper_k = (int)Math.round(v_lim); k <= mimevex_upper_k; k++)"), java);
		// An index named like a variable is renamed with a mimevex_ prefix, once more for each
		// nesting, so the inner REVERSE loop starts from the rounded outer index and counts down
		// to 1.
		assertTrue(java.contains("for(int mimevex_i = 1; mimevex_i <= 3; mimevex_i++) {"
			+ " for(int mimevex_mimevex_i = (int)Math.round(mimevex_i); mimevex_mimevex_i >= 1; mimevex_mimevex_i--)"
			+ " { v_lim=v_lim+mimevex_mimevex_i; }"));
		// The renamed outer index goes into the SQL text.
		assertTrue(java.contains("\"UPDATE emp SET sal = \"+mimevex_i+\" \";"));
		// After the loops, i names the declared variable again, which still holds -1.
		assertTrue(java.contains("return i;"));
	}

	@Test
	void builtInHtpAndNamedArgumentCalls() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE calls(p_s IN VARCHAR2, p_n IN NUMBER) IS\n"
			+ "  v_s VARCHAR2(100); v_n NUMBER; v_m NUMBER;\n"
			+ "  PROCEDURE show(p_text IN VARCHAR2, p_times IN NUMBER) IS BEGIN NULL; END;\n"
			+ "  PROCEDURE bump(a IN OUT NUMBER, b OUT NUMBER) IS BEGIN a := a + 1; b := a; END;\n"
			+ "  PROCEDURE inc(a IN OUT NUMBER) IS BEGIN a := a + 1; END;\n"
			+ "BEGIN\n"
			+ "  v_s := SUBSTR(p_s, 1, 3);\n"
			+ "  v_s := UPPER(p_s || 'x');\n"
			+ "  v_n := NVL(p_n, 0) + MOD(p_n, 2);\n"
			+ "  htp.bold('b');\n"
			+ "  htp.br;\n"
			+ "  show(p_times => 2, p_text => 'a');\n"
			+ "  show('b', p_times => 3);\n"
			+ "  bump(v_n, v_m);\n"
			+ "  bump(v_n, v_m);\n"
			+ "  inc(v_n);\n"
			+ "END;\n");
		// SUBSTR goes to StringFunctions; UPPER of a concatenation becomes toUpperCase on the
		// parenthesised sum of texts.
		assertTrue(java.contains("v_s=StringFunctions.substr(p_s,1,3);"));
		assertTrue(java.contains("(p_s+\"x\").toUpperCase();"));
		// NVL goes to MigratingFunctions, and MOD becomes a parenthesised %.
		assertTrue(java.contains("v_n=MigratingFunctions.nvl(p_n,0)+(p_n%2);"));
		assertTrue(java.contains("htpToHtmlVector.add(\"<B>\" + \"b\"+\"</B>\"); htpToHtmlVector.add(\"<BR>\");"));
		// htp output is collected in a static Vector field declared at the end of the class.
		assertTrue(java.contains("public static Vector htpToHtmlVector=new Vector(); }"));
		// Named arguments are put in the order of the declared parameters, p_text then p_times,
		// also when mixed with positional ones.
		assertTrue(java.contains("new show().show(\"a\",2); new show().show(\"b\",3);"));
		// IN OUT arguments get back what the call returns, in a block of their own per call.
		assertTrue(java.contains("{ bumpReturns exampleReturns = new bump().bump(v_n); v_n=exampleReturns.getA(); v_m=exampleReturns.getB(); }"
			+ " { bumpReturns exampleReturns = new bump().bump(v_n);"));
		// With a single IN OUT parameter and no OUT, the call's result is assigned straight back
		// to the argument.
		assertTrue(java.contains("v_n = new inc().inc(v_n);"));
	}

	@Test
	void executeImmediateOfAMixedCaseQueryAndAUsingValueThatIsNoVariable() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE dynq(p_id IN NUMBER, p_tail IN VARCHAR2) IS\n"
			+ "  v_sql VARCHAR2(200) := 'Select ename FROM emp';\n"
			+ "  v_name VARCHAR2(30);\n"
			+ "BEGIN\n"
			+ "  EXECUTE IMMEDIATE v_sql;\n"
			+ "  EXECUTE IMMEDIATE 'Select ename FROM emp WHERE empno = ' || p_id INTO v_name;\n"
			+ "  EXECUTE IMMEDIATE 'UPDATE emp SET sal = 2 WHERE empno = :1 ' || p_tail USING p_id + 1;\n"
			+ "  EXECUTE IMMEDIATE 'UPDATE emp SET sal = :a WHERE empno = :b ' || p_tail USING 3, p_id;\n"
			+ "  EXECUTE IMMEDIATE 'INSERT INTO emp2 SELECT * FROM emp';\n"
			+ "END;\n");
		// A variable holding a query runs through executeQuery, even with SELECT in mixed case.
		assertTrue(java.contains("ResultSet mimevex1=stmt_mimevex1.executeQuery(v_sql);"));
		// A concatenated query with INTO reads its first row after one next().
		assertTrue(java.contains("ResultSet mimevex2=stmt_mimevex2.executeQuery(\"Select ename FROM emp WHERE empno = \"+p_id);"
			+ " mimevex2.next(); v_name=mimevex2.getString(1);"));
		// the text around the bind stays
		assertTrue(java.contains("executeUpdate(\"UPDATE emp SET sal = 2 WHERE empno = \"+(p_id+1)+p_tail);"));
		// The USING values replace the binds in order: 3 for :a and p_id for :b.
		assertTrue(java.contains("executeUpdate(\"UPDATE emp SET sal = \"+(3)+\" WHERE empno =\"+p_id+p_tail);"));
		// a statement holding a query is no query
		assertTrue(java.contains("GlobalVariables.ROWCOUNT=stmt_mimevex5.executeUpdate(\"INSERT INTO emp2 SELECT * FROM emp\");"));
	}

	@Test
	void aClassHoldsOnlyItsOwnConversionWhenTheOneBeforeWasNotPrinted() throws Exception
	{
		// Two units in one registry, converted one after the other with nothing printed between.
		Registry registry = new Registry(new java.io.StringReader(
			"CREATE PROCEDURE one IS BEGIN NULL; END;\n/\n"
			+ "CREATE PROCEDURE two IS BEGIN NULL; END;\n/\n"));
		StatementConverter[] statements = registry.parse();
		registry.convert("com.example", statements[0]);
		ArrayList second = registry.convert("com.example", statements[1]);
		// The routine's own class is the last one returned, and it must hold only two.
		String java = second.get(second.size() - 1).toString();
		assertTrue(java.contains("void two("));
		assertFalse(java.contains("void one("));
	}
}
