// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissql.d;

/** Entity types and statuses of progress events. */
public class c
{
	// entity types
	public static final String try_ = "PROJECT";
	public static final String byte_ = "FILE";
	public static final String if_ = "CALL";
	public static final String long_ = "CALL WITH ARGUMENTS";
	public static final String void_ = "PACKAGE SPECIFICATION";
	public static final String f = "PROCEDURE";
	public static final String new_ = "TRIGGER";
	public static final String b = "PACKAGE BODY";
	public static final String i = "ANONYMOUS BLOCK";
	public static final String e = "SQL STATEMENT";

	// statuses
	public static final String j = "PROJECT STARTED";
	public static final String m = "PROJECT COMPLETED";
	public static final String c = "FILE STARTED";
	public static final String h = "FILE PARSING FAILED";
	public static final String for_ = "FILE COMPLETED";
	public static final String g = "STARTED";
	public static final String d = "SUCCEEDED";
	public static final String char_ = "FAILED";
}
