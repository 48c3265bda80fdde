/*
 * Turns PL/SQL source text into converter objects by recursive descent over a linked chain of
 * lexer tokens, with one cursor field, `token`, that `next`, `accept` and `expect` move forward
 * and that a few places rewind to a saved token to parse the same text again. `parseStatements`
 * reads the whole input, lexes it and dispatches each top-level item to `createUnit`, `block` or
 * `sqlStatement`, which descend through declarations, statements and expressions down to `primary`
 * and `arguments`. Expressions come out as flat lists of strings, numbers, nested lists and call
 * objects; embedded SQL is rebuilt from the source text by `sqlText` and handed to `SwisSQLAPI`.
 * Shared state ties the methods together: `names` is a scope table that `routine` and
 * `forStatement` copy and restore, `parameterNames` outlives `reset` so later files can reorder
 * named arguments, `subtypes` lasts one input, and `rowNames` with `rowValues` is set only while a
 * trigger body is parsed.
 */
package com.mimevex.plsql.parser;

import com.adventnet.swissqlapi.SwisSQLAPI;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.mimevex.plsql.AssignmentBuilder;
import com.mimevex.plsql.RoutineDefinition;
import com.mimevex.plsql.CaseBlock;
import com.mimevex.plsql.LabelledBlock;
import com.mimevex.plsql.ColumnRef;
import com.mimevex.plsql.CommitStatement;
import com.mimevex.plsql.ConditionBlock;
import com.mimevex.plsql.RoutineSignature;
import com.mimevex.plsql.CursorCloser;
import com.mimevex.plsql.CursorCodegen;
import com.mimevex.plsql.CursorDeclaration;
import com.mimevex.plsql.BasicLoop;
import com.mimevex.plsql.ExceptionInit;
import com.mimevex.plsql.ForStatementBuilder;
import com.mimevex.plsql.FunctionCallTranslator;
import com.mimevex.plsql.ExitStatement;
import com.mimevex.plsql.IfBlockBuilder;
import com.mimevex.plsql.OpenClauseGenerator;
import com.mimevex.plsql.TypeUnit;
import com.mimevex.plsql.PackageDeclaration;
import com.mimevex.plsql.PlSqlFunctionCall;
import com.mimevex.plsql.PlSqlTableDeclaration;
import com.mimevex.plsql.PlSqlVariable;
import com.mimevex.plsql.ProcedureBody;
import com.mimevex.plsql.ProcedureBuilder;
import com.mimevex.plsql.ProcedureCallBuilder;
import com.mimevex.plsql.RecordDeclaration;
import com.mimevex.plsql.ResultBinder;
import com.mimevex.plsql.ResultFetchGenerator;
import com.mimevex.plsql.ReturnBuilder;
import com.mimevex.plsql.RollbackCode;
import com.mimevex.plsql.SavepointStatement;
import com.mimevex.plsql.SqlFragment;
import com.mimevex.plsql.SqlStatementGenerator;
import com.mimevex.plsql.StatementConverter;
import com.mimevex.plsql.StatementConverter2;
import com.mimevex.plsql.ThrowStatement;
import com.mimevex.plsql.TriggerRuleBuilder;
import com.mimevex.plsql.TriggerSetting;
import com.mimevex.plsql.TypeDeclaration;
import com.mimevex.plsql.VarrayDeclaration;
import com.mimevex.plsql.WhileLoop;
import com.mimevex.sql.token.SqlToken;
import com.mimevex.sql.token.TokenConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Recursive-descent parser for PL/SQL source files. It only builds the objects the converters
 * consume (RoutineDefinition, ProcedureBody, StatementConverter2, PlSqlVariable ...) and calls
 * their setters; conversion happens later in StatementConverter.convert.
 *
 * Each CREATE PROCEDURE / FUNCTION / PACKAGE / PACKAGE BODY / TRIGGER / TYPE [BODY] becomes its own
 * StatementConverter. Anonymous blocks and plain SQL statements of the input all go, in order, into
 * one StatementConverter whose query list is created where the first of them appears. SQL*Plus
 * lines and "/" produce nothing. Identifiers and type names are lower-cased.
 *
 * Constructs not handled yet (sub-queries in expressions, SELECT ... BULK COLLECT INTO, FETCH ...
 * LIMIT, EXECUTE IMMEDIATE ... RETURNING, CASE expression values other than a number or a name,
 * trigger WHEN clauses) give a SyntaxException saying so.
 */
public class StatementParser implements TokenConstants
{
	/**
	 * Aliases for the lexer's punctuation kinds, so they can be tested with `is` and `accept` in
	 * the same way as the keyword kinds of TokenConstants.
	 */
	private static final int SLASH = Lexer.SLASH;
	private static final int SEMI = Lexer.SEMI;
	private static final int LPAREN = Lexer.LPAREN;
	private static final int COMMA = Lexer.COMMA;
	private static final int RPAREN = Lexer.RPAREN;
	private static final int DOT = Lexer.DOT;
	private static final int ASSIGN = Lexer.ASSIGN;
	private static final int DOTDOT = Lexer.DOTDOT;
	private static final int ARROW = Lexer.ARROW;
	private static final int LABEL_START = Lexer.LABEL_START;
	private static final int LABEL_END = Lexer.LABEL_END;

	/**
	 * Keywords that give a statement its structure and so cannot be names. Every other keyword of
	 * the token table (COUNT, TYPE, DATE, DBMS_OUTPUT ...) is also accepted as a name.
	 */
	private static final String[] RESERVED = {"BEGIN", "END", "DECLARE", "IF", "THEN", "ELSE", "ELSIF", "LOOP",
		"WHILE", "FOR", "EXCEPTION", "WHEN", "IS", "AS", "CREATE", "PROCEDURE", "FUNCTION", "PACKAGE", "TRIGGER",
		"CURSOR", "SELECT", "INSERT", "UPDATE", "FROM", "WHERE", "INTO", "VALUES", "SET", "AND", "OR", "NOT",
		"NULL", "IN", "BETWEEN", "LIKE", "RETURN", "RAISE", "EXIT", "OPEN", "FETCH", "CLOSE", "COMMIT",
		"ROLLBACK", "SAVEPOINT", "EXECUTE", "GOTO", "CASE", "PRAGMA", "SUBTYPE", "CONSTANT", "DEFAULT", "OF",
		"ON", "BY", "GROUP", "HAVING", "ORDER", "UNION", "INTERSECT", "MINUS", "DISTINCT", "ALL", "USING"};

	/** Operator keywords of expressions, passed on upper-cased. */
	private static final String[] OPERATORS = {"AND", "OR", "NOT", "IS", "NULL", "IN", "BETWEEN", "LIKE", "MOD"};

	/**
	 * Maps the token kind (as Integer) of each reserved word to its text; `identifierLike`
	 * consults only the keys.
	 */
	private static Hashtable reserved = new Hashtable();

	/**
	 * Filled once when the class loads, using `Lexer.kindOf` to turn each reserved word into its
	 * token kind.
	 */
	static
	{
		for(int i = 0; i < RESERVED.length; i++)
			reserved.put(new Integer(Lexer.kindOf(RESERVED[i])), RESERVED[i]);
	}

	private Reader reader;
	/**
	 * The full input text, kept so that `sqlText` can copy the blanks and comments between tokens
	 * by offset.
	 */
	private String source;
	/**
	 * The current token; each token links to its `previous` and `next`, which lets the parser look
	 * ahead and rewind.
	 */
	private SqlToken token;
	/**
	 * The results of the current parse, one StatementConverter per unit, in source order.
	 */
	private ArrayList units;
	/**
	 * Null until the first anonymous block or plain SQL statement; then the shared item list of
	 * that one unit.
	 */
	private ArrayList queryItems;
	/** Routine name to its parameters, to put named arguments in order; kept across the files of a run. */
	private Hashtable parameterNames = new Hashtable();
	/** SUBTYPE name to the text of its base type. */
	private Hashtable subtypes = new Hashtable();
	/**
	 * The names of the variables and parameters declared so far, each to itself, and in a FOR
	 * loop its index to the Java name it goes by there.
	 */
	private Hashtable names = new Hashtable();
	/** CASE expressions of the input so far; each after the first gets a case variable of its own. */
	private int caseExpressions;
	/** In a trigger body, ":new", ":old" and their REFERENCING aliases to "new" or "old"; else null. */
	private Hashtable rowNames;
	/** The Java names of the row values the trigger body reads or writes (new_sal ...), in order. */
	private ArrayList rowValues;

	public StatementParser(Reader reader)
	{
		// Nothing is read or parsed until `parseStatements` is called.
		reset(reader);
	}

	public StatementParser(InputStream in)
	{
		reset(in);
	}

	/**
	 * Re-targets the parser on a new input, dropping everything of the previous one but the
	 * parameters of the routines declared so far.
	 */
	public void reset(Reader reader)
	{
		// `parameterNames` is deliberately left alone so that calls in this input can reorder
		// named arguments of routines declared in an earlier one; `names`, `caseExpressions` and
		// `rowNames` are reset by `parseStatements` instead.
		this.reader = reader;
		this.source = null;
		this.token = null;
		this.units = null;
		this.queryItems = null;
		this.subtypes = new Hashtable();
	}

	public void reset(InputStream in)
	{
		reset(new InputStreamReader(in));
	}

	/**
	 * Parses the whole input.
	 * @return one StatementConverter per top-level unit, in source order
	 * @exception SyntaxException naming the line of the first error
	 */
	public StatementConverter[] parseStatements() throws SyntaxException
	{
		// The whole input is read before lexing because `sqlText` later needs the raw text by
		// offset.
		source = readAll();
		ArrayList tokens = new Lexer().scan(source);
		// Parsing then walks the token chain through `next`; the loop below relies on that chain
		// ending in a token of kind EOF.
		token = (SqlToken)tokens.get(0);
		units = new ArrayList();
		queryItems = null;
		// The counters and scopes of a previous parse must not leak into this one: case variable
		// numbering starts again and no trigger row names are active.
		caseExpressions = 0;
		rowNames = null;
		names = new Hashtable();
		while(token.kind != EOF)
		{
			// Stray separators and PROMPT or REM tokens are consumed one token at a time.
			if(is(SLASH) || is(SEMI) || is(K_PROMPT_COMMAND) || is(K_REM_COMMAND))
			{
				next();
			}
			else if(isSqlPlusCommand())
			{
				// A SQL*Plus command is dropped together with everything else on its line.
				skipLine();
			}
			else if(is(CREATE))
			{
				createUnit();
			}
			else if(is(DECLARE) || is(BEGIN) || is(LABEL_START))
			{
				// Anonymous blocks, including labelled ones, join the shared anonymous unit.
				queryList().add(block());
			}
			else
			{
				// Anything else is taken as plain SQL; `topLevel` is true so that a "/" alone on a
				// line may end it as well as ";".
				sqlStatement(queryList(), true);
			}
		}
		StatementConverter[] result = new StatementConverter[units.size()];
		units.toArray(result);
		return result;
	}

	private String readAll() throws SyntaxException
	{
		if(reader == null)
			throw new SyntaxException("no input", 0);
		try
		{
			StringBuffer buffer = new StringBuffer();
			char[] chunk = new char[8192];
			int read;
			while((read = reader.read(chunk)) > 0)
				buffer.append(chunk, 0, read);
			return buffer.toString();
		}
		catch(IOException e)
		{
			throw new SyntaxException("cannot read the input: " + e.getMessage(), 0);
		}
	}

	// ------------------------------------------------------------------ top level

	/**
	 * The item list of the file's anonymous StatementConverter, created on first use.
	 */
	private ArrayList queryList()
	{
		// The anonymous unit is added to `units` at the position of the first anonymous item, and
		// later items join its list; e.g. a block, a CREATE PROCEDURE and then an INSERT give two
		// units: the anonymous one holding the block and the INSERT, then the procedure.
		if(queryItems == null)
		{
			queryItems = new ArrayList();
			StatementConverter2 query = new StatementConverter2();
			query.setItems(queryItems);
			StatementConverter unit = new StatementConverter();
			unit.setQueryStatement(query);
			units.add(unit);
		}
		return queryItems;
	}

	private boolean isSqlPlusCommand()
	{
		// A command word counts only at the start of the input, as the first token of its line, or
		// right after ";" or "/" on the same line; elsewhere it is an ordinary word.
		if(token.previous != null && token.previous.line == token.line && token.previous.kind != SEMI && token.previous.kind != SLASH)
			return false;
		// EXECUTE IMMEDIATE is PL/SQL; a bare EXECUTE is the SQL*Plus command.
		return Lexer.isCommand(token.text) && !(token.text.equals("execute") && token.next.text.equals("immediate"));
	}

	private void skipLine()
	{
		// Consumes tokens while they lie on the starting line, stopping at the first token of the
		// next line or at EOF.
		int line = token.line;
		while(token.kind != EOF && token.line == line)
			next();
	}

	private void createUnit() throws SyntaxException
	{
		// Remembered so that a CREATE of anything other than a routine, package, trigger or type
		// (a table, an index ...) can be re-read from CREATE as plain SQL.
		SqlToken start = token;
		next();
		// OR must be followed by REPLACE; EDITIONABLE or NONEDITIONABLE is then skipped.
		if(isWord("or"))
		{
			next();
			expectWord("replace");
		}
		if(isWord("editionable") || isWord("noneditionable"))
			next();
		if(is(PROCEDURE) || is(FUNCTION))
		{
			// `nested` is false, so a top-level routine cannot be a bare forward declaration and
			// must have a body.
			RoutineDefinition routine = routine(false);
			StatementConverter unit = new StatementConverter();
			unit.setRoutineStatement(routine);
			units.add(unit);
		}
		else if(is(PACKAGE) && token.next.kind == BODY)
		{
			next();
			next();
			StatementConverter unit = new StatementConverter();
			unit.setPackageBodyStatement(packageBody());
			units.add(unit);
		}
		else if(is(PACKAGE))
		{
			next();
			StatementConverter unit = new StatementConverter();
			unit.setPackageSpecStatement(packageSpec());
			units.add(unit);
		}
		else if(is(TRIGGER))
		{
			next();
			StatementConverter unit = new StatementConverter();
			unit.setTriggerStatement(trigger());
			units.add(unit);
		}
		else if(is(TYPE))
		{
			next();
			StatementConverter unit = new StatementConverter();
			unit.setTypeStatement(typeUnit());
			units.add(unit);
		}
		else
		{
			// Rewinds to CREATE so the whole statement text, CREATE included, goes to
			// `sqlStatement`.
			token = start;
			sqlStatement(queryList(), true);
		}
	}

	// ------------------------------------------------------------------ routines and blocks

	/**
	 * PROCEDURE | FUNCTION name [(params)] [RETURN type] {options} (IS|AS) declarations BEGIN ...
	 * END [name]; A nested routine ending in ";" after its header is a forward declaration.
	 */
	private RoutineDefinition routine(boolean nested) throws SyntaxException
	{
		// Each routine is a method of its own, so its cursors are numbered afresh: a cursor name
		// that another routine of the file declared keeps its name, as its OPEN, FETCH and CLOSE do.
		CursorDeclaration.resetNameCounters();
		// The routine gets a copy of the enclosing scope, so its parameters and locals are visible
		// inside it but vanish afterwards; both exits restore the enclosing table.
		Hashtable enclosing = names;
		names = new Hashtable(enclosing);
		RoutineSignature signature = signature();
		RoutineDefinition routine = new RoutineDefinition();
		routine.setSignature(signature);
		// Only a nested routine may stop at ";" after its header; the returned definition then has
		// a signature and no body.
		if(nested && accept(SEMI))
		{
			names = enclosing;
			return routine;
		}
		if(!accept(IS) && !accept(AS))
			throw error("IS or AS expected");
		// LANGUAGE or EXTERNAL after IS/AS marks a routine with no PL/SQL body, which is refused.
		if(isWord("language") || isWord("external"))
			throw unsupported("external routine");
		ProcedureBody body = new ProcedureBody();
		ArrayList children = new ArrayList();
		ArrayList pragmas = new ArrayList();
		// Declarations run up to BEGIN; `blockBody` then consumes BEGIN through the final ";" and
		// appends the statements after the declarations in `children`.
		declarations(children, pragmas, false);
		blockBody(body, children, pragmas);
		routine.setBody(body);
		names = enclosing;
		return routine;
	}

	/**
	 * PROCEDURE | FUNCTION name [(params)] [RETURN type] {options}
	 */
	private RoutineSignature signature() throws SyntaxException
	{
		// The current token decides the kind; callers reach here only on PROCEDURE or FUNCTION.
		String kind = is(PROCEDURE) ? "procedure" : "function";
		next();
		String name = dottedName();
		RoutineSignature signature = new RoutineSignature();
		// Everything before the last dot becomes the schema: "hr.raise_sal" gives schema "hr" and
		// name "raise_sal".
		if(name.indexOf('.') > 0)
		{
			signature.setSchema(name.substring(0, name.lastIndexOf('.')));
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		signature.setName(name);
		signature.setKind(kind);
		ArrayList params = new ArrayList();
		if(accept(LPAREN))
		{
			do
			{
				params.add(parameter());
			}
			while(accept(COMMA));
			expect(RPAREN, "')'");
		}
		signature.setParams(params);
		// Keyed by the bare name, so a later routine of the same name replaces the parameter list
		// of an earlier one for named-argument ordering.
		parameterNames.put(name, params);
		if(kind.equals("function"))
		{
			// A function must have RETURN; its type text is set as both the return type and the
			// SQL type.
			expect(RETURN, "RETURN");
			String type = typeText();
			signature.setReturnType(type);
			signature.setSqlType(type);
		}
		while(true)
		{
			// AUTHID and its one-word value (CURRENT_USER or DEFINER) are skipped as a pair.
			if(isWord("authid"))
			{
				next();
				next();
			}
			else if(is(DETERMINISTIC) || is(PIPELINED) || isWord("result_cache") || is(PARALLEL_ENABLE))
			{
				next();
				if(is(LPAREN))
					skipGroup();
			}
			else
				break;
		}
		return signature;
	}

	/**
	 * PACKAGE name (IS|AS) {declaration | routine header;} END [name]; The declarations become the
	 * package's statements, the headers its procedures.
	 */
	private PackageDeclaration packageSpec() throws SyntaxException
	{
		PackageDeclaration spec = new PackageDeclaration();
		spec.setPackageName(packageName());
		ArrayList statements = new ArrayList();
		ArrayList procedures = new ArrayList();
		while(!is(END) && !is(EOF))
		{
			if(is(PROCEDURE) || is(FUNCTION))
			{
				RoutineSignature signature = signature();
				// Each header in a specification is ended by ";" and stored as a signature only,
				// with "void" set as its void type.
				signature.setVoidType("void");
				expect(SEMI, "';'");
				procedures.add(signature);
			}
			else
			{
				ArrayList pragmas = new ArrayList();
				declaration(statements, pragmas);
			}
		}
		packageEnd();
		spec.setStatements(statements);
		spec.setProcedures(procedures);
		return spec;
	}

	/**
	 * PACKAGE BODY name (IS|AS) declarations and routines [BEGIN initialisation] END [name];
	 */
	private ProcedureBuilder packageBody() throws SyntaxException
	{
		ProcedureBuilder body = new ProcedureBuilder();
		body.setProcedureName(packageName());
		ArrayList declared = new ArrayList();
		// `packageLevel` lets the declarations stop at END when the body has no BEGIN section.
		declarations(declared, new ArrayList(), true);
		ArrayList members = new ArrayList();
		ArrayList statements = new ArrayList();
		// Nested routines go to the statements and everything else (variables, cursors, types) to
		// the members, each keeping its source order.
		for(int i = 0; i < declared.size(); i++)
		{
			if(declared.get(i) instanceof RoutineDefinition)
				statements.add(declared.get(i));
			else
				members.add(declared.get(i));
		}
		// An initialisation section is parsed as a block and added after the routines; `blockBody`
		// consumes its END and ";", so `packageEnd` is needed only without it.
		if(is(BEGIN))
		{
			ProcedureBody initialisation = new ProcedureBody();
			blockBody(initialisation, new ArrayList(), new ArrayList());
			statements.add(initialisation);
		}
		else
		{
			packageEnd();
		}
		body.setMembers(members);
		body.setStatements(statements);
		return body;
	}

	/**
	 * TRIGGER name (BEFORE|AFTER) event {OR event} ON table [REFERENCING ...] [FOR EACH ROW]
	 * [DECLARE declarations] BEGIN ... END; where event is INSERT, DELETE or UPDATE [OF columns].
	 */
	private TriggerRuleBuilder trigger() throws SyntaxException
	{
		TriggerRuleBuilder trigger = new TriggerRuleBuilder();
		String name = dottedName();
		// The schema part of the trigger name is dropped, as it is for the table name below.
		name = name.substring(name.lastIndexOf('.') + 1);
		trigger.setName(name);
		trigger.setTriggerValue(name);
		// Only BEFORE and AFTER triggers are accepted; INSTEAD OF or another timing word is
		// refused naming that word.
		if(!isWord("before") && !isWord("after"))
			throw unsupported(token.text.toUpperCase() + " trigger");
		trigger.setBeforeOrAfter(token.text);
		next();
		ArrayList actions = new ArrayList();
		do
		{
			if(!is(INSERT) && !is(UPDATE) && !is(DELETE))
				throw error("INSERT, UPDATE or DELETE expected");
			actions.add(token.text);
			next();
			// Column lists are read only after UPDATE, as in UPDATE OF sal, comm.
			if(actions.get(actions.size() - 1).equals("update") && accept(OF))
			{
				ArrayList columns = new ArrayList();
				do
				{
					columns.add(identifier());
				}
				while(accept(COMMA));
				trigger.setColumns(columns);
			}
		}
		while(accept(OR));
		trigger.setActions(actions);
		expect(ON, "ON");
		String table = dottedName();
		trigger.setTableName(table.substring(table.lastIndexOf('.') + 1));
		// A non-null `rowNames` switches on row-value translation in `rowValue` for the rest of
		// the trigger, until it is cleared at the end.
		rowNames = new Hashtable();
		rowNames.put(":new", "new");
		rowNames.put(":old", "old");
		rowValues = new ArrayList();
		if(accept(REFERENCING))
		{
			// Each alias maps to the row it renames: REFERENCING NEW AS n adds ":n" mapped to
			// "new", so ":n.sal" later becomes new_sal.
			while(isWord("old") || isWord("new") || isWord("parent"))
			{
				String row = token.text;
				next();
				accept(AS);
				rowNames.put(":" + identifier(), row);
			}
		}
		// FOR EACH ROW is optional, so statement-level triggers are parsed the same way.
		if(accept(FOR))
		{
			expectWord("each");
			expect(ROW, "ROW");
		}
		if(is(WHEN))
			throw unsupported("trigger WHEN clause");
		ArrayList declarations = new ArrayList();
		ArrayList pragmas = new ArrayList();
		if(accept(DECLARE))
			declarations(declarations, pragmas, false);
		// Declarations are passed on only when there are some; the body itself gets an empty
		// children list apart from its statements.
		if(!declarations.isEmpty())
			trigger.setConditions(declarations);
		ProcedureBody body = new ProcedureBody();
		blockBody(body, new ArrayList(), pragmas);
		trigger.setBody(body);
		// Each row value the body uses is a parameter of the trigger's method, of its column's type.
		ArrayList parameters = new ArrayList();
		// Row values were recorded while the body was parsed, so their parameters follow their
		// first use in the body.
		for(int i = 0; i < rowValues.size(); i++)
		{
			String value = (String)rowValues.get(i);
			PlSqlVariable parameter = new PlSqlVariable();
			parameter.setVariableName(value);
			// The column is the part after the first underscore: with table emp, "new_sal" gives
			// the type "emp.sal%type" and "old_hire_date" gives "emp.hire_date%type".
			parameter.setDataType(trigger.getTableName() + "." + value.substring(value.indexOf('_') + 1) + "%type");
			parameters.add(parameter);
		}
		trigger.setActionParams(parameters);
		// Cleared so that later units do not translate ":new" or ":old".
		rowNames = null;
		return trigger;
	}

	/**
	 * TYPE [BODY] name ... whose conversion is not supported: only the name is kept. A type
	 * specification ends at the first ";" outside parentheses, a type body at the END that closes
	 * it (BEGIN and CASE open a level that END closes; END IF and END LOOP close none).
	 */
	private TypeUnit typeUnit() throws SyntaxException
	{
		// Only the name is kept; the rest of the type is skipped token by token until its end is
		// found.
		boolean body = accept(BODY);
		String name = dottedName();
		TypeUnit type = new TypeUnit();
		type.setPackageName(name.substring(name.lastIndexOf('.') + 1));
		int depth = 0;
		while(!is(EOF))
		{
			// A specification ends at the first ";" outside parentheses, so ";" inside an
			// attribute list does not end it.
			if(!body && depth == 0 && accept(SEMI))
				break;
			// In a body, END IF and END LOOP close nothing, END CASE closes its CASE, and a plain
			// END closes a BEGIN; when depth would fall below zero this END closes the type body
			// itself. E.g. "... IS BEGIN RETURN 1; END; END;" raises depth to 1 at BEGIN, back to
			// 0 at the first END and to -1 at the second, which ends the unit.
			if(body && accept(END))
			{
				if(accept(IF) || accept(LOOP))
					continue;
				accept(CASE);
				if(--depth < 0)
				{
					if(!is(SEMI) && identifierLike())
						next();
					expect(SEMI, "';'");
					break;
				}
				continue;
			}
			// Parentheses count in both forms; BEGIN and CASE open a level only in a body.
			if(is(LPAREN) || (body && (is(BEGIN) || is(CASE))))
				depth++;
			else if(is(RPAREN))
				depth--;
			next();
		}
		return type;
	}

	/**
	 * The package name and the IS or AS after it.
	 */
	private String packageName() throws SyntaxException
	{
		String name = dottedName();
		// The schema part of the package name is dropped and AUTHID with its value is skipped.
		name = name.substring(name.lastIndexOf('.') + 1);
		if(isWord("authid"))
		{
			next();
			next();
		}
		if(!accept(IS) && !accept(AS))
			throw error("IS or AS expected");
		return name;
	}

	private void packageEnd() throws SyntaxException
	{
		expect(END, "END");
		// The package name after END is optional; any name-like token there is taken without
		// comparing it with the package name.
		if(!is(SEMI) && identifierLike())
			next();
		expect(SEMI, "';'");
	}

	/**
	 * name [IN] [OUT] [NOCOPY] type [(:= | DEFAULT) expr]
	 */
	private PlSqlVariable parameter() throws SyntaxException
	{
		PlSqlVariable parameter = new PlSqlVariable();
		// `declared` notes the parameter in the scope, so a FOR loop index of the same name inside
		// the routine is renamed.
		parameter.setVariableName(declared(identifier()));
		if(accept(IN))
			parameter.setInMode("IN");
		if(accept(OUT))
			parameter.setOutMode("OUT");
		accept(NOCOPY);
		parameter.setDataType(typeText());
		if(accept(ASSIGN) || accept(DEFAULT))
		{
			// A parameter default is stored with "=" as its sign; `arguments` copies that
			// expression when a named call skips the parameter.
			parameter.setEqual("=");
			parameter.setExpression(expression());
		}
		return parameter;
	}

	/**
	 * [DECLARE declarations] BEGIN ... END; or a labelled one, as a ProcedureBody.
	 */
	private ProcedureBody block() throws SyntaxException
	{
		// A label before a block read here is consumed and dropped.
		if(is(LABEL_START))
			label();
		ProcedureBody body = new ProcedureBody();
		ArrayList children = new ArrayList();
		ArrayList pragmas = new ArrayList();
		if(accept(DECLARE))
			declarations(children, pragmas, false);
		blockBody(body, children, pragmas);
		return body;
	}

	/**
	 * BEGIN statements [EXCEPTION handlers] END [name]; The declarations are followed by one
	 * StatementConverter2 in the body's children.
	 */
	private void blockBody(ProcedureBody body, ArrayList children, ArrayList pragmas) throws SyntaxException
	{
		expect(BEGIN, "BEGIN");
		StatementConverter2 statements = statements();
		statements.getItems().addAll(0, pragmas);
		if(accept(EXCEPTION))
		{
			body.setExceptionConstant("EXCEPTION");
			body.setExceptionHandlers(handlers());
		}
		expect(END, "END");
		// The block name after END is optional and not compared with any label.
		if(!is(SEMI) && identifierLike())
			next();
		expect(SEMI, "';'");
		// The statements go last, after all declarations already in `children`.
		children.add(statements);
		body.setChildren(children);
	}

	/**
	 * Declarations up to BEGIN (or END in a package): variables, constants, exceptions, cursors,
	 * PRAGMAs and nested routines.
	 */
	private void declarations(ArrayList children, ArrayList pragmas, boolean packageLevel) throws SyntaxException
	{
		// The loop also stops at EOF, after which a missing BEGIN or END is reported by the
		// caller's `expect`.
		while(!is(BEGIN) && !is(EOF) && !(packageLevel && is(END)))
		{
			if(is(PROCEDURE) || is(FUNCTION))
				children.add(routine(true));
			else
				declaration(children, pragmas);
		}
	}

	/**
	 * One variable, constant, exception, cursor or PRAGMA declaration.
	 */
	private void declaration(ArrayList children, ArrayList pragmas) throws SyntaxException
	{
		if(is(PRAGMA))
		{
			next();
			// The error code is the concatenated text of the tokens up to ")", so "-" followed by
			// "20001" gives "-20001".
			if(accept(EXCEPTION_INIT))
			{
				ExceptionInit init = new ExceptionInit();
				expect(LPAREN, "'('");
				init.setExceptionName(identifier());
				expect(COMMA, "','");
				StringBuffer code = new StringBuffer();
				while(!is(RPAREN) && !is(EOF))
				{
					code.append(token.text);
					next();
				}
				init.setErrorCode(code.toString());
				expect(RPAREN, "')'");
				pragmas.add(init);
			}
			else
			{
				// AUTONOMOUS_TRANSACTION, SERIALLY_REUSABLE ... change nothing in the Java.
				while(!is(SEMI) && !is(EOF))
					next();
			}
			expect(SEMI, "';'");
		}
		else if(is(CURSOR))
		{
			children.add(cursor());
		}
		else if(is(TYPE) && token.next.next.kind == IS && token.next.next.next.kind == REF)
		{
			// TYPE t IS REF CURSOR [RETURN type]: t is entered as a RefCursor type.
			next();
			TriggerSetting refCursor = new TriggerSetting();
			// The type name is stored as the table name with "RefCursor" as its value; a RETURN
			// clause after REF CURSOR is skipped with the rest.
			refCursor.setTableName(identifier());
			refCursor.setTriggerValue("RefCursor");
			while(!is(SEMI) && !is(EOF))
				next();
			expect(SEMI, "';'");
			children.add(refCursor);
		}
		else if(is(TYPE))
		{
			children.add(typeDeclaration());
		}
		else if(is(SUBTYPE))
		{
			// SUBTYPE s IS base: later uses of s take the base type's text.
			next();
			String name = identifier();
			expect(IS, "IS");
			// The base text goes through `typeText`, which already resolves an earlier subtype, so
			// a subtype of a subtype maps straight to the base text.
			String base = typeText();
			if(accept(NOT))
				expect(NULL, "NULL");
			// Later `typeText` results equal to this name are replaced by the base text, for the
			// rest of the input.
			subtypes.put(name, base);
			expect(SEMI, "';'");
		}
		else
		{
			children.add(variable());
		}
	}

	/**
	 * TYPE t IS RECORD (field type, ...); TYPE t IS TABLE OF type [INDEX BY type]; or
	 * TYPE t IS VARRAY(n) OF type;
	 */
	private TypeDeclaration typeDeclaration() throws SyntaxException
	{
		// Skips TYPE; the caller has already ruled out the REF CURSOR form.
		next();
		TypeDeclaration type = new TypeDeclaration();
		type.setTypeName(identifier());
		expect(IS, "IS");
		if(accept(RECORD))
		{
			RecordDeclaration record = new RecordDeclaration();
			ArrayList fields = new ArrayList();
			expect(LPAREN, "'('");
			do
			{
				PlSqlVariable field = new PlSqlVariable();
				field.setVariableName(identifier());
				field.setDataType(typeText());
				if(accept(NOT))
					expect(NULL, "NULL");
				// NOT NULL and a default of a record field are parsed only to be skipped; the
				// field keeps just its name and type.
				if(accept(ASSIGN) || accept(DEFAULT))
					expression();
				fields.add(field);
			}
			while(accept(COMMA));
			expect(RPAREN, "')'");
			record.setFields(fields);
			type.setDeclaration(record);
		}
		else if(accept(TABLE))
		{
			expect(OF, "OF");
			PlSqlTableDeclaration table = new PlSqlTableDeclaration();
			table.setType(typeText());
			if(accept(NOT))
				expect(NULL, "NULL");
			if(accept(INDEX))
			{
				expect(BY, "BY");
				table.setIndexBy(typeText());
			}
			type.setDeclaration(table);
		}
		else if(is(VARRAY) || is(VARYING))
		{
			// VARYING ARRAY(n) and VARRAY(n) are the same construct.
			if(accept(VARYING))
				expectWord("array");
			else
				next();
			expect(LPAREN, "'('");
			VarrayDeclaration varray = new VarrayDeclaration();
			// The maximum element count is taken as the text of one token, without checking that
			// it is a number.
			varray.setMaximumElements(token.text);
			next();
			expect(RPAREN, "')'");
			expect(OF, "OF");
			varray.setDataType(typeText());
			if(accept(NOT))
				expect(NULL, "NULL");
			type.setDeclaration(varray);
		}
		else
		{
			throw unsupported("TYPE ... IS " + token.text.toUpperCase());
		}
		expect(SEMI, "';'");
		return type;
	}

	/**
	 * CURSOR c [(name [IN] type [(:= | DEFAULT) expr], ...)] [RETURN type] IS select;
	 */
	private CursorDeclaration cursor() throws SyntaxException
	{
		next();
		CursorDeclaration cursor = new CursorDeclaration();
		String name = identifier();
		cursor.setCursorName(name);
		ArrayList parameters = new ArrayList();
		if(accept(LPAREN))
		{
			do
			{
				PlSqlVariable parameter = new PlSqlVariable();
				// Cursor parameters are not entered in `names`, unlike routine parameters.
				parameter.setVariableName(identifier());
				accept(IN);
				parameter.setDataType(typeText());
				if(accept(ASSIGN) || accept(DEFAULT))
				{
					parameter.setEqual("=");
					parameter.setExpression(expression());
				}
				parameters.add(parameter);
			}
			while(accept(COMMA));
			expect(RPAREN, "')'");
		}
		if(accept(RETURN))
			cursor.setReturnType(typeText());
		expect(IS, "IS");
		// `query` stops at the ";" without consuming it; the id is generated from the name only
		// after the query is parsed.
		cursor.setParsedStatement(query());
		cursor.generateId(name);
		cursor.setExpressions(parameters);
		expect(SEMI, "';'");
		return cursor;
	}

	/**
	 * name [CONSTANT] type [NOT NULL] [(:= | DEFAULT) expr]; or name EXCEPTION;
	 */
	private PlSqlVariable variable() throws SyntaxException
	{
		PlSqlVariable variable = new PlSqlVariable();
		// The name goes into the scope so that a FOR index reusing it gets renamed.
		variable.setVariableName(declared(identifier()));
		if(accept(EXCEPTION))
		{
			variable.setDataType("exception");
		}
		else
		{
			if(accept(CONSTANT))
				variable.setModifier("constant");
			variable.setDataType(typeText());
			if(accept(NOT))
				expect(NULL, "NULL");
			if(accept(ASSIGN) || accept(DEFAULT))
			{
				// A variable keeps ":=" as its sign even when it was declared with DEFAULT.
				variable.setEqual(":=");
				variable.setExpression(expression());
			}
		}
		variable.setTerminator(";");
		expect(SEMI, "';'");
		return variable;
	}

	/**
	 * The source type as text: lower-case, no blanks around parentheses, one blank between the
	 * words of multi-word types, CHAR/BYTE length semantics dropped; e.g. "number(10,2)",
	 * "emp.sal%type", "double precision".
	 */
	private String typeText() throws SyntaxException
	{
		StringBuffer type = new StringBuffer();
		int depth = 0;
		boolean lastWord = false;
		while(true)
		{
			if(is(EOF))
				break;
			// Stop tokens count only at depth 0, so "number(10,2) := 0" stops at ":=" with
			// "number(10,2)" while the comma inside the parentheses is kept.
			if(depth == 0 && (is(SEMI) || is(ASSIGN) || is(DEFAULT) || is(COMMA) || is(RPAREN) || is(IS) || is(AS)
				|| is(NOT) || is(INDEX) || is(DETERMINISTIC) || is(PIPELINED) || is(PARALLEL_ENABLE) || isWord("authid") || isWord("result_cache")))
				break;
			if(is(LPAREN))
			{
				depth++;
				type.append("(");
				lastWord = false;
			}
			else if(is(RPAREN))
			{
				depth--;
				type.append(")");
				lastWord = false;
			}
			else if(is(COMMA) || is(DOT) || token.text.startsWith("%"))
			{
				type.append(token.text);
				lastWord = false;
			}
			else if(depth > 0 && (is(CHAR) || isWord("byte")))
			{
				// length semantics
			}
			else
			{
				// Only two consecutive words get a blank between them, e.g. "double precision"; a
				// word after "(" or "," does not.
				if(lastWord)
					type.append(" ");
				type.append(token.text.toLowerCase());
				lastWord = true;
			}
			next();
		}
		if(type.length() == 0)
			throw error("data type expected");
		String text = type.toString();
		// A subtype is replaced only when the whole type text equals its name.
		if(subtypes.containsKey(text))
			return (String)subtypes.get(text);
		// "long raw" is the one multi-word type returned with its blank removed.
		return text.equals("long raw") ? "longraw" : text;
	}

	// ------------------------------------------------------------------ statements

	/**
	 * Statements up to END, ELSE, ELSIF, EXCEPTION or WHEN.
	 */
	private StatementConverter2 statements() throws SyntaxException
	{
		ArrayList items = new ArrayList();
		// The stop words end a branch of IF or CASE, a block body or an exception handler; the
		// caller consumes and checks whichever one stopped it.
		while(!is(END) && !is(ELSE) && !is(ELSIF) && !is(EXCEPTION) && !is(WHEN) && !is(EOF))
			statement(items);
		StatementConverter2 statements = new StatementConverter2();
		statements.setItems(items);
		return statements;
	}

	private void statement(ArrayList items) throws SyntaxException
	{
		String label = null;
		// A label is read first so that the statement after it can be recognised as a labelled
		// loop or block.
		if(is(LABEL_START))
			label = label();
		if(label != null && (is(FOR) || is(WHILE) || is(LOOP) || is(DECLARE) || is(BEGIN)))
		{
			// A labelled loop or block; the label of other statements (a GOTO target) is dropped.
			LabelledBlock labelled = new LabelledBlock();
			labelled.setName(label);
			ArrayList children = new ArrayList();
			if(is(DECLARE) || is(BEGIN))
			{
				children.add(block());
			}
			else
			{
				// The loop is parsed into a temporary list; numeric FOR and plain LOOP wrap
				// themselves in a one-element list, which is unwrapped so that every labelled loop
				// is stored the same way, alone in a list.
				ArrayList parsed = new ArrayList();
				statement(parsed);
				Object loop = parsed.get(0);
				if(loop instanceof ArrayList)
					loop = ((ArrayList)loop).get(0);
				ArrayList loops = new ArrayList();
				loops.add(loop);
				children.add(loops);
			}
			labelled.setChildren(children);
			items.add(labelled);
		}
		else if(is(IF))
		{
			items.add(ifStatement());
		}
		else if(is(CASE))
		{
			items.add(caseBlock(false));
		}
		else if(is(FOR))
		{
			// Looks two tokens ahead: "FOR r IN c LOOP" and "FOR r IN (SELECT ...) LOOP" are
			// cursor loops, while "FOR i IN 1..10" (a ".." before LOOP) and "FOR i IN REVERSE ..."
			// are numeric loops.
			if(token.next.next.kind == IN && token.next.next.next.kind != REVERSE && !rangeFollows(token.next.next.next))
			{
				items.add(cursorLoop());
			}
			else
			{
				// Numeric FOR loops are stored wrapped in a one-element list, as plain LOOPs are
				// below.
				ArrayList loop = new ArrayList();
				loop.add(forStatement());
				items.add(loop);
			}
		}
		else if(is(WHILE))
		{
			next();
			WhileLoop loop = new WhileLoop();
			loop.setConditionParts(expression());
			expect(LOOP, "LOOP");
			loop.setBody(loopBody());
			items.add(loop);
		}
		else if(is(LOOP))
		{
			next();
			BasicLoop loop = new BasicLoop();
			loop.setLeadingText("loop");
			loop.setBody(statements());
			expect(END, "END");
			expect(LOOP, "LOOP");
			loop.setTrailingText("end loop");
			// A label after END LOOP is kept as the loop's suffix.
			if(!is(SEMI) && identifierLike())
			{
				loop.setSuffix(token.text);
				next();
			}
			loop.setTerminator(";");
			expect(SEMI, "';'");
			ArrayList list = new ArrayList();
			list.add(loop);
			items.add(list);
		}
		else if(is(EXIT))
		{
			next();
			ExitStatement exit = new ExitStatement();
			// EXIT takes an optional label, then an optional WHEN condition.
			if(!is(WHEN) && !is(SEMI) && identifierLike())
			{
				exit.setLabel(token.text);
				next();
			}
			if(accept(WHEN))
			{
				exit.setCondition("when");
				exit.setConditionTokens(expression());
			}
			exit.setSuffix(";");
			expect(SEMI, "';'");
			items.add(exit);
		}
		else if(is(RETURN))
		{
			next();
			ReturnBuilder ret = new ReturnBuilder();
			if(!is(SEMI))
				ret.setExpression(expression());
			expect(SEMI, "';'");
			items.add(ret);
		}
		else if(is(NULL) && token.next.kind == SEMI)
		{
			next();
			next();
		}
		else if(is(RAISE))
		{
			next();
			ThrowStatement raise = new ThrowStatement();
			if(!is(SEMI))
			{
				// The exception name serves as both the SQL state and the exception name; a bare
				// RAISE sets neither.
				String name = dottedName();
				raise.setSqlState(name);
				raise.setExceptionName(name);
			}
			expect(SEMI, "';'");
			items.add(raise);
		}
		else if(is(SELECT) || is(INSERT) || is(UPDATE) || is(DELETE) || is(MERGE) || is(WITH))
		{
			// SQL inside a body ends only at ";", never at a "/" line.
			sqlStatement(items, false);
		}
		else if(is(OPEN))
		{
			next();
			OpenClauseGenerator open = new OpenClauseGenerator();
			open.setCursorName(identifier());
			if(accept(FOR))
			{
				// OPEN rc FOR select | string variable | literal [USING binds]
				open.setStatementKind("for");
				if(is(SELECT) || is(WITH))
				{
					open.setSqlStatement(query());
				}
				else
				{
					ArrayList text = expression();
					// A single unquoted string is a variable holding the query text; anything else
					// (a literal or a concatenation) is kept as the expression list.
					if(text.size() == 1 && text.get(0) instanceof String && !((String)text.get(0)).startsWith("'"))
						open.setSqlVariable((String)text.get(0));
					else
						open.setArgumentList(text);
				}
				if(accept(USING))
					open.setParameters(binds());
				expect(SEMI, "';'");
				items.add(open);
				// Returns at once, because this branch has consumed its own ";".
				return;
			}
			ArrayList values = new ArrayList();
			if(is(LPAREN))
			{
				ArrayList arguments = arguments();
				// `arguments` alternates values and "," separators, so the even positions are the
				// values: [[a], ",", [b]] gives [[a], [b]].
				for(int i = 0; i < arguments.size(); i += 2)
					values.add(arguments.get(i));
			}
			open.setSetClauses(values);
			expect(SEMI, "';'");
			items.add(open);
		}
		else if(is(FETCH))
		{
			next();
			ResultFetchGenerator fetch = new ResultFetchGenerator();
			// BULK COLLECT INTO is marked with "bulk" as the collection variable; LIMIT is refused
			// afterwards.
			fetch.setResultSetVar(identifier());
			if(accept(BULK))
			{
				// every row, into one collection per target
				expectWord("collect");
				fetch.setCollectionVar("bulk");
			}
			expect(INTO, "INTO");
			ArrayList targets = new ArrayList();
			do
			{
				targets.add(dottedName());
			}
			while(accept(COMMA));
			fetch.setColumnNames(targets);
			if(isWord("limit"))
				throw unsupported("FETCH ... LIMIT");
			expect(SEMI, "';'");
			items.add(fetch);
		}
		else if(is(CLOSE))
		{
			next();
			CursorCloser close = new CursorCloser();
			close.setCursorName(identifier());
			expect(SEMI, "';'");
			items.add(close);
		}
		else if(is(EXECUTE) && token.next.kind == IMMEDIATE)
		{
			next();
			next();
			SqlStatementGenerator dynamic = new SqlStatementGenerator();
			ArrayList text = expression();
			// The same rule as OPEN FOR: an unquoted single name is the SQL variable, any other
			// expression is kept as parameters.
			if(text.size() == 1 && text.get(0) instanceof String && !((String)text.get(0)).startsWith("'"))
				dynamic.setSql((String)text.get(0));
			else
				dynamic.setInputParams(text);
			if(accept(INTO))
			{
				ArrayList targets = new ArrayList();
				do
				{
					targets.add(dottedName());
				}
				while(accept(COMMA));
				dynamic.setOutputColumns(targets);
			}
			if(accept(USING))
				dynamic.setParamObjects(binds());
			if(is(RETURNING) || is(RETURN))
				throw unsupported("EXECUTE IMMEDIATE ... " + token.text.toUpperCase());
			expect(SEMI, "';'");
			items.add(dynamic);
		}
		else if(is(COMMIT))
		{
			next();
			// WORK is optional in COMMIT and ROLLBACK.
			accept(WORK);
			CommitStatement commit = new CommitStatement();
			commit.setCommit("commit");
			expect(SEMI, "';'");
			items.add(commit);
		}
		else if(is(ROLLBACK))
		{
			next();
			accept(WORK);
			RollbackCode rollback = new RollbackCode();
			rollback.setRollbackStatement("rollback");
			// ROLLBACK TO [SAVEPOINT] name names the savepoint to return to.
			if(accept(TO))
			{
				accept(SAVEPOINT);
				rollback.setSavepointName(identifier());
			}
			expect(SEMI, "';'");
			items.add(rollback);
		}
		else if(is(SAVEPOINT))
		{
			next();
			SavepointStatement savepoint = new SavepointStatement();
			savepoint.setSavepointName(identifier());
			savepoint.setAssignment("savepoint");
			expect(SEMI, "';'");
			items.add(savepoint);
		}
		else if(is(DECLARE) || is(BEGIN))
		{
			items.add(block());
		}
		else if(is(S_BIND) || identifierLike())
		{
			nameStatement(items);
		}
		else
		{
			throw error("unexpected '" + token.text + "'");
		}
	}

	/**
	 * The bind arguments after USING: [IN | OUT | IN OUT] expr {, ...}, one SqlFragment each with
	 * the expression tokens as items, the mode and source text as text ("IN p_id") and the source
	 * text of the expression as its Java text.
	 */
	private ArrayList binds() throws SyntaxException
	{
		ArrayList binds = new ArrayList();
		do
		{
			// The mode is "", "IN", "OUT" or, for IN OUT, "INOUT"; the empty mode is written as
			// "IN".
			String mode = "";
			if(accept(IN))
				mode = "IN";
			if(accept(OUT))
				mode = mode + "OUT";
			SqlToken start = token;
			SqlFragment bind = new SqlFragment();
			bind.setItems(expression());
			// The text runs from the start of the expression up to the "," or other token that
			// ended it, e.g. "IN p_id" as text and "p_id" as Java text.
			String text = sqlText(start, token);
			bind.setText((mode.length() == 0 ? "IN" : mode) + " " + text);
			bind.setCachedText(text);
			binds.add(bind);
		}
		while(accept(COMMA));
		return binds;
	}

	private String label() throws SyntaxException
	{
		expect(LABEL_START, "'<<'");
		String label = identifier();
		expect(LABEL_END, "'>>'");
		return label;
	}

	/**
	 * IF c THEN ... {ELSIF c THEN ...} [ELSE ...] END IF;
	 */
	private IfBlockBuilder ifStatement() throws SyntaxException
	{
		next();
		ArrayList conditions = new ArrayList();
		ArrayList bodies = new ArrayList();
		IfBlockBuilder block = new IfBlockBuilder();
		do
		{
			// Conditions and bodies are parallel lists, one entry per IF or ELSIF branch.
			conditions.add(expression());
			expect(THEN, "THEN");
			bodies.add(statements());
		}
		while(accept(ELSIF));
		if(accept(ELSE))
			block.setElseBody(statements());
		expect(END, "END");
		expect(IF, "IF");
		expect(SEMI, "';'");
		block.setConditions(conditions);
		block.setBodies(bodies);
		return block;
	}

	/**
	 * CASE [selector] WHEN c THEN ... {WHEN ...} [ELSE ...] END, always in the searched form: a
	 * selector gives the conditions "selector = value", ELSE the condition TRUE. As a statement
	 * (END CASE [label];) the branches are statements; as a value the branches assign their
	 * value, a number (as Long) or a name, to the case variable.
	 */
	private CaseBlock caseBlock(boolean asValue) throws SyntaxException
	{
		next();
		// A simple CASE remembers its selector's first token; the selector is parsed once here
		// only to move past it.
		SqlToken selector = is(WHEN) ? null : token;
		if(selector != null)
			expression();
		ArrayList conditions = new ArrayList();
		ArrayList values = new ArrayList();
		while(accept(WHEN))
		{
			conditions.add(caseCondition(selector));
			expect(THEN, "THEN");
			// As a value each branch gives a single number or name; as a statement each branch is
			// a statement list.
			values.add(asValue ? caseValue() : statements());
		}
		// At least one WHEN is required; ELSE then adds a TRUE condition as the last branch.
		if(conditions.isEmpty())
			throw error("WHEN expected");
		if(accept(ELSE))
		{
			conditions.add(trueCondition());
			values.add(asValue ? caseValue() : statements());
		}
		expect(END, "END");
		CaseBlock block = new CaseBlock();
		if(asValue)
		{
			block.enableCase();
			// Counts CASE expressions over the whole parse: the first uses the case variable
			// CaseBlock provides, the second gets "mimevex_CaseVariable2", the third
			// "mimevex_CaseVariable3", and so on.
			if(++caseExpressions > 1)
				block.setCaseVariable("mimevex_CaseVariable" + caseExpressions);
		}
		else
		{
			expect(CASE, "CASE");
			if(!is(SEMI) && identifierLike())
				next();
			expect(SEMI, "';'");
			// A CASE statement is always in searched form with TRUE as its case expression, each
			// branch holding its full condition.
			block.setCaseExpr(trueCondition());
		}
		block.setConditions(conditions);
		block.setValues(values);
		return block;
	}

	/**
	 * The condition after WHEN; with a selector, "selector = value" with the selector parsed again
	 * from its first token, since each condition needs its own objects.
	 */
	private ArrayList caseCondition(SqlToken selector) throws SyntaxException
	{
		if(selector == null)
			return expression();
		// Rewinds to the selector and parses it again for fresh objects; that parse stops at the
		// WHEN after it, and the cursor then returns to the value. CASE x WHEN 1 THEN gives the
		// condition ["x", "=", 1].
		SqlToken here = token;
		token = selector;
		ArrayList condition = expression();
		token = here;
		condition.add("=");
		condition.addAll(expression());
		return condition;
	}

	private ArrayList trueCondition()
	{
		ArrayList condition = new ArrayList();
		condition.add("TRUE");
		return condition;
	}

	/**
	 * A CASE expression value: only a number (a negative one too) or a name, which takes the type
	 * of its variable.
	 */
	private Object caseValue() throws SyntaxException
	{
		// The line is taken before parsing, so an unsupported value is reported where it starts.
		int line = token.line;
		ArrayList value = expression();
		// A negated number: "-5" gives Long -5, "-2.5" the String "-2.5".
		if(value.size() == 2 && "-".equals(value.get(0)) && value.get(1) instanceof Number)
			return value.get(1) instanceof Double ? "-" + value.get(1) : new Long(-((Number)value.get(1)).longValue());
		// Integer values are widened, so every whole-number value is a Long.
		if(value.size() == 1 && (value.get(0) instanceof Integer || value.get(0) instanceof Long))
			return new Long(((Number)value.get(0)).longValue());
		// A float or an unquoted name becomes its text; a quoted literal falls through to the
		// error.
		if(value.size() == 1 && (value.get(0) instanceof Double
			|| (value.get(0) instanceof String && !((String)value.get(0)).startsWith("'"))))
			return value.get(0).toString();
		throw new SyntaxException("a CASE expression value other than a number or a name is not supported yet", line);
	}

	/**
	 * FOR i IN [REVERSE] a..b LOOP ... END LOOP [label];
	 */
	private ForStatementBuilder forStatement() throws SyntaxException
	{
		next();
		ForStatementBuilder loop = new ForStatementBuilder();
		String index = identifier();
		expect(IN, "IN");
		// Reached only when `statement` found a range or REVERSE; a REVERSE over a query or a
		// cursor name is refused here.
		loop.setReverse(accept(REVERSE));
		if(is(LPAREN) && token.next.kind == SELECT)
			throw unsupported("cursor FOR loop");
		loop.setLower(expression());
		if(!is(DOTDOT))
			throw unsupported("cursor FOR loop");
		next();
		loop.setUpper(expression());
		expect(LOOP, "LOOP");
		// An index named like a variable in scope hides it in the loop; in Java, where a local
		// cannot be declared twice, it takes another name there.
		Hashtable enclosing = names;
		names = new Hashtable(enclosing);
		// With a variable i in scope, the index is called "mimevex_i" in the loop; a loop on i
		// nested in that one gets "mimevex_mimevex_i". The names are restored after the body.
		names.put(index, enclosing.containsKey(index) ? "mimevex_" + enclosing.get(index) : index);
		loop.setVariable((String)names.get(index));
		loop.setBody(loopBody());
		names = enclosing;
		return loop;
	}

	/**
	 * True when a ".." follows at parenthesis depth 0 before LOOP: a numeric range.
	 */
	private boolean rangeFollows(SqlToken from)
	{
		int depth = 0;
		// The scan stops at ";" or EOF as well, where it answers false.
		for(SqlToken t = from; t.kind != EOF && t.kind != SEMI; t = t.next)
		{
			if(t.kind == LPAREN)
				depth++;
			else if(t.kind == RPAREN)
				depth--;
			else if(depth == 0 && t.kind == LOOP)
				return false;
			else if(depth == 0 && t.kind == DOTDOT)
				return true;
		}
		return false;
	}

	/**
	 * FOR r IN c [(args)] LOOP ... END LOOP; or FOR r IN (select) LOOP ... END LOOP;
	 */
	private CursorCodegen cursorLoop() throws SyntaxException
	{
		next();
		CursorCodegen loop = new CursorCodegen();
		// The record variable is not entered in `names`.
		loop.setCursorVar(identifier());
		expect(IN, "IN");
		if(accept(LPAREN))
		{
			// `query` stops at the unmatched ")" of the inline query, which is consumed here.
			loop.setSqlStatement(query());
			expect(RPAREN, "')'");
		}
		else
		{
			// A named cursor may take arguments, of which only the values are kept; named
			// arguments of a cursor are refused by `arguments`.
			loop.uniquifyCursor(identifier());
			ArrayList values = new ArrayList();
			if(is(LPAREN))
			{
				ArrayList arguments = arguments();
				for(int i = 0; i < arguments.size(); i += 2)
					values.add(arguments.get(i));
			}
			loop.setAssignments(values);
		}
		expect(LOOP, "LOOP");
		loop.setBody(loopBody());
		return loop;
	}

	/**
	 * The statements of a loop up to END LOOP [label];
	 */
	private StatementConverter2 loopBody() throws SyntaxException
	{
		StatementConverter2 body = statements();
		expect(END, "END");
		expect(LOOP, "LOOP");
		if(!is(SEMI) && identifierLike())
			next();
		expect(SEMI, "';'");
		return body;
	}

	/**
	 * A statement starting with a name: an assignment, a collection element assignment or a
	 * procedure call.
	 */
	private void nameStatement(ArrayList items) throws SyntaxException
	{
		// Inside a trigger, ":new.sal" is read by `bind` and becomes the row value name, so
		// "new_sal := ..." is assigned.
		String name = rowValue(token) != null ? bind() : dottedName();
		ArrayList arguments = null;
		String field = null;
		// Arguments are read with the name as callee, so named arguments of a known routine are
		// put in parameter order.
		if(is(LPAREN))
			arguments = arguments(name);
		// A field after an element, as in tab(i).f := v, applies only after an index.
		if(arguments != null && accept(DOT))
			field = identifier();
		if(accept(ASSIGN))
		{
			ArrayList value = expression();
			if(arguments == null)
			{
				PlSqlVariable assignment = new PlSqlVariable();
				assignment.setVariableName(name);
				assignment.setEqual(":=");
				assignment.setExpression(value);
				assignment.setTerminator(";");
				items.add(assignment);
			}
			else
			{
				// An element assignment needs exactly one index; two indexes give three entries
				// ([i], ",", [j]).
				if(arguments.size() != 1)
					throw error("one index expected");
				AssignmentBuilder assignment = new AssignmentBuilder();
				assignment.setTarget(name);
				assignment.setIndex((ArrayList)arguments.get(0));
				assignment.setField(field);
				assignment.setExpression(value);
				ArrayList list = new ArrayList();
				list.add(assignment);
				items.add(list);
			}
		}
		else if(is(SEMI))
		{
			FunctionCallTranslator call = new FunctionCallTranslator();
			// The name's parts are mapped by count: "p" gives owner p, "pkg.p" owner pkg and
			// function p, and "a.b.c" owner c, fallback owner b and pending name a.
			String[] parts = name.split("\\.");
			if(parts.length == 1)
			{
				call.setOwner(parts[0]);
			}
			else if(parts.length == 2)
			{
				call.setOwner(parts[0]);
				call.setSeparator(".");
				call.setFunctionName(parts[1]);
			}
			else
			{
				call.setOwner(parts[2]);
				call.setFallbackOwner(parts[1]);
				call.setPendingName(parts[0]);
			}
			call.setArguments(arguments == null ? new ArrayList() : arguments);
			call.setSuffix(";");
			ProcedureCallBuilder statement = new ProcedureCallBuilder();
			statement.setCall(call);
			items.add(statement);
		}
		else
		{
			throw error("':=' or ';' expected after '" + name + "'");
		}
		// Both the assignment and the call forms end on this ";".
		expect(SEMI, "';'");
	}

	/**
	 * WHEN name {OR name} THEN statements ... One ConditionBlock per name, each with its own
	 * statements (conversion changes them); OTHERS last.
	 */
	private ArrayList handlers() throws SyntaxException
	{
		ArrayList handlers = new ArrayList();
		ConditionBlock others = null;
		// An EXCEPTION section without any WHEN is an error.
		if(!is(WHEN))
			throw error("WHEN expected");
		while(accept(WHEN))
		{
			ArrayList exceptions = new ArrayList();
			exceptions.add(dottedName());
			while(accept(OR))
				exceptions.add(dottedName());
			expect(THEN, "THEN");
			// The handler statements are parsed once per exception name by rewinding to the same
			// start, so WHEN a OR b THEN x; gives two handlers with separate statement objects,
			// and the cursor ends after the last parse.
			SqlToken start = token;
			for(int i = 0; i < exceptions.size(); i++)
			{
				token = start;
				ConditionBlock handler = new ConditionBlock();
				handler.setKey((String)exceptions.get(i));
				handler.setBody(statements());
				// OTHERS is held back and added last wherever it appeared; a later OTHERS replaces
				// an earlier one.
				if(exceptions.get(i).equals("others"))
					others = handler;
				else
					handlers.add(handler);
			}
		}
		if(others != null)
			handlers.add(others);
		return handlers;
	}

	// ------------------------------------------------------------------ embedded SQL

	/**
	 * One SQL statement up to ";" (or a "/" line at top level). A SELECT's INTO targets are cut
	 * out of the text and follow the statement as a ResultBinder.
	 */
	private void sqlStatement(ArrayList items, boolean topLevel) throws SyntaxException
	{
		SqlToken first = token;
		SqlToken into = null;
		SqlToken afterInto = null;
		ArrayList targets = new ArrayList();
		int depth = 0;
		while(!is(EOF))
		{
			// A ";" inside parentheses does not end the statement.
			if(depth == 0 && is(SEMI))
				break;
			// At top level a "/" ends the statement only when it is alone on its line: the token
			// before it lies on an earlier line and the token after it on a later line or at EOF.
			if(topLevel && is(SLASH) && token.previous.line < token.line && (token.next.kind == EOF || token.next.line > token.line))
				break;
			if(is(LPAREN))
				depth++;
			else if(is(RPAREN))
				depth--;
			else if(depth == 0 && is(INTO) && first.kind == SELECT && into == null)
			{
				into = token;
				next();
				do
				{
					targets.add(dottedName());
				}
				while(accept(COMMA));
				afterInto = token;
				// The targets have already been consumed, so the loop continues without another
				// `next`.
				continue;
			}
			else if(depth == 0 && (is(BULK) || ((is(RETURNING) || is(RETURN)) && first.kind == SELECT)))
			{
				throw unsupported(token.text.toUpperCase() + " clause");
			}
			next();
		}
		// Nothing was consumed, e.g. a statement starting with ")" at depth 0 or EOF.
		if(token == first)
			throw error("unexpected '" + token.text + "'");
		String text;
		if(into != null)
			text = sqlText(first, into) + " " + sqlText(afterInto, token);
		else
			text = sqlText(first, token);
		if(!is(EOF))
			next();
		SwisSQLStatement statement = null;
		try
		{
			statement = new SwisSQLAPI(text).parse();
		}
		catch(Exception e)
		{
			// A failing SELECT ... INTO is an error, since its targets need a parsed query; any
			// other failing statement falls back to literal text below.
			if(into != null)
				throw new SyntaxException("SQL statement not understood: " + e.getMessage(), first.line);
		}
		if(statement != null)
		{
			items.add(statement);
		}
		else
		{
			// Text the SQL library cannot parse is run as it stands.
			SqlStatementGenerator literal = new SqlStatementGenerator();
			ArrayList quoted = new ArrayList();
			// Single quotes are doubled inside the quoted literal: it's becomes 'it''s'.
			quoted.add("'" + text.replaceAll("'", "''") + "'");
			literal.setInputParams(quoted);
			items.add(literal);
		}
		if(into != null)
		{
			ResultBinder binder = new ResultBinder();
			binder.setColumns(targets);
			items.add(binder);
		}
	}

	/**
	 * A query up to the ";" or the ")" that ends it, which is not consumed.
	 */
	private SwisSQLStatement query() throws SyntaxException
	{
		SqlToken first = token;
		int depth = 0;
		// Stops at ";" or at the ")" that closes an enclosing group, without consuming either; the
		// caller expects it.
		while(!is(EOF) && !(depth == 0 && (is(SEMI) || is(RPAREN))))
		{
			if(is(LPAREN))
				depth++;
			else if(is(RPAREN))
				depth--;
			next();
		}
		try
		{
			return new SwisSQLAPI(sqlText(first, token)).parse();
		}
		catch(Exception e)
		{
			throw new SyntaxException("query not understood: " + e.getMessage(), first.line);
		}
	}

	/**
	 * The source text from first up to (not including) end, with identifiers lower-cased and
	 * everything else, blanks and comments included, as written.
	 */
	private String sqlText(SqlToken first, SqlToken end)
	{
		StringBuffer text = new StringBuffer();
		for(SqlToken t = first; t != end && t.kind != EOF; t = t.next)
		{
			if(t != first)
				text.append(source.substring(t.previous.offset + t.previous.length, t.offset));
			// A trigger row value such as ":new.sal" is written as "new_sal", and its "." and
			// field tokens are skipped.
			String row = rowValue(t);
			if(row != null)
			{
				text.append(row);
				t = t.next.next;
			}
			else if(t.kind == S_IDENTIFIER)
				text.append(t.previous != null && t.previous.kind == DOT ? t.text : javaName(t.text));
			else
				text.append(source.substring(t.offset, t.offset + t.length));
		}
		return text.toString();
	}

	// ------------------------------------------------------------------ expressions

	/**
	 * An expression as the flat token list SqlExpressionConverter reads: names as one dotted
	 * String, numbers as Integer/Long/Double, literals with their quotes, operators as Strings,
	 * "(" group ")" with the group as a nested list, calls as PlSqlFunctionCall or ColumnRef.
	 */
	private ArrayList expression() throws SyntaxException
	{
		return expression(false);
	}

	/**
	 * An expression, or with notOperand the operand of a prefix NOT, which ends before the next
	 * AND or OR of its level (but for the AND of a BETWEEN).
	 */
	private ArrayList expression(boolean notOperand) throws SyntaxException
	{
		ArrayList list = new ArrayList();
		boolean operand = false;
		boolean between = false;
		// The operand of a prefix NOT stops before its level's OR, or before an AND that does not
		// belong to a BETWEEN.
		while(!endOfExpression() && !(notOperand && (is(OR) || (is(AND) && !between))))
		{
			// Two operands in a row: the expression ended before the second one.
			boolean startsOperand = !isOperatorWord() && (is(LPAREN) || is(INTEGER_LITERAL) || is(FLOAT_LITERAL)
				|| is(S_CHAR_LITERAL) || is(S_BIND) || is(CASE) || identifierLike());
			// An operand right after another ends the expression, but "(" may still follow an
			// operand.
			if(operand && startsOperand && !is(LPAREN))
				break;
			// NOT where an operand is due (not IS NOT, NOT IN ...) goes with its operand into one
			// nested list, [NOT, [operand]].
			boolean prefix = is(NOT) && !operand && (list.isEmpty() || !"IS".equals(list.get(list.size() - 1)));
			// The flag records whether the token just handled was an operand, which the checks on
			// the next token rely on.
			operand = startsOperand;
			if(prefix)
			{
				// "NOT a AND b" gives [["NOT", ["a"]], "AND", "b"], since the operand stops at
				// AND.
				next();
				ArrayList negated = new ArrayList();
				negated.add("NOT");
				negated.add(expression(true));
				list.add(negated);
				operand = true;
			}
			else if(is(LPAREN))
			{
				group(list);
			}
			else if(is(INTEGER_LITERAL))
			{
				long value = Long.parseLong(token.text);
				// Values up to Integer.MAX_VALUE are Integers; 3000000000 becomes a Long.
				if(value <= Integer.MAX_VALUE)
					list.add(new Integer((int)value));
				else
					list.add(new Long(value));
				next();
			}
			else if(is(FLOAT_LITERAL))
			{
				list.add(new Double(token.text));
				next();
			}
			else if(is(S_CHAR_LITERAL))
			{
				list.add(token.text);
				next();
			}
			else if(is(S_BIND))
			{
				list.add(bind());
			}
			else if(!list.isEmpty() && (is(IN) || (is(NOT) && token.next.kind == IN)))
			{
				// x [NOT] IN (...) goes into a group of its own when its condition holds more, as
				// the converter's IN takes the rest of its list.
				int start = list.size();
				// Walks back to the last AND or OR. E.g. for "a = 1 AND b IN (1, 2)" the tail [b]
				// is moved into a new list, which becomes [b, IN, "(", 1, ",", 2, ")"], and the
				// list ends as [a, "=", 1, AND, "(", that list, ")"].
				while(start > 0 && !"AND".equals(list.get(start - 1)) && !"OR".equals(list.get(start - 1)))
					start--;
				ArrayList in = new ArrayList(list.subList(start, list.size()));
				list.subList(start, list.size()).clear();
				if(accept(NOT))
					in.add("NOT");
				next();
				in.add("IN");
				if(!is(LPAREN))
					throw error("'(' expected after IN");
				group(in);
				// An IN making up the whole expression stays flat instead of being wrapped.
				if(list.isEmpty() && (endOfExpression() || (notOperand && (is(OR) || is(AND)))))
					list.addAll(in);
				else
				{
					list.add("(");
					list.add(in);
					list.add(")");
				}
				operand = true;
			}
			else if(isOperatorWord())
			{
				// The BETWEEN flag stays set until its AND is seen, so "x BETWEEN 1 AND 2" inside
				// a NOT operand does not stop at that AND.
				between = is(BETWEEN) || (between && !is(AND));
				list.add(token.text.toUpperCase());
				next();
			}
			else if(is(CASE))
			{
				list.add(caseBlock(true));
			}
			else if(identifierLike())
			{
				list.add(primary());
			}
			else if(token.kind >= SLASH && token.kind != SEMI)
			{
				list.add(token.text);
				next();
			}
			else
			{
				throw error("unexpected '" + token.text + "' in expression");
			}
		}
		// An expression needs at least one token; e.g. "x := ;" fails here.
		if(list.isEmpty())
			throw error("expression expected");
		return list;
	}

	/**
	 * A bind name with its fields (:x.f); in a trigger body a row value (:new.sal) gives the
	 * Java name the trigger's method takes it under (new_sal).
	 */
	private String bind() throws SyntaxException
	{
		String row = rowValue(token);
		if(row != null)
		{
			// Skips the bind, the "." and the field, the three tokens of a row value.
			next();
			next();
			next();
			return row;
		}
		// Other binds keep their field chain with dots: ":x.f.g" stays ":x.f.g".
		StringBuffer bind = new StringBuffer(token.text);
		next();
		while(is(DOT))
		{
			next();
			bind.append(".").append(token.text);
			next();
		}
		return bind.toString();
	}

	/**
	 * The Java name of the row value that starts at bind (:new.sal gives new_sal), noted as a
	 * parameter of the trigger; null outside a trigger body or for another bind.
	 */
	private String rowValue(SqlToken bind)
	{
		// Applies only in a trigger body, to a known row name or alias followed by ".".
		if(rowNames == null || bind.kind != S_BIND || !rowNames.containsKey(bind.text) || bind.next.kind != DOT)
			return null;
		// With REFERENCING NEW AS n, ":n.sal" gives "new_sal"; the field is lower-cased.
		String name = rowNames.get(bind.text) + "_" + bind.next.next.text.toLowerCase();
		// Each row value is recorded once, in order of first use; since `sqlText` and
		// `nameStatement` call this too, the order follows the first place any of them sees it.
		if(!rowValues.contains(name))
			rowValues.add(name);
		return name;
	}

	private boolean endOfExpression()
	{
		// Besides statement punctuation, WHEN ends a CASE selector, INTO, FROM and USING end
		// select items and dynamic SQL, and ARROW ends an argument name.
		return is(EOF) || is(SEMI) || is(COMMA) || is(RPAREN) || is(DOTDOT) || is(THEN) || is(LOOP) || is(ELSE)
			|| is(ELSIF) || is(END) || is(WHEN) || is(INTO) || is(USING) || is(FROM) || is(ASSIGN) || is(ARROW);
	}

	private boolean isOperatorWord()
	{
		for(int i = 0; i < OPERATORS.length; i++)
		{
			// MOD followed by "(" is the MOD function and is left to `primary`; otherwise MOD is
			// an operator.
			if(token.kind == Lexer.kindOf(OPERATORS[i]) && !(is(MOD) && token.next.kind == LPAREN))
				return true;
		}
		return false;
	}

	/**
	 * A parenthesised group. After IN it stays flat with "," between the values; otherwise the
	 * parentheses surround the nested list.
	 */
	private void group(ArrayList list) throws SyntaxException
	{
		Object previous = list.isEmpty() ? null : list.get(list.size() - 1);
		next();
		if(is(SELECT))
			throw unsupported("sub-query in an expression");
		// After IN the values stay flat: "IN (1, 2)" adds "(", 1, ",", 2, ")".
		if("IN".equals(previous))
		{
			list.add("(");
			while(true)
			{
				list.addAll(expression());
				if(!accept(COMMA))
					break;
				list.add(",");
			}
			expect(RPAREN, "')'");
			list.add(")");
			return;
		}
		// Any other group is one nested list between "(" and ")".
		ArrayList inner = expression();
		expect(RPAREN, "')'");
		list.add("(");
		list.add(inner);
		list.add(")");
	}

	/**
	 * A name, a cursor attribute (c%notfound), or a call: pkg.f(..) and f(a, b) become a
	 * PlSqlFunctionCall, name(x) a ColumnRef (element or one-argument function).
	 */
	private Object primary() throws SyntaxException
	{
		String name = dottedName();
		// A cursor attribute is one string: "c" with "%notfound" gives "c%notfound".
		if(token.text.startsWith("%") && token.text.length() > 1)
		{
			name = name + token.text;
			next();
			return name;
		}
		// The trigger predicates are the flags the trigger method declares in upper case;
		// UPDATING('col') stands for the UPDATING flag.
		if(name.equals("inserting") || name.equals("updating") || name.equals("deleting"))
		{
			if(is(LPAREN))
				skipGroup();
			return name.toUpperCase();
		}
		if(!is(LPAREN))
			return name;
		ArrayList arguments = arguments(name);
		String[] parts = name.split("\\.");
		// A one-part name with one argument becomes a ColumnRef, which covers both tab(i) and
		// upper(x).
		if(parts.length == 1 && arguments.size() == 1)
		{
			ColumnRef element = new ColumnRef();
			element.setIdentifier(name);
			element.setExpression((ArrayList)arguments.get(0));
			if(accept(DOT))
			{
				// a field of an existing element is read as it stands
				element.setAttributeIdentifier(identifier());
				element.setDirectAccess();
			}
			return element;
		}
		PlSqlFunctionCall call = new PlSqlFunctionCall();
		if(parts.length == 1)
		{
			call.setIdentifier(name);
		}
		else
		{
			// "a.b.c(...)" sets user a, identifier b and additional id c; "pkg.f(...)" sets
			// identifier pkg and additional id f.
			if(parts.length > 2)
				call.setUser(parts[parts.length - 3]);
			call.setIdentifier(parts[parts.length - 2]);
			call.setDot(".");
			call.setAdditionalId(parts[parts.length - 1]);
		}
		call.setArguments(arguments);
		return call;
	}

	/**
	 * "(" [arg {"," arg}] ")" as [[arg1 tokens], ",", [arg2 tokens] ...]; "name =>" is dropped.
	 */
	private ArrayList arguments() throws SyntaxException
	{
		return arguments(null);
	}

	/**
	 * The arguments of a call to callee. Named arguments ("name => value") of a routine declared
	 * in this input or an earlier one (pkg.p looked up as p) are put in the order of its
	 * parameters, a skipped parameter taking its DEFAULT; named arguments of a routine not known
	 * here are refused.
	 */
	private ArrayList arguments(String callee) throws SyntaxException
	{
		expect(LPAREN, "'('");
		ArrayList arguments = new ArrayList();
		// An empty argument list "()" returns an empty list.
		if(accept(RPAREN))
			return arguments;
		Hashtable named = new Hashtable();
		int positional = 0;
		// The callee is looked up by its last part, so "pkg.p" finds the parameters of p.
		ArrayList params = callee == null ? null : (ArrayList)parameterNames.get(callee.substring(callee.lastIndexOf('.') + 1));
		while(true)
		{
			String name = null;
			// A name followed by "=>" is a named argument; it is refused when the callee's
			// parameters are unknown.
			if(identifierLike() && token.next.kind == ARROW)
			{
				if(params == null)
					throw unsupported("a named argument of " + (callee == null ? "a cursor" : callee + ", whose parameters are not known,"));
				name = token.text;
				next();
				next();
			}
			ArrayList argument = expression();
			if(name != null)
				named.put(name, argument);
			else if(named.isEmpty())
				positional++;
			arguments.add(argument);
			if(!accept(COMMA))
				break;
			arguments.add(",");
		}
		expect(RPAREN, "')'");
		if(named.isEmpty())
			return arguments;
		ArrayList ordered = new ArrayList();
		for(int i = 0; i < params.size(); i++)
		{
			PlSqlVariable param = (PlSqlVariable)params.get(i);
			// E.g. for p(a, b := 0, c) called as p(1, c => 3): a takes [1], b its default copied
			// as [0], c takes [3], giving [[1], ",", [0], ",", [3]].
			Object argument = i < positional ? arguments.get(2 * i) : named.remove(param.getVariableName());
			if(argument == null && !param.getExpression().isEmpty())
				argument = new ArrayList(param.getExpression());
			if(argument == null)
				throw error("no value for " + param.getVariableName() + " in the call of " + callee);
			if(i > 0)
				ordered.add(",");
			ordered.add(argument);
		}
		// A named argument left over matches no parameter of the callee.
		if(!named.isEmpty())
			throw error(callee + " has no parameter " + named.keys().nextElement());
		return ordered;
	}

	// ------------------------------------------------------------------ tokens

	private String dottedName() throws SyntaxException
	{
		// Only the first part goes through `javaName`; the parts after a dot are kept as written.
		StringBuffer name = new StringBuffer(javaName(identifier()));
		while(is(DOT) && token.next != null)
		{
			next();
			name.append(".").append(identifier());
		}
		return name.toString();
	}

	/**
	 * Notes a declared variable or parameter name, which a FOR loop index of that name hides.
	 */
	private String declared(String name)
	{
		// Each name maps to itself; only `forStatement` adds entries mapping to another name.
		names.put(name, name);
		return name;
	}

	/**
	 * The name a variable goes by here: a FOR loop index that hides another variable is renamed.
	 */
	private String javaName(String name)
	{
		// A name not in scope is returned unchanged.
		return names.containsKey(name) ? (String)names.get(name) : name;
	}

	private String identifier() throws SyntaxException
	{
		if(!identifierLike())
			throw error("name expected but '" + token.text + "' found");
		String text = token.text;
		// A quoted identifier loses its quotes and keeps its case: "Emp" in quotes gives Emp.
		if(is(S_QUOTED_IDENTIFIER))
			text = text.substring(1, text.length() - 1);
		next();
		return text;
	}

	/**
	 * Identifiers, quoted identifiers and every keyword that gives no statement its structure.
	 */
	private boolean identifierLike()
	{
		if(is(S_IDENTIFIER) || is(S_QUOTED_IDENTIFIER))
			return true;
		// Token kinds strictly between EOF and S_NUMBER, keywords included, count as names unless
		// they are in the reserved table.
		return token.kind > EOF && token.kind < S_NUMBER && !reserved.containsKey(new Integer(token.kind));
	}

	private boolean is(int kind)
	{
		return token.kind == kind;
	}

	private boolean isWord(String word)
	{
		// A string literal with the same text never matches.
		return token.text.equals(word) && token.kind != S_CHAR_LITERAL;
	}

	private void next()
	{
		// Stays on the last token of the chain (EOF), so callers never run past the end.
		if(token.next != null)
			token = token.next;
	}

	private boolean accept(int kind)
	{
		if(token.kind == kind)
		{
			next();
			return true;
		}
		return false;
	}

	private void expect(int kind, String what) throws SyntaxException
	{
		// The found token is named in the message, or "end of input" at EOF.
		if(!accept(kind))
			throw error(what + " expected but '" + (is(EOF) ? "end of input" : token.text) + "' found");
	}

	private void expectWord(String word) throws SyntaxException
	{
		if(!isWord(word))
			throw error(word.toUpperCase() + " expected but '" + token.text + "' found");
		next();
	}

	private void skipGroup() throws SyntaxException
	{
		// Starts on the "(" and consumes through its matching ")", so nested groups are skipped
		// too.
		int depth = 0;
		do
		{
			if(is(LPAREN))
				depth++;
			else if(is(RPAREN))
				depth--;
			if(is(EOF))
				throw error("')' expected");
			next();
		}
		while(depth > 0);
	}

	private SyntaxException error(String message)
	{
		// Errors report the line of the current token.
		return new SyntaxException(message, token.line);
	}

	private SyntaxException unsupported(String construct)
	{
		return new SyntaxException(construct + " is not supported yet", token.line);
	}
}
