package com.mimevex.plsql;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PfdDescriptorTest
{
	private final File saved = new File("serialised_objects/PFD/pfd_test_proc");

	@AfterEach
	void removeSaved()
	{
		saved.delete();
	}

	@Test
	void outAndInOutPositionsSurviveSaveAndLoad()
	{
		// p(a IN, b OUT, c IN OUT): declare records an IN OUT position in both lists.
		PfdDescriptor pfd = new PfdDescriptor();
		pfd.setName("Pfd_Test_Proc");
		pfd.addOutVariable(1);
		pfd.addOutVariable(2);
		pfd.addInOutVariable(2);
		pfd.save();

		assertFalse(PfdDescriptor.hasOutVariable("pfd_test_proc", 0));
		assertTrue(PfdDescriptor.hasOutVariable("pfd_test_proc", 1));
		assertFalse(PfdDescriptor.hasInOutVariable("pfd_test_proc", 1));
		assertTrue(PfdDescriptor.hasOutVariable("pfd_test_proc", 2));
		assertTrue(PfdDescriptor.hasInOutVariable("pfd_test_proc", 2));
		assertFalse(PfdDescriptor.hasOutVariable("pfd_test_unknown", 1));
	}
}
