/*
 * Converts PL/SQL names, dotted or quoted, into Java identifiers and splits them into class and
 * method parts. Every public converter goes through normalize, which checks the whole text with
 * isName and then rewrites each dot-separated part through convertPart; the split helpers then
 * take the text on either side of the last dot. Text that fails isName passes through untouched,
 * which is how expression tokens, literals and attribute references such as c1%NOTFOUND reach the
 * output unchanged. No state is kept, so calls may come in any order.
 */
package com.mimevex.plsql.util;

/**
 * PL/SQL to Java name conversion. A PL/SQL name becomes a Java name by converting each of its
 * dot-separated parts: the quotes of a quoted identifier are removed, every character that
 * cannot stand in a Java identifier (such as '#') becomes '_', and a part that cannot start a Java
 * identifier gets a leading '_'. Case is kept, since symbol tables hold both the name and its
 * lower-case form. The same conversion is used for declarations, lookups and emitted code, so a
 * symbol-table key and the Java name written for it are the same string. Text that is not a name
 * is returned unchanged, and every method returns null for null.
 */
public class CursorNames
{
	/**
	 * The Java form of a variable, cursor, table or routine name.
	 */
	public static String normalize(String name)
	{
		// Text that is not a name (an expression, a call such as "x.close()") is left alone.
		if (name == null || !isName(name.trim(), true))
			return name;
		StringBuffer buffer = new StringBuffer();
		String text = name.trim();
		int start = 0;
		boolean quoted = false;
		// The loop runs one step past the end, so the last part is flushed by the same branch that
		// handles a dot: pkg."my col" gives the parts pkg and "my col", joined as pkg.my_col.
		for (int i = 0; i <= text.length(); i++)
		{
			// A dot between quotes belongs to the quoted part, so a."x.y" splits into a and "x.y",
			// and convertPart turns that into a.x_y.
			if (i == text.length() || (text.charAt(i) == '.' && !quoted))
			{
				// start is 0 only for the first part, so a separator goes between parts and never
				// in front of them.
				if (start > 0)
					buffer.append('.');
				buffer.append(convertPart(text.substring(start, i)));
				start = i + 1;
			}
			else if (text.charAt(i) == '"')
			{
				// isName has already rejected an unclosed quote, so quoted is false again when the
				// loop ends.
				quoted = !quoted;
			}
		}
		return buffer.toString();
	}

	/**
	 * Same as normalize: a routine or collection name before it is looked up and emitted.
	 */
	public static String normalizeName(String name)
	{
		return normalize(name);
	}

	/**
	 * Converts one token of an expression. Only a name (dotted or not) is converted, keeping the
	 * blanks around it; operators, literals (a token in double quotes is already a Java string),
	 * numbers, cursor attributes such as c1%NOTFOUND and Java text are returned as they are.
	 */
	public static String toJavaName(String token)
	{
		// A token whose trimmed text starts with a quote is taken as a Java string literal even
		// when isName would accept it; passing false to isName also rejects a quoted part that has
		// blanks.
		if (token == null || token.trim().startsWith("\"") || !isName(token.trim(), false))
			return token;
		// normalize trims its input, and the trimmed text is the token's whole non-blank content,
		// so replacing it inside the raw token keeps the surrounding blanks: " emp#no " becomes "
		// emp_no ".
		return token.replace(token.trim(), normalize(token));
	}

	/**
	 * As toJavaName; lowerCase also lower-cases a converted name.
	 */
	public static String toJavaName(String token, boolean lowerCase)
	{
		String name = toJavaName(token);
		// The test is on the original token, so text that toJavaName returned unchanged is never
		// lower-cased: Total gives total, but 'ABC' stays as written.
		if (lowerCase && name != null && isName(token.trim(), false))
			return name.toLowerCase();
		return name;
	}

	/**
	 * The Java identifier (or dotted path of identifiers) for a name.
	 */
	public static String toIdentifier(String name)
	{
		return normalize(name);
	}

	/**
	 * As toIdentifier; lowerCase also lower-cases it.
	 */
	public static String toIdentifier(String name, boolean lowerCase)
	{
		String identifier = normalize(name);
		// Unlike the two-argument toJavaName, text that is not a name is lower-cased too, because
		// normalize returns it unchanged and only null is tested here.
		if (lowerCase && identifier != null)
			return identifier.toLowerCase();
		return identifier;
	}

	/**
	 * The Java class name. With ofRoutine false the name is itself a class (an exception class,
	 * a package). With ofRoutine true it names a routine, and the result is the class that holds
	 * it: the part before the last dot, or the routine's own name, which is the name of the class
	 * generated for a stand-alone routine.
	 */
	public static String toClassName(String name, boolean ofRoutine)
	{
		// Example: pkg.bump gives the class pkg and, through toMethodName, the method bump, while
		// a stand-alone f gives f for both.
		if (ofRoutine)
			return getNamePart(normalize(name), true);
		return normalize(name);
	}

	/**
	 * The Java method name of a routine: the part after the last dot, or the whole name.
	 */
	public static String toMethodName(String name)
	{
		return getNamePart(normalize(name), false);
	}

	/**
	 * The form routine names are stored in RoutineSignature.returnProcedures: the normalized
	 * routine name without its qualifier.
	 */
	public static String toLookupName(String name)
	{
		return getNamePart(normalize(name), false);
	}

	/**
	 * For "a.b" the part before the last dot (first true) or after it (first false). A name
	 * without a dot is both parts, so a stand-alone routine f gives f.f (class f, method f).
	 */
	public static String getNamePart(String name, boolean first)
	{
		if (name == null)
			return null;
		// The split is at the last dot only, so a.b.c gives a.b and c. Normalized text has no dots
		// left inside quotes, since convertPart replaced them.
		int dot = name.lastIndexOf('.');
		if (dot == -1)
			return name;
		return first ? name.substring(0, dot) : name.substring(dot + 1);
	}

	/**
	 * An argument token of a call, converted as toJavaName converts expression tokens.
	 */
	public static String convertValue(String value)
	{
		return toJavaName(value);
	}

	/**
	 * A column name of embedded SQL, as the SQL keeps it and as symbol and metadata tables are
	 * keyed: lower case. A quoted column is returned as it is, since its case matters to the
	 * database.
	 */
	public static String convertColumnName(String column)
	{
		// Only a leading quote is tested, so an unquoted name is lower-cased but not otherwise
		// converted, and a '#' in it is kept.
		if (column == null || column.trim().startsWith("\""))
			return column;
		return column.toLowerCase();
	}

	/**
	 * The cursor of WHERE CURRENT OF, in the Java form its declaration uses, so that
	 * "mimevex_" + id names the cursor's result set.
	 */
	public static String convertCursorId(String cursorId)
	{
		return normalize(cursorId);
	}

	/**
	 * The cursor id for a cursor name: its Java form.
	 */
	public static String generateName(String name)
	{
		return normalize(name);
	}

	/**
	 * The id a cursor is declared under (stmt_, sql_ and mimevex_ variables and its symbol-table
	 * key). Ids are made unique when they are generated (CursorDeclaration.generateId numbers
	 * repeated names), and OPEN, FETCH and CLOSE look the cursor up by that id, so it is kept:
	 * only its Java form is returned.
	 */
	public static String nextUniqueName(String cursorId)
	{
		return normalize(cursorId);
	}

	/**
	 * A fetch target name.
	 */
	public static String normalizeColumn(String column)
	{
		return normalize(column);
	}

	/**
	 * The cursor variable name used to close a cursor.
	 */
	public static String toCursorName(String cursorName)
	{
		return normalize(cursorName);
	}

	/**
	 * A bound INTO target: a leading ':' of a host variable is removed and the name converted;
	 * lowerCase also lower-cases it. Record fields ("rec.f") keep their dotted form.
	 */
	public static String clean(String column, boolean lowerCase)
	{
		if (column == null)
			return null;
		String name = column.trim();
		// The colon must come off before normalize, because ':' fails isName and the text would
		// come back unchanged. Example: " :Rec.Amt" trims to :Rec.Amt, becomes Rec.Amt, and with
		// lowerCase rec.amt.
		if (name.startsWith(":"))
			name = name.substring(1);
		name = normalize(name);
		return lowerCase ? name.toLowerCase() : name;
	}

	/**
	 * One part of a name: quotes removed, characters Java does not allow replaced by '_', and '_'
	 * put before a part that cannot start an identifier.
	 */
	private static String convertPart(String part)
	{
		String text = part.trim();
		// Quotes are removed only from a part that both starts and ends with one, so "my col"
		// becomes my col before the character pass makes it my_col.
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\""))
			text = text.substring(1, text.length() - 1);
		StringBuffer buffer = new StringBuffer(text);
		for (int i = 0; i < buffer.length(); i++)
		{
			// Character.isJavaIdentifierPart accepts '$' but not '#', so emp#no becomes emp_no
			// while a$b is kept.
			if (!Character.isJavaIdentifierPart(buffer.charAt(i)))
				buffer.setCharAt(i, '_');
		}
		// Only a quoted part can reach here with a bad first character, since isNamePart otherwise
		// requires a letter, '_' or '$': "1x" becomes _1x.
		if (buffer.length() > 0 && !Character.isJavaIdentifierStart(buffer.charAt(0)))
			buffer.insert(0, '_');
		return buffer.toString();
	}

	/**
	 * True for a name path: parts separated by dots, each an identifier (letters, digits, '_',
	 * '$', '#', starting with a letter, '_' or '$') or a quoted identifier. Blanks inside quotes
	 * are allowed only with quotedBlanks, since an expression token in quotes with blanks is
	 * Java text rather than a name.
	 */
	private static boolean isName(String token, boolean quotedBlanks)
	{
		// A leading or trailing dot would leave an empty part, so such text is rejected before the
		// scan.
		if (token.length() == 0 || token.startsWith(".") || token.endsWith("."))
			return false;
		int start = 0;
		for (int i = 0; i <= token.length(); i++)
		{
			if (i == token.length() || token.charAt(i) == '.')
			{
				if (!isNamePart(token.substring(start, i), quotedBlanks))
					return false;
				start = i + 1;
			}
			else if (token.charAt(i) == '"')
			{
				// A quote sends the scan to its closing quote, so dots inside quotes do not split
				// parts; an unclosed quote means the token is not a name.
				int close = token.indexOf('"', i + 1);
				if (close == -1)
					return false;
				i = close;
			}
		}
		return true;
	}

	private static boolean isNamePart(String part, boolean quotedBlanks)
	{
		// At least three characters means a quoted part with something inside; the empty quoted
		// part "" falls through and fails the first-character test.
		if (part.length() >= 3 && part.startsWith("\"") && part.endsWith("\""))
		{
			for (int i = 1; i < part.length() - 1; i++)
			{
				char ch = part.charAt(i);
				// A quote inside the part means it was not one quoted identifier, as in "a""b".
				if (ch == '"' || (!quotedBlanks && Character.isWhitespace(ch)))
					return false;
			}
			return true;
		}
		if (part.length() == 0)
			return false;
		char first = part.charAt(0);
		// Character.isLetter admits any Unicode letter, and convertPart keeps such letters, since
		// Java allows them.
		if (!(Character.isLetter(first) || first == '_' || first == '$'))
			return false;
		for (int i = 1; i < part.length(); i++)
		{
			char ch = part.charAt(i);
			// '#' is accepted here although Java does not allow it; convertPart replaces it with
			// '_' later.
			if (!(Character.isLetterOrDigit(ch) || ch == '_' || ch == '$' || ch == '#'))
				return false;
		}
		return true;
	}
}
