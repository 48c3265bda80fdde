package com.mimevex.db.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ColumnTypeLoaderTest {

	@Test
	void loadsTheShippedMetadataFileAfterItsHeader() {
		// run from the project root, as the program is
		new ColumnTypeLoader().loadColumnTypes();
		Hashtable emp = (Hashtable) ColumnTypeLoader.columnTypes.get("emp");
		assertEquals("double", emp.get("empno"));
		assertEquals("String", emp.get("ename"));
		assertEquals("java.sql.Date", emp.get("hiredate"));
		// the header block is skipped, not read as a table
		assertEquals(null, ColumnTypeLoader.columnTypes.get("metadata_header"));
	}
}
