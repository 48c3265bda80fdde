/*
 * Checks ForeignKeyAnalyzer in two ways. The first orders live H2 tables so that referenced tables
 * come before the tables that refer to them, and reports cycles and self-references, also writing
 * them to files in a temporary directory. The second moves the foreign keys of a CREATE TABLE into
 * separate ALTER TABLE texts, while the table keeps its other columns and constraints.
 */
package com.mimevex.db.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.swissqlapi.SwisSQLAPI;
import com.adventnet.swissqlapi.sql.statement.create.ConstraintClause;
import com.adventnet.swissqlapi.sql.statement.create.CreateColumn;
import com.adventnet.swissqlapi.sql.statement.create.CreateQueryStatement;
import com.adventnet.swissqlapi.sql.statement.create.ForeignConstraintClause;
import com.adventnet.swissqlapi.sql.statement.update.TableObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForeignKeyAnalyzerTest {

	@Test
	void referencedTablesComeFirstAndCyclesAndSelfReferencesAreWritten(@TempDir Path dir) throws Exception {
		// Without DB_CLOSE_DELAY this in-memory database lasts only while con is open, so each run
		// starts empty.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:fksort", "sa", "")) {
			Statement st = con.createStatement();
			st.execute("create table dept (deptno int primary key)");
			// emp refers to itself through mgr and to dept through deptno.
			st.execute("create table emp (empno int primary key, mgr int references emp(empno), deptno int references dept(deptno))");
			// a and b refer to each other; a's key is added by ALTER because b does not exist yet
			// when a is created.
			st.execute("create table a (id int primary key, b_id int)");
			st.execute("create table b (id int primary key, a_id int references a(id))");
			st.execute("alter table a add foreign key (b_id) references b(id)");

			// H2 stores unquoted names in upper case, so the table names and the PUBLIC schema are
			// given that way.
			List sorted = Arrays.asList(ForeignKeyAnalyzer.sortTablesByDependency(
				new String[] {"EMP", "DEPT", "A", "B"}, con, null, "PUBLIC"));

			// All four tables come back even though A and B form a cycle.
			assertEquals(4, sorted.size());
			// Only DEPT before EMP is checked, since neither A nor B can come first in their
			// cycle.
			assertTrue(sorted.indexOf("DEPT") < sorted.indexOf("EMP"), sorted.toString());
			// The cycle is reported as its table names and also written one name per line to
			// cyclicdependencies.txt in the given directory.
			assertEquals(List.of("A", "B"), ForeignKeyAnalyzer.getCyclicDependencies(dir.toString()));
			assertEquals(List.of("A", "B"), Files.readAllLines(dir.resolve("cyclicdependencies.txt")));
			// EMP's reference to itself is reported apart from the cycles, not as a cycle of one.
			assertEquals(List.of("EMP"), ForeignKeyAnalyzer.getSelfRefTables(dir.toString()));
			assertEquals(List.of("EMP"), Files.readAllLines(dir.resolve("TablesWithSelfReferencingFKCols.txt")));
		}
	}

	@Test
	void foreignKeysOfAParsedCreateTableBecomeAlterStatements() throws Exception {
		// One key is declared inline on deptno with a name; the other is a table-level key on mgr
		// with ON DELETE CASCADE.
		CreateQueryStatement create = (CreateQueryStatement)new SwisSQLAPI(
			"CREATE TABLE emp (empno NUMBER(4) CONSTRAINT pk_emp PRIMARY KEY, "
			+ "deptno NUMBER(2) CONSTRAINT fk_deptno REFERENCES dept(deptno), mgr NUMBER(4), "
			+ "FOREIGN KEY (mgr) REFERENCES emp (empno) ON DELETE CASCADE)").parse();

		// Besides returning the ALTER texts, the call takes the foreign keys out of create, as the
		// checks on its text below show.
		List alters = ForeignKeyAnalyzer.extractForeignConstraints(create);

		// The ALTERs follow the order of the keys in the statement; the named key keeps its
		// constraint name, while the unnamed one gets no constraint clause.
		assertEquals(List.of(
			"alter table emp add constraint fk_deptno FOREIGN KEY (deptno) REFERENCES dept (deptno)",
			"alter table emp add FOREIGN KEY (mgr) REFERENCES emp (empno) ON DELETE CASCADE"), alters);
		// the table keeps its columns and its primary key, without the foreign keys
		String table = create.removeIndent(create.toString());
		// removeIndent flattens the printed statement so a column list can be matched on one line.
		assertTrue(table.contains("deptno NUMBER (2), mgr NUMBER (4)"), table);
		assertTrue(table.contains("CONSTRAINT pk_emp PRIMARY KEY"), table);
		assertFalse(table.contains("REFERENCES"), table);

		// a column entry that carries its foreign key itself keeps its name and type
		Vector fk = new Vector(List.of(new ConstraintClause("fk_dept", new ForeignConstraintClause("deptno", "REFERENCES dept (deptno)"))));
		// Built by hand rather than parsed, with the foreign key held in the column's own
		// constraint list.
		CreateQueryStatement inline = new CreateQueryStatement("CREATE TABLE", new TableObject("emp2"),
			new Vector(List.of(new CreateColumn("deptno", "NUMBER (2)", fk))), "");
		assertEquals(List.of("alter table emp2 add constraint fk_dept FOREIGN KEY (deptno) REFERENCES dept (deptno)"),
			ForeignKeyAnalyzer.extractForeignConstraints(inline));
		// After extraction, the column prints with no constraint text left after its type.
		assertEquals("CREATE TABLE emp2\n(\n  deptno NUMBER (2)\n)\n", inline.toString());
	}
}
