/*
 * Maps each predefined PL/SQL exception name to the integer error code that a handler compares
 * with the code of a caught SQLException. Handler names are looked up by field name, so renaming a
 * field changes which name is recognised. Adding a field that is not an exception would make that
 * field's name accepted as a handler.
 */
package com.mimevex.plsql.runtime;

/**
 * Oracle's predefined PL/SQL exceptions and their error codes (the ORA- number, as
 * SQLException.getErrorCode() reports it). ProcedureBody looks handler names up among the field
 * names of this class, so every field must be one exception, named in upper case.
 */
public class MimevexExceptionConstants
{
	public static final int ACCESS_INTO_NULL = 6530;
	public static final int CASE_NOT_FOUND = 6592;
	public static final int COLLECTION_IS_NULL = 6531;
	public static final int CURSOR_ALREADY_OPEN = 6511;
	/**
	 * Codes are plain int literals, so a code that the database prints with leading zeros appears
	 * here without them.
	 */
	public static final int DUP_VAL_ON_INDEX = 1;
	public static final int INVALID_CURSOR = 1001;
	public static final int INVALID_NUMBER = 1722;
	public static final int LOGIN_DENIED = 1017;
	public static final int NO_DATA_FOUND = 1403;
	public static final int NO_DATA_NEEDED = 6548;
	public static final int NOT_LOGGED_ON = 1012;
	public static final int PROGRAM_ERROR = 6501;
	public static final int ROWTYPE_MISMATCH = 6504;
	public static final int SELF_IS_NULL = 30625;
	public static final int STORAGE_ERROR = 6500;
	public static final int SUBSCRIPT_BEYOND_COUNT = 6533;
	public static final int SUBSCRIPT_OUTSIDE_LIMIT = 6532;
	public static final int SYS_INVALID_ROWID = 1410;
	public static final int TIMEOUT_ON_RESOURCE = 51;
	public static final int TOO_MANY_ROWS = 1422;
	public static final int VALUE_ERROR = 6502;
	public static final int ZERO_DIVIDE = 1476;
}
