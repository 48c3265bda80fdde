/*
 * Translates a PL/SQL expression into a list of Java source fragments. The expression arrives as a
 * list of mixed tokens: numbers, strings, parsed SQL statements, case blocks, column references,
 * function calls and nested lists. convertTokens walks the list by index and dispatches first on
 * each token's class and then, for strings, on keywords, operators, literals, dotted names and
 * cursor attributes; many branches read tokens before or after the current one and advance the
 * index to consume them. Nested lists and single operands go back through convertTokens, often on
 * a new converter that has no procedure name and strip mode off. The symbol table of ParseState
 * entries and static maps such as PackageDeclaration.registry, MetaDataLoader.tableColumnTypes and
 * AliasMap.returnTypes decide most choices, and findColumnType with its two helpers finds a cursor
 * column's Java type from table metadata. String tokens are rewritten in the input list itself, so
 * later look-backs see the converted names.
 */
package com.mimevex.plsql;

import com.adventnet.swissqlapi.sql.functions.FunctionCalls;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.SelectColumn;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.adventnet.swissqlapi.util.misc.StringFunctions;
import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds per-instance settings: the procedure name given to function calls as their target, the
 * strip flag, and the dependencies of the last converted function call. The symbol table is passed
 * to each call rather than stored.
 */
public class SqlExpressionConverter {

    /**
     * Passed to every PlSqlFunctionCall through setTarget. It stays null unless setProcedureName
     * is called, which never happens for the converters created inside convertTokens.
     */
    private String procedureName = null;
    private Object sourceRef = null;
    /**
     * Only ever set to true, by enableStripMode, and read when ColumnRef and PlSqlFunctionCall
     * tokens are converted.
     */
    private boolean stripMode = false;
    /**
     * Replaced, not appended to, on each PlSqlFunctionCall token, so after a conversion it holds
     * the assignments of the last such call. Nested lists converted by this same instance
     * overwrite it as well.
     */
    private ArrayList dependencies = new ArrayList();

    //@ ensure \result != null
    public ArrayList convertTokens(ArrayList s, Hashtable symbolTable) throws ConvertException {

        // A fresh list for each call; a null input gives an empty list, so the result is never
        // null. Elements are strings, pass-through token objects and nested lists from recursive
        // calls.
        ArrayList result = new ArrayList();
        if (s == null) {
            return result;
        }
        // Branches that consume look-ahead tokens raise i themselves, and the loop's own increment
        // then moves past the last consumed token. Setting i to s.size() ends the walk, which is
        // done when a branch has converted the whole remainder.
        for (int i = 0; i < s.size(); i++) {

            // Numeric literals pass through as the same objects.
            if (s.get(i) instanceof Double) {

                result.add(s.get(i));

            } else if (s.get(i) instanceof Integer) {

                result.add(s.get(i));

            } else if (s.get(i) instanceof Long) {

                result.add(s.get(i));

            } else if (s.get(i) instanceof SwisSQLStatement) {
                String sqlStatement = null;
                SwisSQLStatement ss = null;
                try {
                    ss = (SwisSQLStatement) s.get(i);
                    // The statement is rewritten against the symbol table first; the rewritten
                    // statement is what the dialect formatter receives.
                    ss = new QueryRewriter().rewrite(symbolTable, ss);
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = "//SQL Query Conversion problem " + e.getMessage();
                    // Built only when the rewrite throws; the stack trace is printed as well.
                    sqlStatement = '"' + ss.removeIndent(ss.toString()) + "\" " + message;
                }
                if (ss != null) {
                    try {
                        // convert the statement considering the target database
                        sqlStatement = DialectFormatter.toTargetDialect(ss);
                    } catch (Exception e) {
                        // When the dialect formatter throws, the statement's own text follows a
                        // marker comment. Each double quote becomes backslash plus quote so the
                        // text can sit in a Java string: a "b" becomes a \"b\".
                        sqlStatement = "/** MANUAL INTERVENTION NEEDED : Unable to migrate the query : */" + ss.toString().replaceAll("\"", "\\\\\"");
                    }
                }
                result.add(sqlStatement);
            } else if (s.get(i) instanceof CaseBlock) {

                // A CASE construct is resolved as a whole against the symbol table, and its result
                // is added as a single element.
                result.add(((CaseBlock) s.get(i)).resolve(symbolTable));

            } else if (s.get(i) instanceof ColumnRef) {

                ColumnRef ref = (ColumnRef) s.get(i);
                // The lookup name is compared with RoutineSignature.returnProcedures. In strip
                // mode a match flags the reference with setReturnType before resolve runs, so
                // resolution sees the flag.
                String name = CursorNames.toLookupName(ref.getIdentifier());

                if (stripMode && RoutineSignature.returnProcedures.contains(name)) {
                    ref.setReturnType();
                }

                // Resolution yields a ColumnRef, a PlSqlFunctionCall or something else. Each case
                // is handled below; the last one emits the original token.
                Object o = ref.resolve(symbolTable);

                if (o instanceof ColumnRef) {

                    ColumnRef cr = (ColumnRef) o;
                    String key = cr.getElementName();

                    // An element name known in the symbol table whose entry has a position above 0
                    // is emitted as an indexed access: the key, "[", the reference's expression
                    // list and "]". With position 0 the resolved reference is emitted whole.
                    if (key != null && symbolTable.containsKey(key)) {
                        if (((ParseState) symbolTable.get(key)).position > 0) {
                            result.add(key);
                            result.add("[");
                            result.add(cr.getExpression());
                            result.add("]");
                        } else {
                            result.add(cr);
                        }
                    } else if (cr.getPendingType() != null) {

                        //get the value of a cursor record component and typecast it, if necessary
                        result.add("(");
                        result.add("(");
                        result.add(cr.getPendingType());
                        result.add(")");
                        result.add(cr.getIdentifier());
                        result.add(".get(");
                        // Example: pending type Integer, identifier r and an expression starting
                        // with 2 give ( ( Integer ) r .get( " expr " ) ) . intValue(), with the
                        // expression list sitting between the quotes.
                        if (cr.getExpression().get(0) instanceof Integer) {
                            result.add("\"");
                            result.add(cr.getExpression());
                            result.add("\"");
                        } else {
                            result.add("\"\"+");
                            result.add(cr.getExpression());
                        }
                        result.add(")");
                        result.add(")");
                        // The four numeric wrapper types are unboxed to primitives; any other
                        // pending type stays a cast object.
                        if (cr.getPendingType().equals("Integer")) {
                            result.add(".");
                            result.add("intValue" + "()");
                        } else if (cr.getPendingType().equals("Float")) {
                            result.add(".");
                            result.add("floatValue" + "()");
                        } else if (cr.getPendingType().equals("Double")) {
                            result.add(".");
                            result.add("doubleValue" + "()");
                        } else if (cr.getPendingType().equals("Long")) {
                            result.add(".");
                            result.add("longValue" + "()");
                        }
                    } else if (cr.getElementName() != null) {
                        //for accessing fields of sql types

                        result.add("(");
                        // Reached when the element name is set but absent from the symbol table
                        // and there is no pending type. It gives ( ( E ) ( ref ) ) . attribute,
                        // casting the whole reference to the element name before the attribute is
                        // read.
                        result.add("(");
                        result.add(cr.getElementName());
                        result.add(")");
                        result.add("(");
                        result.add(cr);
                        result.add(")");
                        result.add(")");
                        result.add(".");
                        result.add(cr.getAttributeIdentifier());

                    } else {
                        // The original input token is emitted here, not the resolved reference.
                        result.add(s.get(i));
                    }
                } else if (o instanceof PlSqlFunctionCall) {
                    // A call reached through a column reference gets this converter's procedure
                    // name as its target. A call without a mapped name is preceded by the
                    // NotSupported marker token.
                    PlSqlFunctionCall call = (PlSqlFunctionCall) o;
                    call.setTarget(getProcedureName());
                    if (!call.isUseMappedName()) {
                        result.add("NotSupported");
                    }
                    String identifier = call.getIdentifierName();
                    // When appendDateCompare emits the call with a compareTo, it has already
                    // consumed the operator and the right operand, hence the skip of two tokens.
                    // Otherwise the call is added as is.
                    if (appendDateCompare(call, symbolTable, result, s, i)) {
                        i = i + 2;
                    } else {
                        result.add(o);
                    }
                    // A trim call followed by = becomes an identity comparison against an
                    // empty-string concatenation, and the = is consumed. The right operand follows
                    // in the next iteration.
                    if (identifier.equalsIgnoreCase("StringFunctions.trim")) {
                        if ((s.size() > (i + 1)) && (s.get(i + 1) instanceof String)) {
                            if (s.get(i + 1).equals("=")) {
                                result.add(" == ");
                                result.add(" \"\" + ");
                                i = i + 1;
                            }
                        }
                    }

                } else {
                    result.add(s.get(i));
                }

            } else if (s.get(i) instanceof PlSqlFunctionCall) {
                PlSqlFunctionCall call = (PlSqlFunctionCall) s.get(i);

                // The lookup form of the call's identifier serves both the strip-mode check and
                // the AliasMap return-type lookup.
                String identifierName = CursorNames.toLookupName(call.getIdentifierName());
                if (stripMode && RoutineSignature.returnProcedures.contains(identifierName)) {
                    call.enableReturnType();
                }
                call.setTarget(getProcedureName());
                // Resolution returns the call object to emit, and its assignments become this
                // converter's dependencies.
                PlSqlFunctionCall resolved = call.resolve(symbolTable);
                dependencies = resolved.getAssignments();
                String returnType = AliasMap.returnTypes.getProperty(identifierName);
                // The same NotSupported marker as for calls reached through column references.
                if (!resolved.isUseMappedName()) {
                    result.add("NotSupported");
                }
                if (appendDateCompare(resolved, symbolTable, result, s, i)) {
                    i = i + 2;
                } else {
                    result.add(resolved);
                }

                if (returnType != null && returnType.equals("java.sql.Date")) {
                    System.out.println("####### DATE Encountered....");
                    // A date-returning call followed by + or - with an integer, or a numeric or
                    // date variable, as right operand is wrapped in the formatter. The call just
                    // added is replaced by the formatter opening and re-added as the first
                    // argument. Example: f + 3 gives MigratingFunctions.plusDateFormatter( f , 3 ),
                    // and f - 3 gives ( f , -3 ), consuming the operator and the 3.
                    if (s.size() >= (i + 2)) {
                        if (i + 1 < s.size() && s.get(i + 1) instanceof String) {
                            String tok2 = (String) s.get(i + 1);
                            if (tok2.equals("+") || tok2.equals("-")) {
                                // The resolved call was the last element added, so lastIndex
                                // points at it.
                                int lastIndex = result.size() - 1;
                                if (s.get(i + 2) instanceof Integer) {
                                    result.set(lastIndex, "MigratingFunctions.plusDateFormatter(");
                                    result.add(resolved);
                                    result.add(",");
                                    result.add(tok2.equals("-") ? "-" + s.get(i + 2) : s.get(i + 2));
                                    result.add(")");
                                    i = i + 2;
                                } else if (s.get(i + 2) instanceof String) {
                                    String s2 = (String) s.get(i + 2);
                                    // A variable right operand qualifies only when the symbol
                                    // table types it as int, double, float, long or java.sql.Date.
                                    // Otherwise nothing is consumed, and the operator is converted
                                    // on the next pass.
                                    if (isNumericType(s2, symbolTable) || isDateType(s2, symbolTable)) {
                                        result.set(lastIndex, "MigratingFunctions.plusDateFormatter(");
                                        result.add(resolved);
                                        result.add(",");
                                        result.add(tok2.equals("-") ? "-" + s.get(i + 2) : s.get(i + 2));
                                        result.add(")");
                                        i = i + 2;
                                    }
                                }
                            }
                        }
                    }

                }
            } else if (s.get(i) instanceof ArrayList) {

                // A nested list is converted by this same instance, so the procedure name and
                // strip mode carry over. It is added as one nested element, which keeps the
                // grouping.
                result.add(convertTokens((ArrayList) s.get(i), symbolTable));

            } else if (s.get(i) instanceof String) {
                if (((String) s.get(i)).equalsIgnoreCase("utl_tcp.crlf")) {
                    // Both rewrites store back into the input list, so look-backs such as s.get(i
                    // - 1) in later iterations see the Java name.
                    s.set(i, "utl_tcp.CRLF");
                }
                s.set(i, CursorNames.toJavaName(s.get(i).toString()));

                //Resolve the function calls in the same package using its package context...
                String pckName = RoutineSignature.packagePrefix;
                if (pckName != null) {
                    // The static package prefix is lowercased here, but the token is used in its
                    // converted form, so registry keys must match that form.
                    String key = pckName.toLowerCase() + "." + s.get(i);
                    // A member of the current package that is neither a variable, a type nor a
                    // cursor is emitted as a no-argument call.
                    if (PackageDeclaration.registry.containsKey(key)) {
                        Object o = PackageDeclaration.registry.get(key);
                        // Variables, types and cursors of the package fall through to the normal
                        // handling below.
                        if (!(o instanceof PlSqlVariable) && !(o instanceof TypeDeclaration) && !(o instanceof CursorDeclaration)) {
                            result.add(s.get(i) + "()");
                            continue;
                        }
                    }
                }
                // A routine of a converted package named without brackets is a call without
                // arguments: on this instance inside its own package, else on a new instance.
                String dotted = (String) s.get(i);
                // Only dotted names whose registry entry is a String count as routines here.
                if (dotted.indexOf('.') > 0 && PackageDeclaration.registry.get(dotted.toLowerCase()) instanceof String) {
                    String owner = dotted.substring(0, dotted.lastIndexOf('.'));
                    // The owner is everything before the last dot. Example: with no
                    // symbol-carrying ParseState for pkg, pkg.run gives new pkg().run(); with one
                    // it gives this.run().
                    result.add((symbolTable.get(owner) instanceof ParseState && ((ParseState) symbolTable.get(owner)).symbols != null ? "this" : "new " + owner + "()") + dotted.substring(dotted.lastIndexOf('.')) + "()");
                    continue;
                }
                // A routine of the run named without brackets, and not hidden by a variable, is a
                // call without arguments wherever it stands.
                RoutineSignature current = (RoutineSignature) RoutineSignature.instances.get("current_instance");
                // Only undotted names declared in the current routine signature qualify, and a
                // symbol-table entry of the same name takes precedence. The new call gets no
                // target from this converter.
                if (dotted.indexOf('.') == -1 && current != null && current.getDeclarations().containsKey(dotted) && !symbolTable.containsKey(dotted)) {
                    PlSqlFunctionCall call = new PlSqlFunctionCall();
                    call.setIdentifier(dotted);
                    result.add(call.resolve(symbolTable));
                    continue;
                }

                if (((String) s.get(i)).equalsIgnoreCase("AND")) {
                    result.add(" && ");
                } else if (((String) s.get(i)).equalsIgnoreCase("BETWEEN")) {

                    // The left operand was already emitted by its own iteration, so only the
                    // bounds are added. Example: x BETWEEN 1 AND 10 gives x >= 1 && x <= 10; i
                    // lands on the upper bound 10, which is emitted before the loop steps past it.
                    Object left = s.get(i - 1);
                    //convert the between expression

                    if (s.size() < (i + 3)) {
                        // Fewer than two tokens follow BETWEEN, so a marker comment is emitted
                        // instead.
                        result.add("//unable to proceed:insufficient size");
                    } else {


                        result.add(" >=");
                        if ((s.get(i + 1) instanceof String) || symbolTable.containsKey(s.get(i + 1))) {
                            // A leading minus makes the lower bound two tokens, so four tokens are
                            // skipped instead of three to land on the upper bound. Both bounds are
                            // emitted as they stand, without conversion.
                            if (((String) s.get(i + 1)).equals("-")) {
                                result.add(s.get(i + 1));
                                result.add(s.get(i + 2));
                                i = i + 4;
                            } else {
                                result.add(s.get(i + 1));
                                i = i + 3;
                            }
                        } else {
                            result.add(s.get(i + 1));
                            i = i + 3;
                        }

                        result.add(" && ");
                        result.add(left);
                        result.add(" <= ");
                        result.add(s.get(i));
                    }
                } else if (((String) s.get(i)).equalsIgnoreCase("Like")) {
                    //convert the string 'like' function
                    result.add(".");
                    // The token after LIKE is a quoted literal, and its outer characters are cut.
                    // One % at the start gives endsWith, one at the end gives startsWith, and two
                    // or more give indexOf of the text between the first and the last %. Example:
                    // n LIKE '%ab%' gives n .indexOf("ab")!= -1.
                    String str = (String) s.get(i + 1);
                    str = str.substring(1, str.length() - 1);
                    int firstIndex = str.indexOf('%');
                    int lastIndex = str.lastIndexOf('%');

                    if ((lastIndex == -1) || (firstIndex == lastIndex)) {
                        if (firstIndex == 0) {

                            result.add("endsWith(\"");
                            result.add(str.substring(1));
                            result.add("\")");

                        } else if (firstIndex == str.length() - 1) {
                            result.add("startsWith(\"");
                            result.add(str.substring(0, firstIndex));
                            result.add("\")");
                        }
                    } else {
                        String resStr = str.substring(firstIndex + 1, lastIndex);
                        result.add("indexOf(\"");
                        result.add(resStr);
                        result.add("\")");
                        result.add("!= -1");
                    }

                    // Consumes the pattern literal.
                    i = i + 1;
                } else if (((String) s.get(i)).equalsIgnoreCase("IS")) {
                    // IS NOT becomes != and consumes the NOT, so the NOT branch never sees it. A
                    // following NULL is then rendered by the NULL branch.
                    if (((i + 1) < s.size()) && ((String) s.get(i + 1)).equalsIgnoreCase("NOT")) {
                        result.add(" !");
                        i++;
                        result.add("= ");
                    } else {
                        result.add("== ");
                    }
                } else if (((String) s.get(i)).equalsIgnoreCase("FALSE")) {
                    result.add("false");
                } else if (((String) s.get(i)).equalsIgnoreCase("TRUE")) {
                    result.add("true");
                } else if (((String) s.get(i)).equalsIgnoreCase("OR")) {
                    result.add(" || ");
                } else if (((String) s.get(i)).equalsIgnoreCase("||")) {
                    // SQL string concatenation becomes Java +.
                    result.add("+");
                } else if (((String) s.get(i)).equalsIgnoreCase("^=") || ((String) s.get(i)).equalsIgnoreCase("<>") || ((String) s.get(i)).equals("!=")) {
                    // A String variable on the left takes the = branch's .equals, negated:
                    // name <> 'x' gives ! name .equals( "" + "x" ).
                    if ((i != 0) && (symbolTable.get(s.get(i - 1)) instanceof ParseState) && "String".equals(((ParseState) symbolTable.get(s.get(i - 1))).text)) {
                        // The ! goes before the last emitted element, which is the left variable's
                        // own token, and appendEquals consumes the right operand.
                        result.add(result.size() - 1, "!");
                        appendEquals(result, s.get(++i), symbolTable);
                        continue;
                    }
                    result.add("!=");
                    // a date variable compared with a literal converts the literal with to_date
                    if ((i != 0) && isDateType(s.get(i - 1), symbolTable)) {
                        // Example: with d a java.sql.Date variable, d <> 'x' gives d !=
                        // ConvertFunctions.to_date( "x" ). A nested conversion quotes the literal,
                        // and the literal is consumed here.
                        Object next = s.get(i + 1);
                        if (next instanceof String && ((String) next).startsWith("'")) {
                            result.add("ConvertFunctions.to_date(");
                            ArrayList operandTokens = new ArrayList();
                            SqlExpressionConverter converter = new SqlExpressionConverter();
                            operandTokens.add(next);
                            ArrayList convertedOperand = converter.convertTokens(operandTokens, symbolTable);
                            for (int k = 0; k < convertedOperand.size(); k++) {
                                result.add(convertedOperand.get(k));
                            }
                            result.add(")");
                            i = i + 1;
                        }
                    }

                } else if (((String) s.get(i)).equalsIgnoreCase("~=")) {
                    result.add("!=");
                } else if (((String) s.get(i)).equalsIgnoreCase("SQLERRM")) {
                    // Generated code must have a variable named se in scope that offers getMessage
                    // and getErrorCode.
                    result.add("se.getMessage()");

                } else if (((String) s.get(i)).equalsIgnoreCase("SQLCODE")) {
                    result.add("se.getErrorCode()");
                } else if (((String) s.get(i)).equalsIgnoreCase("**")) {
                    // The left operand is taken back from the result, so it must be a single
                    // emitted element. Example: a ** 2 gives java.lang.Math.pow( a , [2] ), with
                    // the one right token converted as a nested list and consumed.
                    Object obj = result.remove(result.size() - 1);
                    result.add("java.lang.Math.pow(");
                    result.add(obj);
                    result.add(",");
                    ArrayList al = new ArrayList();
                    al.add(s.get(++i));
                    result.add(new SqlExpressionConverter().convertTokens(al, symbolTable));
                    result.add(")");
                } else if (((String) s.get(i)).startsWith("'") || ((String) s.get(i)).endsWith("'")) {
                    try {
                        String str = (String) s.get(i);
                        // The first and last characters are cut as the quotes, although a token
                        // counts as a literal when it only starts or only ends with one.
                        str = str.substring(1, str.length() - 1);
                        if(str.indexOf("\\")>=0){
                            int localIndx = 0;
                            // Each backslash gets a second one after it and the scan resumes past
                            // both. So a\b becomes a\\b, which the Java literal reads back as a
                            // single backslash.
                            StringBuffer strBuff = new StringBuffer(str);
                            while(true){
                                localIndx = strBuff.indexOf("\\", localIndx);
                                if(localIndx < 0){
                                    break;
                                }
                                strBuff.insert(++localIndx, '\\');
                                localIndx++;
                            }
                            str = strBuff.toString();
                        }
                        if (((String) s.get(i)).indexOf("\"") > 0) {
                            // Double quotes are escaped so they stay inside the Java string.
                            str = str.replaceAll("\"", "\\\\\"");
                        }
                        if (str.indexOf("''") != -1) {

                            // The SQL doubled quote collapses, so it''s becomes it's.
                            str = str.replaceAll("''", "'");
                        }
                        if (((String) s.get(i)).indexOf(":") != -1) {
                            String tmp = (String) s.get(i);
                            // The name right after the first colon decides whether the literal
                            // holds a bind-style marker. The literal is split into a concatenation
                            // only when that name is a symbol or starts with a digit, and differs
                            // from the whole text between the first colon and the next. Example:
                            // with x a symbol, 'id=:x ' starts "id=" + x + and continues with the
                            // remainder.
                            String var = leadingIdentifier(tmp.substring(tmp.indexOf(":") + 1));
                            if (var.length() > 0 && !matchesSecondToken(tmp, var)) {
                                if (symbolTable.containsKey(var) || Character.isDigit(var.trim().charAt(0))) {
                                    appendConcatenated(str, result, symbolTable);
                                } else {
                                    result.add("\"" + str + "\"");
                                }
                            } else {
                                result.add("\"" + str + "\"");
                            }
                        } else {
                            result.add("\"" + str + "\"");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (((String) s.get(i)).equalsIgnoreCase("=")) {
                    // The left operand is the previous input token. When the symbol table types it
                    // String, = becomes .equals and the right operand is consumed, so s = 'x'
                    // gives s .equals( "" + ["x"] ); any other left side gives ==.
                    int p = i - 1;
                    if (symbolTable.containsKey(s.get(p))) {
                        ParseState ps = (ParseState) symbolTable.get(s.get(p));
                        if (ps.text.equals("String")) {
                            appendEquals(result, s.get(++i), symbolTable);
                        } else {
                            result.add("==");
                        }
                    } else {
                        result.add("==");
                    }
                } else if (((String) s.get(i)).equalsIgnoreCase("NULL")) {
                    int testedIndex = 0;

                    if ((i >= 2) && (s.get(i - 1) instanceof String)) {

                        String tempString = (String) s.get(i - 1);
                        if (tempString.equalsIgnoreCase("IS")) {
                            // The tested operand sits two tokens back for IS NULL and three back
                            // for IS NOT NULL. Without a preceding IS, testedIndex stays 0 and the
                            // first token of the list decides the type.
                            testedIndex = i - 2;
                        } //for a 'is not' expression, change the position to i - 3
                        else if (tempString.equalsIgnoreCase("NOT") && (s.get(i - 2) instanceof String) && ((String) s.get(i - 2)).equalsIgnoreCase("IS")) {
                            testedIndex = i - 3;
                        }
                    }

                    // A String operand is typed in one of two ways. As record.field, the field
                    // list of a Record or Cursor symbol is searched for the lowercased field name;
                    // otherwise the type comes straight from its symbol entry. Non-String operands
                    // give null.
                    if (s.get(testedIndex) instanceof String) {
                        String type = "";
                        int flag = 0;
                        if (((String) s.get(testedIndex)).indexOf(".") != -1) {
                            StringTokenizer recordParts = new StringTokenizer((String) s.get(testedIndex), ".");
                            String recTypeName = recordParts.nextToken();
                            String recVarName = recordParts.nextToken();
                            if (symbolTable.containsKey(recTypeName) && (symbolTable.get(recTypeName) instanceof ParseState)) {
                                ParseState ps = (ParseState) symbolTable.get(recTypeName);
                                if (ps != null && ps.text != null) {
                                    if (ps.text.equals("Record") || ps.text.equals("Cursor")) {
                                        ArrayList fields = ps.typeInfo.getFields();
                                        for (int exptok = 0; exptok < fields.size(); exptok++) {
                                            if (fields.get(exptok) instanceof PlSqlVariable) {
                                                PlSqlVariable field = (PlSqlVariable) fields.get(exptok);
                                                if (field.getVariableName().equals(recVarName.toLowerCase())) {
                                                    flag = 1;
                                                    type = field.getDataType();
                                                    break;
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            String tempType = (String) s.get(testedIndex);
                            if (symbolTable.containsKey(tempType)) {
                                ParseState ps = (ParseState) symbolTable.get(tempType);
                                type = ps.text;
                            }

                        }
                        // Java primitives cannot hold null, so int, long, float and double compare
                        // with -1 and boolean with false. Example: with x an int, x IS NULL gives
                        // x == -1; unknown types give null.
                        if (type.equals("String") || type.equals("Decimal")) {
                            result.add("null");
                        } else if (type.equals("int")) {
                            result.add("-1");
                        } else if (type.equals("long")) {
                            result.add("-1");
                        } else if (type.equals("float")) {
                            result.add("-1");
                        } else if (type.equals("double")) {
                            result.add("-1");
                        } else if (type.equals("boolean")) {
                            result.add("false");
                        } else {
                            result.add("null");
                        }
                    } else {
                        result.add("null");
                    }
                } else if (((String) s.get(i)).equalsIgnoreCase("NOT")) {
                    //convert the NOT <'between'/'like'/'in'> to the negated expression
                    int k = i + 1;
                    // Both k and j index the token after NOT. A String there that is none of
                    // BETWEEN, LIKE or IN adds nothing in this branch, which leaves that token to
                    // produce the negation itself, as %NOTFOUND does.
                    int j = i + 1;
                    if ((s.get(j) instanceof String)) {
                        if (((String) s.get(j)).equalsIgnoreCase("BETWEEN")) {
                            int leftIndex = i - 1;
                            if (s.get(leftIndex) instanceof String) {
                                String left = (String) s.get(leftIndex);
                                // result.set(i - 1, ...) assumes one result element per input
                                // token so far, so the left operand's slot becomes "!". Example: x
                                // NOT BETWEEN 1 AND 9 gives ! ( x >= 1 && x <= 9 ), and i lands on
                                // 9, the last consumed token.
                                result.set(i - 1, "!");
                                result.add("(");
                                result.add(left);

                                result.add(" >=");
                                result.add(s.get(i + 2));
                                result.add(" && ");
                                result.add(left);
                                result.add(" <= ");
                                result.add(s.get(i + 4));
                                result.add(")");
                                i = i + 4;
                            }
                        } else if (((String) s.get(j)).equalsIgnoreCase("LIKE")) {
                            // The pattern rules are the same as for LIKE, but negated. For the
                            // start and end cases the left slot becomes "!", so x NOT LIKE 'ab%'
                            // gives ! x .startsWith("ab"); the middle case appends .indexOf(...)==
                            // -1 after the left operand already emitted.
                            String left = (String) s.get(i - 1);
                            String str = (String) s.get(i + 2);
                            str = str.substring(1, str.length() - 1);
                            int firstIndex = str.indexOf('%');
                            int lastIndex = str.lastIndexOf('%');

                            if ((lastIndex == -1) || (firstIndex == lastIndex)) {

                                if (firstIndex == 0) {

                                    result.set(i - 1, "!");
                                    result.add(left);
                                    result.add(".");
                                    result.add("endsWith(\"");
                                    result.add(str.substring(1));
                                    result.add("\")");

                                } else if (firstIndex == str.length() - 1) {
                                    result.set(i - 1, "!");
                                    result.add(left);
                                    result.add(".");
                                    result.add("startsWith(\"");
                                    result.add(str.substring(0, firstIndex));
                                    result.add("\")");
                                }
                            } else {
                                String resStr = str.substring(firstIndex + 1, lastIndex);
                                result.add(".");
                                result.add("indexOf(\"");
                                result.add(resStr);
                                result.add("\")");
                                result.add("== -1");
                            }
                            // Consumes LIKE and the pattern.
                            i = i + 2;
                        } else if (k < s.size()) {
                            // NOT IN emits != and rebuilds the rest, turning each comma into ") &&
                            // left != (". If the rest is ( 1 , 2 ), x NOT IN ( 1 , 2 ) gives x !=
                            // ( 1 ) && x != ( 2 ). The rest is converted as one nested list, and
                            // this ends the walk.
                            if (((String) s.get(k)).equalsIgnoreCase("IN")) {
                                String left = (String) s.get(i - 1);


                                result.add(" !");
                                i++;
                                result.add("= ");


                                SqlExpressionConverter converter = new SqlExpressionConverter();
                                ArrayList v = new ArrayList();
                                ++i;
                                for (int h = i; h < s.size(); h++) {
                                    if (",".equals(s.get(h))) {
                                        v.add(")");
                                        v.add(" && ");
                                        v.add(left);
                                        v.add(" !");
                                        v.add("= ");
                                        v.add("(");
                                    } else {
                                        v.add(s.get(h));
                                    }

                                }
                                result.add(converter.convertTokens(v, symbolTable));
                                i = s.size();
                            }
                        }
                    } else {
                        // NOT before a non-String token negates everything after it as ! (
                        // converted rest ), which ends the walk.
                        result.add("!");
                        result.add("(");
                        SqlExpressionConverter converter = new SqlExpressionConverter();
                        ArrayList v = new ArrayList();
                        ++i;
                        for (int h = i; h < s.size(); h++) {
                            v.add(s.get(h));
                        }
                        result.add(converter.convertTokens(v, symbolTable));
                        result.add(")");
                        i = s.size();
                    }
                } else if (((String) s.get(i)).equalsIgnoreCase("IN")) {

                    // Works like NOT IN but with == and ||: x IN ( 1 , 2 ) gives x == ( 1 ) || x
                    // == ( 2 ) when the list arrives as separate tokens.
                    Object left = s.get(i - 1);


                    result.add(" =");
                    result.add("= ");


                    SqlExpressionConverter converter = new SqlExpressionConverter();
                    ArrayList v = new ArrayList();
                    ++i;
                    for (int h = i; h < s.size(); h++) {
                        if (",".equals(s.get(h))) {
                            v.add(")");
                            v.add(" || ");
                            v.add(left);
                            v.add(" =");
                            v.add("= ");
                            v.add("(");
                        } else {
                            v.add(s.get(h));
                        }

                    }
                    result.add(converter.convertTokens(v, symbolTable));
                    i = s.size();
                } else if (((String) s.get(i)).indexOf(".") != -1) {
                    String qualifier;
                    String member;
                    StringTokenizer parts = null;
                    // A lone dot passes through.
                    if (((String) s.get(i)).equals(".")) {
                        result.add(".");
                    } else {
                        parts = new StringTokenizer((String) s.get(i), ".");

                        // Only the first two dot-separated parts are read; any third part is
                        // ignored.
                        qualifier = parts.nextToken();
                        member = "";
                        if (parts.hasMoreTokens()) {
                            member = parts.nextToken();
                        }


                        // A qualifier registered under qualifier + "mimevexProcedure" is dropped, and
                        // only the member is emitted.
                        if (symbolTable.containsKey(qualifier + "mimevexProcedure")) {
                            result.add(member);
                        } else if (symbolTable.containsKey(qualifier)) {
                            ParseState ps = (ParseState) symbolTable.get(qualifier);
                            if (ps.symbols != null) {
                                Hashtable members = ((ParseState) symbolTable.get(qualifier)).symbols;
                                // For a symbol that carries its own member table, the member alone
                                // is emitted, and only if it is one of those members.
                                if (members.containsKey(member)) {
                                    int tempkind = ((ParseState) members.get(member)).kind;
                                    result.add(member);
                                }
                            } else if (MetaDataLoader.tableColumnTypes.containsKey(ps.text.toLowerCase())) {
                                result.add(s.get(i));
                            } else if (ps.text.equals("Cursor")) {
                                // Cursor fields are lowercased. A cursor whose kind is above 1 is
                                // addressed as _mimevex + name + kind, so cursor c with kind 2 and
                                // field ID gives _mimevexc2.id.
                                if (ps.kind > 1) {
                                    result.add("_mimevex" + qualifier + ps.kind + "." + member.toLowerCase());
                                } else {
                                    result.add(qualifier + "." + member.toLowerCase());
                                }
                            } else if (ps.text.equals("ResultSet")) {
                                // The cursor's parsed statement gives the column's Java type, and
                                // the getter follows from it, with getString as the default. Dates
                                // are read with getTimestamp and rebuilt: for column d of type
                                // java.sql.Date, r.d gives new java.sql.Date( r .
                                // getTimestamp("d") .getTime()). ps.value must be a
                                // CursorDeclaration.
                                String columnType = findColumnType(symbolTable, ((CursorDeclaration) ps.value).getParsedStatement(), member);
                                if (columnType.equals("java.sql.Date")) {
                                    result.add("new java.sql.Date(");
                                }
                                result.add(qualifier);
                                result.add(".");
                                if (columnType.equals("int")) {
                                    result.add("getInt");
                                } else if (columnType.equals("String")) {
                                    result.add("getString");
                                } else if (columnType.equals("boolean")) {
                                    result.add("getBoolean");
                                } else if (columnType.equals("long")) {
                                    result.add("getLong");
                                } else if (columnType.equals("float")) {
                                    result.add("getFloat");
                                } else if (columnType.equals("double")) {
                                    result.add("getDouble");
                                } else if (columnType.equals("java.sql.Date")) {
                                    result.add("getTimestamp");
                                } else if (columnType.equals("java.sql.Time")) {
                                    result.add("getTime");
                                } else if (columnType.equals("java.sql.Timestamp")) {
                                    result.add("getTimestamp");
                                } else {
                                    result.add("getString");
                                }
                                result.add("(\"" + member + "\")");
                                if (columnType.equals("java.sql.Date")) {
                                    result.add(".getTime())");
                                }
                            } else if (ps.text.equals("Record")) {
                                result.add(s.get(i));
                            } else if (ps.text.equals("PlSqlTable")) {

                                // exists consumes three more tokens: the opening token, a nested
                                // argument list that is converted and joined with commas, and the
                                // closing token. The argument token must be an ArrayList.
                                if (member.equals("exists")) {
                                    result.add(qualifier);
                                    result.add(".exists");
                                    if ((i + 1) < s.size()) {
                                        result.add(s.get(++i));
                                        SqlExpressionConverter converter = new SqlExpressionConverter();
                                        i = i + 1;
                                        ArrayList arguments = converter.convertTokens((ArrayList) s.get(i), symbolTable);
                                        for (int temVar = 0; temVar < arguments.size(); temVar++) {
                                            if (temVar == arguments.size() - 1) {
                                                result.add(arguments.get(temVar));
                                            } else {
                                                result.add(arguments.get(temVar) + ", ");
                                            }
                                        }
                                        result.add(s.get(++i));
                                    }

                                } else if (member.equalsIgnoreCase("count") || member.equalsIgnoreCase("count()")) {
                                    result.add(qualifier);
                                    result.add(".count()");
                                } else if (member.equalsIgnoreCase("first")) {
                                    // The cast follows ps.identifier. null gives ((Integer) t
                                    // .first() ) .intValue(), "String" gives ( String ) t
                                    // .first(), and any other type T gives ( ( T ) t .first() )
                                    // .doubleValue(). last uses the same scheme.
                                    String tempString = ps.identifier;
                                    if (ps.identifier != null) {
                                        if (!tempString.equalsIgnoreCase("String")) {
                                            result.add("(");
                                        }
                                        result.add("(");
                                        result.add(ps.identifier);
                                        result.add(")");
                                    } else {
                                        result.add("((Integer)");
                                    }

                                    result.add(qualifier);
                                    result.add(".first()");
                                    if (ps.identifier != null) {
                                        if (!tempString.equalsIgnoreCase("String")) {
                                            result.add(")");
                                            result.add(".doubleValue()");
                                        }
                                    } else {
                                        result.add(")");
                                        result.add(".intValue()");
                                    }
                                } else if (member.equalsIgnoreCase("last")) {
                                    String tempString = ps.identifier;
                                    if (ps.identifier != null) {
                                        if (!tempString.equalsIgnoreCase("String")) {
                                            result.add("(");
                                        }
                                        result.add("(");
                                        result.add(ps.identifier);
                                        result.add(")");
                                    } else {
                                        result.add("((Integer)");
                                    }

                                    result.add(qualifier);
                                    result.add(".last()");
                                    if (tempString != null) {
                                        if (!tempString.equalsIgnoreCase("String")) {
                                            result.add(")");
                                            result.add(".doubleValue()");
                                        }
                                    } else {
                                        result.add(")");
                                        result.add(".intValue()");
                                    }
                                } else if (member.equals("delete")) {
                                    result.add(qualifier);
                                    result.add(".delete()");
                                } else if (member.equals("next")) {
                                    result.add(qualifier);
                                    result.add(".next()");
                                } else if (member.equals("extend")) {
                                    result.add(qualifier);
                                    result.add(".extend()");

                                } else {
                                    // Other members pass through unchanged.
                                    result.add(s.get(i));
                                }
                            } else {
                                result.add(s.get(i));
                            }

                        } else {

                            // For unknown qualifiers, DBMS_SQL.NATIVE adds nothing. Other DBMS_SQL
                            // names are lowercased, and the five listed ones get "()". Any other
                            // dotted name passes unchanged.
                            if (((String) s.get(i)).equalsIgnoreCase("DBMS_SQL.NATIVE")) {
                                //do nothing
                            } else if (((String) s.get(i)).startsWith("DBMS_SQL")) {
                                result.add(((String) s.get(i)).toLowerCase());
                                if (((String) s.get(i)).equalsIgnoreCase("DBMS_SQL.OPEN_CURSOR")) {
                                    result.add("()");
                                } else if (((String) s.get(i)).equalsIgnoreCase("DBMS_SQL.LAST_ERROR_POSITION")) {
                                    result.add("()");
                                } else if (((String) s.get(i)).equalsIgnoreCase("DBMS_SQL.LAST_ROW_COUNT")) {
                                    result.add("()");
                                }
                                if (((String) s.get(i)).equalsIgnoreCase("DBMS_SQL.LAST_ROW_ID")) {
                                    result.add("()");
                                }
                                if (((String) s.get(i)).equalsIgnoreCase("DBMS_SQL.LAST_SQL_FUNCTION_CODE")) {
                                    result.add("()");
                                }
                            } else {
                                result.add((String) s.get(i));
                            }
                        }
                    }




                } else if (((String) s.get(i)).indexOf("%") > 0) {
                    // A % after the first character marks a cursor attribute. The part before it
                    // is the cursor, converted to its Java name, and the part after it is the
                    // attribute; only these two parts are read.
                    StringTokenizer st = new StringTokenizer((String) s.get(i), "%");
                    String cursorName = CursorNames.toJavaName(st.nextToken());
                    String attribute = st.nextToken();
                    if (attribute.equalsIgnoreCase("NOTFOUND")) {
                        // Declared cursors, and names missing from the symbol table, are accessed
                        // through the mimevex_ prefixed variable; ResultSet symbols are used as
                        // named.
                        if (symbolTable.containsKey(cursorName)) {
                            ParseState ps = (ParseState) symbolTable.get(cursorName);
                            if (ps.text.equals("ResultSet")) {
                            } else if (ps.text.equals("Cursor")) {
                                cursorName = "mimevex_" + cursorName;
                            }
                        } else {
                            cursorName = "mimevex_" + cursorName;
                        }
                        boolean negationStatus = false;
                        // The NOT branch emits nothing for NOT followed by this token, so the
                        // negation is produced here. Example: not c%NOTFOUND gives !(
                        // mimevex_c.getRow()==0 ). Without a current row, after the last one or in
                        // an empty result, getRow() gives 0.
                        if ((i > 0) && (s.get(i - 1) instanceof String) && (s.get(i - 1)).toString().equalsIgnoreCase("not")) {
                            negationStatus = true;
                            result.add("!");
                            result.add("(");
                        }
                        // SQL%NOTFOUND: the last statement changed no row.
                        result.add(cursorName.equalsIgnoreCase("mimevex_SQL") ? "GlobalVariables.ROWCOUNT==0" : cursorName + ".getRow()==0");
                        if (negationStatus) {
                            result.add(")");
                        }
                    } else if (attribute.equalsIgnoreCase("FOUND")) {
                        // FOUND is written as the negation of NOTFOUND above.
                        if (cursorName.equalsIgnoreCase("SQL")) {
                            result.add("!(GlobalVariables.ROWCOUNT==0)");
                        } else if (symbolTable.containsKey(cursorName)) {

                            ParseState ps = (ParseState) symbolTable.get(cursorName);

                            if (ps.text.equals("ResultSet")) {
                                result.add("!(" + cursorName + ".getRow()==0)");

                            } else if (ps.text.equals("Cursor")) {
                                result.add("!(mimevex_" + cursorName + ".getRow()==0)");

                            }
                        } else {
                            result.add("!(mimevex_" + cursorName + ".getRow()==0)");
                        }
                    } else if (attribute.equalsIgnoreCase("ROWCOUNT")) {
                        // ROWCOUNT reads getRow() from the cursor variable, or the global row
                        // count for SQL. ResultSet symbols use their own name; Cursor symbols and
                        // unknown names use the mimevex_ prefix.
                        if (cursorName.equalsIgnoreCase("SQL")) {
                            result.add("GlobalVariables.ROWCOUNT");
                        } else {
                            if (symbolTable.containsKey(cursorName)) {
                                ParseState ps = (ParseState) symbolTable.get(cursorName);

                                if (ps.text.equals("ResultSet")) {
                                    result.add(cursorName);
                                } else if (ps.text.equals("Cursor")) {
                                    result.add("mimevex_" + cursorName);
                                }
                            } else {
                                result.add("mimevex_" + cursorName);
                            }
                            result.add(".getRow()");
                        }

                    } else if (attribute.equalsIgnoreCase("ISOPEN")) {
                        // A symbol without typeInfo is tested under its own name, and one with
                        // typeInfo under the mimevex_ prefixed name. Either way the test is a null
                        // check.
                        if (symbolTable.containsKey(cursorName)) {
                            if (((ParseState) symbolTable.get(cursorName)).typeInfo == null) {
                                result.add(cursorName);
                            } else {
                                result.add("mimevex_" + cursorName);
                            }
                        } else {
                            result.add(cursorName);
                        }
                        result.add("!=null");
                    } else if (attribute.startsWith("bulk_rowcount")) {
                        String indexStr = null;
                        int idx = -1;
                        if ((idx = attribute.indexOf("(")) != -1) {
                            indexStr = attribute.substring(attribute.indexOf("(") + 1, attribute.indexOf(")"));
                        }
                        result.add("bulkRowCount[" + indexStr + "]");
                    }
                } else if (((String) s.get(i)).equalsIgnoreCase("MOD")) {
                    // The call form needs the operands as nested lists at i + 2 and i + 4: MOD ( a
                    // , b ) gives ( a % b ) and consumes five tokens. Otherwise MOD is infix, and
                    // the next token, unconverted, becomes the right operand.
                    if ((s.size() > (i + 4)) && (s.get(i + 1) instanceof String) && ((String) s.get(i + 1)).equals("(")) {
                        result.add("(");
                        result.add(convertTokens((ArrayList) s.get(i + 2), symbolTable));
                        result.add(" % ");
                        result.add(convertTokens((ArrayList) s.get(i + 4), symbolTable));
                        result.add(")");
                        i = i + 5;
                    } else if (s.size() > (i + 1)) {
                        result.add(" % ");
                        result.add(s.get(++i));
                    }

                } else if (((String) s.get(i)).equals("=>")) {
                } else if (symbolTable.containsKey(s.get(i))) {
                    ParseState ps = (ParseState) symbolTable.get(s.get(i));
                    // A symbol with its own member table is emitted as a call only when it is the
                    // last token; elsewhere this branch adds nothing for it. Decimal symbols are
                    // unwrapped with getValue().
                    if (ps.symbols != null) {
                        if (i + 1 >= s.size()) {
                            result.add(s.get(i));
                            result.add("()");
                        }
                    } else {
                        result.add(s.get(i));
                        if (ps.text != null && ps.text.equals("Decimal")) {
                            result.add(".getValue()");
                        }
                    }
                } else if (((String) s.get(i)).equalsIgnoreCase("user")) {
                    // Generated code must have a connection named mimevex_conn in scope.
                    result.add("JDBCConnection.getUserName(mimevex_conn)");
                } else if (((String) s.get(i)).equalsIgnoreCase("sysdate")) {
                    // When appendSysdateCompare applies, it emits the whole comparison or date
                    // addition, and the operator and operand are skipped. Otherwise sysdate
                    // becomes the current time as a java.sql.Date.
                    if (appendSysdateCompare(s, symbolTable, result, i)) {
                        i = i + 2;
                    } else {
                        result.add("new java.sql.Date(Calendar.getInstance().getTimeInMillis())");
                    }
                } else if ((i != 0) && isDateType(s.get(i - 1), symbolTable)) {
                    //only if s(i-1) is a variable of datatype Date.
                    if ((s.size() > (i + 1)) && (s.get(i) instanceof String)) {
                        String tok = (String) s.get(i);
                        if (tok.trim().equals("+")) {
                            // Example: for d + 5 the already emitted d is turned into the
                            // formatter opening, and d , 5 ) follows, which consumes the 5.
                            int lastIndex = result.size() - 1;
                            if ((s.get(i + 1) instanceof Integer) || (s.get(i + 1) instanceof Long)) {
                                result.set(lastIndex, "MigratingFunctions.plusDateFormatter(");
                                result.add(s.get(i - 1));
                                result.add(",");
                                result.add(s.get(i + 1));
                                result.add(")");
                                i = i + 1;
                            } else if (s.get(i + 1) instanceof String) {
                                String s2 = (String) s.get(i + 1);
                                if ((isNumericType(s2, symbolTable) || isDateType(s2, symbolTable))) {
                                    result.set(lastIndex, "MigratingFunctions.plusDateFormatter(");
                                    result.add(s.get(i - 1));
                                    result.add(",");
                                    result.add(s.get(i + 1));
                                    result.add(")");
                                    i = i + 1;
                                } else {
                                    result.add(s.get(i));
                                }
                            } else {
                                result.add(s.get(i));
                            }
                        } else if (tok.trim().equals("-")) {
                            // Only date minus date is rewritten. d - 3 keeps the minus, and the 3
                            // is converted on the next pass.
                            int lastIndex = result.size() - 1;
                            if (s.get(i + 1) instanceof String) {
                                if (isDateType((String) s.get(i + 1), symbolTable)) {
                                    result.set(lastIndex, "DateFunctions.daysBetween(");
                                    result.add(s.get(i - 1));
                                    result.add(",");
                                    result.add(s.get(i + 1));
                                    result.add(")");
                                    i = i + 1;
                                } else {
                                    result.add(s.get(i));
                                }
                            } else {
                                result.add(s.get(i));
                            }
                        } else {
                            if (tok.indexOf(">") != -1 || tok.indexOf("<") != -1 || tok.indexOf("==") != -1 || tok.indexOf(">=") != -1) {
                                // Example: d > e gives d .compareTo( e ) > 0, with the operand
                                // converted alone and consumed. Any operator containing > or <
                                // qualifies, <= and <> included.
                                result.add(".compareTo(");
                                ArrayList operandTokens = new ArrayList();
                                SqlExpressionConverter converter = new SqlExpressionConverter();
                                operandTokens.add(s.get(i + 1));
                                ArrayList convertedOperand = converter.convertTokens(operandTokens, symbolTable);
                                for (int k = 0; k < convertedOperand.size(); k++) {
                                    result.add(convertedOperand.get(k));
                                }
                                result.add(") ");
                                result.add(s.get(i));
                                result.add("0");
                                i = i + 1;
                            } else {
                                result.add(s.get(i));
                            }
                        }



                    } else {
                        result.add(s.get(i));
                    }
                } else if (((i != 0) && (s.get(i) instanceof String) && (s.size() > (i + 1)))) {
                    String tok = (String) s.get(i);
                    if ((s.get(i - 1) instanceof String) && (s.get(i + 1) instanceof String)) {
                        String temp1 = (String) s.get(i - 1);
                        String temp2 = (String) s.get(i + 1);

                        if (symbolTable.containsKey(temp1) && symbolTable.containsKey(temp2)) {
                            if (symbolTable.get(temp1) instanceof ParseState && symbolTable.get(temp2) instanceof ParseState) {

                                ParseState temp1obj = (ParseState) symbolTable.get(temp1);
                                ParseState temp2obj = (ParseState) symbolTable.get(temp2);

                                if (temp1obj.text.equalsIgnoreCase("String")) {
                                    if (tok.indexOf(">") != -1 || tok.indexOf("<") != -1 || tok.indexOf("==") != -1 || tok.indexOf(">=") != -1) {
                                        result.add(".compareTo(");
                                        ArrayList operandTokens = new ArrayList();
                                        SqlExpressionConverter converter = new SqlExpressionConverter();
                                        operandTokens.add(s.get(i + 1));
                                        ArrayList convertedOperand = converter.convertTokens(operandTokens, symbolTable);
                                        for (int k = 0; k < convertedOperand.size(); k++) {
                                            result.add(convertedOperand.get(k));
                                        }
                                        result.add(") ");
                                        result.add(s.get(i));
                                        result.add("0");
                                        i = i + 1;
                                    } else {
                                        result.add(s.get(i));
                                    }

                                } else {
                                    result.add(s.get(i));
                                }
                            } else {
                                result.add(s.get(i));
                            }
                        } else {
                            result.add(s.get(i));
                        }

                    } else {
                        result.add(s.get(i));
                    }
                } else {
                    result.add(s.get(i));
                }
            } else if (s.get(i) instanceof FunctionCallTranslator) {
                // The full name is the owner plus the function name, when the function name is not
                // blank.
                FunctionCallTranslator fc = (FunctionCallTranslator) s.get(i);
                String identifierName = fc.getOwner();
                if (fc.getFunctionName() != null && !fc.getFunctionName().trim().equals("")) {
                    identifierName = identifierName + "." + fc.getFunctionName();
                }
                if (identifierName.equalsIgnoreCase("DBMS_SQL.NATIVE")) {
                    //do nothing
                } else if (identifierName.equalsIgnoreCase("DBMS_SQL.EXECUTE")) {
                    // EXECUTE keeps the translator's own text and lowercases just the name prefix.
                    // This relies on toString starting with that name.
                    String re = fc.toString();
                    result.add(identifierName.toLowerCase() + re.substring(identifierName.length()));

                } else if (identifierName.startsWith("DBMS_SQL")) {
                    result.add(identifierName.toLowerCase());
                    if (identifierName.equalsIgnoreCase("DBMS_SQL.OPEN_CURSOR")) {
                        result.add("()");
                    } else if (identifierName.equalsIgnoreCase("DBMS_SQL.LAST_ERROR_POSITION")) {
                        result.add("()");
                    } else if (identifierName.equalsIgnoreCase("DBMS_SQL.LAST_ROW_COUNT")) {
                        result.add("()");
                    }
                    if (identifierName.equalsIgnoreCase("DBMS_SQL.LAST_ROW_ID")) {
                        result.add("()");
                    }
                    if (identifierName.equalsIgnoreCase("DBMS_SQL.LAST_SQL_FUNCTION_CODE")) {
                        result.add("()");
                    }
                } else {
                    // Any other name is emitted alone, without the translator's arguments.
                    result.add(identifierName);
                }
            }
        }
        return result;
    }

    /**
     * Returns the Java type of a column in a cursor's SELECT. FROM tables with plain names are
     * collected, select items are mapped from alias to source column, and the first table in
     * MetaDataLoader.tableColumnTypes that has the column, directly or through its alias, decides.
     * Anything else, non-SELECT statements included, gives "String". Example: for SELECT a AS b
     * FROM t, asking for b maps to a and returns t's type for a.
     */
    public String findColumnType(Hashtable sym, SwisSQLStatement ss, String colName) {

        Vector tables = new Vector();

        Hashtable colMap = new Hashtable();

        if (ss instanceof SelectQueryStatement) {

            Vector fromList =
                    ((SelectQueryStatement) ss).getFromClause().getFromItemList();
            for (int i = 0; i < fromList.size(); i++) {
                // Subqueries and other non-String table names are skipped.
                Object temp = ((FromTable) fromList.get(i)).getTableName();
                if (temp instanceof String) {
                    tables.addElement(temp);
                }
            }


            Vector selectList = ((SelectQueryStatement) ss).getSelectStatement().
                    getSelectItemList();
            for (int i = 0; i < selectList.size(); i++) {
                mapAliasColumn(sym, (SelectColumn) selectList.get(i), colMap);
            }

            for (int h = 0; h < tables.size(); h++) {
                // Table names are lowercased for the lookup; column names are matched exactly as
                // given.
                if (MetaDataLoader.tableColumnTypes.containsKey(((String) tables.get(h)).toLowerCase())) {
                    Hashtable tableEntry = (Hashtable) MetaDataLoader.tableColumnTypes.get(((String) tables.get(h)).
                            toLowerCase());
                    if (tableEntry.containsKey(colName)) {
                        return (String) tableEntry.get(colName);
                    }

                    Object obj = colMap.get(colName);
                    if (obj != null && tableEntry.containsKey(obj)) {
                        return (String) tableEntry.get(obj);
                    }
                }
            }
        }
        return "String";
    }

    /**
     * Returns the first column argument whose name is not in the symbol table, so variables passed
     * to the function are passed over. It gives null when no top-level argument qualifies.
     */
    public String findFunctionColumn(FunctionCalls fcs, Hashtable sym) {
        Vector params = fcs.getFunctionArguments();
        SelectColumn sc = null;
        String temp = null;
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i) instanceof SelectColumn) {
                sc = (SelectColumn) params.get(i);
                Vector cexp = sc.getColumnExpression();

                for (int k = 0; k < cexp.size(); k++) {
                    if (cexp.get(k) instanceof TableColumn) {
                        TableColumn tc = (TableColumn) cexp.get(k);
                        temp = tc.getColumnName();
                        if (!sym.containsKey(temp)) {
                            return temp;
                        }
                    } else if (cexp.get(k) instanceof FunctionCalls) {
                        findFunctionColumn((FunctionCalls) cexp.get(k), sym);

                    }
                }
            }
        }
        return null;
    }

    public void mapAliasColumn(Hashtable sym, SelectColumn sc, Hashtable colMap) {
        // With an alias, the expression is scanned for its source column: the first column that is
        // not a symbol, or else the column inside the first function call. Nested select columns
        // are mapped on their own along the way.
        if (sc.getAliasName() != null) {
            Vector cexp = sc.getColumnExpression();
            int k = 0;
            String tname = null;
            while (k < cexp.size()) {
                if (cexp.get(k) instanceof TableColumn) {
                    TableColumn tc = (TableColumn) cexp.get(k);
                    tname = tc.getColumnName();
                    if (!sym.containsKey(tname)) {
                        break;
                    }
                } else if (cexp.get(k) instanceof FunctionCalls) {
                    tname = findFunctionColumn((FunctionCalls) cexp.get(k), sym);
                    break;
                } else if (cexp.get(k) instanceof SelectColumn) {
                    mapAliasColumn(sym, (SelectColumn) cexp.get(k), colMap);
                }
                ++k;
            }
            if (tname == null) {
                // Hashtable.put rejects null values, so an alias without a found column maps to
                // "~~~" instead.
                tname = "~~~";
            }
            colMap.put(sc.getAliasName(), tname);
        } else {
            // Without an alias, the first column maps to itself. A * maps to the qualifier string
            // before it, so t . * gives "*" to "t", or to "*" when unqualified.
            Vector cexp = sc.getColumnExpression();
            String tname = null;
            TableColumn tc = null;
            String identifier = null;
            for (int k = 0; k < cexp.size(); k++) {
                if (cexp.get(k) instanceof TableColumn) {
                    tc = (TableColumn) cexp.get(k);
                    identifier = tc.getColumnName();
                    colMap.put(identifier, identifier);
                    break;
                } else if (cexp.get(k) instanceof String) {
                    if (((String) cexp.get(k)).equals("*")) {
                        if (tname != null) {
                            colMap.put("*", tname);
                        } else {
                            colMap.put("*", "*");
                        }
                        break;
                    } else if (!((String) cexp.get(k)).equals(".")) {
                        tname = (String) cexp.get(k);
                    }
                }
            }
        }
    }

    /**
     * True only for text Integer.parseInt accepts: an optional sign and digits within the int
     * range. null, blanks and overflow give false.
     */
    private boolean isInteger(String val) {
        try {
            int value = Integer.parseInt(val);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean isDateType(Object obj, Hashtable sym) {
        boolean status = false;
        // Looks the object up exactly as given, unlike isNumericType, which lowercases. Only a
        // ParseState whose type text is java.sql.Date, in any case, counts.
        if (sym.containsKey(obj) && sym.get(obj) instanceof ParseState) {
            ParseState temp = (ParseState) sym.get(obj);
            if (temp.text != null && temp.text.equalsIgnoreCase("java.sql.Date")) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Splits a literal with :name markers into concatenation: the text before the colon as a
     * literal, then the name (up to the first character that cannot be part of a Java identifier),
     * then the remainder handled recursively. Each name is also stored in
     * st as name + "_exp" with value "colonstring". An empty name becomes the literal " ", and a
     * part with no colon ends the recursion as a plain literal.
     */
    private void appendConcatenated(String tmp, ArrayList result, Hashtable st) {
        String otherString = "";
        String checkString = "";
        if (tmp.indexOf(":") != -1) {
            int pos = tmp.indexOf(":");
            String str = tmp.substring(0, pos);
            checkString = tmp.substring(pos + 1);
            int spacepos = -1;
            // The name runs up to the first character that cannot be part of a Java identifier, or
            // to the end.
            for (int k = 0; spacepos == -1 && k < checkString.length(); k++) {
                if (!Character.isJavaIdentifierPart(checkString.charAt(k))) {
                    spacepos = k;
                }
            }
            if (spacepos != -1) {
                otherString = checkString.substring(0, spacepos);
            } else {
                otherString = checkString.substring(0);
            }
            // A colon followed directly by a non-identifier character yields an empty name, which
            // is replaced by a quoted space.
            if (otherString.trim().length() == 0) {
                otherString = "\" \"";
            }
            // st is the symbol table given to convertTokens, so the stored key outlasts this call
            // and later lookups see it.
            st.put(otherString.trim() + "_exp", "colonstring");
            result.add("\"" + str + "\"");
            result.add("+");
            result.add(otherString);
            result.add("+");
            checkString = StringFunctions.replaceFirst("", otherString, checkString);
            appendConcatenated(checkString, result, st);
        } else {
            result.add("\"" + tmp + "\"");
        }
    }

    private boolean isNumericType(String str, Hashtable sym) {
        String[] numericTypes = {"int", "double", "float", "long"};
        // The name is lowercased before lookup, and only primitive type texts count; wrapper names
        // such as Integer do not.
        str = str.toLowerCase();
        if (sym.containsKey(str) && sym.get(str) instanceof ParseState) {
            String typeStr = ((ParseState) sym.get(str)).text;
            for (int i = 0; i < numericTypes.length; i++) {
                if (typeStr.equals(numericTypes[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the leading Java-identifier characters of the first whitespace-separated token: "x,
     * y" gives "x" and ")x" gives "". Text with no token makes nextToken throw
     * NoSuchElementException.
     */
    public String leadingIdentifier(String str) {
        String temp = "";
        StringTokenizer st = new StringTokenizer(str);
        String t = st.nextToken();
        t = t.trim();
        for (int i = 0; i < t.length(); i++) {
            if (Character.isJavaIdentifierPart(t.charAt(i))) {
                temp = temp.concat(t.charAt(i) + "");
            } else {
                break;
            }
        }
        return temp;
    }

    public boolean matchesSecondToken(String s, String cmpStr) {
        String temp = null;
        StringTokenizer st = new StringTokenizer(s, ":");
        // StringTokenizer skips empty pieces, so "a::b" splits into a and b, and fewer than two
        // pieces give false. The second piece is compared trimmed and ignoring case, so "a: B "
        // matches "b".
        if (st.countTokens() <= 1) {
            return false;
        }
        temp = st.nextToken();
        temp = st.nextToken();
        if (temp.trim().equalsIgnoreCase(cmpStr.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Needs two tokens after sysdate. A comparison operator gives now .compareTo( operand ) op 0,
     * and + with a numeric or date variable gives MigratingFunctions.plusDateFormatter( now ,
     * operand ). A true result means the caller must skip the operator and the operand. Example:
     * sysdate > d gives new java.sql.Date(...) .compareTo( d ) > 0.
     */
    public boolean appendSysdateCompare(ArrayList s, Hashtable symbolTable, ArrayList result, int i) throws
    ConvertException {
        if ((s.size() > (i + 2)) && (s.get(i + 1) instanceof String)) {
            String condition = (String) s.get(i + 1);
            if (condition.indexOf(">") != -1 || condition.indexOf("<") != -1 || condition.indexOf("==") != -1 || condition.indexOf(">=") != -1) {
                result.add("new java.sql.Date(Calendar.getInstance().getTimeInMillis())");
                result.add(".compareTo(");
                ArrayList operandTokens = new ArrayList();
                SqlExpressionConverter converter = new SqlExpressionConverter();
                operandTokens.add(s.get(i + 2));
                ArrayList convertedOperand = converter.convertTokens(operandTokens, symbolTable);
                for (int k = 0; k < convertedOperand.size(); k++) {
                    result.add(convertedOperand.get(k));
                }
                result.add(") ");
                result.add(condition);
                result.add("0");
                return true;
            } else if (condition.trim().equals("+") && s.get(i + 2) instanceof String) {
                String tmpStr = (String) s.get(i + 2);
                if ((isNumericType(tmpStr, symbolTable) || isDateType(tmpStr, symbolTable))) {
                    result.add("MigratingFunctions.plusDateFormatter(");
                    result.add("new java.sql.Date(Calendar.getInstance().getTimeInMillis())");
                    result.add(",");
                    ArrayList operandTokens = new ArrayList();
                    SqlExpressionConverter converter = new SqlExpressionConverter();
                    operandTokens.add(s.get(i + 2));
                    ArrayList convertedOperand = converter.convertTokens(operandTokens, symbolTable);
                    for (int k = 0; k < convertedOperand.size(); k++) {
                        result.add(convertedOperand.get(k));
                    }
                    result.add(")");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Must be called before convertTokens for function calls to receive a target; the converters
     * created inside convertTokens never get one.
     */
    public void setProcedureName(String procName) {
        procedureName = procName;
    }

    /**
     * Appends .equals("" + right), the right operand converted on its own.
     */
    private void appendEquals(ArrayList result, Object right, Hashtable symbolTable) throws ConvertException {
        ArrayList v = new ArrayList();
        v.add(right);
        result.add(".equals(");
        // The "" + prefix turns the right operand into a String, so s = 5 gives s .equals( "" +
        // [5] ) and compares as text.
        result.add("\"\"");
        result.add("+");
        result.add(new SqlExpressionConverter().convertTokens(v, symbolTable));
        result.add(")");
    }

    public String getProcedureName() {
        return procedureName;
    }

    /**
     * Applies only when AliasMap types the call as java.sql.Date, ignoring case, and a comparison
     * operator and an operand follow. The call is added here, so a true result tells the caller
     * not to add it again and to skip two tokens. Example: f > d gives f .compareTo( d ) > 0.
     */
    public boolean appendDateCompare(PlSqlFunctionCall call, Hashtable symbolTable, ArrayList result, ArrayList s, int i) throws
    ConvertException {
        String identifierName = call.getIdentifierName();
        String returnType = AliasMap.returnTypes.getProperty(identifierName);
        if (returnType != null && returnType.equalsIgnoreCase("java.sql.date")) {
            if ((s.size() > (i + 2)) && (s.get(i + 1) instanceof String)) {
                String condition = (String) s.get(i + 1);
                if (condition.indexOf(">") != -1 || condition.indexOf("<") != -1 || condition.indexOf("==") != -1 || condition.indexOf(">=") != -1) {
                    result.add(call);
                    result.add(".compareTo(");
                    ArrayList operandTokens = new ArrayList();
                    SqlExpressionConverter converter = new SqlExpressionConverter();
                    operandTokens.add(s.get(i + 2));
                    ArrayList convertedOperand = converter.convertTokens(operandTokens, symbolTable);
                    for (int k = 0; k < convertedOperand.size(); k++) {
                        result.add(convertedOperand.get(k));
                    }
                    result.add(") ");
                    result.add(condition);
                    result.add("0");
                    return true;
                }
            }
        }
        return false;
    }

    public void setSourceRef(Object src) {
        sourceRef = src;
    }

    /**
     * Strip mode is only ever switched on. It makes ColumnRef and PlSqlFunctionCall tokens named
     * in RoutineSignature.returnProcedures enable their return type.
     */
    public void enableStripMode() {
        stripMode = true;
    }

    /**
     * Returns the list held by this instance: either the initial empty list or the assignments of
     * the last PlSqlFunctionCall converted.
     */
    public ArrayList getDependencies() {
        return dependencies;
    }

}
