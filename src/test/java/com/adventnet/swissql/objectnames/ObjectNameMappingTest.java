/*
 * Exercises ObjectNameMapping's static state from start to finish: names are added, the mapping is
 * saved, the state is reset, and the loaded copy must give the same mappings. It covers a keyword
 * table name, two long procedure names that share a 30-character prefix, and a variable added
 * twice.
 */
package com.adventnet.swissql.objectnames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectNameMappingTest {

	@Test
	void keywordAndOverlongNamesAreMappedAndSurviveSaveAndLoad(@TempDir Path dir) throws Exception {
		String longName = "calculate_employee_bonus_for_all_years";
		String otherLongName = "calculate_employee_bonus_for_all_months";
		// The mapping is static, so it is reset first to start from a known state.
		ObjectNameMapping.reset();
		ObjectNameMapping mapping = ObjectNameMapping.getInstance(null);
		mapping.addTable("select", false);
		mapping.addProcedure(longName);
		mapping.addProcedure(otherLongName);
		// with no schema set, a known global variable added again stays as it is
		ObjectNameMapping.setSchema(null);
		mapping.addVariable("v_total", false);
		mapping.addVariable("v_total", false);
		String file = dir.resolve("mapping.ser").toString();
		ObjectNameMapping.saveTo(file);
		// the saved file is left with no open handle
		for(File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(new File(file).getCanonicalPath(), fd.getCanonicalPath());
		// Resetting before the load makes every later assertion depend on the file alone.
		ObjectNameMapping.reset();

		ObjectNameMapping loaded = ObjectNameMapping.loadFrom(file);

		// The keyword was added in lower case and is looked up in upper case.
		assertEquals("select_", loaded.getMappedTable("SELECT"));
		// The first long name is cut to 30 characters.
		assertEquals("calculate_employee_bonus_for_a", loaded.getMappedProcedure(longName));
		// the second name shares the first 30 characters, so it is cut shorter and numbered
		assertEquals("calculate_employee_bonus_ADV_0", loaded.getMappedProcedure(otherLongName));
		// There is one entry despite the two addVariable calls.
		assertEquals(1, loaded.getVariables().size());
	}
}
