/*
 * Records, for each routine, which parameter positions are OUT or IN OUT and whether the routine
 * is a function, so call sites converted later can ask about a routine whose declaration they
 * cannot see. RoutineSignature fills an instance and calls save once while declaring the routine.
 * Every static query calls load, which rereads the file each time, so a save is visible to the
 * next query with no cache to clear. A routine with no file answers false or an empty list to
 * every query.
 */
package com.mimevex.plsql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Procedure/function descriptor: the zero-based positions of the OUT and IN OUT parameters of one
 * routine, their names in order, and whether it is a function. An IN OUT parameter is in both
 * position lists. It is saved as serialised_objects/PFD/<name in lower case>, one
 * "KEY  ::  value" line per entry, so calls converted in another file or a later run can leave
 * OUT-only arguments out and copy the OUT values back from the returned record.
 */
public class PfdDescriptor
{
	private String name;
	/**
	 * Integer positions, zero-based, in parameter order; an IN OUT position appears both here and
	 * in inOutVariables.
	 */
	private ArrayList outVariables = new ArrayList();
	private ArrayList inOutVariables = new ArrayList();
	/**
	 * One name per OUT or IN OUT position, added in the same order as outVariables.
	 */
	private ArrayList outNames = new ArrayList();
	/**
	 * Saved only as a FUNCTION line when true, so a file without that line loads as a procedure.
	 */
	private boolean function;

	public void setName(String name)
	{
		this.name = name;
	}

	public void addOutVariable(int position)
	{
		outVariables.add(Integer.valueOf(position));
	}

	public void addInOutVariable(int position)
	{
		inOutVariables.add(Integer.valueOf(position));
	}

	public void addOutName(String outName)
	{
		outNames.add(outName);
	}

	public void setFunction(boolean function)
	{
		this.function = function;
	}

	/**
	 * Replaces any earlier descriptor of the same name. Errors are printed, not thrown.
	 */
	public void save()
	{
		try
		{
			File dir = new File("serialised_objects/PFD");
			dir.mkdirs();
			// FileWriter truncates an existing file, so the descriptor is rewritten whole rather
			// than appended to. The file name is lower-cased here while load uses the given name
			// unchanged, so queries must pass the lower-case name.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name.toLowerCase())));
			for (int i = 0; i < outVariables.size(); i++)
				writer.println("OUT_VARIABLE            ::  " + outVariables.get(i));
			for (int i = 0; i < inOutVariables.size(); i++)
				writer.println("INOUT_VARIABLE          ::  " + inOutVariables.get(i));
			for (int i = 0; i < outNames.size(); i++)
				writer.println("OUT_NAME                ::  " + outNames.get(i));
			if (function)
				writer.println("FUNCTION                ::  1");
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Whether the parameter at position of the routine (lower-case name) is OUT or IN OUT. A
	 * routine without a saved descriptor has none.
	 */
	public static boolean hasOutVariable(String name, int position)
	{
		return load(name).outVariables.contains(Integer.valueOf(position));
	}

	/**
	 * Whether the parameter at position of the routine (lower-case name) is IN OUT.
	 */
	public static boolean hasInOutVariable(String name, int position)
	{
		return load(name).inOutVariables.contains(Integer.valueOf(position));
	}

	/**
	 * The names of the OUT and IN OUT parameters of the routine (lower-case name), in order: the
	 * fields of the record it returns.
	 */
	public static ArrayList getOutNames(String name)
	{
		return load(name).outNames;
	}

	/**
	 * Whether the routine (lower-case name) is a function with OUT or IN OUT parameters, which
	 * returns a record of them and of its result.
	 */
	public static boolean returnsRecord(String name)
	{
		PfdDescriptor pfd = load(name);
		// A function whose descriptor lists no OUT names returns its plain result, so this gives
		// false.
		return pfd.function && !pfd.outNames.isEmpty();
	}

	private static PfdDescriptor load(String name)
	{
		PfdDescriptor pfd = new PfdDescriptor();
		pfd.setName(name);
		File file = new File("serialised_objects/PFD", name);
		if (!file.exists())
			return pfd;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			while (line != null)
			{
				// "::" is a set of delimiter characters, so "OUT_VARIABLE   ::  3" splits at each
				// colon into "OUT_VARIABLE   " and "  3", which are trimmed below; lines that do
				// not yield exactly two tokens are ignored.
				StringTokenizer st = new StringTokenizer(line, "::");
				if (st.countTokens() == 2)
				{
					String key = st.nextToken().trim();
					String value = st.nextToken().trim();
					if (key.equalsIgnoreCase("OUT_VARIABLE"))
						pfd.outVariables.add(Integer.valueOf(value));
					else if (key.equalsIgnoreCase("INOUT_VARIABLE"))
						pfd.inOutVariables.add(Integer.valueOf(value));
					else if (key.equalsIgnoreCase("OUT_NAME"))
						pfd.outNames.add(value);
					else if (key.equalsIgnoreCase("FUNCTION"))
						pfd.function = true;
				}
				line = reader.readLine();
			}
			reader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pfd;
	}
}
