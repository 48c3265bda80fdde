/*
 * Numbers each token kind of a SQL grammar and pairs each number with a printable name in
 * tokenNames, where the kind's value is its index in the array. Every constant from EOF through
 * RBRACKET matches the entry at its own index, so tokenNames[kind] gives the display string for
 * any of them. The array also holds names at indices that have no constant here, such as
 * whitespace, a few type names and all the punctuation and operators after index 229, so a kind
 * with no constant can still be printed.
 */
package com.mimevex.sql.token;

/**
 * Interface fields are implicitly public, static and final, so a class that implements this
 * interface can use EOF, SELECT and the rest without qualifying them.
 */
public interface TokenConstants {

	/**
	 * Indices 1 to 4 of tokenNames hold the space, tab, carriage return and newline names and have
	 * no constant here, so AFTER starts at 5.
	 */
	int EOF = 0;
	int AFTER = 5;
	int ALL = 6;
	int ALTER = 7;
	int AND = 8;
	int ANY = 9;
	int AS = 10;
	int ASC = 11;
	int AUTHID = 12;
	int AUTONOMOUS_TRANSACTION = 13;
	int BEFORE = 14;
	int BEGIN = 15;
	int BETWEEN = 16;
	int BINARY_INTEGER = 17;
	int BOOLEAN = 18;
	int BODY = 19;
	int BULK = 20;
	int BY = 21;
	int CASE = 22;
	int CAST = 23;
	int CHAR = 24;
	int CHARACTER = 25;
	int CHARARR = 26;
	int CLOSE = 27;
	int COLLECT = 28;
	int COMMENT = 29;
	/**
	 * The display name at index 51 is DOUBLE PRECISION with a space, not the underscore used in
	 * the constant.
	 */
	int COMMIT = 30;
	int COMMITTED = 31;
	int CONNECT = 32;
	int CONSTANT = 33;
	int COUNT = 34;
	int CREATE = 35;
	int CURRENT = 36;
	int CURRENT_USER = 37;
	int CURSOR = 38;
	int DATE = 39;
	int DBMS_OUTPUT = 40;
	int DEC = 41;
	int DECIMAL = 42;
	int DECLARE = 43;
	int DEFAULT = 44;
	int DEFINER = 45;
	int DELETE = 46;
	int DESC = 47;
	int DETERMINISTIC = 48;
	int DISTINCT = 49;
	int DO = 50;
	int DOUBLE_PRECISION = 51;
	int DROP = 52;
	/**
	 * Sits at 53 between DROP and EACH, out of alphabetical order, and its tokenNames entry is at
	 * the same index, so the value cannot move unless the string moves with it.
	 */
	int LEADING = 53;
	int EACH = 54;
	int ELSE = 55;
	int ELSIF = 56;
	int END = 57;
	int EXCEPTION = 58;
	int EXCEPTION_INIT = 59;
	int EXCLUSIVE = 60;
	int EXECUTE = 61;
	int EXISTS = 62;
	int EXIT = 63;
	int FLOAT = 64;
	int FOR = 65;
	int FORALL = 66;
	int FIRST = 67;
	int LAST = 68;
	int EXTEND = 69;
	int FETCH = 70;
	int LIMIT = 71;
	int FROM = 72;
	int FUNCTION = 73;
	int GOTO = 74;
	int GROUP = 75;
	int GRANT = 76;
	int HAVING = 77;
	int IF = 78;
	int IMMEDIATE = 79;
	int IN = 80;
	int INT = 81;
	int INDEX = 82;
	int INSTEAD = 83;
	int INSERT = 84;
	int INTEGER = 85;
	int INTERSECT = 86;
	int INTO = 87;
	int ISOLATION = 88;
	int IS = 89;
	int LEVEL = 90;
	int LIKE = 91;
	int LOCK = 92;
	int LONG = 93;
	int LOOP = 94;
	int MINUS = 95;
	int MOD = 96;
	int MODE = 97;
	int NATURAL = 98;
	int NATIONAL = 99;
	int NATURALN = 100;
	/**
	 * Value 101 is skipped because tokenNames[101] is NATIVE, which has no constant, so NEXT is
	 * 102.
	 */
	int NEXT = 102;
	int NOCOPY = 103;
	int NOWAIT = 104;
	int NOT = 105;
	int NULL = 106;
	int NUMBER = 107;
	int NUMERIC = 108;
	int NVARCHAR = 109;
	int NCHAR = 110;
	int NVARCHAR2 = 111;
	int OBJECT = 112;
	int OF = 113;
	int ON = 114;
	int ONLY = 115;
	int OPEN = 116;
	int OPEN_CURSOR = 117;
	int OR = 118;
	int ORDER = 119;
	int OTHERS = 120;
	int OUT = 121;
	int PACKAGE = 122;
	int PARALLEL_ENABLE = 123;
	int PLS_INTEGER = 124;
	int POSITIVE = 125;
	int POSITIVEN = 126;
	int PRAGMA = 127;
	int PRIOR = 128;
	int PROCEDURE = 129;
	int RAW = 130;
	int RAISE = 131;
	int READ = 132;
	int REAL = 133;
	int RECORD = 134;
	int REF = 135;
	int REFERENCING = 136;
	int REPLACE = 137;
	int RESTRICT_REFERENCES = 138;
	int RETURN = 139;
	int RETURNING = 140;
	int REVERSE = 141;
	int ROLLBACK = 142;
	int ROW = 143;
	int SAVEPOINT = 144;
	int SEGMENT = 145;
	int SERIALLY_REUSABLE = 146;
	int SERIALIZABLE = 147;
	int SELECT = 148;
	int SET = 149;
	int STRING = 150;
	int SHARE = 151;
	int SHOW = 152;
	int SMALLINT = 153;
	int SQL = 154;
	int SUBTYPE = 155;
	int START = 156;
	int TABLE = 157;
	int THEN = 158;
	int TO = 159;
	int TRANSACTION = 160;
	int TRUNCATE = 161;
	int TRIGGER = 162;
	int TYPE = 163;
	int UNION = 164;
	int USING = 165;
	int UPDATE = 166;
	int USE = 167;
	/**
	 * Indices 168 and 169 hold the names v6 and v7, which have no constants, so VALUES follows USE
	 * at 170.
	 */
	int VALUES = 170;
	int VARCHAR2 = 171;
	/**
	 * Indices 172 to 181 hold ten type names, Varchar2_Table through Urowid_Table, that have no
	 * constants, so VARCHAR jumps from 171 to 182.
	 */
	int VARCHAR = 182;
	int VARYING = 183;
	int VARRAY = 184;
	int WHEN = 185;
	int WHERE = 186;
	int WHILE = 187;
	int WITH = 188;
	int WORK = 189;
	int WRITE = 190;
	int OFF = 191;
	int PIPELINED = 192;
	int PIPE = 193;
	int UPDATEBLOB = 194;
	int NEW = 195;
	int OLD = 196;
	int TIMESTAMP = 197;
	int LOCAL = 198;
	int TIME = 199;
	int ZONE = 200;
	int EDIT = 201;
	int DISABLE = 202;
	int DBMS_SQL = 203;
	int DBMS_LOB = 204;
	int ANALYZE = 205;
	int DAY = 206;
	int YEAR = 207;
	int MONTH = 208;
	int SECOND = 209;
	int INTERVAL = 210;
	int MERGE = 211;
	/**
	 * From here the kinds are token classes rather than fixed words, and their tokenNames entries
	 * use angle brackets instead of quotes; for example, tokenNames[212] is <S_NUMBER>.
	 */
	int S_NUMBER = 212;
	/**
	 * This kind differs from the keyword FLOAT at 64: tokenNames[213] is <FLOAT>, while
	 * tokenNames[64] is the quoted word FLOAT. INTEGER_LITERAL (214, <INTEGER>) and INTEGER (85)
	 * differ in the same way.
	 */
	int FLOAT_LITERAL = 213;
	int INTEGER_LITERAL = 214;
	int DIGIT = 215;
	int LINE_COMMENT = 216;
	int MULTI_LINE_COMMENT = 217;
	int K_PROMPT_COMMAND = 218;
	int K_REM_COMMAND = 219;
	/**
	 * PROMPT and REM are quoted as fixed words, unlike the angle-bracketed command classes at 218
	 * and 219.
	 */
	int PROMPT = 220;
	int REM = 221;
	int S_IDENTIFIER = 222;
	int LETTER = 223;
	int SPECIAL_CHARS = 224;
	int S_BIND = 225;
	int S_CHAR_LITERAL = 226;
	int S_QUOTED_IDENTIFIER = 227;
	int LBRACKET = 228;
	/**
	 * This is the last named kind; tokenNames continues from 230 with the slash through ~= at
	 * index 267, all punctuation and operators, and none of them has a constant here.
	 */
	int RBRACKET = 229;

	/**
	 * Same value as EOF, so either name selects tokenNames[0].
	 */
	int EOF_MARKER = 0;
	/**
	 * Indexed by kind, with 268 entries from 0 to 267, and a kind outside that range throws
	 * ArrayIndexOutOfBoundsException. Keyword and symbol entries carry their own double quotes
	 * inside the string, so tokenNames[SELECT], index 148, prints with the quotes around SELECT.
	 * Inserting or removing an entry shifts every later index and breaks its match with the
	 * constants above.
	 */
	String[] tokenNames = {
		"<EOF>",
		"\" \"",
		"\"\\t\"",
		"\"\\r\"",
		"\"\\n\"",
		"\"AFTER\"",
		"\"ALL\"",
		"\"ALTER\"",
		"\"AND\"",
		"\"ANY\"",
		"\"AS\"",
		"\"ASC\"",
		"\"AUTHID\"",
		"\"AUTONOMOUS_TRANSACTION\"",
		"\"BEFORE\"",
		"\"BEGIN\"",
		"\"BETWEEN\"",
		"\"BINARY_INTEGER\"",
		"\"BOOLEAN\"",
		"\"BODY\"",
		"\"BULK\"",
		"\"BY\"",
		"\"CASE\"",
		"\"CAST\"",
		"\"CHAR\"",
		"\"CHARACTER\"",
		"\"CHARARR\"",
		"\"CLOSE\"",
		"\"COLLECT\"",
		"\"COMMENT\"",
		"\"COMMIT\"",
		"\"COMMITTED\"",
		"\"CONNECT\"",
		"\"CONSTANT\"",
		"\"COUNT\"",
		"\"CREATE\"",
		"\"CURRENT\"",
		"\"CURRENT_USER\"",
		"\"CURSOR\"",
		"\"DATE\"",
		"\"DBMS_OUTPUT\"",
		"\"DEC\"",
		"\"DECIMAL\"",
		"\"DECLARE\"",
		"\"DEFAULT\"",
		"\"DEFINER\"",
		"\"DELETE\"",
		"\"DESC\"",
		"\"DETERMINISTIC\"",
		"\"DISTINCT\"",
		"\"DO\"",
		"\"DOUBLE PRECISION\"",
		"\"DROP\"",
		"\"LEADING\"",
		"\"EACH\"",
		"\"ELSE\"",
		"\"ELSIF\"",
		"\"END\"",
		"\"EXCEPTION\"",
		"\"EXCEPTION_INIT\"",
		"\"EXCLUSIVE\"",
		"\"EXECUTE\"",
		"\"EXISTS\"",
		"\"EXIT\"",
		"\"FLOAT\"",
		"\"FOR\"",
		"\"FORALL\"",
		"\"FIRST\"",
		"\"LAST\"",
		"\"EXTEND\"",
		"\"FETCH\"",
		"\"LIMIT\"",
		"\"FROM\"",
		"\"FUNCTION\"",
		"\"GOTO\"",
		"\"GROUP\"",
		"\"GRANT\"",
		"\"HAVING\"",
		"\"IF\"",
		"\"IMMEDIATE\"",
		"\"IN\"",
		"\"INT\"",
		"\"INDEX\"",
		"\"INSTEAD\"",
		"\"INSERT\"",
		"\"INTEGER\"",
		"\"INTERSECT\"",
		"\"INTO\"",
		"\"ISOLATION\"",
		"\"IS\"",
		"\"LEVEL\"",
		"\"LIKE\"",
		"\"LOCK\"",
		"\"LONG\"",
		"\"LOOP\"",
		"\"MINUS\"",
		"\"MOD\"",
		"\"MODE\"",
		"\"NATURAL\"",
		"\"NATIONAL\"",
		"\"NATURALN\"",
		"\"NATIVE\"",
		"\"NEXT\"",
		"\"NOCOPY\"",
		"\"NOWAIT\"",
		"\"NOT\"",
		"\"NULL\"",
		"\"NUMBER\"",
		"\"NUMERIC\"",
		"\"NVARCHAR\"",
		"\"NCHAR\"",
		"\"NVARCHAR2\"",
		"\"OBJECT\"",
		"\"OF\"",
		"\"ON\"",
		"\"ONLY\"",
		"\"OPEN\"",
		"\"OPEN_CURSOR\"",
		"\"OR\"",
		"\"ORDER\"",
		"\"OTHERS\"",
		"\"OUT\"",
		"\"PACKAGE\"",
		"\"PARALLEL_ENABLE\"",
		"\"PLS_INTEGER\"",
		"\"POSITIVE\"",
		"\"POSITIVEN\"",
		"\"PRAGMA\"",
		"\"PRIOR\"",
		"\"PROCEDURE\"",
		"\"RAW\"",
		"\"RAISE\"",
		"\"READ\"",
		"\"REAL\"",
		"\"RECORD\"",
		"\"REF\"",
		"\"REFERENCING\"",
		"\"REPLACE\"",
		"\"RESTRICT_REFERENCES\"",
		"\"RETURN\"",
		"\"RETURNING\"",
		"\"REVERSE\"",
		"\"ROLLBACK\"",
		"\"ROW\"",
		"\"SAVEPOINT\"",
		"\"SEGMENT\"",
		"\"SERIALLY_REUSABLE\"",
		"\"SERIALIZABLE\"",
		"\"SELECT\"",
		"\"SET\"",
		"\"STRING\"",
		"\"SHARE\"",
		"\"SHOW\"",
		"\"SMALLINT\"",
		"\"SQL\"",
		"\"SUBTYPE\"",
		"\"START\"",
		"\"TABLE\"",
		"\"THEN\"",
		"\"TO\"",
		"\"TRANSACTION\"",
		"\"TRUNCATE\"",
		"\"TRIGGER\"",
		"\"TYPE\"",
		"\"UNION\"",
		"\"USING\"",
		"\"UPDATE\"",
		"\"USE\"",
		"\"v6\"",
		"\"v7\"",
		"\"VALUES\"",
		"\"VARCHAR2\"",
		"\"Varchar2_Table\"",
		"\"varchar2s\"",
		"\"desc_rec\"",
		"\"desc_tab\"",
		"\"Number_Table\"",
		"\"Date_Table\"",
		"\"Blob_Table\"",
		"\"Clob_Table\"",
		"\"Bfile_Table\"",
		"\"Urowid_Table\"",
		"\"VARCHAR\"",
		"\"VARYING\"",
		"\"VARRAY\"",
		"\"WHEN\"",
		"\"WHERE\"",
		"\"WHILE\"",
		"\"WITH\"",
		"\"WORK\"",
		"\"WRITE\"",
		"\"OFF\"",
		"\"PIPELINED\"",
		"\"PIPE\"",
		"\"UPDATEBLOB\"",
		"\"NEW\"",
		"\"OLD\"",
		"\"TIMESTAMP\"",
		"\"LOCAL\"",
		"\"TIME\"",
		"\"ZONE\"",
		"\"EDIT\"",
		"\"DISABLE\"",
		"\"DBMS_SQL\"",
		"\"DBMS_LOB\"",
		"\"ANALYZE\"",
		"\"DAY\"",
		"\"YEAR\"",
		"\"MONTH\"",
		"\"SECOND\"",
		"\"INTERVAL\"",
		"\"MERGE\"",
		"<S_NUMBER>",
		"<FLOAT>",
		"<INTEGER>",
		"<DIGIT>",
		"<LINE_COMMENT>",
		"<MULTI_LINE_COMMENT>",
		"<K_PROMPT_COMMAND>",
		"<K_REM_COMMAND>",
		"\"PROMPT\"",
		"\"REM\"",
		"<S_IDENTIFIER>",
		"<LETTER>",
		"<SPECIAL_CHARS>",
		"<S_BIND>",
		"<S_CHAR_LITERAL>",
		"<S_QUOTED_IDENTIFIER>",
		"\"[\"",
		"\"]\"",
		"\"/\"",
		"\";\"",
		"\"(\"",
		"\",\"",
		"\")\"",
		"\".\"",
		"\"+\"",
		"\"-\"",
		"\":=\"",
		"\"%TYPE\"",
		"\"%ROWTYPE\"",
		"\"%\"",
		"\"owa_text.multi_line\"",
		"\"<<\"",
		"\">>\"",
		"\"..\"",
		"\"=\"",
		"\"&&\"",
		"\"=>\"",
		"\"|\"",
		"\"*\"",
		"\"**\"",
		"\"%FOUND\"",
		"\"%NOTFOUND\"",
		"\"%ISOPEN\"",
		"\"%ROWCOUNT\"",
		"\"%BULK_ROWCOUNT\"",
		"\"!=\"",
		"\"#\"",
		"\"<>\"",
		"\">\"",
		"\">=\"",
		"\"<\"",
		"\"<=\"",
		"\"^=\"",
		"\"!>\"",
		"\"!<\"",
		"\"~=\""
	};
}
