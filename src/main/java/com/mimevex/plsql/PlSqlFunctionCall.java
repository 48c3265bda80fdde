/*
 * Models one parsed PL/SQL routine call and turns it into Java source text. A parser fills the
 * parts through the setters, or readFrom restores them from the line format that writeTo produces.
 * resolve must then run with the symbol table: it normalizes and remaps the name, drops OUT-only
 * arguments, converts the argument tokens and may register a helper method or a package instance.
 * toString later reads the symbol table and helper statements that resolve stored, and picks one
 * rendering per routine family, from string and arithmetic built-ins to package members and
 * library calls. The assignments built by resolve copy back the values a record-returning routine
 * hands out through OUT parameters.
 */
package com.mimevex.plsql;

import com.mimevex.codegen.GeneratedStatement;
import com.mimevex.plsql.util.CursorNames;
import com.mimevex.plsql.util.UniqueNames;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PlSqlFunctionCall implements Serializable {
	/**
	 * Routine name. After resolve it may instead be the qualifier taken from user, or the
	 * replacement name found in AliasMap.
	 */
	private String identifier;
	private String dot;
	/**
	 * Member name after the qualifier, as in pkg.member; resolve lowercases it before any check
	 * that uses it.
	 */
	private String additionalId;
	/**
	 * Qualifier written before the name; resolve moves it into identifier when no member name was
	 * set.
	 */
	private String user;
	private String openBrace;
	private String closeBrace;
	private String cast;
	private String as;
	private String castType;
	private String castIdentifier;
	private int identifierCount = 0;
	private Object firstArgument;
	/**
	 * Variable that receives the call's result; resolve needs it to build OUT assignments, and the
	 * utl_tcp read rendering looks up its symbol entry.
	 */
	private String target = null;
	private ArrayList arguments;
	/**
	 * Argument token lists at OUT or IN OUT positions, gathered by collapseArguments in call
	 * order; resolve pairs them with the descriptor's OUT names by position.
	 */
	private ArrayList nestedArguments = new ArrayList();
	/**
	 * Cleared when AliasMap maps the name to a blank string, so the original name stays in use;
	 * set again for least/greatest.
	 */
	private boolean useMappedName = true;
	/**
	 * Static counter shared by every instance, so each least/greatest call in a run gets its own
	 * helper array name; it only grows.
	 */
	public static int nextListId = 0;
	private int listIndex = 0;
	/**
	 * A cast of the form (Type), built for first/last/prior/next from the receiver's symbol entry;
	 * toString wraps the call in it and unboxes the result with doubleValue().
	 */
	private String castPrefix;
	/**
	 * For least/greatest, the helper array declaration followed by one slot assignment per
	 * argument. appendArguments reads the data type of element 0, so resolve must fill this list
	 * before those calls are rendered.
	 */
	private ArrayList statements = new ArrayList();
	private ArrayList pendingParts = new ArrayList();
	/**
	 * Instance number of a registered package, used by toString to name the instance variable;
	 * stays 0 unless resolve finds an earlier instance.
	 */
	private int index = 0;
	/**
	 * Kept from resolve for toString; it is null until then, and several toString branches read it
	 * without a check.
	 */
	private Hashtable symbolTable = null;
	private boolean needsReturnType;
	private boolean returnTypeApplied = false;
	/**
	 * Statements built by resolve that copy each OUT value, and then the result, out of the
	 * returned wrapper object.
	 */
	private ArrayList assignments = new ArrayList();

    /**
     * Arguments start as an empty list, so resolve and toString can call isEmpty before any are
     * set.
     */
    public PlSqlFunctionCall(){
        this.identifier     = null;
        this.arguments      = new ArrayList();
    } 

    public void setAdditionalId(String identifier) {
        this.additionalId = identifier;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Marks the call as used for its value: resolve then builds no OUT assignments, and toString
     * appends the return-type getter when the routine is listed in
     * RoutineSignature.returnProcedures.
     */
    public void enableReturnType() {
        this.needsReturnType = true;
    }

    public String getAdditionalId() {
        return this.additionalId;
    }
   
	public ArrayList newList()
    {
        return new ArrayList();
    }
	public void setIdentifier(String identifier){
        this.identifier = identifier;
    }
	public String getIdentifier(){
        return this.identifier;
    }
	public void setDot(String dot){
        this.dot = dot;
    }
	public void setCast(String cast) {
        this.cast = cast;
    }

	public void setAs(String as) {
        this.as = as;
    }

    public boolean isReturnTypeNeeded() {
        return this.needsReturnType;
    }

	public void setCastIdentifier(String castString)	{
       	this.castIdentifier = castString;
    }

	public void setCastType(String castType)	{
        this.castType = castType;
    }

    public boolean isUseMappedName() {
        return this.useMappedName;
    }
    public void setOpenBrace(String openBrace)	{
        this.openBrace = openBrace;
    }

	public void setCloseBrace(String closeBrace)	{
       this.closeBrace = closeBrace;
    }

	/**
	 * Expects argument token lists separated by "," tokens; collapseArguments and the mod, concat
	 * and string-method renderings rely on argument n sitting at index 2n.
	 */
	public void setArguments(ArrayList arguments)	{
       this.arguments = arguments;
    }

    public int getIndex() {
        return this.index;
    }

    public String getIdentifierName() {
        return this.identifier;
    }

    public String getUser() {
        return this.user;
    }
    	
	
	public String getAdditionalIdAlias() {
        return this.additionalId;
    }
	
	public ArrayList getArguments() {
        return this.arguments;
    }

	public void setTarget(String target) {
        this.target = target;
    }
	
	public ArrayList getAssignments() {
        return this.assignments;
    }
	
	/**
	 * Rewrites the call in place against the symbol table and returns this. The order is fixed:
	 * the name is normalized and the qualifier moved before collapseArguments queries the
	 * descriptor by that name, and the alias mapping runs before the least/greatest and package
	 * checks, which test the mapped name.
	 */
	public PlSqlFunctionCall resolve(Hashtable symbolTable) throws ConvertException {
		ParseState parseState = null;
        // Stored first, because collapseArguments reads it and would fail on a null table.
        this.symbolTable = symbolTable;
		this.identifier = CursorNames.normalize(this.identifier);
		// Example: with user "pkg" and identifier "f", the call becomes identifier "pkg" with
		// additionalId "f".
		if(this.user!=null && this.additionalId==null) {
			this.additionalId = this.identifier;
			this.identifier = this.user;
		}
		// Runs on the raw tokens, before conversion, so the positions still match the routine's
		// declared parameters.
		collapseArguments();

        // Argument tokens are rewritten by SqlExpressionConverter against the symbol table; an
        // empty list is left as it is.
        if (this.arguments.isEmpty() == false) {
			SqlExpressionConverter sqlExpressionConverter = new SqlExpressionConverter();
            sqlExpressionConverter.enableStripMode();
			this.arguments = sqlExpressionConverter.convertTokens(this.arguments,symbolTable);
		}
        if (this.needsReturnType) {
            this.returnTypeApplied = true;
        }
		
		if(this.additionalId != null) {
			this.additionalId = this.additionalId.toLowerCase();
			// Collection navigation members get a cast to the type recorded as the identifier of
			// the collection's symbol entry; without such an entry, no cast is added.
			if(this.additionalId.equals("first") || this.additionalId.equals("last") || this.additionalId.equals("prior") || this.additionalId.equals("next")) {
				if(symbolTable.containsKey(this.identifier))
					parseState = (ParseState)(symbolTable.get(this.identifier));

				if(parseState!=null && parseState.identifier!=null)
					this.castPrefix = "("+parseState.identifier+")";
			}
		}
		
		// Example: a name mapped to "x" becomes "x"; a name mapped to a blank string keeps its own
		// spelling and useMappedName goes false.
		if(AliasMap.functionMappings.containsKey(this.identifier.toLowerCase())) {
			String original = this.identifier;
			this.identifier = (String)(AliasMap.functionMappings.get(this.identifier.toLowerCase()));
			this.identifier = this.identifier.trim();
			if(this.identifier.equals(""))
			{
				this.useMappedName = false;
				this.identifier = original;
			}

		}
		
		// least/greatest are converted into a helper array plus a custom method declaration
		if (this.identifier.equalsIgnoreCase("least") || this.identifier.equalsIgnoreCase("greatest")) {
			// result is the helper method's return type, and also part of the key that lets calls
			// with the same name, type and argument count share one declaration.
			String result = "";
			ListDeclaration methodDeclaration = new ListDeclaration();
			// tempArgs becomes the helper method's parameter list: a copy of the arguments, commas
			// included, whose entries are replaced below.
			ArrayList tempArgs = new ArrayList();
			this.useMappedName = true;
			for(int i=0;i<this.arguments.size();i++) {
				tempArgs.add(this.arguments.get(i));
			}
			statements = new ArrayList();
			// The element type of the helper array is chosen from the first token of the first
			// argument. Int and long symbols are widened to double.
			ArrayList firstTokens = (ArrayList )this.arguments.get(0);
			// The declaration takes the form least_listN[] = new T[n];, and the least_list prefix
			// is used for greatest as well.
			PlSqlVariable variable = new PlSqlVariable();
			variable.setVariableName("least_list"+(nextListId)+"[]");

			ArrayList expressionList = new ArrayList();
			expressionList.add("new ");
			if(firstTokens.get(0) instanceof Integer) {
				variable.setDataType("double");
				expressionList.add("double");
				result = "double";
			}
			else if(firstTokens.get(0) instanceof Double) {
				variable.setDataType("double");
				expressionList.add("double");
				result = "double";
			}
			else if(firstTokens.get(0) instanceof String) {
				String name = (String)(firstTokens.get(0));
				if(symbolTable.containsKey(name)) {
					ParseState state = (ParseState)(symbolTable.get(name));
					if((state.text).equals("double")) {
						variable.setDataType("double");
						expressionList.add("double");
						result = "double";
					}
					else if((state.text).equals("int")) {
						variable.setDataType("double");
						expressionList.add("double");
						result = "double";
					}
					else if((state.text).equals("long")) {
						variable.setDataType("double");
						expressionList.add("double");
						result = "double";
					}
					else if((state.text).equals("java.sql.Date")) {
						variable.setDataType("java.sql.Date");
						expressionList.add("java.sql.Date");
						result = "java.sql.Date";
					}
					else if((state.text).equals("String")) {
						variable.setDataType("String");
						expressionList.add("String");
						result = "String";
					}
				}
				else {
					variable.setDataType("String");
					expressionList.add("String");
					result = "String";
				}

			}
			else if(firstTokens.get(0) instanceof Date) {
				variable.setDataType("java.sql.Date");
				expressionList.add("java.sql.Date");
				result = "java.sql.Date";
			}

			else {
				variable.setDataType("Object");
				expressionList.add("Object");
				result = "Object";
			}
			expressionList.add("[");
				
			// Arguments alternate with comma tokens, so n arguments give 2n-1 entries, and
			// (2n-1)/2+1 is n. For example, 5 entries give 5/2+1 = 3 slots.
			expressionList.add((this.arguments.size()/2+1)+"");
				
			expressionList.add("]");
				
			variable.setExpression(expressionList);
			variable.setTerminator(";");
			variable.setEqual("=");
				
			statements.add(variable);
				
			int j = 0;
			// Steps over the commas; j counts arguments and ends equal to the argument count used
			// in the declaration key.
			for(int i=0;i<this.arguments.size();i=i+2) {
				ArrayList list = (ArrayList)(this.arguments.get(i));
				PlSqlVariable slot = new PlSqlVariable();
				slot.setVariableName("least_list"+(nextListId)+"["+(j++)+"]");
				methodDeclaration.setArgumentList("least_list"+(nextListId));
				slot.setEqual("=");
				Object obj = list.get(0);
				ArrayList expList = new ArrayList();
				// A known symbol passes through by name, as both the slot value and the parameter.
				// Anything else is replaced by a positional parameter name ending in the slot
				// number; for example, the second argument gets a name ending in 1.
				if(symbolTable.containsKey(obj)) {
					expList.add(obj);
					tempArgs.set(i,expList);
				}
				else {
					expList.add("mimevex"+(j-1));
					tempArgs.set(i,expList);
				}
				
				slot.setTerminator(";");
				slot.setExpression(expList);
				statements.add(slot);
			}
			// The counter moves on only after the name is used, so the next least/greatest call
			// gets a fresh array name.
			this.listIndex = nextListId;
			nextListId++;
			methodDeclaration.setFunctionName(identifier.toLowerCase());
			methodDeclaration.setReturnType(result);
			methodDeclaration.setParameters(tempArgs);
			methodDeclaration.setStatements(statements);
			// Example: least over three doubles registers the key leastdouble3 once; later calls
			// with the same key reuse the declaration already added to
			// StatementConverter.convertedStatements.
			if(!symbolTable.containsKey(this.identifier.toLowerCase()+result+j)) {
				StatementConverter.convertedStatements.add(methodDeclaration);
				symbolTable.put(this.identifier.toLowerCase()+result+j,"CustomMethodDeclaration");
			}
		}
		
        // A call to a registered package member takes the next index after the last instance of
        // that package in the symbol table, kept apart from the package name's own entry.
        if (PackageDeclaration.registry.contains(this.identifier+"."+this.additionalId)) {
            // Example: with no stored entry, index stays 0 and 0 is stored; the next call reads 0
            // and stores 1.
            if (symbolTable.get(this.identifier+"mimevexInstance") instanceof Integer)
                this.index = ((Integer)symbolTable.get(this.identifier+"mimevexInstance")).intValue()+1;
            symbolTable.put(this.identifier+"mimevexInstance",new Integer( this.index));
        }
		// OUT parameter names of the routine, looked up by its lowercased name.
		ArrayList outNames = PfdDescriptor.getOutNames(this.identifier.toLowerCase());
		// OUT values are assigned only when the return type is not needed, a target is set, and at
		// least one OUT or IN OUT argument was collected.
		if(nestedArguments!=null && !nestedArguments.isEmpty() && !this.needsReturnType && this.target!=null) {
			
			// The k-th OUT parameter named in the routine's saved descriptor is paired with the
			// k-th collected OUT / IN OUT argument, so both lists must be in declaration order.
			if(PfdDescriptor.returnsRecord(this.identifier.toLowerCase()) && outNames.size()==nestedArguments.size()) {
				// assign each OUT parameter, then the function's result, from the returned wrapper
				// object the target was declared as
				String receiver = "";
				// Runs one step past the OUT names, and the last step assigns the target from the
				// return-type getter. Example: OUT names p_a and p_b, with arguments x and y and
				// target t, give x = W.getP_A(); y = W.getP_B(); and then t from the return-type
				// getter, where W is the generated wrapper name.
				for(int i=0;i<=outNames.size();i++) {
					// For an OUT argument, the receiver is the first token of its token list, so a
					// plain variable name is expected there.
					receiver = i<outNames.size() ? (String)(((ArrayList)nestedArguments.get(i)).get(0)) : this.target;
					PlSqlVariable newVariable = new PlSqlVariable();
					newVariable.setVariableName(receiver);
					newVariable.setEqual("=");
	
					ArrayList list = new ArrayList();
					list.add("mimevexReturns"+UniqueNames.getSuffix("mimevexReturns"));
					list.add(".get"+(i<outNames.size() ? (String)outNames.get(i) : "mimevex_returnType").toUpperCase()+"()");
					newVariable.setExpression(list);
					newVariable.setTerminator(";");
					assignments.add(newVariable);
				}
			}
			
		}
		
        return this;
    }
	
    private ArrayList withoutItems(ArrayList argumentList, ArrayList nullFunctions) {
        ArrayList expList = new ArrayList();
        for(int i=0;i<argumentList.size();i++) {
            if(nullFunctions.contains(argumentList.get(i))==false)
                expList.add(argumentList.get(i));
        }
		while(expList.contains(",")) {
			expList.remove(",");
		}
        return expList;
    }
	
    // drops OUT arguments from the call and collects OUT / IN OUT arguments
    private void collapseArguments() {
		GeneratedStatement methodDeclaration = (GeneratedStatement)(symbolTable.get("MethodDeclaration"));
		
		// j counts non-comma arguments when asking the descriptor about OUT positions, and k
		// counts token-list arguments when collecting OUT and IN OUT ones, so the two agree only
		// when every argument is a single list.
		if(this.arguments!=null) {
			ArrayList newArguments = new ArrayList();
			int j = 0;
			int k = 0;
			for (int i=0;i<this.arguments.size();i++) {
				// Commas are copied so the kept arguments stay separated; a dropped argument takes
				// the comma before it with it.
				if(arguments.get(i) instanceof String && ((String)(arguments.get(i))).trim().equals(",")) {
					newArguments.add(",");
					continue;
				}
				// Example: in f(a, b, c) with b OUT, the tokens [a] , [b] , [c] become [a] , [c],
				// because dropping [b] also removes the comma before it. If a were OUT, nothing
				// precedes it, and the leading comma left over is stripped below.
				if(!PfdDescriptor.hasInOutVariable(this.identifier.toLowerCase(),j) && PfdDescriptor.hasOutVariable(this.identifier.toLowerCase(),j)) {
					if(newArguments.size()!=0)
						newArguments.remove(newArguments.size()-1);
					j++;
					// firstArgument keeps the first dropped OUT argument; identifierCount counts
					// how many were dropped.
					if(identifierCount==0) {
						firstArgument = arguments.get(i);
					}
					identifierCount++;
				}
				else {
					newArguments.add(this.arguments.get(i));
					j++;
				}
				

				// IN OUT arguments stay in the call and are also collected, so resolve can assign
				// their returned values back.
				if(this.arguments.get(i) instanceof ArrayList) {
					if(PfdDescriptor.hasInOutVariable(this.identifier.toLowerCase(),k) || PfdDescriptor.hasOutVariable(this.identifier.toLowerCase(),k)) {
						nestedArguments.add(this.arguments.get(i));
					}
					k++;
				}
            }
			// A dropped first or last argument leaves a stray comma at one end, which is removed
			// here.
			if(newArguments.size()>0) {
				if(newArguments.get(0).toString().equals(","))
					newArguments.remove(0);
				if(newArguments.get(newArguments.size()-1).toString().equals(","))
					newArguments.remove(newArguments.size()-1);
			}
			this.arguments = newArguments;
        }
        
    }

	/**
	 * Renders the resolved call as Java source. The first matching branch wins, so the package
	 * check comes before any name-based rendering. resolve must run first, because several
	 * branches read the stored symbol table and least/greatest reads the helper statements.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// A registered package member renders as the declaration of a new instance named by the
		// package and index, such as Pkg Pkg1 = new Pkg();, not as the call itself.
		if(PackageDeclaration.registry.contains(this.identifier+"."+this.additionalId)) {
			buffer.append(this.identifier+" ");
			buffer.append(this.identifier+index+"");
			buffer.append(" = ");
			buffer.append("new "+identifier);
			buffer.append("()");
			buffer.append(";\n");
		}
		else if(this.identifier.equalsIgnoreCase("greatest") || this.identifier.equalsIgnoreCase("least")) {
			// Calls the helper method registered by resolve, lowercased to match its declared
			// name.
			buffer.append((this.identifier.toLowerCase())+"(");
			if(this.arguments.isEmpty() == false) {
				appendArguments(this.arguments,buffer);
			}
			
			buffer.append(")");
		}
		else if (this.identifier.equals("toString"))
		{
			// Appending an empty string literal turns the argument expression into a String.
			if(this.arguments.isEmpty() == false) {
				appendArguments(this.arguments,buffer);
			}
			buffer.append("+\"\"");
		
		}
		else if(this.identifier.equals("mod"))
		{
			// Arguments 0 and 2 are the two operands, and index 1 is their comma. Example: mod(a,
			// b) becomes (a%b).
			buffer.append("(");
			appendArguments((ArrayList)this.arguments.get(0),buffer);
			buffer.append("%");
			appendArguments((ArrayList)this.arguments.get(2),buffer);
			buffer.append(")");
		
		}
		else if(this.identifier.equals("concat"))
		{
			// Example: concat(a, b) becomes a+b, with no parentheses around it.
			appendArguments((ArrayList)this.arguments.get(0),buffer);	
			buffer.append("+");
			appendArguments((ArrayList)this.arguments.get(2),buffer);	
		
		}
        else if ( this.identifier.equals("replaceAll") || this.identifier.equals("substring") || this.identifier.equals("toLowerCase") || this.identifier.equals("toUpperCase") || this.identifier.equals("length"))
		{
			// The first argument is the receiver; the rest, from index 2, are the method's
			// arguments.
			boolean oneArgument = this.identifier.equals("toLowerCase") || this.identifier.equals("toUpperCase") || this.identifier.equals("length");
			if(this.arguments.get(0) instanceof ArrayList) {
				this.appendArguments((ArrayList)(this.arguments.get(0)),buffer);
				String string = buffer.toString();
					// A receiver that already holds a rendered string-method call is kept as
					// written. Otherwise it is split into a name part and a member part, and the
					// manual-check marker is added unless that text already holds one.
					if(!(string.indexOf("replaceAll")>0 || string.indexOf("substring")>0 || string.indexOf("toLowerCase")>0 || string.indexOf("toUpperCase")>0 || string.indexOf("length")>0)) {
						string = CursorNames.getNamePart(buffer.toString(),true)+"."+CursorNames.getNamePart(buffer.toString(),false);
						buffer = new StringBuffer();
						if(string.indexOf("TODO : MANUAL")==-1)
							buffer.append("/* TODO : MANUAL INTERVENTION NEEDED  ::  check  whether the following is a field or a method */");
						buffer.append(string);
					}
			}
			else {
				String string = this.arguments.get(0).toString();
				// UPPER, LOWER and LENGTH have one argument; an expression of several tokens is the
				// receiver as a whole, e.g. (a+"x").toUpperCase().
				if(oneArgument && this.arguments.size() > 1) {
					StringBuffer whole = new StringBuffer("(");
					appendArguments(this.arguments, whole);
					string = whole.append(")").toString();
				}
				// The buffer is still empty here, so the manual-check marker is always written
				// before this receiver.
				if((buffer.toString()).indexOf("TODO") ==-1)
					buffer.append("/* TODO : MANUAL INTERVENTION NEEDED ::  check whether the following is a field or a method */");
				buffer.append(string);
			}
			buffer.append(".");
			buffer.append(this.identifier);
			// A receiver given as a token list is looked up by its first token, its name.
			ParseState parseState = (ParseState)(symbolTable.get(this.arguments.get(0) instanceof ArrayList ? ((ArrayList)this.arguments.get(0)).get(0) : this.arguments.get(0)));
			buffer.append("(");
			// The arguments of substring are written only for receivers with a known, non-array
			// symbol type; those of replaceAll are written below.
			if(!oneArgument && !this.identifier.equals("replaceAll") && parseState!=null && (parseState.text).indexOf("[")==-1) {
				for(int i=2;i<this.arguments.size();i++)
				{
					if(this.arguments.get(i)  instanceof ArrayList)
					{
						appendArguments((ArrayList)this.arguments.get(i),buffer);

					}
					else
					{
						
						buffer.append(this.arguments.get(i).toString());

					}
				}
			}
			// REPLACE with two arguments gives three entries: receiver, comma and pattern. The
			// loop then ends at index 3, and an empty-string replacement is appended, so every
			// match is removed.
			if(this.identifier.equals("replaceAll")) {
				int i;
				for(i=2;i<this.arguments.size();i++)
				{
					if(this.arguments.get(i)  instanceof ArrayList)
					{
						appendArguments((ArrayList)this.arguments.get(i),buffer);

					}
					else
					{
						
						buffer.append(this.arguments.get(i).toString());

					}
				}
				if(i==3)
					buffer.append(",\"\"");

			}
			
			buffer.append(")");
			if(this.identifier.equals("indexOf"))
				buffer.append("+1");
		}		
		else if (this.identifier.equals("dbms_sql"))
		{
			// The package name and member are written as given, followed by the arguments in
			// order.
			buffer.append(this.identifier);
			if(this.additionalId!=null)
				buffer.append("."+this.additionalId);
			buffer.append("(");
			if(this.arguments.isEmpty()==false)
			{
				appendArguments(this.arguments,buffer);
			}
			buffer.append(")");
		}
		else if(this.identifier.equals("owa_text")) {
			// Each owa_ package maps to a helper class of fixed name, and the member name is kept.
			buffer.append("OwaText");
			buffer.append("."+this.additionalId);
			buffer.append("(");
			if(this.arguments.isEmpty()==false)
			{
				appendArguments(this.arguments,buffer);
			}
			buffer.append(")");
		}
		else if(this.identifier.equals("owa_pattern")) {
			buffer.append("OwaPattern");
			buffer.append("."+this.additionalId);
			buffer.append("(");
			if(this.arguments.isEmpty()==false)
			{
				appendArguments(this.arguments,buffer);
			}
			buffer.append(")");
		}
		else if(this.identifier.equals("owa_util")) {
			buffer.append("OwaUtility");
			buffer.append("."+this.additionalId);
			buffer.append("(");
			if(this.arguments.isEmpty()==false)
			{
				appendArguments(this.arguments,buffer);
				// Only owa_util gets the extra htpToHtmlVector argument, and only when the call
				// has arguments of its own.
				buffer.append(",htpToHtmlVector");
			}
			buffer.append(")");
		}
		else if(this.identifier.equals("owa_opt_lock")) {
			buffer.append("OwaLock");
			buffer.append("."+this.additionalId);
			buffer.append("(");
			if(this.arguments.isEmpty()==false)
			{
				appendArguments(this.arguments,buffer);
			}
			buffer.append(")");
		}
		else if(this.identifier.equals("utl_raw")) {
			buffer.append("utl_raw.");
			// A null argument list renders the member with no parentheses.
			if(this.arguments!=null) {
				buffer.append(this.additionalId+"(");
				appendArguments(this.arguments,buffer);
				buffer.append(")");
			}
			else
				buffer.append(this.additionalId);
		}
		else if(this.identifier.equals("utl_file")) {
			buffer.append("utl_file.");
			// Unlike utl_raw, this branch always writes parentheses, even when there are no
			// arguments.
			buffer.append(this.additionalId+"(");
			if(this.arguments!=null) 
				appendArguments(this.arguments,buffer);
			buffer.append(")");
		}		
        
        else if(this.identifier.equals("utl_tcp")) {
			// These reads yield two values. Element 0 of a generated returns array goes to the
			// target, parsed by the target's declared int, double or long type; element 1 goes to
			// the variable named by the first token of argument 2. The target must have an entry
			// in the symbol table.
			if(this.additionalId.equalsIgnoreCase("read_line") || this.additionalId.equalsIgnoreCase("read_text")) {
				String returnsVector = "returns"+UniqueNames.getSuffix("returns");
				buffer.append("utl_tcp."+this.additionalId+"(");
				appendArguments(this.arguments,buffer);
				buffer.append(");\n");
				buffer.append(this.target+"=");
				ParseState parseState = (ParseState)(symbolTable.get(this.target));
				if((parseState.text).equalsIgnoreCase("int")) {
					buffer.append("Integer.parseInt("+returnsVector+"[0].toString());\n");
				}
				else if((parseState.text).equalsIgnoreCase("double")) {
					buffer.append("Double.parseDouble("+returnsVector+"[0].toString());\n");
				}
				else if((parseState.text).equalsIgnoreCase("long")) {
					buffer.append("Long.parseLong("+returnsVector+"[0].toString());\n");
				}
				String variable = ((ArrayList)this.arguments.get(2)).get(0).toString();
				buffer.append(variable+"=");
				buffer.append(returnsVector+"[1].toString();\n");
			}
			else {
				buffer.append("utl_tcp.");
				if(this.arguments!=null) {
					buffer.append(this.additionalId+"(");
					appendArguments(this.arguments,buffer);
					buffer.append(")");
				}
				else
					buffer.append(this.additionalId);
			}
			

		}
		else if (ProcedureBody.allMethodDeclarations.contains(this.identifier)) {
			buffer.append("new "+this.identifier+"().");
			buffer.append(this.identifier);
			buffer.append("(");
			if(this.arguments.isEmpty()==false)
			{
				appendArguments(this.arguments,buffer);
			}
			buffer.append(")");
		}
		else {
			// Without a dot, the name is written as is for java.lang names, for routines of the
			// class being converted and for the listed helper and built-in package names. Any
			// other name is split by CursorNames.getNamePart into qualifier and member.
			if(this.dot==null) {
				if(this.identifier.indexOf("java.lang")>-1)
					buffer.append(this.identifier);
				// A routine of the same class is called directly.
				else if(symbolTable != null && symbolTable.containsKey(this.identifier+"mimevexProcedure"))
					buffer.append(this.identifier);
                else if( (this.identifier.indexOf("MigratingFunctions")>-1) || (this.identifier.indexOf("StringFunctions") >-1) || (this.identifier.indexOf("DateFunctions")>-1)||(this.identifier.indexOf("ConvertFunctions")>-1) || (this.identifier.indexOf("NumericFunctions")>-1) || (this.identifier.indexOf("dbms_job")>-1) || (this.identifier.indexOf("dbms_output")>-1) || (this.identifier.indexOf("LogClause")>-1) || (this.identifier.indexOf("dbms_sql")>-1)|| (this.identifier.indexOf("utl_")>-1))
					buffer.append(this.identifier);
				else
					buffer.append(CursorNames.getNamePart(this.identifier,true)+"."+CursorNames.getNamePart(this.identifier,false));
				buffer.append("(");
				if(this.arguments.isEmpty()==false)
				{
					appendArguments(this.arguments,buffer);
				}
				buffer.append(")");
			}
			else {
                // Example: with castPrefix (Type), receiver v, dot "." and member first, the
                // output is ((Type)v.first()).doubleValue(); when resolve sets castPrefix, it
                // always has this parenthesized form.
                if(this.castPrefix!=null) {
                    if(this.castPrefix!="String") {
                        buffer.append("(");
                    }
					buffer.append(this.castPrefix);
				}
				// A member of a converted package is called on an instance of its class, a routine of
				// the package being converted on this instance.
				boolean ownRoutine = symbolTable != null && symbolTable.containsKey(this.additionalId+"mimevexProcedure") && symbolTable.get(this.identifier) instanceof ParseState && ((ParseState)symbolTable.get(this.identifier)).symbols != null;
				// The registry key is the qualifier, a dot and the member, the same key that
				// resolve and the first branch of toString use.
				buffer.append(ownRoutine ? "this" : PackageDeclaration.registry.containsKey(this.identifier+"."+this.additionalId) ? "new "+this.identifier+"()" : this.identifier);
				buffer.append(this.dot);
				if(this.additionalId!=null)
					buffer.append(this.additionalId);
				buffer.append("(");
				if(this.arguments.isEmpty()==false)
				{
					appendArguments(this.arguments,buffer);
				}
				buffer.append(")");
                if(this.castPrefix!=null) {
                    if(this.castPrefix!="String") {
                        buffer.append(")");
                    }
                    buffer.append(".doubleValue()");
                }
			}
            // The return-type getter is appended only for routines listed in
            // RoutineSignature.returnProcedures, and it applies to both the dotted and the plain
            // form.
            if (this.needsReturnType) {
                if (RoutineSignature.returnProcedures.contains(this.identifier)) {
                    buffer.append(".getMIMEVEX_RETURNTYPE()");
                    this.returnTypeApplied = false;
                }
            }
		}
		return buffer.toString();
	}
	/**
	 * Flattens nested token lists depth first into buffer, adding no separators beyond the comma
	 * tokens already in the lists.
	 */
	public void appendArguments(ArrayList arguments,StringBuffer buffer)
	{
        String string = null;
        if (arguments != null) {
			int size = arguments.size();
			for (int i=0;i<size;i++)
			{
				if(arguments.get(i)  instanceof ArrayList)
				{
					appendArguments((ArrayList)arguments.get(i),buffer);

				}
				else
				{
                    string = null;
                    // An element whose toString fails, such as a null entry, is reported on
                    // standard output and skipped.
                    try {
                        string = arguments.get(i).toString();
                    } catch (Exception e) {
                        System.out.println("NPE ENCOUNTERED :  PlSqlFunctionCall");
                        continue;
                    }
                    // Only a dot after the first character splits the token, at its first dot, and
                    // each side goes through CursorNames.toJavaName; a token that starts with a
                    // dot is converted whole.
                    if(string.indexOf(".")>0) {
                        String qualifier = string.substring(0,string.indexOf("."));
                        String member = string.substring(string.indexOf(".")+1,string.length());
                        buffer.append(CursorNames.toJavaName(qualifier)+"."+CursorNames.toJavaName(member));
                    }
                    else {
                        // For least/greatest, the check below reads the helper array's data type
                        // from statements, so those calls need resolve before rendering; other
                        // names never touch statements.
                        string = arguments.get(i).toString();
                        // For least/greatest over String, each non-separator token is prefixed with
                        // an empty string literal so it is converted to String.
                        if((!this.identifier.equalsIgnoreCase("least") && !this.identifier.equalsIgnoreCase("greatest")) || string.trim().equals(",") || string.trim().equals(".") || !"String".equals(((PlSqlVariable)statements.get(0)).getDataType())) {
                            buffer.append(CursorNames.toJavaName(string));
                        }
                        else {
                            buffer.append("\"\"+");
                            buffer.append(CursorNames.toJavaName(string));
                        }
                    }
				}	
			}


		}
	}

	/**
	 * Writes each non-null part as a padded KEY :: value line, then the arguments through
	 * PlSqlVariable.writeExpression after BEGIN_EXPRESSION, and ends with the marker that readFrom
	 * stops at. Results of resolve, such as target, index and assignments, are not written. Any
	 * exception is printed, not thrown, so the output may stop part way.
	 */
	public void writeTo(PrintWriter printWriter) {
        try {
            {

                if(this.additionalId != null){
                    printWriter.println("ADDITIONAL_ID           ::  " + this.additionalId);
                }	if(this.as != null){
                    printWriter.println("AS                      ::  " + this.as);
                }	if(this.cast != null){
                    printWriter.println("CAST                    ::  " + this.cast);
                }	if(this.castIdentifier != null){
                    printWriter.println("CASTIDENTIFIER          ::  " + this.castIdentifier);
                }	if(this.castType != null){
                    printWriter.println("CASTTYPE                ::  " + this.castType);
                }	if(this.closeBrace != null){
                    printWriter.println("CLOSE_BRACE             ::  " + this.closeBrace);
                }	if(this.dot != null){
                    printWriter.println("DOT                     ::  " + this.dot);
                }	if(this.identifier != null){
                    printWriter.println("IDENTIFIER              ::  " + this.identifier);
                }	if(this.openBrace != null){
                    printWriter.println("OPEN_BRACE              ::  " + this.openBrace);
                }	if(this.user != null){
                    printWriter.println("USER                    ::  " + this.user);
                }	if (this.arguments != null){
                    printWriter.println("BEGIN_EXPRESSION");
                    PlSqlVariable.writeExpression(printWriter,this.arguments);
                }
                printWriter.println("END_PLSQLFUNCTIONCALL");
            }
        } catch( Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Reads lines until the end marker or the end of input, leaving the reader just after the
	 * marker. Keys match case-insensitively, and unknown keys are ignored. The tokenizer splits on
	 * every colon, so a value containing one keeps only the text before it, and a key with no
	 * value sets its field to null. The restored name is not normalized; resolve does that.
	 */
	public void readFrom(BufferedReader bufferedReader) {
        try {
            for(String string = bufferedReader.readLine();string != null;string = bufferedReader.readLine()) {
                StringTokenizer stringTokenizer = new StringTokenizer(string,"::");
                String token = "",value = null;
                if (stringTokenizer.hasMoreTokens()) {
                    token = stringTokenizer.nextToken().trim();
                    if(stringTokenizer.hasMoreTokens())
                        value = stringTokenizer.nextToken().trim();
                }
                if(token.equalsIgnoreCase("END_PLSQLFUNCTIONCALL")) {
                    return;
                }
                if(token.equalsIgnoreCase("ADDITIONAL_ID")) {
                    this.additionalId = value;
                }
                else if(token.equalsIgnoreCase("AS")) {
                    this.as = value;
                }
                else if(token.equalsIgnoreCase("CAST")) {
                    this.cast = value;
                }
                else if(token.equalsIgnoreCase("CASTIDENTIFIER")) {
                    this.castIdentifier = value;
                }
                else if(token.equalsIgnoreCase("CASTTYPE")) {
                    this.castType = value;
                }
                else if(token.equalsIgnoreCase("PARSE_SQL")){
                    // not stored
                }
                else if(token.equalsIgnoreCase("CLOSE_BRACE")) {
                    this.closeBrace = value;
                }
                else if(token.equalsIgnoreCase("DOT")) {
                    this.dot = value;
                }
                else if(token.equalsIgnoreCase("IDENTIFIER")) {
                    this.identifier = value;
                }
                else if(token.equalsIgnoreCase("MANUALINTERVENTION")) {
                    // not stored
                }
                else if(token.equalsIgnoreCase("OPEN_BRACE")) {
                    this.openBrace = value;
                }

                else if(token.equalsIgnoreCase("DBMS_SQLIDENTIFIER")) {
                    // not stored
                }
                else if(token.equalsIgnoreCase("SQL_STRING")) {
                    // not stored
                }

                else if(token.equalsIgnoreCase("USER")) {
                    this.user = value;
                }

                else if(token.equalsIgnoreCase("BEGIN_EXPRESSION")){
                    // Hands the reader to PlSqlVariable.readExpression, which consumes the
                    // argument lines before this loop continues.
                    this.arguments = PlSqlVariable.readExpression(bufferedReader);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
