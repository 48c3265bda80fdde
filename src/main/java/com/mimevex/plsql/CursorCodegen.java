/*
 * Generates JDBC-style code for a cursor loop as an ordered list of code items: for an inline
 * query, a Statement, a SQL string and an executeQuery into a ResultSet; then a while(next()) loop
 * whose body first builds a record object and copies each column into it; and for the inline case,
 * close calls after the loop. A null cursorName selects the inline path using sqlStatement, while
 * a non-null one reuses a cursor declared earlier and looked up in the shared Hashtable store. The
 * setters, above all setBody, must be called before generate. As side effects, generate registers
 * the loop variable in store and adds record classes to Registry.parsedResults.
 */
package com.mimevex.plsql;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.mimevex.plsql.util.ConnectionConfig;
import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * generate overwrites cursorName, cursorVar and sqlStatement, so a second call on the same
 * instance starts from the rewritten values.
 */
public class CursorCodegen {

 /**
  * When set, it becomes the owner of the executeQuery line, and only in the declared-cursor path.
  */
 private Comment writer;
 /**
  * Normalized at the start of generate: null selects the inline-query path, and any other value
  * names the store entry of a declared cursor; uniquifyCursor may add a numeric suffix.
  */
 private String cursorName;
 private SwisSQLStatement sqlStatement;
 /**
  * Opening arguments for a declared cursor; each ArrayList element holds one argument's tokens and
  * is matched by position to the declaration's parameters.
  */
 private ArrayList assignments;
 private String prefix;
 private String sqlType;
 /**
  * Name of the loop record variable; generate replaces it with a _mimevex-prefixed, counted name
  * when store already holds that name.
  */
 private String cursorVar;
 private String preamble;
 private String terminator;
 private String endSuffix;
 /**
  * Converted by generate with the same store; its items become the while body.
  */
 private StatementConverter2 body;
 private String loopKeyword;
 private String resultType;

 private StringBuffer buffer = new StringBuffer();

 public void setWriter(Comment c) {
  this.writer = c;
 }

 /**
  * Returns an ArrayList of emitted items in output order: PlSqlVariable lines, raw String lines,
  * the preamble and one WhileLoop. In store, the loop variable maps to a ParseState whose kind
  * counts how many loops have used that name.
  */
 public Object generate(Hashtable store) throws ConvertException, Exception {
  ArrayList codeBlocks = new ArrayList();
  // Keeps the loop variable name from before any renaming below, for the store lookup at the end.
  String cursor = cursorVar;
  ParseState parseState = new ParseState();
  ParseState cursorState = new ParseState();
  // Record construction line placed first in the loop body; it stays empty when the
  // declared-cursor path finds no store entry for cursorName.
  PlSqlVariable whileObjAssign = new PlSqlVariable();
  // Column-to-field copy lines filled by either path and inserted into the body as a single item.
  ArrayList columnReads = new ArrayList();
  String variableName = null;
  cursorName = CursorNames.normalize(cursorName);
  if (cursorName == null) {
   CursorDeclaration cd = new CursorDeclaration();
   cd.setParsedStatement(sqlStatement);
   //deal with the case where we have more than one cursor loop variable declared with the same name
   if (store.containsKey(cursorVar)) {
    ParseState userDefState = (ParseState) store.get(cursorVar);
    parseState = new ParseState(userDefState);
    parseState.kind = parseState.kind + 1; //1 is the initial value and the increments

    parseState.value = cd;
    parseState.text = "cursor";
    // The loop variable now maps to a state whose value is the CursorDeclaration built from this
    // loop's query, marked with the text "cursor".
    store.put(cursorVar, parseState);
    // Gives each reuse distinct generated identifiers, e.g. variable "c" seen a second time
    // becomes "_mimevexc2", so stmt_ and sql_ names do not clash.
    cursorVar = "_mimevex" + cursorVar + parseState.kind;
   } else {
    // On first use of a name the counter starts at 1 and cursorVar keeps its name.
    parseState.kind = 1;
    parseState.text = "cursor";
    parseState.value = cd;
    store.put(cursorVar, parseState);
   }
   // A null or blank option string gives createStatement(); any other text is pasted between the
   // parentheses unchanged.
   String environment = ConnectionConfig.getInstance().getStatementOptions();
   ArrayList stmtExpr = new ArrayList();
   PlSqlVariable vStatement = new PlSqlVariable();
   vStatement.setDataType("Statement");
   vStatement.setVariableName("stmt_" + cursorVar);
   vStatement.setEqual("=");
   if ((environment == null) || (environment.trim().equals("")))
    stmtExpr.add("mimevex_conn.createStatement()");
   else
    stmtExpr.add("mimevex_conn.createStatement(" + environment + ")");
   vStatement.setExpression(stmtExpr);
   vStatement.setTerminator(";");
   codeBlocks.add(vStatement);
   ArrayList sqlExpr = new ArrayList();
   PlSqlVariable vSql = new PlSqlVariable();
   vSql.setDataType("String");
   vSql.setVariableName("sql_" + cursorVar);
   vSql.setEqual("=");
   QueryRewriter qr = new QueryRewriter();
   try {
    // On success the rewritten statement replaces the field and becomes the emitted expression;
    // when rewriting throws, the field keeps its old value.
    sqlStatement = qr.rewrite(store, sqlStatement);
    sqlExpr.add(sqlStatement);
   } catch (Exception e) {
    // A failed rewrite does not stop generation: the original SQL is emitted as a quoted literal
    // followed by a // comment carrying the exception message.
    e.printStackTrace();
    String message = "//SQL Query Conversion problem " + e.getMessage();
    sqlExpr.add("\"" + sqlStatement.removeIndent(sqlStatement.toString()) + "\" " + message);
   }
   vSql.setExpression(sqlExpr);
   vSql.setTerminator(";");
   codeBlocks.add(vSql);

   // Built from the possibly renamed cursorVar, so a reused name gets its own ResultSet variable;
   // the same name feeds the loop condition and the close call.
   variableName = "mimevex_" + CursorNames.normalize(cursorVar);

   PlSqlVariable execExpr = new PlSqlVariable();
   execExpr.setDataType("ResultSet");
   execExpr.setVariableName(variableName);
   execExpr.setEqual("=");
   execExpr.setTerminator(";");
   ArrayList exprTokens = new ArrayList();
   exprTokens.add("stmt_" + cursorVar);
   exprTokens.add(".executeQuery");
   exprTokens.add("(");
   exprTokens.add("sql_" + cursorVar);
   exprTokens.add(")");
   execExpr.setExpression(exprTokens);
   codeBlocks.add(execExpr);

   // Each entry is cast to PlSqlVariable without a check, and every column becomes a "type name"
   // field string for the record class.
   ArrayList vars = cd.resolveSelectColumns(store);
   ArrayList columns = new ArrayList();
   for (int j = 0; j < vars.size(); j++) {
    PlSqlVariable col = (PlSqlVariable) vars.get(j);
    columns.add(col.getDataType() + " " + col.getVariableName());
   }
   // With cursorVar "emp" the record class is Sqlemp; after a rename to _mimevexemp2 it is
   // Sql_mimevexemp2.
   String className = "Sql" + cursorVar;
   /**
    * for writing seperate class with multiple records.
    */
   DeclarationRecord ds = new DeclarationRecord();
   ds.setClassName(className);
   ds.setFields(columns);
   Registry.parsedResults.add(ds);

   /**
    * To get the individual values from the result set and assign it to the
    * cursor loop variables.
    */
   PlSqlVariable columnRead = null;
   for (int i = 0; i < vars.size(); i++) {
    if (vars.get(i) instanceof PlSqlVariable) {
     PlSqlVariable var = (PlSqlVariable) vars.get(i);
     columnRead = new PlSqlVariable();
     // The target is the record variable's field with the same name as the column.
     columnRead.setVariableName(CursorNames.toIdentifier(cursorVar, false) + "." + var.getVariableName());
     columnRead.setEqual("=");
     columnRead.setTerminator(";");
     ArrayList tokens = new ArrayList();
     tokens.add(variableName);
     tokens.add(".");
     // The getter is chosen by an exact, case-sensitive match on the column's Java type name:
     // "Long" maps to getLong, while any unlisted type, such as "long" or "Integer", falls back to
     // getString.
     if (var.getDataType().equals("int")) {
      tokens.add("getInt(");
     } else
      if (var.getDataType().equals("String")) {
       tokens.add("getString(");
      } else
       if (var.getDataType().equals("boolean")) {
        tokens.add("getBoolean(");
       } else
        if (var.getDataType().equals("Long")) {
         tokens.add("getLong(");
        } else
         if (var.getDataType().equals("double")) {
          tokens.add("getDouble(");
         } else
          if (var.getDataType().equals("float")) {
           tokens.add("getFloat(");
          } else
           if (var.getDataType().equals("java.sql.Date")) {
            tokens.add("getDate(");
           } else
            if (var.getDataType().equals("java.sql.Time")) {
             tokens.add("getTime(");
            } else
             if (var.getDataType().equals("java.sql.Timestamp")) {
              tokens.add("getTimestamp(");
             } else {
              tokens.add("getString(");
             }
     // Produces e.g. mimevex_c.getInt("id").
     tokens.add("\"");
     tokens.add(var.getVariableName());
     tokens.add("\"");
     tokens.add(")");
     columnRead.setExpression(tokens);
     columnReads.add(columnRead);
    }
   }
   // Emits "<className> <record variable> = new <className>();" so each row gets a fresh record
   // object.
   whileObjAssign.setDataType(className);
   whileObjAssign.setVariableName(CursorNames.toIdentifier(cursorVar, false));
   whileObjAssign.setEqual("=");
   ArrayList whileObjAssignTokens = new ArrayList();
   whileObjAssignTokens.add("new ");
   whileObjAssignTokens.add(className);
   whileObjAssignTokens.add("()");
   whileObjAssign.setExpression(whileObjAssignTokens);
   whileObjAssign.setTerminator(";");
  }
  /**
   * Now if the cursor is declared before then substitute it in the code
   * instead of the sql statement that we got. We do a lookup in the
   * hashtable.
   */
  if (cursorName != null) {
   // Without a store entry for the cursor, cursorState stays the fresh ParseState and its typeInfo
   // is copied as is.
   if (store.containsKey(cursorName)) {
    cursorState = (ParseState) store.get(cursorName);
   }
   // A reused loop variable name has its counter raised on the stored object itself, so that
   // entry's text and typeInfo are replaced; cursorVar then gets a counted name as in the inline
   // path.
   if (store.containsKey(cursorVar)) {
    ParseState userDefState = (ParseState) store.get(cursorVar);
    userDefState.kind = userDefState.kind + 1;//1 is the initial value and the increments
    userDefState.typeInfo = cursorState.typeInfo;
    userDefState.text = "Cursor";
    store.put(cursorVar, userDefState);
    cursorVar = "_mimevex" + cursorVar + userDefState.kind;
   } else {
    parseState.kind = 1;
    parseState.text = "Cursor";
    parseState.typeInfo = cursorState.typeInfo;
    store.put(cursorVar, parseState);
   }
   // The declaration may be stored directly or as the value of a ParseState, and both forms are
   // accepted here.
   Object v = store.get(cursorName);
   CursorDeclaration declaration = null;
   if (v != null) {
    if (v instanceof CursorDeclaration)
     declaration = (CursorDeclaration) v;
    else
     if (v instanceof ParseState) {
      Object v2 = ((ParseState) v).value;
      if (v2 != null)
       if (v2 instanceof CursorDeclaration)
        declaration = (CursorDeclaration) v2;
     }
   }
   // Binds opening arguments to cursor parameters by position: a declaration with parameter p_id
   // opened with argument 5 emits the line "p_id = 5;".
   if (assignments != null) {
    if (declaration != null) {
     ArrayList passedParameters = declaration.getExpressions();
     if (passedParameters != null) {
      String[] pNames = new String[passedParameters.size()];
      String[] aNames = new String[passedParameters.size()];
      // j advances only for PlSqlVariable entries, so non-variable parameters are skipped and
      // later names shift left.
      for (int i = 0, j = 0; i < passedParameters.size(); i++) {
       if (passedParameters.get(i) instanceof PlSqlVariable) {
        pNames[j] = ((PlSqlVariable) passedParameters.get(i)).getVariableName();
        j++;
       }
      }
      for (int i = 0, j = 0; i < assignments.size(); i++) {
       if (assignments.get(i) instanceof ArrayList) {
        ArrayList assignVal = (ArrayList) assignments.get(i);
        // Each argument's tokens are converted against the store and concatenated into one
        // expression string.
        SqlExpressionConverter converter = new SqlExpressionConverter();
        ArrayList vals = converter.convertTokens(assignVal, store);
        String temp = null;
        for (int k = 0; k < vals.size(); k++) {
         if (temp == null)
          temp = vals.get(k).toString();
         else
          temp = temp + vals.get(k).toString();
        }
        aNames[j] = temp;
        j++;
       }
      }
      // A pair is written only when both a parameter name and an argument exist at that index, so
      // parameters without arguments emit nothing.
      for (int i = 0; i < pNames.length; i++) {
       if ((pNames[i] != null) && (aNames[i] != null))
        codeBlocks.add(pNames[i] + " = " + aNames[i] + ";\n");
      }
     }
    }
   }
   PlSqlVariable execExpr = new PlSqlVariable();
   ArrayList exprTokens = new ArrayList();
   execExpr.setVariableName("sql_" + cursorName);
   execExpr.setTerminator(";");
   execExpr.setEqual("=");
   // The SQL string comes from the stored declaration's parsed statement; if none is found, the
   // assignment is emitted with an empty expression.
   if (store.containsKey(cursorName)) {
    ParseState state = (ParseState) store.get(cursorName);
    Object fromGlobalTable = state.value;
    if (fromGlobalTable instanceof CursorDeclaration) {
     CursorDeclaration cd1 = (CursorDeclaration) fromGlobalTable;
     Object expr = state.value;
     if (expr != null) {
      exprTokens.add(cd1.getParsedStatement());
     }
    }
   }
   execExpr.setExpression(exprTokens);
   codeBlocks.add(execExpr);

   // Runs the query on stmt_<cursorName> into mimevex_<cursorName>, the variable the loop
   // condition reads.
   execExpr = new PlSqlVariable();
   exprTokens = new ArrayList();
   exprTokens.add("stmt_" + cursorName);
   exprTokens.add(".executeQuery");
   exprTokens.add("(");
   exprTokens.add("sql_" + cursorName);
   exprTokens.add(")");
   execExpr.setExpression(exprTokens);
   execExpr.setVariableName("mimevex_" + cursorName);
   execExpr.setEqual("=");
   execExpr.setTerminator(";");
   if (writer != null)
    execExpr.setOwner(writer);

   codeBlocks.add(execExpr);
  }
  // Emitted just before the loop; LabelledBlock passes its label here so the label lands directly
  // above the while.
  if (preamble != null) {
   codeBlocks.add(preamble);
  }
  WhileLoop wl = new WhileLoop();
  ArrayList tokens = new ArrayList();
  tokens.add("(");
  // The condition reads the declared cursor's ResultSet or the inline one created above.
  if (cursorName != null)
   tokens.add("mimevex_" + cursorName);
  else
   tokens.add(variableName);
  tokens.add(".next()");
  tokens.add(")");
  wl.setConditionParts(tokens);
  wl.setKeyword("while");
  PlSqlVariable cursorGets = new PlSqlVariable();
  // In this path the column list comes from the declared cursor's typeInfo fields, not from a
  // query.
  if (!(cursorName == null) && store.containsKey(cursorName)) {
   ParseState declaredState = (ParseState) store.get(cursorName);
   ArrayList variableList = declaredState.typeInfo.getFields();
   //set the variables by getting the column values set the in recordset
   PlSqlVariable eachGet = null;
   for (int i = 0; i < variableList.size(); i++) {
    if (variableList.get(i) instanceof PlSqlVariable) {
     PlSqlVariable var = (PlSqlVariable) variableList.get(i);
     eachGet = new PlSqlVariable();
     eachGet.setVariableName(CursorNames.toIdentifier(cursorVar, false) + "." + var.getVariableName());
     eachGet.setTerminator(";");
     eachGet.setEqual("=");
     ArrayList getterTokens = new ArrayList();
     getterTokens.add("mimevex_" + cursorName);
     getterTokens.add(".");
     if (var.getDataType().equals("int")) {
      getterTokens.add("getInt(");
     } else
      if (var.getDataType().equals("String")) {
       getterTokens.add("getString(");
      } else
       if (var.getDataType().equals("boolean")) {
        getterTokens.add("getBoolean(");
       } else
        if (var.getDataType().equals("Long")) {
         getterTokens.add("getLong(");
        } else
         if (var.getDataType().equals("double")) {
          getterTokens.add("getDouble(");
         } else
          if (var.getDataType().equals("float")) {
           getterTokens.add("getFloat(");
          } else
           if (var.getDataType().equals("java.sql.Date")) {
            getterTokens.add("getDate(");
           } else
            if (var.getDataType().equals("java.sql.Time")) {
             getterTokens.add("getTime(");
            } else
             if (var.getDataType().equals("java.sql.Timestamp")) {
              getterTokens.add("getTimestamp(");
             } else {
              getterTokens.add("getString(");
             }
     getterTokens.add("\"");
     getterTokens.add(var.getVariableName());
     getterTokens.add("\"");

     getterTokens.add(")");
     eachGet.setExpression(getterTokens);
     columnReads.add(eachGet);
    }
   }
   // The record class named after the cursor, unless a %ROWTYPE of the cursor wrote it already.
   boolean written = false;
   // Scans every registered result; any DeclarationRecord whose class name equals cursorName
   // counts as already written.
   for (int i = 0; i < Registry.parsedResults.size(); i++)
    written |= Registry.parsedResults.get(i) instanceof DeclarationRecord && cursorName.equals(((DeclarationRecord) Registry.parsedResults.get(i)).getClassName());
   if (!written) {
    ArrayList fields = new ArrayList();
    for (int i = 0; i < variableList.size(); i++)
     if (variableList.get(i) instanceof PlSqlVariable)
      fields.add(((PlSqlVariable) variableList.get(i)).getDataType() + " " + ((PlSqlVariable) variableList.get(i)).getVariableName());
    DeclarationRecord record = new DeclarationRecord();
    record.setClassName(cursorName);
    record.setFields(fields);
    Registry.parsedResults.add(record);
   }
   // The record variable is typed by the cursor's own class name.
   whileObjAssign.setDataType(cursorName);
   whileObjAssign.setVariableName(CursorNames.toIdentifier(cursorVar, false));
   whileObjAssign.setEqual("=");
   ArrayList whileObjAssignTokens = new ArrayList();
   whileObjAssignTokens.add("new ");
   whileObjAssignTokens.add(cursorName);
   whileObjAssignTokens.add("()");
   whileObjAssign.setExpression(whileObjAssignTokens);
   whileObjAssign.setTerminator(";");
  }
  // The body is converted with the same store, after the entries above have been added.
  StatementConverter2 loopBody = body.convert(store);
  ArrayList newItems = loopBody.getItems();
  // Indices 0 and 1 place the record construction and then the column copies ahead of the
  // converted statements, so each iteration fills the record before the body runs.
  newItems.add(0, whileObjAssign);
  newItems.add(1, columnReads);
  loopBody.setItems(newItems);
  wl.setBody(loopBody);
  wl.setSeparator("{");
  wl.setClosing("}");
  codeBlocks.add(wl);

  // Only the inline path declared its own ResultSet and Statement above, so close calls are
  // emitted only there.
  if (cursorName == null) {
   //close the result set and statement
   PlSqlVariable closeResultSet = new PlSqlVariable();
   // The close call is carried in the variable name field, with no data type or expression set.
   closeResultSet.setVariableName(variableName + ".close()");
   closeResultSet.setTerminator(";");
   codeBlocks.add(closeResultSet);
   PlSqlVariable closeStatement = new PlSqlVariable();
   closeStatement.setVariableName("stmt_" + cursorVar + ".close()");
   closeStatement.setTerminator(";");
   codeBlocks.add(closeStatement);
   //remove the local variable created in this block
   if (store.containsKey("mimevex_" + cursorVar))
    store.remove("mimevex_" + cursorVar);
  }
  if (store.containsKey(cursor)) {
   ParseState p = (ParseState) store.get(cursor);
   if (p.kind - 1 == 0) {
   }
  }
  return codeBlocks;
 }

 /**
  * Picks a distinct cursor name from a counter kept per lowercased name: with counter 2, "cur"
  * becomes "cur2". A counter of 0 or no entry leaves the name unchanged, and the original casing
  * is kept.
  */
 public void uniquifyCursor(String name) {
  int count = 0;
  if (CursorDeclaration.getNameCounters().get(name.toLowerCase()) != null) {
   count = ((Integer) CursorDeclaration.getNameCounters().get(name.toLowerCase())).intValue();
   if (count != 0) {
    this.cursorName = name + String.valueOf(count);
   } else {
    this.cursorName = name;
   }
  } else {
   this.cursorName = name;
  }
 }

 public void setAssignments(ArrayList assignments) {
  this.assignments = assignments;
 }

 public void setSqlStatement(SwisSQLStatement sql) {
  this.sqlStatement = sql;
 }

 public void setCursorVar(String cursorVar) {
  this.cursorVar = cursorVar;
 }

 public void setSqlType(String sqlType) {
  this.sqlType = sqlType;
 }

 public void setPrefix(String prefix) {
  this.prefix = prefix;
 }

 public void copyFrom(BasicLoop loop) {
  setEndSuffix(loop.getSuffix());
  this.terminator = loop.getTerminator();
  setPrefix(";");
 }

 public void setEndSuffix(String endSuffix) {
  this.endSuffix = endSuffix;
 }

 public void setLoopKeyword(String loopKeyword) {
  this.loopKeyword = loopKeyword;
 }

 public void setResultType(String resultType) {
  this.resultType = resultType;
 }

 public void setPreamble(String preamble) {
  this.preamble = preamble;
 }

 public void setBody(StatementConverter2 body) {
  this.body = body;
 }

}
