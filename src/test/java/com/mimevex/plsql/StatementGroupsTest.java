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
		ArrayList classes = ProcedureConversionTest.convertAll(source);
		StringBuffer all = new StringBuffer();
		for(int i = 0; i < classes.size(); i++)
			all.append(((String)classes.get(i)).replaceAll("\\s+", " ")).append(" ");
		return all.toString();
	}

	@Test
	void cursorParametersAndAttributes() throws Exception
	{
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
			+ "END;\n");
		// The query is built again after OPEN has set the parameter.
		assertTrue(java.contains("p_d = p_dept; sql_c_emp=\"SELECT empno, ename FROM emp WHERE deptno = \"+p_d+\" \";"
			+ " mimevex_c_emp=stmt_c_emp.executeQuery(sql_c_emp);"));
		assertTrue(java.contains("if(!(mimevex_c_emp.isAfterLast() || mimevex_c_emp.isBeforeFirst())) { n=mimevex_c_emp.getRow(); }"));
		assertTrue(java.contains("if(mimevex_c_emp!=null) { mimevex_c_emp.close(); }"));
		assertTrue(java.contains("p_d = 20; sql_c_emp=\"SELECT empno, ename FROM emp WHERE deptno = \"+p_d+\" \";"));
		assertTrue(java.contains("c_emp r=new c_emp(); r.ename=mimevex_c_emp.getString(\"ename\");"));
		assertTrue(java.contains("n=GlobalVariables.ROWCOUNT;"));
	}

	@Test
	void typeAndRowtypeOfColumnsRowsVariablesAndCursors() throws Exception
	{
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
			+ "END;\n");
		// The row classes come from conf/internal_conf/DatabaseMetaDataFile.conf.
		assertTrue(java.contains("class emp{ public String ename=null; public double empno=-1; public java.sql.Date hiredate=null;"));
		assertTrue(java.contains("class c{ public String ename=null;"));
		assertTrue(java.contains("double v_no=-1; String v_name=null; String v_copy=null; emp r_emp=new emp();"));
		assertTrue(java.contains("c r_c=new c(); r_emp.empno=10; v_copy=r_c.ename;"));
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
		assertTrue(java.contains("class t_rec{ public double id=-1; public String name=null;"));
		assertTrue(java.contains("t_rec v_rec=new t_rec(); PLSQLTableRecord v_tab=new PLSQLTableRecord(\"Double\");"
			+ " PLSQLTableRecord v_rtab=new PLSQLTableRecord(\"t_rec\"); VarrayTableRecord v_arr=new VarrayTableRecord(\"String\");"
			+ " Statement stmt_v_rc=mimevex_conn.createStatement(); ResultSet v_rc=null; double v_s=3;"));
		assertTrue(java.contains("v_rec.id=1; v_tab.put(\"1\",new Double(\"5\")); n=((Double)v_tab.get(\"1\")).doubleValue();"));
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
			+ "  SELECT empno INTO v_code FROM emp WHERE empno = p_n;\n"
			+ "EXCEPTION\n"
			+ "  WHEN e_bad OR e_neg THEN v_msg := 'bad';\n"
			+ "  WHEN OTHERS THEN v_code := SQLCODE; v_msg := SQLERRM;\n"
			+ "END;\n");
		assertTrue(java.contains("class e_bad extends Exception {"));
		assertTrue(java.contains("class e_neg extends Exception {"));
		assertTrue(java.contains("throw new e_neg();"));
		assertTrue(java.contains("throw new Exception(\"too big \"+p_n);"));
		// SELECT INTO raises the codes the handlers test.
		assertTrue(java.contains("if(!mimevex0.absolute(1)){ throw new SQLException(\"NO_DATA_FOUND\",\"SQL State\",1403); }"));
		assertTrue(java.contains("if(!mimevex0.isLast()){ throw new SQLException(\"TOO_MANY_ROWS\",\"SQL State\",1422); }"));
		assertTrue(java.contains("catch(e_bad mimevex_e_bad){ v_msg=\"bad\"; } catch(e_neg mimevex_e_neg){ v_msg=\"bad\"; }"));
		assertTrue(java.contains("v_code=se.getErrorCode(); v_msg=se.getMessage();"));
	}

	@Test
	void executeImmediateAndOpenFor() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE dyn(p_id IN NUMBER) IS\n"
			+ "  TYPE t_rc IS REF CURSOR;\n"
			+ "  rc t_rc;\n"
			+ "  v_sql VARCHAR2(200) := 'SELECT ename FROM emp WHERE empno = :1';\n"
			+ "  v_name VARCHAR2(30);\n"
			+ "BEGIN\n"
			+ "  EXECUTE IMMEDIATE 'TRUNCATE TABLE tmp';\n"
			+ "  EXECUTE IMMEDIATE v_sql INTO v_name USING p_id;\n"
			+ "  EXECUTE IMMEDIATE 'DELETE FROM emp WHERE empno = :1' USING p_id;\n"
			+ "  OPEN rc FOR SELECT ename FROM emp WHERE empno = p_id;\n"
			+ "  OPEN rc FOR v_sql USING p_id;\n"
			+ "  OPEN rc FOR 'SELECT ename FROM emp';\n"
			+ "END;\n");
		assertTrue(java.contains("GlobalVariables.ROWCOUNT=stmt_mimevex1.executeUpdate(\"TRUNCATE TABLE tmp\");"));
		assertTrue(java.contains("v_sql=\" SELECT ename FROM emp WHERE empno =\"+p_id+\"\"; ResultSet mimevex1=stmt_mimevex2.executeQuery(v_sql);"
			+ " mimevex1.next(); v_name=mimevex1.getString(1);"));
		assertTrue(java.contains("executeUpdate(\"DELETE FROM emp WHERE empno = \"+p_id);"));
		assertTrue(java.contains("rc=stmt_rc.executeQuery(\"SELECT ename FROM emp WHERE empno = \"+p_id+\" \");"));
		assertTrue(java.contains("v_sql=\" SELECT ename FROM emp WHERE empno =\"+p_id+\"\"; rc=stmt_rc.executeQuery(v_sql);"));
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
			+ "END;\n");
		assertTrue(java.contains("Savepoint sp1 = null; if(!mimevex_conn.getAutoCommit()) sp1 = mimevex_conn.setSavepoint(\"sp1\");"));
		// RETURNING reads the updated row after the update.
		assertTrue(java.contains("executeUpdate(sql_mimevex1); stmt_mimevex1.close(); Statement stmt_mimevex2=mimevex_conn.createStatement();"
			+ " String sql_mimevex2=\"SELECT ename FROM emp WHERE empno = \"+p_id+\" \";"));
		assertTrue(java.contains("v_name=mimevex1.getString(1);"));
		assertTrue(java.contains("if(!mimevex_conn.getAutoCommit()) mimevex_conn.rollback(sp1);"));
		assertTrue(java.contains("\"UPDATE emp SET ename = 'z' WHERE CURRENT OF \" + mimevex_c.getCursorName();"));
		assertTrue(java.contains("if(!mimevex_conn.getAutoCommit()) mimevex_conn.rollback();"));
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
			+ "  BEGIN v_g := 1; EXCEPTION WHEN OTHERS THEN v_g := 0; END;\n"
			+ "  RETURN v_s;\n"
			+ "END;\n");
		// A nested routine has no connection and no catch of its own.
		assertTrue(java.contains("class twice { public double twice(double x) throws SQLException,Exception { return x*2; } }"));
		assertTrue(java.contains("outer: while(true) { v_i=v_i+1; while(v_i<10) { v_i=new twice().twice(v_i); if(v_i>5) break outer; } }"));
		assertTrue(java.contains("if(p_n==1) { v_s=\"one\"; } else if (true) { }"));
		assertTrue(java.contains("double mimevex_CaseVariable ; if(p_n>1) { mimevex_CaseVariable = 1; } else if (true) { mimevex_CaseVariable = 3; }"
			+ " v_g=mimevex_CaseVariable;"));
		assertTrue(java.contains("try{ v_g=1; } catch(SQLException se){ v_g=0; } return v_s;"));
	}

	@Test
	void builtInHtpAndNamedArgumentCalls() throws Exception
	{
		String java = java(
			"CREATE PROCEDURE calls(p_s IN VARCHAR2, p_n IN NUMBER) IS\n"
			+ "  v_s VARCHAR2(100); v_n NUMBER;\n"
			+ "  PROCEDURE show(p_text IN VARCHAR2, p_times IN NUMBER) IS BEGIN NULL; END;\n"
			+ "BEGIN\n"
			+ "  v_s := SUBSTR(p_s, 1, 3);\n"
			+ "  v_n := NVL(p_n, 0) + MOD(p_n, 2);\n"
			+ "  htp.bold('b');\n"
			+ "  htp.br;\n"
			+ "  show(p_times => 2, p_text => 'a');\n"
			+ "  show('b', p_times => 3);\n"
			+ "END;\n");
		assertTrue(java.contains("v_s=StringFunctions.substr(p_s,1,3);"));
		assertTrue(java.contains("v_n=MigratingFunctions.nvl(p_n,0)+(p_n%2);"));
		assertTrue(java.contains("htpToHtmlVector.add(\"<B> \" + \"b\"+\"</B>\"); htpToHtmlVector.add(\"<BR>\");"));
		assertTrue(java.contains("new show().show(\"a\",2); new show().show(\"b\",3);"));
	}
}
