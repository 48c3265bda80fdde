package com.mimevex.plsql.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CursorNamesTest {

	@Test
	void namesBecomeJavaNamesWithTheirCaseKept() {
		assertEquals("v_total", CursorNames.normalize("v_total"));
		assertEquals("Emp_Name", CursorNames.normalize("\"Emp Name\""));
		assertEquals("pkg.v_no_", CursorNames.normalize("pkg.v_no#"));
		assertEquals("_1st", CursorNames.normalizeName("\"1st\""));
		// CursorCodegen takes its inline-SQL path on null
		assertNull(CursorNames.normalize(null));
	}

	@Test
	void expressionTokensOtherThanNamesAreLeftAlone() {
		String[] kept = { "+", ":=", "'a#b'", "10", "c1%NOTFOUND", "utl_tcp.CRLF", "\"\"+",
				"MigratingFunctions.plusDateFormatter(", "stmt_c1.close()" };
		for (int i = 0; i < kept.length; i++) {
			assertEquals(kept[i], CursorNames.toJavaName(kept[i]));
			assertEquals(kept[i], CursorNames.normalize(kept[i]));
		}
		assertEquals("v_1", CursorNames.toJavaName("v#1"));
		// a Java string literal and the blank after a word stay as they are
		assertEquals("\"x\"", CursorNames.toJavaName("\"x\""));
		assertEquals("new ", CursorNames.toJavaName("new "));
	}

	@Test
	void routineCallsNameTheClassThenTheMethod() {
		// a stand-alone routine is a class of its own name
		assertEquals("other_proc.other_proc",
				CursorNames.toClassName("other_proc", true) + "." + CursorNames.toMethodName("other_proc"));
		assertEquals("emp_pkg", CursorNames.getNamePart("emp_pkg.raise_all", true));
		assertEquals("raise_all", CursorNames.getNamePart("emp_pkg.raise_all", false));
		assertEquals("get_emp", CursorNames.toLookupName("emp_pkg.get_emp"));
		// an exception class keeps its whole name
		assertEquals("java.lang.ArithmeticException", CursorNames.toClassName("java.lang.ArithmeticException", false));
	}

	@Test
	void cursorIdsAgreeWhereverTheCursorIsNamed() {
		// declared as mimevex_<id>, found again by OPEN, CLOSE and WHERE CURRENT OF
		String id = CursorNames.nextUniqueName(CursorNames.generateName("c_emp#"));
		assertEquals("c_emp_", id);
		assertEquals(id, CursorNames.toJavaName("c_emp#", false));
		assertEquals(id, CursorNames.toCursorName("c_emp#"));
		assertEquals(id, CursorNames.convertCursorId("c_emp#"));
	}

	@Test
	void sqlColumnsAndBoundTargets() {
		assertEquals("empno", CursorNames.convertColumnName("EMPNO"));
		assertEquals("\"EmpNo\"", CursorNames.convertColumnName("\"EmpNo\""));
		assertEquals("v_sal", CursorNames.clean(":v_sal", false));
		assertEquals("rec.sal", CursorNames.clean("rec.sal", false));
	}
}
