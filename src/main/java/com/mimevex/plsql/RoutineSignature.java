/*
 * Maps a PL/SQL routine's signature onto a GeneratedStatement. declare resolves the return type
 * and parameters, decides whether OUT values come back as the plain return value, a single value
 * or a generated Returns record, and registers the method in the scope and in the static tables.
 * Callers set name, kind, parameters and types first. declare must run before the body is
 * converted, since it sets the current_instance and MethodDeclaration entries that ReturnBuilder
 * reads. It also writes the routine's PfdDescriptor, so calls converted elsewhere know its OUT
 * positions.
 */
package com.mimevex.plsql;

import com.mimevex.codegen.GeneratedStatement;
import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Per-routine state for converting one PL/SQL procedure or function into a generated Java method.
 * The static tables are shared by every instance and are reset by Registry.parse.
 */
public class RoutineSignature {

  /**
   * Entries may be PlSqlVariable or other objects; declare resolves only the PlSqlVariable ones,
   * while saveOutParameters casts every entry.
   */
  private ArrayList params = new ArrayList();
  
  /**
   * Any non-null value makes declare emit a declaration only; RoutineDefinition sets it for a
   * routine without a body.
   */
  private String voidType;

  private String name;

  /**
   * Compared ignoring case with "procedure" and "function"; declare needs it non-null.
   */
  private String kind;

  /**
   * Only whether it is null matters here; the text that is mapped to a Java type is sqlType.
   */
  private String returnType;

  /**
   * Needed whenever returnType is set; declare may replace a qualified name with the type it
   * resolves to.
   */
  private String sqlType;

  /**
   * Set only by the built-in mappings and %type; a function's record uses it as the type of
   * mimevex_returnType.
   */
  private String javaType;

  private Comment body;

  private StringBuffer buffer = new StringBuffer();

  private boolean inner;
  
  private String schema;
  
  private String qualifier;
  
  private String implName;

  /**
   * Set by declare when a generated record class carries the OUT values.
   */
  private boolean returnsRecord = false;
  
  public static String packagePrefix;

  /**
   * Maps a routine's name, prefixed with packagePrefix when one is set, to its signature, plus
   * "current_instance" for the routine being declared.
   */
  public static Hashtable instances = new Hashtable();
  
  /**
   * Names of routines given a generated Returns record: every routine with several collected
   * values, and functions with one.
   */
  public static ArrayList returnProcedures = new ArrayList();

  /**
   * Keyed by the name as written before normalization, so lookups must use that form.
   */
  private static Hashtable declarations = new Hashtable();

  public void setBody(Comment body) {
      this.body = body;
  }
  
  /**
   * This writes the static prefix, so it changes the instance keys used by every later declare
   * call.
   */
  public void setPackagePrefix(String packagePrefix)
  {
	  this.packagePrefix = packagePrefix;
  }

  public void setQualifier(String qualifier)
  {
    this.qualifier = qualifier;
  }
  
  public void setImplName(String implName)
  {
    this.implName = implName;
  }
  
  public void setReturnType(String returnType)
  {
    this.returnType = returnType;
  }
  
  public boolean hasReturnType()
  {
    if(returnType == null)
      return false;
    else
      return true;
  }
  
  public boolean isReturnsRecord()
  {
    return returnsRecord;
  }
  
  public String getJavaType()
  {
    return javaType;
  }
  
  public boolean isInner() {
    return this.inner;
  }

  public String getKind() {
    return this.kind;
  }

  public boolean isProcedure() {
    // Any other kind, including null, counts as not a procedure.
    return "procedure".equalsIgnoreCase(this.kind);
  }

  /**
   * Returns the static table keyed by original, unnormalized routine names. It is shared across
   * all instances.
   */
  public Hashtable getDeclarations() {
      return this.declarations;
  }
  
  public void setSqlType(String sqlType)
  {
    this.sqlType = sqlType;
  }
  
  public void setVoidType(String voidType)
  {
      this.voidType = voidType;
  }
  
  public void setKind(String kind)
  {
    this.kind = kind;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }
  
  public void setInner(boolean inner)
  {
    this.inner = inner;
  }
  
  public void setParams(ArrayList list)
  {
    this.params = list;
  }

  public ArrayList getParams()
  {
      return this.params;
  }
  
  public void setSchema(String schema)
  {
    this.schema = schema;
  }

  /**
   * Builds the method declaration and registers it in metadata, instances and declarations. The
   * name is normalized first, so every later step uses the normalized form.
   */
  public GeneratedStatement declare(Hashtable metadata) throws ConvertException {
      // Kept so declarations can be keyed by the name as written.
      String origName = this.name;
      this.name = CursorNames.normalizeName(this.name);
      // Runs after normalization, so the saved descriptor carries the normalized name.
      saveOutParameters();

      // Marks the normalized name in the scope as a routine name.
      metadata.put(this.name+"mimevexProcedure", "ProcedureOrFunctionName");
      // Cleared before the parameters are resolved. Its size afterwards decides whether the method
      // returns void, a single value or a generated record, so entries from an earlier routine
      // must not count.
      PlSqlVariable.declarations = new ArrayList();
      GeneratedStatement method = new GeneratedStatement();
      // Registered as current_instance before any type or parameter is resolved.
      instances.put("current_instance", this);

      if(inner)
        method.setNoConnection(inner);

      PlSqlVariable returnVariable = new PlSqlVariable();

      if(kind.equalsIgnoreCase("function"))
      {
        method.catchAll = true;
      }
      if(returnType != null)
      {
    	// A qualified type such as pkg.t is looked up lowercased in the package registry. It is
    	// replaced by the resolved type before the mapping below runs.
    	if(sqlType.indexOf(".") != -1 && PackageDeclaration.registry.containsKey(sqlType.toLowerCase())) {
    		Object resolved = PackageDeclaration.registry.get(sqlType.toLowerCase());
    		// A package variable supplies its resolved data type, lower-cased; a package type
    		// declaration is registered in the scope and its name used.
    		if(resolved instanceof PlSqlVariable) {
    			PlSqlVariable pv = (PlSqlVariable) resolved;
    			pv.resolve(metadata);
    			sqlType = pv.getDataType().toLowerCase();
    		} else if(resolved instanceof TypeDeclaration) {
    			TypeDeclaration td = (TypeDeclaration) resolved;
    			td.registerType(metadata);
    			sqlType = td.getTypeName();
    		}
    	}
    	// These are prefix tests against case-sensitive text, so their order matters. "number(38)"
    	// must be tested before plain "number" so it maps to int rather than double. The "dec"
    	// prefix also matches "decimal".
    	if(sqlType.endsWith("%type"))
        {
          // A column's or variable's type (emp.ename%type) is mapped as a parameter's is.
          PlSqlVariable typed = new PlSqlVariable();
          typed.setVariableName(name + "_mimevexReturn");
          typed.setDataType(sqlType);
          // The data type read back after resolve becomes both the return type and the Java type.
          typed.resolve(metadata);
          returnVariable.setDataType(typed.getDataType());
          javaType = typed.getDataType();
        } else if (sqlType.startsWith("int") || sqlType.startsWith("integer") || sqlType.startsWith("pls_integer") || sqlType.startsWith("binary_integer"))
        {
          returnVariable.setDataType("int");
          javaType = "int";
        } else if(sqlType.startsWith("number(38)") || sqlType.startsWith("natural") || sqlType.startsWith("positive") || sqlType.startsWith("numeric")) 
        {
          returnVariable.setDataType("int");
          javaType = "int";
        } else if(sqlType.startsWith("number") || sqlType.startsWith("real") || sqlType.startsWith("double precision")) {
          returnVariable.setDataType("double");
          javaType = "double";
        } else if(sqlType.startsWith("float")) {
          returnVariable.setDataType("float");
          javaType = "float";
        } else if (sqlType.startsWith("varchar") || sqlType.startsWith("char") || sqlType.startsWith("nvarchar") || sqlType.startsWith("nchar") || sqlType.equalsIgnoreCase("string"))
        {
          returnVariable.setDataType("String");
          javaType = "String";
        } else if(sqlType.equals("long")) {
          returnVariable.setDataType("long");
          javaType = "long";
        } else if(sqlType.equals("date")) {
          returnVariable.setDataType("java.sql.Date");
          javaType = "java.sql.Date";
        } else if(sqlType.equals("boolean")) {
          returnVariable.setDataType("boolean");
          javaType = "boolean";
        } else if(sqlType.equals("time")) {
          returnVariable.setDataType("java.sql.Time");
          javaType = "java.sql.Time";
        } else if(sqlType.startsWith("dbms_output.chararr")) {
          returnVariable.setDataType("ArrayList");
          javaType = "ArrayList";
        }
        else if(sqlType.startsWith("decimal") || sqlType.startsWith("dec"))
        {
          returnVariable.setDataType("Decimal");
      	  javaType = "Decimal";
        } else if(sqlType.equalsIgnoreCase("rowid")) {
          returnVariable.setDataType("long");
      	  javaType = "long";
        }
        else if(sqlType.equalsIgnoreCase("utl_smtp.connection") || sqlType.equalsIgnoreCase("utl_tcp.connection") || sqlType.equalsIgnoreCase("utl_file.file_type"))
        {
          returnVariable.setDataType(sqlType.toLowerCase());
          javaType = sqlType.toLowerCase();
        }
        else if(sqlType.toLowerCase().indexOf("%rowtype") != -1){

          // A %rowtype return takes the part before '%' as its type, e.g. "emp%rowtype" becomes
          // "emp". javaType is left unchanged.
          int pos = sqlType.indexOf("%");
          returnVariable.setDataType(sqlType.substring(0,pos));
        }
        else if(metadata.containsKey(sqlType)) 
        {
          if(metadata.get(sqlType) instanceof ParseState ) {               
            ParseState ps = (ParseState) metadata.get(sqlType);
            if (ps != null) {
                String tname = ps.text;
                // Metadata aliases are mapped to runtime classes: plsqltable becomes
                // PLSQLTableRecord and RefCursor becomes ResultSet. Any other text is used as the
                // type name.
                if (tname.equalsIgnoreCase("plsqltable")) {
                    returnVariable.setDataType("PLSQLTableRecord");
                } else if (tname.equalsIgnoreCase("RefCursor")) {
                    returnVariable.setDataType("ResultSet");
                } else {
                    returnVariable.setDataType(tname);
                }
            } else {
                returnVariable.setDataType(sqlType);
            }
          } else {
              returnVariable.setDataType(sqlType);
          }
        } else {
            returnVariable.setDataType(sqlType);
        }
      }
      else {
        // No return type means a void method, unless collected OUT values replace it below.
        returnVariable.setDataType("void");
      }

      method.setMethodName(name);

      ArrayList methodParams = null;
      ArrayList types = new ArrayList();
      // With no parameters the OUT-value checks below are skipped and the mapped return type
      // stands.
      if(!params.isEmpty())
      {
        methodParams = new ArrayList();
        for(int i = 0; i < params.size(); i++)
        {
          // Only PlSqlVariable entries are resolved. resolve may yield a single variable or a
          // list, and both are passed through.
          if(params.get(i) instanceof PlSqlVariable) {
              
            Object pv = ((PlSqlVariable)params.get(i)).resolve(metadata);
            if(pv instanceof PlSqlVariable) {
           
                PlSqlVariable alias = (PlSqlVariable)pv;
                types.add(alias.getDataType());
                // IN, IN OUT and mode-less parameters become Java parameters. Pure OUT parameters
                // are passed only when they are ResultSets; the others come back through the
                // return value instead.
                if(alias.getInMode() != null || alias.getOutMode() == null) {
                    methodParams.add(alias);
                } else {
                    if(alias.getOutMode()!= null && alias.getDataType().equalsIgnoreCase("ResultSet")) {
                        methodParams.add(alias);
                    }
                }
                // A pure OUT PlsqlTableRecord is also passed as a parameter; like the ResultSet
                // test, the comparison ignores case.
                if(alias.getInMode() == null && alias.getOutMode()!= null && alias.getDataType().equalsIgnoreCase("PlsqlTableRecord"))
                {
                  methodParams.add(alias);
                }
            } else if(pv instanceof ArrayList) 
              methodParams.add(pv);

          }
        }
        method.setParameters(methodParams);
        if(!PlSqlVariable.declarations.isEmpty()) 
        {
          // More than one collected declaration means the values return as a generated class named
          // name + "Returns", e.g. get_emp gives get_empReturns. A function adds a
          // mimevex_returnType field for its own result.
          if(PlSqlVariable.declarations.size() > 1) 
          {
            returnVariable = new PlSqlVariable();
            // For a function get_emp with two collected values, the record class get_empReturns
            // holds those two declarations plus javaType mimevex_returnType, and the method
            // returns get_empReturns.
            DeclarationRecord dRecord = new DeclarationRecord();                
            dRecord.setClassName(name+"Returns");
            dRecord.setFields(PlSqlVariable.declarations);

            if(kind.equalsIgnoreCase("function")) {
              dRecord.addField(javaType + " " + "mimevex_returnType");
            }

            // Recorded here for both kinds, whereas with one value only functions are recorded.
            returnProcedures.add(name);
            // Queued with the parsed results so the record class is emitted alongside the
            // converted code.
            Registry.parsedResults.add(dRecord);
            returnVariable.setDataType(name+"Returns");
            // ReturnBuilder reads this flag for functions only.
            returnsRecord = true;
          }
          else if(PlSqlVariable.declarations.size() == 1 ) 
          {
            if(kind.equalsIgnoreCase("procedure")) {

              // The single entry is space-separated. A leading VEMBUIN token is skipped and the
              // next token is the type, e.g. "VEMBUIN int x" gives int.
              StringTokenizer tok = new StringTokenizer((String) PlSqlVariable.declarations.get(0), " ");
              returnVariable = new PlSqlVariable();
              // The entry must hold at least one token, and two when it starts with VEMBUIN.
              String token = tok.nextToken();
              if(token.equals("VEMBUIN")) {

                returnVariable.setDataType(tok.nextToken());
              }
              else
                returnVariable.setDataType(token);
            }
            else {
              // With one collected value, a function still needs a record so it can carry both
              // that value and its own result.
              returnsRecord = true;
              returnVariable = new PlSqlVariable();
              DeclarationRecord dRecord = new DeclarationRecord();                
              dRecord.setClassName(name+"Returns");
              dRecord.setFields(PlSqlVariable.declarations);

              if(kind.equalsIgnoreCase("function")) {
                dRecord.addField(javaType + " " + "mimevex_returnType");
                returnProcedures.add(name);
              }

              Registry.parsedResults.add(dRecord);
              returnVariable.setDataType(name+"Returns");
            }
          }
          else{

            returnVariable.setDataType("void");
          }
        }
        method.setReturnType(returnVariable);
      }
      else {
        method.setReturnType(returnVariable);
      }

      // Any non-null voidType emits a declaration without a body.
      if(voidType != null)
      {
         method.markDeclarationOnly();
      }
      
      // A nested method goes under its own key, so it does not overwrite the MethodDeclaration
      // entry.
      if(inner)
        metadata.put("InnerMethodDeclaration", method);
      else
        metadata.put("MethodDeclaration", method);

      // Packaged routines are keyed as prefix.name, e.g. pkg.get_emp.
      if(packagePrefix == null) {
          // A later declare with the same key replaces the earlier entry, e.g. a forward
          // declaration followed by its definition.
          instances.put(this.name, this);
      } else {
          instances.put(packagePrefix+"."+this.name, this);
      }
      declarations.put(origName, method);
      return method;
  }

  /**
   * Records which parameters of this procedure are OUT or IN OUT parameters, their names, and
   * whether it is a function.
   */
  private void saveOutParameters() {
      // Positions are zero-based parameter indexes. An IN OUT parameter is recorded in both the
      // out list and the in-out list. Every entry of params must be a PlSqlVariable.
      PfdDescriptor pfd = new PfdDescriptor();
      // PfdDescriptor.save lower-cases this normalized name again when it names the file.
      pfd.setName(name);
      pfd.setFunction(kind.equalsIgnoreCase("function"));
      for (int i=0; i<params.size(); i++) {
          PlSqlVariable param = (PlSqlVariable)params.get(i);
          // For (a IN int, b OUT int, c IN OUT varchar2) this records OUT positions 1 and 2, IN
          // OUT position 2, and the names b and c.
          if (param.getOutMode() != null) { //Check for OUT or INOUT param
            pfd.addOutVariable(i);
            pfd.addOutName(CursorNames.normalize(param.getVariableName()));
            if (param.getInMode() != null) { //check for INOUT param
                pfd.addInOutVariable(i);
            }
          }
      }
      // Overwrites any descriptor left by an earlier routine of the same name.
      pfd.save();
  }
}
