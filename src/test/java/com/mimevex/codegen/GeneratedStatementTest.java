/*
 * Converts a procedure that declares a nested procedure with a defaulted parameter, then takes a
 * converted statement from StatementConverter's static list and checks the Java it renders.
 */
package com.mimevex.codegen;

import com.mimevex.plsql.Registry;
import com.mimevex.plsql.StatementConverter;
import org.junit.jupiter.api.Test;

import java.io.StringReader;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The method a procedure converts to, taken as Registry.convert leaves it for its class.
 */
class GeneratedStatementTest
{
	@Test
	void methodWithDefaultsRendersTheSameEachTimeAndItsNestedWrapperIsAnInstanceMethod() throws Exception
	{
		Registry registry = new Registry(new StringReader(
			"CREATE PROCEDURE outer_p(p_a IN NUMBER, p_b IN NUMBER DEFAULT 1) IS\n"
			+ "  v_x NUMBER := 0;\n"
			+ "  PROCEDURE add_it(p_v IN NUMBER, p_w IN NUMBER DEFAULT 2) IS\n"
			+ "  BEGIN\n"
			+ "    v_x := p_v + p_w;\n"
			+ "  END;\n"
			+ "BEGIN\n"
			+ "  IF p_a > p_b THEN\n"
			+ "    add_it(p_a);\n"
			+ "  END IF;\n"
			+ "END;\n"));
		StatementConverter unit = registry.parse()[0];
		unit.setName("test.sql");
		registry.convert("com.example", unit);
		// convert fills the static convertedStatements list; entry 0 is the nested add_it,
		// rendered as a non-static method.
		GeneratedStatement method = (GeneratedStatement)StatementConverter.convertedStatements.get(0);
		String first = method.toString();
		// The defaulted p_w is left out of the signature, matching the one-argument call
		// add_it(p_a).
		assertTrue(first.contains("public void add_it(double p_v) throws SQLException,Exception"));
		// A second toString must give the same text, so rendering must not change the statement.
		assertEquals(first, method.toString());
	}
}
