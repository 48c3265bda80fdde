/*
 * Holds one parsed PL/SQL reference of the form name(expression) or name(expression).attribute and
 * turns it into Java source text. resolve looks the normalized name up in a table of ParseState
 * entries and, for entries with no symbols, fills parts with strings and token lists for table or
 * varray put/get code, plain array indexing, or string-keyed puts; every other name is passed on
 * to PlSqlFunctionCall. toString then flattens parts, so it yields the generated text only after
 * resolve has run. When resolve leaves a put call open, pendingType names the type of the value
 * the caller still has to supply. dump and read write and read the fields as "KEY :: value" lines
 * closed by END_PLSQLTABLE.
 */
package com.mimevex.plsql;

import com.mimevex.plsql.util.CursorNames;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ColumnRef implements Serializable {
    private String  identifier;
    private String  user;
    private String  attributeIdentifier;
    private String  openBrace;
    private String  closeBrace;
    private String  packageName;
    /**
     * Subscript or argument tokens; resolve replaces them with their converted form and stores the
     * list itself (not a copy) inside parts, where toString flattens it.
     */
    private ArrayList   expression;
    /**
     * Set through setReturnType; it makes toString add the return-type getter and makes the
     * function-call fallback enable its return type.
     */
    private boolean returnType = false;
    private String  dot;
    /**
     * When set, a record-typed table element is read through a cast get instead of being created
     * on first use.
     */
    private boolean directAccess;
    public static int cscount = 0;
    /**
     * Non-null after resolve when the generated text ends inside an open put call or wrapper
     * constructor, for example "tab.put(\"\"+i,new Integer(", so the value of that type and the
     * closing parentheses must still follow.
     */
    private String pendingType = null;

    /**
     * Element type of a resolved table or varray, or the identifier itself for a positional array;
     * it stays null for other cases.
     */
    private String  elementName;

    /**
     * Generated output pieces, each a String or an ArrayList of tokens; toString writes them in
     * order and appendList expands the lists.
     */
    private ArrayList parts = new ArrayList();

    /**
     * It is used to set the open bracket
     * @param openBrace The open bracket
     */
    public void setOpenBrace(String openBrace)
    {
        this.openBrace = openBrace;
    }
    /**
     * It is used to set the close bracket
     * @param closeBrace The close bracket
     */
    public void setCloseBrace(String closeBrace)
    {
        this.closeBrace = closeBrace;
    }
    public void setReturnType() {
        returnType = true;
    }
    public String getPendingType() {
        return pendingType;
    }
    /**
     * It is used to set the identifier
     * @param identifier The identifier
     */
    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }
    /**
     * It is used to get the identifier name
     * @returns The identifier name
     */
    public String getIdentifier()
    {
        return identifier;
    }
    /**
     * It is used to set the attribute identifier
     * @param attributeIdentifier The attribute identifier
     */
    public void setAttributeIdentifier(String attributeIdentifier)
    {
        this.attributeIdentifier = attributeIdentifier;
    }
    /**
     * It is used to set the expression
     * @param expression The expression
     */
    public void setExpression(ArrayList expression)
    {
        this.expression = expression;
    }
    public ArrayList getExpression() {
        return expression;
    }
    /**
     * It is used to set the dot
     * @param dot The dot
     */
    public void setDot(String dot)
    {
        this.dot = dot;
    }
    /**
     * It is used to get the identifier name
     * @returns The identifier name
     */
    public String getIdentifierName()
    {
        return this.identifier;
    }
    public String getElementName() {
        return elementName;
    }
    public String getAttributeIdentifier()
    {
        return this.attributeIdentifier;
    }
    public void setDirectAccess(){
        directAccess = true;
    }
    public void setPackageName(String packageName)
    {
        this.packageName=packageName;
    }
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Builds the Java text for this reference into parts and returns this, or returns whatever
     * PlSqlFunctionCall.resolve returns when the name is not a symbol-free entry in symbolTable.
     */
    public Object resolve(Hashtable symbolTable) throws ConvertException
    {
        // A user qualifier replaces any package name that was set earlier.
        if (user!=null) {
            packageName = user;
        }
        // The name is normalized before any lookup so that it matches the keys of the symbol
        // table.
        identifier = CursorNames.normalizeName(identifier);
        // Only entries that exist and have no symbols are handled here; unknown names and entries
        // with symbols fall through to the function-call path below.
        if(symbolTable.containsKey(identifier) && ((ParseState)symbolTable.get(identifier)).symbols==null) {
            ParseState ps = (ParseState)symbolTable.get(identifier);
            if(ps == null) {
                symbolTable.get(identifier.toLowerCase());
            }
            // convert the expression
            if (!expression.isEmpty())
                expression = new SqlExpressionConverter().convertTokens(expression, symbolTable);
            // Index-by tables: the declared element type in ps.value decides whether elements are
            // objects to be cast or wrapped scalars keyed by string.
            if (ps.text.equals("PlSqlTable")) {
                String type = (String)ps.value;
                // Any type other than these seven scalar wrappers counts as a record or object
                // type.
                if(!type.equals("Integer") && !type.equals("Float") && !type.equals("Double") && !type.equals("String") && !type.equals("Long") && !type.equals("java.sql.Date") && !type.equals("java.sql.Time")) {
                    if(!this.directAccess) {
                        // With no attribute the whole element is assigned, so the code is a put
                        // keyed by the expression.
                        if(attributeIdentifier==null) {
                            // Constructing the code in case of table(i) := id;
                            parts.add(new StringBuffer().append(identifier).append(".put(").toString());
                            parts.add(expression);
                            parts.add(",");
                            // If the first key token contains a dot, the text before the first dot
                            // is put as the value and the call is closed; for a token "r.id" the
                            // value is "r".
                            if(expression.get(0).toString().indexOf(".")!=-1)
                            {
                                String s = expression.get(0).toString();
                                s = s.substring(0,s.indexOf("."));
                                parts.add(s);
                                parts.add(")");
                            } else {
                                // Otherwise the output stops after the comma, as in "tab.put(i,",
                                // and the caller must add the value and ")".
                                pendingType = type;
                            }
                        } else {
                            // Constructing the code in case of table(i).<Recordproperty>:=<value>;
                            parts.add(" if");
                            parts.add("(");
                            parts.add(new StringBuffer().append(identifier).append(".get(").toString());
                            // Key tokens are joined with no separator here, as in the cast access
                            // below.
                            for(int loop=0;loop<expression.size();loop++) {
                                parts.add(expression.get(loop).toString());
                            }
                            parts.add(")");
                            parts.add(" == null)");
                            parts.add("\n");
                            parts.add("{");
                            parts.add("\n");
                            parts.add(new StringBuffer().append(identifier).append(".put(").toString());
                            for(int loop=0;loop<expression.size();loop++) {
                                parts.add(expression.get(loop).toString());
                            }
                            parts.add(",");
                            if(expression.get(0).toString().indexOf(".")!=-1)
                            {
                                String s = expression.get(0).toString();
                                s = s.substring(0,s.indexOf("."));
                                parts.add(s);
                            }
                            else
                            {
                                // A missing element is filled with a new instance made by the
                                // no-argument constructor of the element type.
                                parts.add(new StringBuffer().append("new ").append(type).append("()").toString());
                            }
                            parts.add(");");
                            parts.add("\n");
                            parts.add("}");
                            parts.add("\n");
                            parts.add(new StringBuffer().append("((").append(type).append(")").toString());
                            parts.add(new StringBuffer().append(identifier).append(".get(").toString());
                            // The last key token carries the two closing parentheses, one for get
                            // and one for the cast; for the tokens [i, +, 1] the result is
                            // "((T)tab.get(i+1))".
                            for(int loop=0;loop<expression.size();loop++) {
                                if(loop==expression.size()-1) {
                                    parts.add(new StringBuffer().append(expression.get(loop)).append("))").toString());
                                } else {
                                    parts.add(expression.get(loop).toString());
                                }
                            }
                            if(attributeIdentifier!=null) {
                                parts.add(".");
                                parts.add(attributeIdentifier);
                            }
                        }
                    } else {
                        // Read access: the element is only fetched and cast, with no null check
                        // and no put, and the attribute is added when present.
                        parts.add(new StringBuffer().append("((").append(type).append(")").toString());
                        parts.add(new StringBuffer().append(identifier).append(".get(").toString());
                        for(int loop=0;loop<expression.size();loop++) {
                            if(loop==expression.size()-1) {
                                parts.add(new StringBuffer().append(expression.get(loop)).append("))").toString());
                            } else {
                                parts.add(expression.get(loop).toString());
                            }
                        }
                        if(attributeIdentifier!=null) {
                            parts.add(".");
                            parts.add(attributeIdentifier);
                        }
                    }
                } else {
                    // Scalar element types: the key is always turned into a string and the value
                    // is wrapped in the matching constructor.
                    parts.add(identifier);
                    parts.add(".");
                    parts.add("put(");
                    // convert the expression to a string
                    if ((expression.get(0) instanceof Integer) || (expression.get(0) instanceof Long)) {
                        parts.add("\"");
                        parts.add(expression);
                        parts.add("\"");
                    } else {
                        // A leading minus sign is also quoted, so the tokens [-, 1] give "-1"
                        // rather than an expression.
                        if (expression.get(0).toString().equals("-")) {   //checking for "-"
                            parts.add("\"");
                            parts.add(expression);
                            parts.add("\"");
                        } else {
                            // Any other key is made a string at run time through concatenation
                            // with "", as in ""+i.
                            parts.add("\"\"+");
                            parts.add(expression);
                        }
                    }
                    // Opens the wrapper constructor without closing it; pendingType records which
                    // wrapper was opened, so the caller knows what value must follow.
                    if(type.equals("Integer")) {
                        parts.add(",new Integer(");
                        pendingType = "Integer";
                    } else if(type.equals("Double")) {
                        parts.add(",new Double(");
                        pendingType = "Double";
                    } else if(type.equals("Float")) {
                        parts.add(",new Float(");
                        pendingType = "Float";
                    } else if(type.equals("String")) {
                        parts.add(",new String(");
                        pendingType = "String";
                    } else if(type.equals("Long")) {
                        parts.add(",new Long(");
                        pendingType = "Long";
                    } else if(type.equals("java.sql.Date")) {
                        parts.add(",new java.sql.Date(");
                        pendingType = "java.sql.Date";
                    } else if(type.equals("java.sql.Time")) {
                        parts.add(",new java.sql.Time(");
                        pendingType = "java.sql.Time";
                    }
                }
                elementName = type;
            } else if(ps.text.equalsIgnoreCase("owa_text.vc_arr")) {
                parts.add(identifier);
                parts.add(".");
                parts.add("put(");
                // convert the expression to a string
                if ((expression.get(0) instanceof Integer) || (expression.get(0) instanceof Integer)) {
                    parts.add("\"");
                    parts.add(expression);
                    parts.add("\"");
                } else {
                    if (expression.get(0).toString().equals("-")) {    // checking for "-"
                        parts.add("\"");
                        parts.add(expression);
                        parts.add("\"");
                    } else {
                        parts.add("\"\"+");
                        parts.add(expression);
                    }
                }
                parts.add(", new String(");
                pendingType = "String";
            } else if(ps.position>0) {
                elementName = identifier;
                parts.add(identifier);
                parts.add("[");
                parts.add(expression);
                parts.add("]");
            } else if (ps.text.equalsIgnoreCase("varray")) {
                String type = (String)ps.value;
                if(!type.equals("Integer") && !type.equals("Float") && !type.equals("Double") && !type.equals("String") && !type.equals("Long") && !type.equals("java.sql.Date") && !type.equals("java.sql.Time")) {
                    if(!this.directAccess) {
                        if(attributeIdentifier==null) {
                            // Constructing the code in case of table(i) := id;
                            parts.add(new StringBuffer().append(identifier).append(".put(").toString());
                            parts.add(expression);
                            parts.add(",");
                            if(expression.get(0).toString().indexOf(".")!=-1) {
                                String s = expression.get(0).toString();
                                s = s.substring(0, s.indexOf("."));
                                parts.add(s);
                                parts.add(")");
                            } else {
                                pendingType = type;
                            }
                        } else {
                            // Constructing the code in case of table(i).<Recordproperty>:=<value>;
                            parts.add(" if");
                            parts.add("(");
                            parts.add(new StringBuffer().append(identifier).append(".get(").toString());
                            for(int loop=0;loop<expression.size();loop++) {
                                parts.add(expression.get(loop).toString());
                            }
                            parts.add(")");
                            parts.add(" == null)");
                            parts.add("\n");
                            parts.add("{");
                            parts.add("\n");
                            parts.add(new StringBuffer().append(identifier).append(".put(").toString());
                            for(int loop=0;loop<expression.size();loop++) {
                                parts.add(expression.get(loop).toString());
                            }
                            parts.add(",");
                            if(expression.get(0).toString().indexOf(".")!=-1)
                            {
                                String s = expression.get(0).toString();
                                s = s.substring(0,s.indexOf("."));
                                parts.add(s);
                            } else {
                                parts.add(new StringBuffer().append("new ").append(type).append("()").toString());
                            }
                            parts.add(");");
                            parts.add("\n");
                            parts.add("}");
                            parts.add("\n");
                            parts.add(new StringBuffer().append("((").append(type).append(")").toString());
                            parts.add(new StringBuffer().append(identifier).append(".get(").toString());
                            for(int loop=0;loop<expression.size();loop++) {
                                if(loop==expression.size()-1) {
                                    parts.add(new StringBuffer().append(expression.get(loop)).append("))").toString());
                                } else {
                                    parts.add(expression.get(loop).toString());
                                }
                            }
                            if(attributeIdentifier!=null) {
                                parts.add(".");
                                parts.add(attributeIdentifier);
                            }
                        }
                    } else {
                        parts.add(new StringBuffer().append("((").append(type).append(")").toString());
                        parts.add(new StringBuffer().append(identifier).append(".get(").toString());
                        for(int loop=0;loop<expression.size();loop++) {
                            if(loop==expression.size()-1) {
                                parts.add(new StringBuffer().append(expression.get(loop)).append("))").toString());
                            } else {
                                parts.add(expression.get(loop).toString());
                            }
                        }
                        if(attributeIdentifier!=null) {
                            parts.add(".");
                            parts.add(attributeIdentifier);
                        }
                    }
                } else {
                    parts.add(identifier);
                    parts.add(".");
                    parts.add("put(");
                    // convert the expression to a string
                    if ((expression.get(0) instanceof Integer) || (expression.get(0) instanceof Long)) {
                        parts.add("\"");
                        parts.add(expression);
                        parts.add("\"");
                    } else {
                        if (expression.get(0).toString().equals("-")) {   //checking for "-"
                            parts.add("\"");
                            parts.add(expression);
                            parts.add("\"");
                        } else {
                            parts.add("\"\"+");
                            parts.add(expression);
                        }
                    }
                    if(type.equals("Integer")) {
                        parts.add(",new Integer(");
                        pendingType = "Integer";
                    } else if(type.equals("Double")) {
                        parts.add(",new Double(");
                        pendingType = "Double";
                    } else if(type.equals("Float")) {
                        parts.add(",new Float(");
                        pendingType = "Float";
                    } else if(type.equals("String")) {
                        parts.add(",new String(");
                        pendingType = "String";
                    } else if(type.equals("Long")) {
                        parts.add(",new Long(");
                        pendingType = "Long";
                    } else if(type.equals("java.sql.Date")) {
                        parts.add(",new java.sql.Date(");
                        pendingType = "java.sql.Date";
                    } else if(type.equals("java.sql.Time")) {
                        parts.add(",new java.sql.Time(");
                        pendingType = "java.sql.Time";
                    }
                }
                elementName = type;
            }
            // Returns this even when none of the branches matched, in which case parts stays empty
            // and toString gives "" or only the getter suffix.
            return this;
        }

        // Names that are not symbol-free table entries are treated as function calls, with the
        // expression as the argument list.
        PlSqlFunctionCall functionCall = new PlSqlFunctionCall();
        if(returnType) {
            functionCall.enableReturnType();
        }
        functionCall.setUser(user);
        functionCall.setIdentifier(identifier);
        functionCall.setArguments(expression);
        return functionCall.resolve(symbolTable);
    }

    /**
     * Joins the parts built by resolve into one string, with no separators added between parts.
     */
    public String toString()
    {
        StringBuffer toReturn = new StringBuffer();
        // The index may move forward inside the body as well as at the end, because some parts are
        // written together with the part after them.
        for(int i=0;i<parts.size();) {
            try {
                if(parts.get(i) instanceof ArrayList) {
                    appendList((ArrayList)parts.get(i),toReturn);
                } else {
                    // Parts starting with "if", "else" or "mimevex" are written alone and are never
                    // paired with the next part.
                    if(!((String)parts.get(i)).startsWith("if")&&!((String)parts.get(i)).startsWith("else")&&!((String)parts.get(i)).startsWith("mimevex")) {
                        // braces and line breaks are written together with the part that follows them
                        if(((String)parts.get(i)).startsWith("{")) {
                            toReturn.append(parts.get(i).toString());i++;
                        } else if(((String)parts.get(i)).startsWith("}")) {
                            toReturn.append(parts.get(i).toString());i++;
                        } else if(((String)parts.get(i)).startsWith("\n")) {
                            toReturn.append(parts.get(i).toString());i++;
                        }
                    }
                    toReturn.append(parts.get(i).toString());
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        // The suffix follows the whole reference, once.
        if(returnType) {
          // Added once after the whole text, so a record access such as ((T)tab.get(i)).name gets
          // the getter only at the end.
          toReturn.append(".getMIMEVEX_RETURNTYPE()");
        }
        return toReturn.toString();
    }
    /**
     * Adds the list's items to sb depth first, with nested lists expanded in place and no
     * separators between tokens.
     */
    public void appendList(ArrayList list,StringBuffer sb) {
        for(int loop=0;loop<list.size();loop++) {
            if(list.get(loop) instanceof ArrayList) {
                appendList((ArrayList)list.get(loop),sb);
            } else {
                sb.append(list.get(loop).toString());
            }
        }
    }
    /**
     * Writes only the fields that are non-null, one "KEY :: value" line each, followed by the
     * expression block, and always ends with END_PLSQLTABLE so that read knows where to stop.
     */
    public void dump(PrintWriter out)
    {
        try {
            if (attributeIdentifier!=null)
                out.println("ATTRIBUTE_IDENTIFIER    ::  "+attributeIdentifier);
            if (closeBrace!=null)
                out.println("CLOSE_BRACE             ::  "+closeBrace);
            if (dot!=null)
                out.println("DOT                     ::  "+dot);
            if (identifier!=null)
                out.println("IDENTIFIER              ::  "+identifier);
            if (openBrace!=null)
                out.println("OPEN_BRACE              ::  "+openBrace);
            if (packageName!=null)
                out.println("PACKAGE_NAME            ::  "+packageName);
            if (user!=null)
                out.println("USER                    ::  "+user);
            if (expression!=null)
            {
                out.println("BEGIN_EXPRESSION");
                // The expression tokens are written by PlSqlVariable after the BEGIN_EXPRESSION
                // marker, and read passes that block back to PlSqlVariable.readExpression.
                PlSqlVariable.writeExpression(out, expression);
            }
            out.println("END_PLSQLTABLE");
        }
         catch(Exception e)
         {
            e.printStackTrace();
         }
    }
    /**
     * Reads lines written by dump until END_PLSQLTABLE or end of input; only the fields dump
     * writes are restored, and parts, pendingType and the flags keep their values.
     */
    public void read(BufferedReader in)
    {
        try
        {
            for (String line = in.readLine(); line!=null; line = in.readLine())
            {
                // StringTokenizer takes each ':' character as a delimiter, so val holds only the
                // text between the first and second runs of colons.
                StringTokenizer st = new StringTokenizer(line,"::");
                // A blank line leaves key empty, so it matches no branch and is skipped.
                String key="";
                String val=null;
                if (st.hasMoreTokens())
                {
                    key = st.nextToken().trim();
                    if (st.hasMoreTokens())
                        val = st.nextToken().trim();
                }
                if (key.equalsIgnoreCase("END_PLSQLTABLE"))
                    return;
                else if (key.equalsIgnoreCase("CALLOBJECTWITHSELECT"))
                {
                    // Lines with these keys are read and ignored.
                    continue;
                }
                else if (key.equalsIgnoreCase("BEGIN_PLSQLFUNCTION"))
                    (new PlSqlFunctionCall()).readFrom(in);
                else if (key.equalsIgnoreCase("ATTRIBUTE_IDENTIFIER"))
                    attributeIdentifier = val;
                else if (key.equalsIgnoreCase("CLOSE_BRACE"))
                    closeBrace = val;
                else if (key.equalsIgnoreCase("DOT"))
                    dot = val;
                else if (key.equalsIgnoreCase("IDENTIFIER"))
                    this.identifier = val;
                else if (key.equalsIgnoreCase("MANUALINTERVENTION"))
                    continue;
                else if (key.equalsIgnoreCase("OPEN_BRACE"))
                    openBrace = val;
                else if (key.equalsIgnoreCase("PACKAGE_NAME"))
                    packageName = val;
                else if (key.equalsIgnoreCase("DBMS_SQLIDENTIFIER"))
                {
                    continue;
                }
                else if (key.equalsIgnoreCase("SQL_STRING"))
                {
                    continue;
                }
                else if (key.equalsIgnoreCase("USER"))
                    user = val;
                else if (key.equalsIgnoreCase("BEGIN_EXPRESSION"))
                    expression = PlSqlVariable.readExpression(in);
            }
        }
         catch(Exception e)
         {
            e.printStackTrace();
         }
    }
}
