/*
 * Turns one converted procedure or function into Java source text. Callers fill the fields through
 * setters, then toString writes the method into the kept output buffer: signature, out-variable
 * setup, connection and try, body, catch and finally, then a return chosen from the outputs and
 * the RoutineSignature registry. For trailing parameters with defaults, collectExtraMethods calls
 * renderWrapper to add shorter overloads that declare the omitted values and call the full method.
 * toString also cuts methodName to its simple form, resets two static counters, and sets hasReturn
 * and staticMethod, which later calls see. markDeclarationOnly limits the output to the signature.
 */
package com.mimevex.codegen;

import com.mimevex.plsql.RoutineSignature;
import com.mimevex.plsql.Comment;
import com.mimevex.plsql.PlSqlVariable;
import com.mimevex.plsql.ProcedureBody;
import com.mimevex.plsql.ReturnStatement;
import com.mimevex.plsql.CodeBlock;
import com.mimevex.plsql.StatementConverter2;
import com.mimevex.plsql.FunctionCallTranslator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <p>Represents a Java method generated from a converted procedure or function.
 */

public class GeneratedStatement implements Serializable {

    /**
     * When null, toString and renderWrapper choose modifiers from noConnection instead of using
     * this list.
     */
    private ArrayList modifiers;
    /**
     * Starts as an empty PlSqlVariable. renderWrapper calls getDataType().equals on it without a
     * null check, so it and its data type must be set before any wrapper is rendered.
     */
    private PlSqlVariable returnType = new PlSqlVariable();
    /**
     * May hold a dotted name. toString and renderWrapper keep only the part after the last dot and
     * store it back, so after the first render this field holds the simple name.
     */
    private String methodName;
    /**
     * Mostly PlSqlVariable entries. toString also accepts a nested ArrayList entry, which
     * contributes only its last element.
     */
    private ArrayList parameters = new ArrayList();
    private ProcedureBody body;
    /**
     * When non-null, toString ends the signature with this text and emits no body, return handling
     * or wrappers.
     */
    private String terminator;
    private CodeBlock trailer;
    /**
     * Used only when noConnection is false. It selects between the rethrowing catch and the one
     * that logs, swallows the exception and appends a default return after finally.
     */
    public boolean catchAll = false; //Flag added to permit exception catch

    private String sourceName;
    /**
     * Filled by toString from the registered routine. If the lookup misses, it keeps its earlier
     * value, which may be null and leads to no default return.
     */
    private String returnTypeName;
    /**
     * Also taken from the registry. A value of "procedure" (any case) makes toString return the
     * out values.
     */
    private String procedureKind;

    private boolean noConnection;

    /**
     * Set only by toString when it falls back to "public static"; read later in the same call to
     * decide whether initialize(mimevex_conn) is emitted.
     */
    private boolean staticMethod = false;
    /**
     * Set to true wherever a return is written or found, and never cleared here, so the value
     * carries over into later toString and renderWrapper calls.
     */
    private boolean hasReturn = false;
    /**
     * Has effect only for an instance method that opens a connection, since only then is
     * mimevex_conn declared.
     */
    private boolean needsInitialize = false;


    /**
     * Kept across calls: toString clears it first, then it and appendParts append to it.
     */
    private StringBuffer output = new StringBuffer();

    /**
     * Parts of a condition. toString writes them as a commented-out if(!(...)) return; block, and
     * flattens nested lists through appendParts.
     */
    private ArrayList guardClause;
    /**
     * Each entry is a space-separated string holding a type and a variable name, optionally after
     * a leading VEMBUIN marker. Example: "int total". toString uses the whole entry as a
     * declaration and its first token to pick the initial value.
     */
    private ArrayList outputs = new ArrayList();
    /**
     * Wrapper method texts. collectExtraMethods clears and refills the list on each full toString.
     */
    private ArrayList extraMethods = new ArrayList();

    private Comment header;

    /**
     * Each entry is cast to PlSqlVariable, so any other type fails at render time.
     */
    private ArrayList preStatements;
    private String connectionSource;

    /**
     * Signals that this statement will need to call the <b>initialize</b> method
     * in order to retrieve the connection or perform other functions.
     */
    public void addInitializeCall()
    {
        needsInitialize = true;
    }

    /**
     * Sets a reminder for the developer in the method preamble.
     */
    public void setHeader(Comment header)
    {
        this.header = header;
    }

    /**
     * Marks the method as not opening and closing its own connection.
     */
    public void setNoConnection(boolean b)
    {
        noConnection = b;
    }

    public ArrayList getModifierList()
    {
        return modifiers;
    }

    /**
     * Class-level items produced alongside this method, added to the class ahead of it. None are
     * produced, so the list is empty.
     */
    public ArrayList getStatements()
    {
        return new ArrayList();
    }


  public void setGuardClause(ArrayList guardClause)
  {
    this.guardClause = guardClause;
  }


  public void setConnectionSource(String source) {
  this.connectionSource = source;
}


  public void setPreStatements(ArrayList preStatements)
  {
    this.preStatements = preStatements;
  }


  public void setSourceName(String sourceName)
  {
    this.sourceName = sourceName;
  }

    public void collectExtraMethods()
    {
        // Clears the list first, so repeated renders do not pile up duplicate wrappers.
        extraMethods.clear();
        int optionalCount = 0;
        // Counts defaulted parameters from the end and stops at the first entry that is not a
        // PlSqlVariable or has no default (getEqual is null). Defaults in the middle of the list
        // are not counted.
        for (int i = parameters.size()-1; i >= 0 && (parameters.get(i) instanceof PlSqlVariable) && ((PlSqlVariable)parameters.get(i)).getEqual() != null; --i)
            ++optionalCount;

        int start = parameters.size() - optionalCount;	// Will render more specific methods first, then gradually widen them.
        // Example: four parameters with the last two defaulted give optionalCount 2 and start 2,
        // so wrappers are rendered for paramCount 3 and then 2. With no defaults, the loop does
        // not run.
        for (int i = parameters.size()-1; i >= start; --i)
        {
            String method = renderWrapper(i);
            extraMethods.add(method);
        }
    }

    /**
     * Renders a wrapper method that takes the first paramCount parameters and declares
     * the remaining ones with their default values before calling the full method.
     */
    public String renderWrapper(int paramCount)
    {
        // Uses explicit modifiers when set, otherwise toString's fallback: "public" with
        // noConnection, else "public static".
        StringBuffer buffer = new StringBuffer();
        if(modifiers != null)
        {
            for(int i = 0;i < modifiers.size();i++)
            {
                buffer.append(modifiers.get(i) + " ");
            }
        }
        else
        {
            buffer.append(noConnection ? "	public " : "	public static ");
        }

        if(returnType !=null)
        {
            buffer.append(returnType.toString());
        }

        if(methodName != null)
        {
            // A dot at index 0 is left in place. Example: "pkg.calc" becomes "calc", and the
            // shortened name is stored back in the field.
            int dotIndex = methodName.lastIndexOf(".");
            if(dotIndex > 0)
            {
                methodName = methodName.substring(dotIndex +1);
            }
            buffer.append(methodName);
        }

        buffer.append("(");
        // Only the first paramCount entries go into the signature, separated by commas with none
        // after the last.
        for(int i = 0;i < paramCount;i++)
        {
            buffer.append(parameters.get(i).toString());
            if(i < paramCount-1)
            {
                buffer.append(",");
            }
        }
        buffer.append(") throws SQLException,Exception\n");
        buffer.append("	{\n");
        //Normalize variables - additional constants
        int omittedIndex = parameters.size()-1;
        // Declares the omitted parameters from the last one backwards, each with its default.
        // collectExtraMethods only passes counts whose omitted entries are all PlSqlVariable, so
        // omittedIndex moves down on every pass.
        for (int i = 0; i < parameters.size()-paramCount; i++)
        {
            if(parameters.get(omittedIndex) instanceof PlSqlVariable)
            {
                PlSqlVariable sVar = (PlSqlVariable)parameters.get(omittedIndex);
                // The shared parameter object gets the ';' terminator for this declaration only;
                // its signature form has none.
                sVar.setTerminator(";");
                buffer.append(sVar.toString());
                sVar.setTerminator(null);
                omittedIndex--;
            }
        }

        // A non-void return type makes the wrapper return the full method's result, and sets
        // hasReturn.
        buffer.append("		");
        if(!returnType.getDataType().equals("void"))
        {
            buffer.append("return ");
            this.hasReturn = true;
        }
        buffer.append(methodName+" (");

        // Passes every parameter by variable name in declared order, so the omitted ones resolve
        // to the locals declared above with their defaults.
        for(int i = 0;i < parameters.size();i++)
        {
            if(parameters.get(i) instanceof PlSqlVariable)
            {
                buffer.append(((PlSqlVariable)parameters.get(i)).getVariableName());
                if(i != parameters.size()-1)
                {
                    buffer.append(",");
                }
            }
        }
        buffer.append(");");

        buffer.append("\n	}\n\n\n");

        return buffer.toString();
    }

    /**
     * Builds the method text in order: signature, out-variable setup, connection and try,
     * pre-statements, guard, trailer, body, catch/finally, return handling, then the
     * default-parameter wrappers. Each call gives the same text.
     */
    public String toString() {
        output.setLength(0);
        // The header comes before the modifiers, as a preamble to the method.
        if (header != null)
            output.append(header.toString());

        // Explicit modifiers win; otherwise noConnection gives an instance method, and the static
        // default, like noConnection, suppresses the initialize call below.
        if(modifiers != null)
        {
            for(int i = 0;i < modifiers.size();i++)
            {
                output.append(modifiers.get(i) + " ");
            }
        }
        else if (noConnection)
        {
            output.append("public ");
        }
        else
        {
            staticMethod = true;
            output.append("public static ");
        }

        if(returnType !=null)
        {
            output.append(returnType.toString());
        }


        if(methodName != null)
        {
            int dotIndex = methodName.lastIndexOf(".");
            if(dotIndex > 0)
            {
                methodName = methodName.substring(dotIndex +1);
            }
            output.append(methodName);
        }
        output.append("(");

        // A nested list prints only its last element, and only when that element is a
        // PlSqlVariable. Its comma is added inside that branch. A plain entry is followed by a
        // comma only when it is a PlSqlVariable.
        if(!parameters.isEmpty())
        {
            for(int i = 0;i < parameters.size();i++)
            {
                if(parameters.get(i) instanceof ArrayList)
                {
                    ArrayList nestedParam = (ArrayList)parameters.get(i);
                    int lastIndex = nestedParam.size() -1;
                    if(nestedParam.get(lastIndex) instanceof PlSqlVariable)
                    {
                        PlSqlVariable sVar = (PlSqlVariable)nestedParam.get(lastIndex);
                        output.append(sVar.toString());
                    }
                    if(i < parameters.size()-1)
                    {
                        output.append(",");
                    }

                }
                else
                {
                    output.append(parameters.get(i).toString());
                }
                if(i < parameters.size()-1)
                {
                    if(parameters.get(i) instanceof PlSqlVariable)
                    {
                        output.append(",");
                    }
                }
            }
        }
        output.append(")");
        output.append(" throws SQLException,Exception");

        // The terminator set by markDeclarationOnly ends the text here. Everything in the else
        // branch, including the wrappers, is skipped.
        if(terminator !=null)
        {
            output.append(terminator);
        }
        else
        {
            output.append("\n");
            output.append("{\n");

            // The registry is keyed by the simple method name, prefixed by
            // RoutineSignature.packagePrefix when one is set. Example: prefix "pkg" and name
            // "calc" give "pkg.calc".
            String registryKey = null;
            if(RoutineSignature.packagePrefix == null){
                registryKey = methodName;
            }
            else{
                registryKey = RoutineSignature.packagePrefix+"."+methodName;
            }

            RoutineSignature registeredRoutine = (RoutineSignature) RoutineSignature.instances.get(registryKey);

            if (registeredRoutine != null)
            {
                returnTypeName = registeredRoutine.getJavaType();
                procedureKind = registeredRoutine.getKind();
            }

            // Example: "int total" gives "int total= -1;". double, float and long also start at
            // -1, and String starts at null. Other types and entries starting with VEMBUIN get no
            // line.
            if (!outputs.isEmpty()) {
                if (outputs.size() == 1)
                {
                    if (!((String)outputs.get(0)).startsWith("VEMBUIN"))
                    {
                        String outParam = new StringTokenizer((String) outputs.get(0), " ").nextToken();

                        if (outParam.equals("int"))
                        {
                            output.append("		" + outputs.get(0) + "= -1;\n");
                        }
                        else if (outParam.equals("double"))
                        {
                            output.append("		" + outputs.get(0) + "= -1;\n");
                        }
                        else if (outParam.equals("float"))
                        {
                            output.append("		" + outputs.get(0) + "= -1;\n");
                        }
                        else if (outParam.equals("long"))

                        {
                            output.append("		" + outputs.get(0) + "= -1;\n");
                        }
                        else if (outParam.equals("String"))
                        {
                            output.append("		" + outputs.get(0) + "=null;\n");
                        }
                    }
                }
                else
                {
                    // With several outputs the values are gathered in a generated methodName +
                    // "Returns" holder named mimevexReturns, filled and returned in the procedure
                    // block below.
                    output.append("		" + methodName + "Returns mimevexReturns = " + "new " + methodName + "Returns();\n");
                    for (int i = 0;i < outputs.size();i++) {

                        if (!((String)outputs.get(i)).startsWith("VEMBUIN"))
                        {
                            String outParam = new StringTokenizer((String) outputs.get(i), " ").nextToken();

                            if (outParam.equals("int"))
                            {
                                output.append("		" + outputs.get(i) + "= -1;\n");
                            }
                            else if (outParam.equals("double"))
                            {
                                output.append("		" + outputs.get(i) + "= -1;\n");
                            }
                            else if (outParam.equals("float"))
                            {
                                output.append("		" + outputs.get(i) + "= -1;\n");
                            }
                            else if (outParam.equals("long"))
                            {
                                output.append("		" + outputs.get(i) + "= -1;\n");
                            }
                            else if (outParam.equals("String"))
                            {
                                output.append("		" + outputs.get(i) + "=null;\n");
                            }
                        }
                    }
                }
            }

            // The connection line is the same whether or not connectionSource is set. The try
            // opened here is closed by the catch and finally written after the body.
            if(!noConnection)
            {
                if(this.connectionSource != null)
                {
                output.append("\n		Connection mimevex_conn = SwisSqlConnection.getInstance().getConnection();\n");
                    output.append("		try\n		{\n");
                }
                else
                {
                    output.append("\n		Connection mimevex_conn = SwisSqlConnection.getInstance().getConnection();\n");
                    output.append("		try\n		{\n");
                }
                output.append("		final dbms_output dbms_output1=new dbms_output();\n");
            }

            // Written after the try and dbms_output setup, so these declarations sit inside the
            // try block.
            if(preStatements != null)
            {
                for(int i = 0;i < preStatements.size();i++)
                {
                    PlSqlVariable sVariable = (PlSqlVariable)preStatements.get(i);
                    output.append(sVariable.toString());
                }
            }

            // The guard sits inside a block comment, so it has no effect when the generated method
            // runs. hasReturn is still set to true.
            if (guardClause != null) {
                output.append("		");
                output.append("/*");
                output.append("\n");
                output.append("		");
                output.append("if");
                output.append("(!(");
                for (int i = 0;i < guardClause.size();i++) {
                    if (guardClause.get(i) instanceof ArrayList)
                    {
                        appendParts((ArrayList)guardClause.get(i));
                    } else
                    	output.append(guardClause.get(i));
                }
                output.append(")");
                output.append("\n");
                output.append("		return ;");
                output.append("\n");
                output.append("		");
                output.append("*/");
                output.append("\n");
                hasReturn = true;
            }

            if (this.trailer != null)
            {
                output.append(this.trailer.toString());
            }

            // staticMethod is set only on the "public static" fallback and never cleared, so
            // explicit modifiers leave the initialize call possible.
            if (needsInitialize && !staticMethod && !noConnection)
            {
                output.append("		initialize(mimevex_conn);");
            }

            // Resets the shared static counter and calls markCleanupSkipped before the body
            // renders. This happens on every full render.
            ProcedureBody.stateCounter = 0;
            body.markCleanupSkipped();
            output.append("\n" + body.toString() + "\n");
            // Normal path: log and rethrow, then close mimevex_conn in finally.
            if(catchAll == false && noConnection == false) //Normal routine
            {
                output.append("		}catch(Exception e)\n");
                output.append("		{\n");
                output.append("			e.printStackTrace();\n");
                output.append("			throw e;\n");
                output.append("		}\n");
                output.append("		finally\n		{\n");
                output.append("			if(mimevex_conn != null)\n");
                output.append("			{\n");
                output.append("				SwisSqlConnection.getInstance().closeConnection(mimevex_conn);\n");
                output.append("			}\n");
                output.append("		}\n");
            }
            else if(catchAll == true && noConnection == false) // Exceptions are logged, not rethrown, and a default value is returned
            {
                output.append("		}catch(Exception e)\n");
                output.append("		{\n");
                output.append("			e.printStackTrace();\n");
                output.append("		}\n");
                output.append("		finally\n		{\n");
                output.append("			if(mimevex_conn != null)\n");
                output.append("			{\n");
                output.append("				SwisSqlConnection.getInstance().closeConnection(mimevex_conn);\n");
                output.append("			}\n");
                output.append("		}\n");
                // After a swallowed exception control falls through here, so a default is returned
                // by returnTypeName: -1 for int, double and long, null for String and the java.sql
                // date and time types, false for boolean. Other types get a manual-intervention
                // marker. A function with OUT parameters returns its record, its values unset.
                if(returnType.getDataType() != null && returnType.getDataType().equals(methodName + "Returns"))
                {
                    // Matches a return type named methodName + "Returns", the holder that toString
                    // builds when there are several outputs.
                    output.append("return mimevexReturns;\n");
                }
                else if(returnTypeName !=null)
                {
                    if(returnTypeName.equalsIgnoreCase("int") || returnTypeName.equalsIgnoreCase("double") ||
                        returnTypeName.equalsIgnoreCase("long"))
                    {
                        output.append("return -1;\n");
                    }
                    else if(returnTypeName.equalsIgnoreCase("String") || returnTypeName.equalsIgnoreCase("java.sql.Date")
                        || returnTypeName.equalsIgnoreCase("java.sql.Timestamp") || returnTypeName.equalsIgnoreCase("java.sql.Time"))
                    {
                        output.append("return null;\n");
                    }
                    else if(returnTypeName.equalsIgnoreCase("void"))
                    {
                        output.append("return;\n");
                    }
                    else if(returnTypeName.equalsIgnoreCase("boolean"))
                    {
                        output.append("return false;\n");
                    }
                    else
                    {
                        output.append("");
                        output.append("/**MANUAL INTERVENTION NEEDED. Unable to find the return type . */");
                        output.append("\n");
                        output.append("return null;\n");
                    }
                }

            }

            // Procedures return their out values: several through mimevexReturns, one directly by
            // name.
            if (procedureKind != null && procedureKind.equalsIgnoreCase("procedure" ))
            {
                // For a procedure, several outputs are copied into mimevexReturns by setter and
                // the holder is returned. A single output is returned by name.
                if (!outputs.isEmpty())
                {
                    if(outputs.size() > 1)
                    {
                        for (int i = 0;i < outputs.size();i++)
                        {
                            // Entries with three tokens carry a leading marker; the last token is
                            // the variable name, and its upper-cased form names the setter.
                            // Example: "int total" gives mimevexReturns.setTOTAL(total);.
                            StringTokenizer st1 = new StringTokenizer((String)outputs.get(i)," ");
                            if(st1.countTokens() == 3)
                            {
                                st1.nextToken();
                            }
                            st1.nextToken();
                            String outParam = st1.nextToken();
                            output.append("		mimevexReturns.set" + outParam.toUpperCase() + "("+outParam+");\n");
                        }
                        output.append("return mimevexReturns;\n");
                        hasReturn = true;
                    }
                    else
                    {
                        StringTokenizer st1 = new StringTokenizer((String) outputs.get(0), " ");
                        // Only a VEMBUIN prefix causes a token to be skipped here. Then the type
                        // token is skipped and the variable name is taken.
                        if(((String) outputs.get(0)).startsWith("VEMBUIN"))
                        {
                            st1.nextToken();
                        }
                        st1.nextToken();
                        String outParam = st1.nextToken();

                        // A variable named "null" gets a default return instead. This branch
                        // matches plain "Date", not the java.sql type names.
                        if(outParam != null && outParam.trim().equalsIgnoreCase("null"))
                        {
                            if(returnTypeName !=null)
                            {
                                if(returnTypeName.equalsIgnoreCase("int") || returnTypeName.equalsIgnoreCase("double") ||
                                    returnTypeName.equalsIgnoreCase("long"))
                                {
                                    output.append("return -1;\n");
                                }
                                else if(returnTypeName.equalsIgnoreCase("String") || returnTypeName.equalsIgnoreCase("Date"))
                                {
                                    output.append("return null;\n");
                                }
                                else if(returnTypeName.equalsIgnoreCase("void"))
                                {
                                    output.append("return;\n");
                                }
                                else if(returnTypeName.equalsIgnoreCase("boolean"))
                                {
                                    output.append("return false;\n");
                                }
                                else
                                {
                                    output.append("");
                                    output.append("/**MANUAL INTERVENTION NEEDED. Unable to find the return type . */");
                                    output.append("\n");
                                    output.append("return null;\n");
                                }
                            }
                        }
                        else if(outParam == null)
                        {
                            if(returnTypeName !=null)
                            {
                                if(returnTypeName.equalsIgnoreCase("int") || returnTypeName.equalsIgnoreCase("double") ||
                                    returnTypeName.equalsIgnoreCase("long"))
                                {
                                    output.append("return -1;\n");
                                }
                                else if(returnTypeName.equalsIgnoreCase("String") || returnTypeName.equalsIgnoreCase("Date"))
                                {
                                    output.append("return null;\n");
                                }
                                else if(returnTypeName.equalsIgnoreCase("void"))
                                {
                                    output.append("return;\n");
                                }
                                else if(returnTypeName.equalsIgnoreCase("boolean"))
                                {
                                    output.append("return false;\n");
                                }
                                else
                                {
                                    output.append("");
                                    output.append("/**MANUAL INTERVENTION NEEDED. Unable to find the return type . */");
                                    output.append("\n");
                                    output.append("return null;\n");
                                }
                            }
                        }
                        else
                        {
                            // Example: "int total" gives "return total;".
                            output.append("return " + outParam + ";\n");
                        }
                        hasReturn = true;
                    }
                }
            }
            else if(!hasReturn)
            {
                ArrayList children = body.getChildren();

                for(int i = 0;i < children.size();i++)
                {
                    if(children.get(i) instanceof ReturnStatement)
                    {
                        hasReturn =true;
                    }
                    else if(children.get(i) instanceof StatementConverter2)
                    {
                        StatementConverter2 sc = (StatementConverter2)children.get(i);
                        ArrayList items = sc.getItems();
                        for(int j = 0;j<items.size();j++)
                        {
                            if(items.get(j) instanceof ReturnStatement)
                            {
                                hasReturn = true;
                            }
                        }
                    }
                }
            }
            // Resets the shared static counter so the next method's translation starts from zero.
            FunctionCallTranslator.counter = 0;
            output.append("}\n\n");
            // Wrappers are rebuilt on each full render and appended after the method's closing
            // brace.
            if(!this.parameters.isEmpty())
            {
                collectExtraMethods();
            }
            if(!extraMethods.isEmpty())
            {
                for(int i = 0;i < extraMethods.size();i++)
                {
                    output.append(extraMethods.get(i).toString());
                }
            }
        }
        return output.toString();
    }

    /**
     * Returns false when code has no "return" at all, or when the last line from the first
     * "return" onward starts with "return". Otherwise returns true. Example: "x;\nreturn y;" gives
     * false and "return y;\nz;" gives true. Lines are not trimmed, so an indented final return
     * gives true.
     */
    public boolean lacksFinalReturn(String code)
    {
        if (code.indexOf("return") == -1)
            return false;
        StringTokenizer st = new StringTokenizer(code.substring(code.indexOf("return")), "\n");
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            if (token.startsWith("return") && !st.hasMoreTokens())
                return false;
        }

        return true;
    }

    /**
     * Uses the same entry parsing as toString. Several outputs give one setter line per entry plus
     * "return mimevexReturns "; a single output gives just its variable name; no outputs give an
     * empty list.
     */
    public ArrayList getReturnLines()
    {
        ArrayList returnList = new ArrayList();
        if (!outputs.isEmpty())
        {
            if(outputs.size() > 1)
            {
                for (int i = 0;i < outputs.size();i++)
                {
                    StringTokenizer st1 = new StringTokenizer((String)outputs.get(i)," ");
                    if(st1.countTokens() == 3)
                    {
                        st1.nextToken();
                    }
                    st1.nextToken();
                    String outParam = st1.nextToken();
                    returnList.add("mimevexReturns.set" + outParam.toUpperCase() + "("+outParam+");\n ");
                }
                returnList.add("return mimevexReturns ");
            }
            else
            {
                StringTokenizer st1 = new StringTokenizer((String) outputs.get(0), " ");

                // This differs from the several-output branch, which drops a token only when the
                // entry has three tokens.
                if(((String) outputs.get(0)).startsWith("VEMBUIN"))
                {
                    st1.nextToken();
                }
                st1.nextToken();
                String outParam = st1.nextToken();

                // Example: "int total" yields the single element "total".
                returnList.add(outParam);



            }
        }
        return returnList;
    }

    public void markDeclarationOnly()
    {
        // With ";" as the terminator, toString emits only the signature followed by ";".
        terminator = ";";
    }

    /**
     * Sets the body for this method.
     */
    public void setBody(ProcedureBody body)
    {
        this.body = body;
    }

    /**
     * Returns the body for this method.
     */
    public ProcedureBody getBody()
    {
        return body;
    }

    public void setOutputs(ArrayList outputs) {
        this.outputs = outputs;
    }

    public ArrayList getOutputs() {
        return outputs;
    }

    /**
     * Sets the code block emitted ahead of the method body.
     */
    public void setTrailer(CodeBlock trailer)
    {
        this.trailer = trailer;
    }

    /**
     * Sets this method's modifiers.
     */
    public void setModifiers(ArrayList modifiers)
    {
        this.modifiers = modifiers;
    }

    public void setReturnType(PlSqlVariable returnType)
    {
        this.returnType = returnType;
    }

    public PlSqlVariable getReturnType()
    {
        return returnType;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public String getMethodName()
    {
        return this.methodName;
    }

    public void setParameters(ArrayList parameters)
    {
        this.parameters = parameters;
    }

    public ArrayList getParameters()
    {
        return this.parameters;
    }

    /**
     * Flattens nested lists depth-first into the shared output buffer. toString uses it for
     * guard-clause parts, so it writes into whatever text is being built at that point.
     */
    public void appendParts(ArrayList parts) {
        for (int i = 0;i < parts.size();i++)
        {
            if (parts.get(i) instanceof ArrayList)
            {
                appendParts((ArrayList)parts.get(i));
            }
            else
                output.append(parts.get(i).toString());
        }
    }
}
