/*
 * Holds one parsed PL/SQL call (owner, optional separator, function name and argument tokens) and
 * renders it as Java source text. resolve must run before toString. It normalizes and re-maps the
 * names, moves OUT and IN OUT arguments into output bindings, converts the argument tokens, adds
 * dbms_sql column types and stores the type table. toString then picks one rendering branch by
 * owner and function name, writing into the shared output buffer. appendArguments writes argument
 * tokens into that buffer, and appendOutTarget writes the assignment target for calls that return
 * OUT values.
 */
package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;
import com.mimevex.plsql.util.CursorNames;
import com.mimevex.plsql.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/*
 * Objective : Provide a container for holding a Function Call
 *
 *
 * */
public class FunctionCallTranslator {
	/**
	 * Package or routine name written before the separator; resolve may replace it with a
	 * normalized, aliased or fallback name.
	 */
	private String owner;

	private String separator;

	/**
	 * Starts as an empty string so that resolve's length() == 0 tests can tell a bare routine call
	 * from a package-qualified one.
	 */
	private String functionName = new String();

	private String suffix;

	/**
	 * Argument tokens: plain Strings, with "," as its own token, or nested ArrayLists that
	 * appendArguments flattens.
	 */
	private ArrayList arguments = null;

	/**
	 * Arguments at OUT or IN OUT positions, filled by resolve in call order and unpacked by
	 * toString when several exist.
	 */
	private ArrayList outputBindings = null;

	private String returnType;

	private String aliasName;

	/**
	 * Rebuilt by each toString; appendArguments and PackageCallRewriter write into this same
	 * buffer.
	 */
	private StringBuffer output = new StringBuffer();

	/**
	 * Becomes the owner when the parsed call had only one name, which then moves to functionName.
	 */
	private String fallbackOwner;

	/**
	 * Cleared by resolve when AliasMap maps the owner to null or an empty string; toString then
	 * emits the call commented out.
	 */
	private boolean supported = true;

	/**
	 * Java class thrown for raise_application_error when its first argument names a type in the
	 * type table.
	 */
	private String exceptionClass = null;

	public static int counter = 0;

	/**
	 * Rendered htp call, built by resolve when the owner is htp; when set, toString writes it in
	 * place of the other branches.
	 */
	private HtpFunctionConverter htpCall = null;

	/**
	 * Suffix for the instance variable of a registry routine, counted per owner in the type table
	 * under owner + "mimevexInstance".
	 */
	private int nestingLevel = 0;

	/**
	 * Second fallback name, shifted into fallbackOwner by resolve after fallbackOwner becomes the
	 * owner.
	 */
	private String pendingName;

	private Comment prefix;
	
	/**
	 * First OUT or IN OUT argument; the target of the assignment when outCount is 1.
	 */
	private Object firstArg;
	
	private int outCount=0;
	
	/**
	 * Type table passed to resolve; appendArguments reads it to match argument types, so it is
	 * empty until resolve has run.
	 */
	private Hashtable  typeMap;

	public static boolean debugEnabled = false;

	/**
	 * Function name before resolve lowercases it and applies AliasMap; used for package routine
	 * calls.
	 */
	String originalName = "";
  /**
   * Position in the called routine's parameter list; it persists across appendArguments calls,
   * including recursive ones, and is reset when it reaches the list's size.
   */
  int argIndex=0;

	public String getOwner() {
		return owner;
	}

	public String getFunctionName() {
		return functionName;
	}

	public ArrayList getArguments() {
		return arguments;
	}

	public String toString() {
		// Reset so that calling toString twice does not repeat the text.
		output = new StringBuffer();
		if (prefix != null) {
			output.append(prefix.toString());
		}
		// A name parsed with empty brackets is cut at the bracket, e.g. "open()" becomes "open".
		if(functionName.endsWith("()"))
		{
			functionName=functionName.substring(0,functionName.indexOf('('));
		}
        if(owner!=null && functionName!=null && owner.equalsIgnoreCase("dbms_sql") && functionName.equalsIgnoreCase("parse")){
        	if(DatabaseOptions.options.getProperty("TimesTen").trim().equalsIgnoreCase("true")){
        		output.append(" dbms_sql.useUpdateableResultSet = false; \n");
        	}
        }
		
		// The message line ends with "//", so the call written after it becomes a Java comment;
		// the newline added at the end of the method closes that comment.
		if (!supported) {
			output.append("// EXAMPLE CONVERTER Message: Function " + owner
					+ separator + functionName + " not yet supported\n");
			output.append("//");
		}

		// For owner "pkg", function "run" and nestingLevel 2 this writes "pkg pkg2 = new pkg();"
		// and then "pkg2.run(...);".
		if (PackageDeclaration.registry.contains(owner + "." + functionName)) {
			output.append(owner + " ");
			output.append(owner + "" + nestingLevel);
			output.append(" = new ");
			output.append(owner);
			output.append("()");
			output.append(";\n");

			output.append(owner + "" + nestingLevel);
			output.append(".");
			output.append(functionName);
			output.append("(");

			if (arguments != null) {
				if (!arguments.isEmpty())
					appendArguments(arguments);
			}
			output.append(")");
			output.append(";\n");
		}

		else if (owner.equalsIgnoreCase("raise_application_error")) {
			if(exceptionClass!=null)
			{
				output.append("throw new "+exceptionClass+"(");
			}
			else
			output.append("throw new SQLException(");
			// Element 0 is the error number, element 1 the comma, and element 2 the message token
			// list. Without an exception of its own the number is the SQLException's error code,
			// which OTHERS handlers catch and SQLCODE reads.
			appendArguments((ArrayList) arguments.get(2));
			// Given a class of its own, only the message is passed; otherwise e.g. (-20001, 'x')
			// gives throw new SQLException("x","SQL State",-20001).
			output.append(exceptionClass!=null ? ")" : ",\"SQL State\","+arguments.get(0)+")");
		}

		else if (owner.equalsIgnoreCase("owa_util")) {
			// owa_util and owa_text calls get htpToHtmlVector as a last argument; when arguments
			// is null no brackets are written at all.
			output.append("OwaUtility." + functionName);
			if (arguments != null) {
				output.append("(");
				appendArguments(arguments);
				output.append(",htpToHtmlVector");
				output.append(")");
			}
		} else if (owner.equalsIgnoreCase("owa_text")) {
			output.append("OwaText." + functionName);
			if (arguments != null) {
				output.append("(");
				appendArguments(arguments);
				output.append(",htpToHtmlVector");
				output.append(")");
			}
		} else if (owner.equalsIgnoreCase("owa_pattern")) {
			output.append("OwaPattern." + functionName);
			if (arguments != null) {
				output.append("(");
				appendArguments(arguments);
				output.append(")");
			}
		} else if (owner.equalsIgnoreCase("owa_opt_lock")) {
			output.append("OwaLock." + functionName);
			if (arguments != null) {
				output.append("(");
				appendArguments(arguments);
				output.append(")");
			}
		} else if (owner.equalsIgnoreCase("owa_cookies")) {
			// owa_cookies calls are still written, but framed by the not-supported markers before
			// and after.
			output
					.append(" /****  OWA_COOKIES PACKAGE FUNCTION CALLS ARE NOT SUPPORTED ****/\n\n");
			output.append("Owacookies." + functionName);
			if (arguments != null) {
				output.append("(");
				appendArguments(arguments);
				output.append(")");
			}
			output.append("\n\n");
			output
					.append(" /****  OWA_COOKIES PACKAGE FUNCTION CALLS ARE NOT SUPPORTED ****/");
		} else if (htpCall != null) {

			output.append(htpCall.toString());
		} else if (owner.equals("toLowerCase") || owner.equals("toUpperCase")) {
			if (!arguments.isEmpty())
				appendArguments(arguments);
			output.append(".");
			output.append(owner + "()");
		} else if (functionName.equalsIgnoreCase("extend")) {
			output.append(owner);
			output.append(".");
			output.append(functionName);
			output.append("(");
			if (arguments != null) {
				if (!arguments.isEmpty())
					appendArguments(arguments);
			}
			output.append(")");
		}

		else if(ProcedureBody.allMethodDeclarations.contains(owner)){
			appendOutTarget();
			output.append("new ").append(owner).append("().");
			output.append(owner);
			output.append("(");
			if (arguments != null) {
				if (!arguments.isEmpty())
					appendArguments(arguments);
			}
			output.append(")");
		}
		// dbms_sql.column_value: assign the fetched value, cast to the column type
		else if ((owner.toLowerCase().equals("dbms_sql")) && (functionName.toLowerCase().equalsIgnoreCase("column_value"))) {
			// The last argument, which resolve added as the target variable, is removed and
			// written before "=". The type is read after that removal. resolve appended "\"",
			// type, "\"" before the variable, so once the variable is gone the type is at size-2.
			// For example, [c, ",", 1, "\"", "int", "\""] gives "int".
			output.append(arguments.remove(arguments.size()-1));
			output.append("=");
			String type = (String)arguments.get(arguments.size()-2);
			
			if(type.equals("java.sql.Date")) {
				output.append("java.sql.Date.valueOf((String)");
				output.append(owner);
				output.append("."+functionName.toLowerCase());
				output.append("(");
				appendArguments(arguments);
				output.append("))");
			}
			else {				
				// Non-date values are cast to their wrapper and unboxed, e.g.
				// ((Integer)dbms_sql.column_value(...)).intValue().
				output.append("((");
				if(type.equals("double")) output.append("Double");
				else if(type.equals("int")) output.append("Integer");
				else if(type.equals("String")) output.append("String");
				else if(type.equals("float")) output.append("Float");
				output.append(")");
				output.append(owner);			
				
				output.append("."+functionName.toLowerCase());
				output.append("(");
				appendArguments(arguments);
				output.append(")");
				output.append(").");
				if(type.equals("double")) output.append("doubleValue");
				else if(type.equals("int")) output.append("intValue");
				else if(type.equals("String")) output.append("toString");
				else if(type.equals("float")) output.append("floatValue");
				output.append("()");
			}
		}


		else if (owner.equals("dbms_output")) {
			// put and put_line both map to put_line on the dbms_output1 object.
			if (functionName.equalsIgnoreCase("put_line")||functionName.equalsIgnoreCase("put")) {
				output.append(owner + "1");
				output.append(".");
				output.append("put_line");
				output.append("(");
				// The leading empty string forces string concatenation, so numeric arguments print
				// as text; the argument is bracketed so that a sum is taken whole.
				output.append("\"\"+(");
				appendArguments(arguments);
				output.append("))");
			} else if (functionName.equalsIgnoreCase("get_line") || functionName.equalsIgnoreCase("get_lines")) {
				// The call's result is stored in dbms_list: element 0 holds the line (get_line) or
				// lines (get_lines), and element 1 the status or count. These are copied into the
				// first argument and the argument after the comma.
				output.append("dbms_list=");
				output.append(owner + "1");
				output.append(".");
				output.append(functionName.toLowerCase());
				 if(functionName.equalsIgnoreCase("get_line")){
				output.append("();\n");
				}
				else {
					 output.append("(");
					 output.append(((ArrayList)arguments.get(2)).get(0));
					 output.append(");\n");
				}
				output.append(((ArrayList)arguments.get(0)).get(0));
				if(functionName.equalsIgnoreCase("get_line")){
				output.append("=(String)dbms_list.get(0);\n");
				}
				else{
					output.append("=(ArrayList)dbms_list.get(0);\n");
				}
				 output.append(((ArrayList)arguments.get(2)).get(0));
				 output.append("=((Integer)dbms_list.get(1)).intValue()");
				
			} else if (functionName.equalsIgnoreCase("new_line") || functionName.equalsIgnoreCase("disable") || functionName.equalsIgnoreCase("enable")) {
				output.append(owner + "1");
				output.append(".");
				output.append(functionName.toLowerCase() + "()");
			}
			 else {
				// Other dbms_output routines are written as a member reference with no brackets or
				// arguments.
				output.append(owner + "1");
				output.append(".");
				output.append(functionName.toLowerCase());
			}
		}

	else if (owner.equals("utl_file")) {
     // utl_file and utl_tcp calls are rewritten by PackageCallRewriter, which appends to this
     // object's output buffer.
     PackageCallRewriter packageEntity = new PackageCallRewriter(this);
              packageEntity.init(owner, functionName,
											arguments, output, typeMap);
									packageEntity
											.translate("utl_file");
				}
		else if(owner.equals("utl_tcp")){
			PackageCallRewriter packageEntity = new PackageCallRewriter(this);
			packageEntity.init(owner, functionName,arguments,output, typeMap);
			packageEntity
					.translate("utl_tcp");
		}
		else if (PackageDeclaration.registry.containsKey(owner + "."	+ functionName) || PackageDeclaration.registry.containsKey(owner + "."	+ functionName + "()")) {
			// A registered package routine is called on a new package instance, using the name as
			// parsed rather than the lowercased or aliased one.
			output.append("new ").append(owner).append("().");
			originalName = CursorNames.toIdentifier(originalName);
			output.append(originalName);
			output.append("(");
			if (arguments != null) {
				if (!arguments.isEmpty()) {
					appendArguments(arguments);
				}
			}
			output.append(")");
		}
		
		else {
			
			// initcap is routed to the helper class method of the same name.
			if(owner.equalsIgnoreCase("initcap")) 
				owner = "MigratingFunctions.initcap";
			// A routine of the package being converted, named with its package in front, is a
			// routine of the same class.
			if(separator != null && typeMap != null && typeMap.containsKey(functionName+"mimevexProcedure") && typeMap.get(owner) instanceof ParseState && ((ParseState)typeMap.get(owner)).symbols != null)
				owner = functionName;

			appendOutTarget();
			
			
			// Owners naming helper classes or Oracle packages are written as they stand; any other
			// owner becomes a class name plus a method name from CursorNames.
			if(owner.indexOf("MigratingFunctions")>-1||owner.indexOf("StringFunctions")>-1||owner.indexOf("DateFunctions")>-1||owner.indexOf("ConvertFunctions")>-1||owner.indexOf("NumericFunctions")>-1||owner.toLowerCase().indexOf("dbms_job")>-1|| owner.toLowerCase().indexOf("dbms_output")>-1|| owner.indexOf("LogClause")>-1||owner.toLowerCase().indexOf("dbms_sql")>-1||owner.toLowerCase().indexOf("utl_")>-1) {
			output.append(owner);
			}else if(owner.equalsIgnoreCase(functionName) && typeMap != null && typeMap.containsKey(owner+"mimevexProcedure")){
				// A routine of the same class is called directly.
				output.append(CursorNames.toMethodName(owner));
			}else{
				output.append(CursorNames.toClassName(owner, true)+"."+CursorNames.toMethodName(owner));
			}
			// The separator and function name follow only when they differ from the owner; a bare
			// call, whose name resolve set equal to its owner, gets neither.
			if ((separator != null)) {
				if (!owner.equalsIgnoreCase(functionName)) {
					output.append(separator);
					output.append(functionName);
				}
			}
			output.append("(");
			if (arguments != null) {
				appendArguments(arguments);
			}
			output.append(")");
		}
		if (suffix != null) {
			output.append(suffix + "\n");
		}
		if (!supported)
			output.append("\n");

		// copy the OUT parameters back from the returned record, named in the routine's saved
		// descriptor, so a routine of another file is copied back as one of the same file
		ArrayList outVariables = PfdDescriptor.getOutNames(owner.toLowerCase());
		if (outCount>1 && outVariables.size() == outputBindings.size()) {

			for (int i=0;i<outVariables.size(); i++) {
				String val = (String)  ((ArrayList) outputBindings.get(i)).get(0);

				output.append(val);
				output.append( "=" );
				output.append("exampleReturns.");
				output.append("get" + ((String) outVariables.get(i)).toUpperCase() + "()" + ";\n");
			}
		}
		// Closes the block that appendOutTarget opened for the exampleReturns record.
		if(outCount>1)
			output.append("}\n");
				
		return output.toString();
	}

	/**
	 * outCount counts the OUT and IN OUT arguments found by resolve. With one, the result is
	 * assigned directly to that variable. With several, a record named exampleReturns is assigned
	 * and unpacked after the call, in a block of its own so that several calls can use the name.
	 */
	private void appendOutTarget() {
		if(outCount==1) {
			// The target is written as the variable it is, not matched to a parameter's type.
			if(firstArg instanceof ArrayList) {
				// A multi-token target is joined token by token, each converted by
				// CursorNames.convertValue.
				for(int i=0;i<((ArrayList)firstArg).size();i++)
					output.append(CursorNames.convertValue(((ArrayList)firstArg).get(i).toString()));
				output.append(" = ");
			}
			else {
				output.append(firstArg.toString());
				output.append(" = ");
			}
			
		}
		else if(outCount>1) {
			String recName="exampleReturns";
			// Opens a block and declares the record, e.g. "{\nproc1Returns exampleReturns = " for
			// owner proc1; toString writes the closing brace.
			output.append("{\n"+owner+"Returns "+recName+" = ");
		}
	}

	/**
	 * Must be called before toString. It fixes owner and functionName, strips OUT-only arguments
	 * and counts OUT bindings, converts tokens, applies alias mappings and stores allTypes as the
	 * type table. It returns this object so it can be chained.
	 */
	public FunctionCallTranslator resolve(Hashtable allTypes)
			throws ConvertException, Exception {
		
		
		

		// Kept to tell whether normalization changed the owner; only a changed owner is lowercased
		// below.
		String rawOwner = owner;
		owner = CursorNames.normalize(owner);

		// With only one name parsed, the names shift: owner "f", fallbackOwner "p", pendingName
		// "q" become functionName "f", owner "p", fallbackOwner "q".
		if ((pendingName != null) && (functionName.length() == 0)) {
			functionName = owner;
			owner = fallbackOwner;
			fallbackOwner = pendingName;
			pendingName = null;
		} else if ((fallbackOwner != null) && (functionName.length() == 0)) {
			functionName = owner;
			owner = fallbackOwner;
		}
		if (owner.equalsIgnoreCase("htp")) {
			HtpFunctionConverter htpConverter = new HtpFunctionConverter();
			ArrayList detailList = new ArrayList();
			detailList.add(functionName);
			detailList.add(arguments);
			htpCall = htpConverter.convert(detailList, allTypes);
		}
		// Name before alias mapping, restored below when the call has no function name.
		String tempOwner = owner;

		if (!owner.equals(rawOwner)) {
			owner = owner.toLowerCase();
		}
		// Only bare routine calls, those without a function name, are checked against the saved
		// descriptors for OUT parameters.
		if ((arguments != null)
				&& ((functionName == null) || (functionName.length() == 0))) {
			
			// OUT-only parameters are taken out of the argument list; OUT and IN OUT ones are kept
			// as output bindings
			ArrayList tempArgs = new ArrayList();
			outputBindings = new ArrayList();
			// k counts real argument positions and skips comma tokens, since descriptors index
			// parameters by position.
			int k = 0;
			for (int j = 0; j < arguments.size(); j++) {
				if ((arguments.get(j) instanceof String)
						&& (((String) arguments.get(j)).trim().equals(","))) {
					tempArgs.add(",");
				} else {
					// OUT and IN OUT arguments are assigned what the call gives back.
					if (PfdDescriptor.hasOutVariable(owner.toLowerCase(), k)) {
						if(outCount==0){
							firstArg = arguments.get(j);
						}
						outCount++;
						outputBindings.add(arguments.get(j));
					}
					if ((!PfdDescriptor.hasInOutVariable(owner.toLowerCase(),
							k))
							&& (PfdDescriptor.hasOutVariable(owner
									.toLowerCase(), k))) {
						// An OUT-only argument is dropped together with the comma before it. For
						// [a, ",", b, ",", c] with position 1 OUT-only, the result is [a, ",", c].
						if (tempArgs.size() != 0) {
							tempArgs.remove(tempArgs.size() - 1);
						}
						k++;
					} else {
						tempArgs.add(arguments.get(j));
						k++;
					}
				}
			}
			// A comma left at either end is removed, e.g. [",", b] when position 0 was OUT-only.
			if (tempArgs.size() > 0) {
				if (tempArgs.get(0).toString().equals(",")) {
					tempArgs.remove(0);
				}
				if (tempArgs.get(tempArgs.size() - 1).toString().equals(",")) {
					tempArgs.remove(tempArgs.size() - 1);
				}
			}
			arguments = tempArgs;
		}

		if (arguments !=null){
			// Argument tokens are rewritten as Java expressions in strip mode before any
			// rendering.
			SqlExpressionConverter exprConverter = new SqlExpressionConverter();
			exprConverter.enableStripMode();
			arguments = exprConverter.convertTokens(arguments,allTypes);
		}

	  if (AliasMap.functionMappings.containsKey(owner.toLowerCase())) {
			String lowerOwner = owner.toLowerCase();
			owner = (String) AliasMap.functionMappings.get(owner.toLowerCase());
			// A mapping to null or an empty string marks the call unsupported (htp excepted) and
			// keeps the lowercased name.
			if ((owner == null)||(owner.equals(""))) {
				if(!lowerOwner.equalsIgnoreCase("htp"))
				supported = false;

				owner = lowerOwner;
			}
		}
		 else if (owner.equalsIgnoreCase("raise_application_error")&& (arguments.get(0) instanceof ArrayList)) {
	 	 // The tokens of the error-number expression are joined into one String that replaces
	 	 // element 0.
	 	 ArrayList args = (ArrayList)arguments.get(0);
			StringBuffer exceptionStatement = new StringBuffer();
			String exceptionValue;
			for (int i = 0; i < args.size(); i++) {
				exceptionStatement.append(args.get(i));
			}
			exceptionValue = exceptionStatement.toString();
			arguments.add(0,exceptionValue);
			arguments.remove(1);
			if(allTypes.containsKey(exceptionValue))
			{
				exceptionClass = ((ParseState)allTypes.get(exceptionValue)).text;
			}
		}



		// The name is saved before it is lowercased and looked up in AliasMap.
		if (functionName != null) {
			originalName = functionName;
			functionName = functionName.toLowerCase();
			if (AliasMap.functionMappings.containsKey(functionName
					.toLowerCase())) {
				functionName = (String) AliasMap.functionMappings
						.get(functionName.toLowerCase());
			}

		}
		// A call left without a function name uses the pre-alias owner as its name, with "." as
		// the separator.
		if ((functionName == null) || (functionName.length() == 0)) {
			owner = tempOwner;
			functionName = owner;

			separator = ".";
		}

		
		// The first call to a registered routine finds no Integer and keeps level 0. Each later
		// call stores one more, giving 1, 2 and so on, so each call declares its own variable.
		if(PackageDeclaration.registry.contains(owner+"."+functionName)){
					if(allTypes.get(owner+"mimevexInstance") instanceof Integer)
			nestingLevel =((Integer)allTypes.get(owner+"mimevexInstance")).intValue()+1;
			allTypes.put(owner+"mimevexInstance",new Integer(nestingLevel));
		}
		
		
		if (owner.toLowerCase().equalsIgnoreCase("dbms_sql")) {
			if (functionName.toLowerCase().equalsIgnoreCase("parse")) {
				String cursorId = (String) ((ArrayList)arguments.get(2)).get(0);
				// parse is given the connection name as an extra last argument.
				arguments.add("example_conn");
			}else if(functionName.toLowerCase().equalsIgnoreCase("column_value")){
				// Element 4 is the third real argument of column_value (value, comma, position,
				// comma, variable); its first token names the target variable.
				String columnMetaData = (String) ((ArrayList)arguments.remove(4)).get(0);
				String columnType = new String();
				if (columnMetaData.indexOf(".") != -1) {
					StringTokenizer colTokenizer = new StringTokenizer(columnMetaData, ".");
					String tablename = colTokenizer.nextToken();
					String columnName = colTokenizer.nextToken();

					// For table.column the type comes from the loaded table metadata, from the
					// cursor's declared fields when the type is Cursor, and otherwise is String.
					if (allTypes.containsKey(tablename)) {
						ParseState typeInfo = (ParseState) allTypes.get(tablename);
						if (MetaDataLoader.tableColumnTypes.containsKey(typeInfo.text)) {
							Hashtable tableInfo = (Hashtable)MetaDataLoader.tableColumnTypes.get(typeInfo.text);
							if (tableInfo.containsKey(columnName)) {
								
								columnType=(String)tableInfo.get(columnName);	
							}
						}else if (typeInfo.text.equals("Cursor")) {
							ArrayList cursorsList = typeInfo.typeInfo.getFields();
							//get from pl sql variables 
							for (int i = 0; i < cursorsList.size(); i++) {
					     		PlSqlVariable elem = (PlSqlVariable) cursorsList.get(i);					     		
					     		if(elem.getVariableName().equals(columnName)){
					     			columnType=elem.getDataType(); 
					     		}
							}
							
							
						}else
							columnType="String";
					
					}

				}else {
					// A plain variable takes the type text recorded for it in the type table; if
					// it has none, the type stays empty.
					if (allTypes.containsKey(columnMetaData)) {
						ParseState varTypeInfo = (ParseState) allTypes.get(columnMetaData);
						columnType = varTypeInfo.text;
					}
				}
				// Any type other than int, double or a date, an unresolved one too, is fetched as a
				// String, so toString's size-2 lookup always reads a type.
				if(columnType.equals("int")){
					arguments.add("\"");
					arguments.add("int");
					arguments.add("\"");
				}else if(columnType.equals("double")){
					arguments.add("\"");
					arguments.add("double");
					arguments.add("\"");
				}else if(!columnType.equals("java.sql.Date")){
					arguments.add("\"");
					arguments.add("String");
					arguments.add("\"");
				}else if(columnType.equals("java.sql.Date")){
					arguments.add("\"");
					arguments.add("java.sql.Date");
					arguments.add("\"");
				}
				// The target variable goes last so that toString can remove it first and then find
				// the type at size-2.
				arguments.add(columnMetaData);
			}
				
			 // define_column takes the column type from the same lookup; the quoted type is put
			 // back at position 4 only when one was found.
			 if(functionName.toLowerCase().equalsIgnoreCase("define_column")){
			     	Object objectArgument = arguments.remove(4);
			     	if(objectArgument instanceof ArrayList){
				 String columnMetaData = (String) ((ArrayList)objectArgument).get(0);							
				String columnType = new String();
			    if (columnMetaData.indexOf(".") != -1) {
					StringTokenizer colTokenizer = new StringTokenizer(columnMetaData, ".");
					String tablename = colTokenizer.nextToken();
					String columnName = colTokenizer.nextToken();

					if (allTypes.containsKey(tablename)) {
						ParseState typeInfo = (ParseState) allTypes.get(tablename);
						if (MetaDataLoader.tableColumnTypes.containsKey(typeInfo.text)) {
							Hashtable tableInfo = (Hashtable)MetaDataLoader.tableColumnTypes.get(typeInfo.text);
							if (tableInfo.containsKey(columnName)) {
			    					columnType=(String)tableInfo.get(columnName);	
							}
						}
						else if (typeInfo.text.equals("Cursor")) {
							ArrayList cursorsList = typeInfo.typeInfo.getFields();
							//get from pl sql variables 
							for (int i = 0; i < cursorsList.size(); i++) {
					     		PlSqlVariable elem = (PlSqlVariable) cursorsList.get(i);					     		
					     		if(elem.getVariableName().equals(columnName)){
					     			columnType=elem.getDataType(); 
					     		}
							}
							
							
						}else
							columnType="String";
					}

				}else {
					if (allTypes.containsKey(columnMetaData)) {
						ParseState varTypeInfo = (ParseState) allTypes.get(columnMetaData);
						columnType = varTypeInfo.text;
					}
				}
				if(!columnType.equals(""))
				arguments.add(4, "\""+columnType+"\"");
			     	}
			     
			 }			
		}
 
		// Stored last; appendArguments needs it, so rendering before resolve has no type table to
		// match against.
		this.typeMap = allTypes;
		return this;
	}

	public void appendArguments(ArrayList args) {
		// The called routine's signature is looked up by package prefix and owner; its parameter
		// types decide whether an argument needs conversion.
		String key = RoutineSignature.packagePrefix + "." + owner;
		RoutineSignature routine = (RoutineSignature) RoutineSignature.instances.get(key);
		
		ArrayList inVariables = null;
		if (args == null) {
			return;
		}
		if (routine != null) 			
			inVariables = routine.getParams();
		
		for (int i = 0; i < args.size(); i++) {
			// Nested lists are written depth first and share argIndex with the outer list.
			if (args.get(i) instanceof ArrayList) {
				appendArguments((ArrayList) args.get(i));
			} else {
				
				String parseValue=null;
				try{
					parseValue = args.get(i).toString();
				} catch(Exception e){
					System.out.println("NPE ENCOUNTERED : SubroutineCall");
					continue;
				}
				
				// Tokens naming helper classes or Oracle packages are written unchanged, without
				// CursorNames.convertValue.
				if(parseValue.indexOf("MigratingFunctions")>-1||parseValue.indexOf("StringFunctions")>-1||parseValue.indexOf("DateFunctions")>-1||parseValue.indexOf("ConvertFunctions")>-1||parseValue.indexOf("NumericFunctions")>-1||parseValue.indexOf("dbms_job")>-1|| parseValue.indexOf("dbms_output")>-1|| parseValue.indexOf("LogClause")>-1||parseValue.indexOf("dbms_sql")>-1||parseValue.indexOf("utl_")>-1) {
					output.append(parseValue);
				}else {
					
					// Each non-comma token takes the next parameter type, so the comma tokens do
					// not advance argIndex.
					if(inVariables!=null && parseValue!=null && !parseValue.equalsIgnoreCase(",")) {
					
						String paramType = ((PlSqlVariable)inVariables.get(argIndex++)).getDataType();
						if(typeMap!=null && typeMap.get(parseValue)!=null && typeMap.get(parseValue) instanceof ParseState) {
							
							
							ParseState argState = (ParseState)typeMap.get(parseValue);
							// numeric values passed to a String parameter are wrapped in String.valueOf
							if(!paramType.equalsIgnoreCase(argState.text) && paramType.equalsIgnoreCase("String")) {
								
								if(argState.text.equalsIgnoreCase("int")||argState.text.equalsIgnoreCase("double")||argState.text.equalsIgnoreCase("long")) {
									output.append("String.valueOf("+CursorNames.convertValue(parseValue)+")");
								}else{
									output.append(CursorNames.convertValue(args.get(i).toString()));
								}
							}else {
								output.append(CursorNames.convertValue(args.get(i).toString()));
							}
						}else {
							output.append(CursorNames.convertValue(args.get(i).toString()));
						}
					}else {
						
					
						output.append(CursorNames.convertValue(args.get(i).toString()));
						
					}
				}
			}

			// argIndex returns to 0 once it reaches the parameter count, so a following call
			// starts matching at the first parameter.
			if (inVariables != null && argIndex >= inVariables.size()) {
				argIndex=0;
			}
		}
		// A trailing "+" left by the token conversion is cut off; the buffer is rebuilt from the
		// trimmed text, so trailing whitespace goes too.
		String text = output.toString().trim();
		if (text.endsWith("+")) {
			String trimmed = text.substring(0,text.length()-1);
			output = new StringBuffer(trimmed);
		}
	}

	public void setPrefix(Comment prefix) {
		this.prefix = prefix;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public void setFallbackOwner(String fallbackOwner) {
		this.fallbackOwner = fallbackOwner;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setArguments(ArrayList args) {
		this.arguments = args;
	}

	public void setPendingName(String name) {
		this.pendingName = name;
	}

	/**
	 * Returns the items of list1 that do not occur in list2, with every "," token removed, in
	 * list1's order.
	 */
	private ArrayList excludeItems(ArrayList list1, ArrayList list2) {
		ArrayList temp = new ArrayList();

		for (int i = 0; i < list1.size(); i++) {
			if (!list2.contains(list1.get(i))) {
				temp.add(list1.get(i));
			}
		}

		while (temp.contains(",")) {
			temp.remove(",");
		}
		return temp;
	}

	/**
	 * Loads both mapping files into one Properties object and returns true if funcName is a key in
	 * either. When reading fails, the error is reported and the method returns what it had found
	 * so far.
	 */
	private boolean isMappedFunction(String funcName) {
		boolean value = false;
		try {
			Properties properties = new Properties();
			FileInputStream inst = new FileInputStream(
					"conf/internal_conf/htpfunctions.cfg");
			InputStreamReader in = new InputStreamReader(inst);
			BufferedReader bf = new BufferedReader(in);
			;
			properties.load(inst);
			in.close();
			inst.close();
			if (properties.getProperty(funcName) != null)
				value = true;
			FileInputStream instst = new FileInputStream(
					"conf/internal_conf/plsql_java_function_mapping.conf");
			InputStreamReader s = new InputStreamReader(instst);
			BufferedReader re = new BufferedReader(s);
			properties.load(instst);
			if (properties.getProperty(funcName) != null)
				value = true;
		} catch (Exception ex) {
ErrorReporter.report(ex,PlsqlToJavaConverter.errorStream);
		}
		return value;
	}

}
