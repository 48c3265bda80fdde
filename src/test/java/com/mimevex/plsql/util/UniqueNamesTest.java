package com.mimevex.plsql.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UniqueNamesTest {

	@Test
	void eachKeyCountsOnItsOwnAndGetSuffixReadsTheLastDeclared() {
		// keys of this test only: the counters are shared by the whole run
		assertEquals("0", UniqueNames.getSuffix("uniqueNamesTestA"));
		assertEquals("1", UniqueNames.nextSuffix("uniqueNamesTestA"));
		assertEquals("2", UniqueNames.nextSuffix("uniqueNamesTestA"));
		assertEquals("2", UniqueNames.getSuffix("uniqueNamesTestA"));
		assertEquals("1", UniqueNames.nextSuffix("uniqueNamesTestB"));
		assertEquals("2", UniqueNames.getSuffix("uniqueNamesTestA"));
	}
}
