/*
 * Parses input text into statement converters through one StatementParser shared by all instances,
 * and converts single statements into ClassSourceGenerator results. Every constructor supplies new
 * input to that parser, and parse clears the static counters and lists of the converter classes
 * first, so each input starts its numbering afresh.
 */
package com.mimevex.plsql;

import com.mimevex.plsql.parser.StatementParser;
import com.mimevex.plsql.parser.SyntaxException;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

public class Registry
{

  private StatementConverter[] statements;

  /**
   * Static: the first instance creates it and later ones only reset it to their input, so parse
   * reads the input of the most recently constructed instance.
   */
  private static StatementParser parser;

  private static boolean initialized = false;
  
  public static ArrayList parsedResults = new ArrayList();
    
  public Registry(String str)
  {
    if(!initialized)
    {
      parser = new StatementParser(new StringReader(str));
      initialized = true;
    } else
    {
      parser.reset(new StringReader(str));
    }
  }

  public Registry(InputStream in)
  {
    if(!initialized)
    {
      parser = new StatementParser(in);
      initialized = true;
    } else
    {
      parser.reset(in);
    }
  }

  public Registry(Reader in)
  {
    if(!initialized)
    {
      parser = new StatementParser(in);
      initialized = true;
    } else
    {
      parser.reset(in);
    }
  }

  /** 
   * Resets the shared converter state and parses all statements of the input.
   * 
   * @return the parsed statements
   * @exception SyntaxException
   */
  public StatementConverter[] parse() throws SyntaxException,SQLException,Exception
  {
    resetState();
    statements = parser.parseStatements();
    return statements;
  }
  
  /**
   * Converts a single statement and collects the result.
   */
  public ArrayList convert(String statement, StatementConverter converter) throws ConvertException,Exception
  {
	// The static list is replaced, not cleared, so a list returned by an earlier call keeps its
	// contents; a null generator makes the result null.
	parsedResults = new ArrayList();
	ClassSourceGenerator generator = converter.convert(statement);
	if(generator == null) {
		parsedResults = null;
	} else {
		generator.setSourcePath(converter.getName());
		Registry.parsedResults.add(generator);
	}
    return parsedResults;
  }
  
  /**
   * Collections are replaced with new instances, leaving any references held elsewhere to the old
   * contents untouched.
   */
  private void resetState() {
	  CursorDeclaration.resetNameCounters();
	  ColumnRef.cscount = 0;
	  PlSqlVariable.declarations = new ArrayList();
	  StatementConverter.convertedStatements = new ArrayList();
	  PlSqlVariable.countValue = 0;
	  FunctionCallTranslator.counter = 0;
	  ProcedureBody.stateCounter = 0;
	  ProcedureBody.allMethodDeclarations = new ArrayList();
	  StatementConverter2.statementCounter = 0;
	  StatementConverter2.resultSetCounter = 0;
	  PlSqlFunctionCall.nextListId = 0;
	  RoutineSignature.packagePrefix = "";
	  RoutineSignature.returnProcedures = new ArrayList();
	  RoutineSignature.instances = new Hashtable();
  }
}
