/*
 * Appends EMP and DEPT column records to the metadata file, loads them through ColumnTypeLoader
 * and restores the file. It then checks the Java type each column maps to in the static
 * columnTypes table, which is keyed by lower-cased table and column names.
 */
package com.mimevex.db.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ColumnTypeLoaderTest {

	@Test
	void loadsTheMetadataFileAfterItsHeader() throws Exception {
		// run from the project root, as the program is; the shipped file describes no tables
		Path file = Path.of("conf/internal_conf/DatabaseMetaDataFile.conf");
		// The shipped text is kept so the finally block can write it back whether or not loading
		// fails.
		String shipped = Files.readString(file);
		try {
			// Each record is a run of KEY=:value lines starting with TABLE_NAME, appended after
			// the shipped header.
			Files.writeString(file, shipped + "TABLE_NAME=:EMP\nCOLUMN_NAME=:EMPNO\nCOLUMN_TYPE=:number(4)\nPRIMARY_KEY=:YES\n"
				+ "TABLE_NAME=:EMP\nCOLUMN_NAME=:HIREDATE\nCOLUMN_TYPE=:date\n"
				+ "TABLE_NAME=:EMP\nCOLUMN_NAME=:ENAME\nCOLUMN_TYPE=:varchar2(10)\nPRIMARY_KEY=:NO\n"
				+ "TABLE_NAME=:DEPT\nCOLUMN_NAME=:DNAME\nCOLUMN_TYPE=:varchar2(14)\nCOLUMN_SIZE=:14\nPRIMARY_KEY=:NO\n"
				+ "TABLE_NAME=:DEPT\nCOLUMN_NAME=:DEPTNO\nCOLUMN_TYPE=:number(2)\nCOLUMN_SIZE=:2\n"
				+ "TABLE_NAME=:DEPT\nCOLUMN_NAME=:LOC\nCOLUMN_TYPE=:char(13)\nCOLUMN_SIZE=:13\n");
			new ColumnTypeLoader().loadColumnTypes();
		} finally {
			Files.writeString(file, shipped);
		}
		// columnTypes is static, so it still holds the loaded types after the file is restored;
		// upper-case names in the file are looked up in lower case.
		Hashtable emp = (Hashtable) ColumnTypeLoader.columnTypes.get("emp");
		// number(4) maps to double and varchar2 to String.
		assertEquals("double", emp.get("empno"));
		// a record may have neither a size nor a primary-key line
		assertEquals("java.sql.Date", emp.get("hiredate"));
		assertEquals("String", emp.get("ename"));
		// records may also carry a size line, with or without a primary-key line after it
		assertEquals(Map.of("dname", "String", "deptno", "double", "loc", "String"), ColumnTypeLoader.columnTypes.get("dept"));
		// the header block is skipped, not read as a table
		assertEquals(null, ColumnTypeLoader.columnTypes.get("metadata_header"));
	}
}
