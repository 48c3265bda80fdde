/*
 * Turns PL/SQL and script text into tokens in one left-to-right pass. scan looks at the current
 * character and hands off to a scanner for words, numbers, strings, quoted identifiers, binds,
 * attributes or symbols. Each scanner advances pos and calls add, which computes line and column;
 * link then chains the token to the previous one. Because these instance fields hold per-scan
 * state, one instance must not scan two texts at once. Keyword and symbol kinds come from tables
 * built once from tokenNames.
 */
package com.mimevex.plsql.parser;

import com.mimevex.sql.token.SqlToken;
import com.mimevex.sql.token.TokenConstants;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Splits PL/SQL source into a doubly linked list of SqlToken objects ending with an EOF token.
 * Token kinds are the indexes of TokenConstants.tokenNames: keywords are looked up there by their
 * upper-case text, punctuation by its symbol. Identifiers and keywords carry lower-case text;
 * literals and quoted identifiers keep their text as written. Comments and blanks are skipped.
 */
public class Lexer implements TokenConstants
{
	/** Upper-case keyword to kind, for every quoted word of tokenNames. */
	private static Hashtable keywords = new Hashtable();

	/** Symbol text to kind, for every quoted symbol of tokenNames. */
	private static Hashtable symbols = new Hashtable();

	/**
	 * Quoted words become keywords and quoted symbols become symbols; words with a blank or dot,
	 * and entries starting with a backslash or blank, are left out.
	 */
	static
	{
		for(int i = 0; i < tokenNames.length; i++)
		{
			String name = tokenNames[i];
			if(name.length() > 2 && name.startsWith("\"") && name.endsWith("\""))
			{
				String text = name.substring(1, name.length() - 1);
				if(Character.isLetter(text.charAt(0)))
				{
					if(text.indexOf(' ') < 0 && text.indexOf('.') < 0)
						keywords.put(text.toUpperCase(), new Integer(i));
				}
				else if(text.charAt(0) != '\\' && text.charAt(0) != ' ')
				{
					symbols.put(text, new Integer(i));
				}
			}
		}
	}

	/**
	 * These run after the static block because Java runs static initializers in textual order;
	 * declared above it, kindOf would find empty tables and return -1.
	 */
	public static final int SLASH = kindOf("/");
	public static final int SEMI = kindOf(";");
	public static final int LPAREN = kindOf("(");
	public static final int COMMA = kindOf(",");
	public static final int RPAREN = kindOf(")");
	public static final int DOT = kindOf(".");
	public static final int ASSIGN = kindOf(":=");
	public static final int PERCENT = kindOf("%");
	public static final int LABEL_START = kindOf("<<");
	public static final int LABEL_END = kindOf(">>");
	public static final int DOTDOT = kindOf("..");
	public static final int ARROW = kindOf("=>");
	public static final int BAR = kindOf("|");

	/** Cursor and type attributes, written after a name without a blank. */
	private static final String[] ATTRIBUTES = {"TYPE", "ROWTYPE", "FOUND", "NOTFOUND", "ISOPEN", "ROWCOUNT", "BULK_ROWCOUNT"};

	/** Two-character symbols, tried before single characters. "||" has no entry of its own. */
	private static final String[] PAIRS = {":=", "=>", "..", "<<", ">>", "**", "<>", "!=", "^=", "~=", "<=", ">=", "||", "!>", "!<", "&&"};

	/**
	 * The kind of a keyword (any case) or symbol, or -1.
	 */
	public static int kindOf(String text)
	{
		Object kind = symbols.get(text);
		if(kind == null)
			kind = keywords.get(text.toUpperCase());
		return kind == null ? -1 : ((Integer)kind).intValue();
	}

	private String source;
	private int pos;
	/**
	 * line is 1-based; lineStart is the offset just after the latest newline, used for the EOF
	 * column and by startsUnit.
	 */
	private int line;
	private int lineStart;
	private SqlToken last;
	private ArrayList tokens;

	/**
	 * Scans the whole text.
	 * @exception SyntaxException on an unterminated literal or comment
	 */
	public ArrayList scan(String text) throws SyntaxException
	{
		source = text;
		pos = 0;
		line = 1;
		lineStart = 0;
		last = null;
		tokens = new ArrayList();
		int n = source.length();
		while(pos < n)
		{
			char c = source.charAt(pos);
			// Only '\n' advances the line count; a '\r' is skipped as plain whitespace.
			if(c == '\n')
			{
				newLine(pos);
				pos++;
				continue;
			}
			if(Character.isWhitespace(c))
			{
				pos++;
				continue;
			}
			if(c == '-' && peek(1) == '-')
			{
				// The newline is left for the next pass, so the line count still advances.
				while(pos < n && source.charAt(pos) != '\n')
					pos++;
				continue;
			}
			if(c == '/' && peek(1) == '*')
			{
				int startLine = line;
				int end = source.indexOf("*/", pos + 2);
				if(end < 0)
					throw new SyntaxException("unterminated comment", startLine);
				// Newlines inside the comment are counted so later tokens keep correct line
				// numbers.
				for(int i = pos; i < end; i++)
				{
					if(source.charAt(i) == '\n')
						newLine(i);
				}
				pos = end + 2;
				continue;
			}
			int start = pos;
			if(Character.isLetter(c))
			{
				scanWord(start);
			}
			else if(Character.isDigit(c) || (c == '.' && Character.isDigit(peek(1))))
			{
				// ".5" counts as a number, but a lone "." or ".." does not.
				scanNumber(start);
			}
			else if(c == '\'')
			{
				add(S_CHAR_LITERAL, scanString(), start);
			}
			else if(c == '"')
			{
				// The token text keeps the quotes and the case as written.
				int end = source.indexOf('"', pos + 1);
				if(end < 0)
					throw new SyntaxException("unterminated quoted identifier", line);
				pos = end + 1;
				add(S_QUOTED_IDENTIFIER, source.substring(start, pos), start);
			}
			else if(c == ':' && Character.isLetter(peek(1)))
			{
				// ":name" is a bind only when a letter follows; ":=" and a lone colon go to
				// scanSymbol.
				pos++;
				while(pos < n && isWordChar(source.charAt(pos)))
					pos++;
				add(S_BIND, source.substring(start, pos).toLowerCase(), start);
			}
			else if(c == '%')
			{
				scanAttribute(start);
			}
			else
			{
				scanSymbol(start);
			}
		}
		// The EOF token has empty text and zero length at the final position, so a parser can
		// always read one token past the last real one.
		SqlToken eof = SqlToken.create(EOF);
		eof.kind = EOF;
		eof.text = "";
		eof.line = line;
		eof.column = pos - lineStart + 1;
		eof.offset = pos;
		eof.length = 0;
		link(eof);
		return tokens;
	}

	private void newLine(int at)
	{
		line++;
		lineStart = at + 1;
	}

	private char peek(int ahead)
	{
		int at = pos + ahead;
		// '\0' past the end lets callers compare characters without checking bounds.
		return at < source.length() ? source.charAt(at) : '\0';
	}

	private static boolean isWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private void scanWord(int start) throws SyntaxException
	{
		while(pos < source.length() && isWordChar(source.charAt(pos)))
			pos++;
		String word = source.substring(start, pos);
		String upper = word.toUpperCase();
		// Only N, Q and NQ directly followed by a quote start a literal; any other word before a
		// quote stays an ordinary word.
		if(pos < source.length() && source.charAt(pos) == '\'')
		{
			// N'...' keeps its literal; Q'[...]' becomes an ordinary literal.
			if(upper.equals("N"))
			{
				// The literal token starts at the quote, so the N is neither in its text nor in
				// its offset.
				int literalStart = pos;
				add(S_CHAR_LITERAL, scanString(), literalStart);
				return;
			}
			if(upper.equals("Q") || upper.equals("NQ"))
			{
				add(S_CHAR_LITERAL, scanQuoted(), start);
				return;
			}
		}
		// PROMPT and REM lines become one token holding the rest of the line, but only where a
		// script command could start; elsewhere the word is a plain identifier or keyword.
		if((upper.equals("PROMPT") || upper.equals("REM") || upper.equals("REMARK")) && startsUnit(start))
		{
			while(pos < source.length() && source.charAt(pos) != '\n')
				pos++;
			add(upper.equals("PROMPT") ? K_PROMPT_COMMAND : K_REM_COMMAND, source.substring(start, pos), start);
			return;
		}
		Object kind = keywords.get(upper);
		add(kind == null ? S_IDENTIFIER : ((Integer)kind).intValue(), word.toLowerCase(), start);
	}

	/**
	 * True when the word is the first on its line and follows nothing, a ";", a "/" or another
	 * SQL*Plus command line.
	 */
	private boolean startsUnit(int start)
	{
		// Any non-blank text before the word on its line rules it out.
		if(source.substring(lineStart, start).trim().length() > 0)
			return false;
		if(last == null || last.kind == SEMI || last.kind == SLASH || last.kind == K_PROMPT_COMMAND || last.kind == K_REM_COMMAND)
			return true;
		// Back over the lines of a run of SQL*Plus commands to what precedes the run.
		SqlToken first = last;
		// For "set echo on" on one line and "prompt hi" on the next, after a ";", the walk reaches
		// set, finds it a command, sees the ";" before it and returns true.
		while(true)
		{
			while(first.previous != null && first.previous.line == first.line)
				first = first.previous;
			if(!isCommand(first.text))
				return false;
			if(first.previous == null || first.previous.kind == SEMI || first.previous.kind == SLASH
				|| first.previous.kind == K_PROMPT_COMMAND || first.previous.kind == K_REM_COMMAND)
				return true;
			first = first.previous;
		}
	}

	/** First words of the SQL*Plus commands other than PROMPT and REM. */
	private static final String[] COMMANDS = {"set", "show", "spool", "exit", "quit", "whenever", "define",
		"undefine", "variable", "var", "connect", "conn", "exec", "execute", "host", "column", "ttitle", "btitle",
		"pause", "accept", "clear", "break", "compute", "start", "@", "disconnect"};

	/**
	 * Whether a word starting a line begins a SQL*Plus command.
	 */
	public static boolean isCommand(String word)
	{
		for(int i = 0; i < COMMANDS.length; i++)
		{
			if(COMMANDS[i].equals(word))
				return true;
		}
		return false;
	}

	private void scanNumber(int start)
	{
		boolean decimal = false;
		while(pos < source.length() && Character.isDigit(source.charAt(pos)))
			pos++;
		// "1..10" is a range: the first dot of ".." does not start a fraction.
		if(pos < source.length() && source.charAt(pos) == '.' && peek(1) != '.')
		{
			decimal = true;
			pos++;
			while(pos < source.length() && Character.isDigit(source.charAt(pos)))
				pos++;
		}
		// 1e5 and 2.5E-3 are floats; in "1e" or "1ex" the e is not consumed and starts the next
		// word.
		if(pos < source.length() && (source.charAt(pos) == 'e' || source.charAt(pos) == 'E'))
		{
			int firstDigit = (peek(1) == '+' || peek(1) == '-') ? 2 : 1;
			if(Character.isDigit(peek(firstDigit)))
			{
				decimal = true;
				pos += firstDigit;
				while(pos < source.length() && Character.isDigit(source.charAt(pos)))
					pos++;
			}
		}
		add(decimal ? FLOAT_LITERAL : INTEGER_LITERAL, source.substring(start, pos), start);
	}

	/**
	 * Reads '...' from the current quote, keeping doubled quotes; returns the literal with its
	 * quotes.
	 */
	private String scanString() throws SyntaxException
	{
		int start = pos;
		int startLine = line;
		pos++;
		while(true)
		{
			if(pos >= source.length())
				throw new SyntaxException("unterminated string literal", startLine);
			char c = source.charAt(pos);
			// Newlines inside the literal are counted here; add later moves the token back to its
			// first line.
			if(c == '\n')
				newLine(pos);
			if(c == '\'')
			{
				// A doubled quote stays in the text and does not end the literal, e.g. 'it''s' is
				// one token.
				if(peek(1) == '\'')
				{
					pos += 2;
					continue;
				}
				pos++;
				return source.substring(start, pos);
			}
			pos++;
		}
	}

	/**
	 * Reads q'<delimiter>...<delimiter>' and returns it as an ordinary literal.
	 */
	private String scanQuoted() throws SyntaxException
	{
		int startLine = line;
		pos++;
		if(pos >= source.length())
			throw new SyntaxException("unterminated string literal", startLine);
		char open = source.charAt(pos);
		// q'[it's]' closes at "]'", giving the body it's and the literal 'it''s'; any other
		// delimiter, such as !, closes with itself.
		char close = open == '[' ? ']' : open == '{' ? '}' : open == '(' ? ')' : open == '<' ? '>' : open;
		int end = source.indexOf(close + "'", pos + 1);
		if(end < 0)
			throw new SyntaxException("unterminated string literal", startLine);
		String body = source.substring(pos + 1, end);
		for(int i = pos; i < end; i++)
		{
			if(source.charAt(i) == '\n')
				newLine(i);
		}
		pos = end + 2;
		return "'" + body.replaceAll("'", "''") + "'";
	}

	private void scanAttribute(int start)
	{
		int end = pos + 1;
		while(end < source.length() && isWordChar(source.charAt(end)))
			end++;
		String word = source.substring(pos + 1, end).toUpperCase();
		// Only the listed attributes join the %; otherwise the % is a token on its own and the
		// following word is scanned next, e.g. %bulk_exceptions.
		for(int i = 0; i < ATTRIBUTES.length; i++)
		{
			if(ATTRIBUTES[i].equals(word))
			{
				pos = end;
				// The kind is looked up by the upper-case form while the text is lower case, e.g.
				// %ROWTYPE gives the text %rowtype.
				add(kindOf("%" + word), "%" + word.toLowerCase(), start);
				return;
			}
		}
		pos++;
		add(PERCENT, "%", start);
	}

	private void scanSymbol(int start)
	{
		if(pos + 1 < source.length())
		{
			String pair = source.substring(pos, pos + 2);
			for(int i = 0; i < PAIRS.length; i++)
			{
				if(PAIRS[i].equals(pair))
				{
					pos += 2;
					// "||" gets the kind of "|" but keeps its two-character text.
					add(pair.equals("||") ? BAR : kindOf(pair), pair, start);
					return;
				}
			}
		}
		String single = source.substring(pos, pos + 1);
		pos++;
		int kind = kindOf(single);
		add(kind < 0 ? SPECIAL_CHARS : kind, single, start);
	}

	private void add(int kind, String text, int start)
	{
		SqlToken token = SqlToken.create(kind);
		token.kind = kind;
		token.text = text;
		token.offset = start;
		token.length = pos - start;
		// A token that spans lines (a literal) is placed on the line where it starts.
		int startLine = line;
		for(int i = start; i < pos; i++)
		{
			if(source.charAt(i) == '\n')
				startLine--;
		}
		token.line = startLine;
		// The column counts from the last newline before the token and is 1-based, e.g. a token
		// right after a newline is in column 1.
		int lineBegin = source.lastIndexOf('\n', start - 1) + 1;
		token.column = start - lineBegin + 1;
		link(token);
	}

	private void link(SqlToken token)
	{
		// Tokens are both chained and listed, so the list order and the previous and next links
		// always agree.
		token.previous = last;
		if(last != null)
			last.next = token;
		last = token;
		tokens.add(token);
	}
}
