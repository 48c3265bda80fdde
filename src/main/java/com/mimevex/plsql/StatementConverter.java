package com.mimevex.plsql;

import com.adventnet.swissql.d.a;
import com.adventnet.swissql.d.c;
import com.adventnet.swissql.d.d;
import com.adventnet.swissqlapi.sql.statement.create.CreateIndexClause;
import com.adventnet.swissqlapi.sql.statement.create.CreateQueryStatement;
import com.mimevex.codegen.GeneratedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * StatementConverter is a class to convert PL/SQL
 * to equivalent program code.
 *
 */
public class StatementConverter {

    private RoutineDefinition routineStatement;
    private PackageDeclaration packageSpecStatement;
    private ProcedureBuilder packageBodyStatement;
    private StatementConverter2 queryStatement;
    private TriggerRuleBuilder triggerStatement;
    private TypeUnit typeStatement;
    private ClassSourceGenerator resultStatement = new ClassSourceGenerator();
    private GeneratedStatement convertedStatement = new GeneratedStatement();

    private HashMap parameters = null;
    /**
     * This list is static, so every converter in the JVM shares it; convert starts it afresh.
     * Each routine, trigger or anonymous conversion adds its statement to the list and then appends
     * the whole list to its own result.
     */
    public static ArrayList convertedStatements = new ArrayList();

    private String name = null;

    public void setParameters(HashMap param) {
        this.parameters = param;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public HashMap getParameters() {
        return this.parameters;
    }

    /**
     * Converts whichever statement was set, checking in this order: routine, package specification,
     * package body, trigger, type, then anonymous query. The first four branches print and log
     * failures instead of rethrowing them, so the returned generator may hold partial output; only
     * a package body whose specification is missing rethrows its ConvertException. A non-null
     * appname only sets the package name on the generator.
     */
    public ClassSourceGenerator convert(String appname) throws ConvertException, Exception {

        // Created fresh on every call, so no binding carries over between conversions.
        Hashtable bindings = new Hashtable();
        // statements of an earlier conversion whose class was not printed do not reach this one
        convertedStatements = new ArrayList();

        if (appname != null) {
            resultStatement.setPackageName(appname);
        }

        //If condition for routine (procedure or function) conversion
        if (routineStatement != null) {
            // The logged entity type depends on whether the call statement has arguments.
            // getObjectTypes makes the same choice.
            String entitytype = c.if_;
            if (routineStatement.hasArguments()) {
                entitytype = c.long_;
            }
            logConversionEvent(entitytype, routineStatement.getRoutineName(), c.g, "Started conversion for : " + routineStatement.getRoutineName());
            try {
                convertedStatement = routineStatement.build(bindings);
                resultStatement.setClassName(routineStatement.getRoutineName());
                resultStatement.addStatements(convertedStatement.getStatements());
                // Inserted at the front, ahead of the helper methods this conversion added.
                convertedStatements.add(0, convertedStatement);
                resultStatement.addStatements(convertedStatements);
                logConversionEvent(entitytype, routineStatement.getRoutineName(), c.d, "Conversion successful for : " + routineStatement.getRoutineName());
            } catch (Exception e) {
                System.err.println("Exception while performing conversion for : " + routineStatement.getRoutineName());
                e.printStackTrace();
                logConversionEvent(entitytype, routineStatement.getRoutineName(), c.char_, "Conversion failed for : " + routineStatement.getRoutineName());
            }
            return resultStatement;
        }

        //Else If condition for package specification and body conversion
        else if (packageSpecStatement != null) {
            // The start event logs "-" as the name, while the later events use the package name.
            logConversionEvent(c.void_, "-", c.g, "Started conversion for : -");
            try {
                resultStatement = packageSpecStatement.resolve(appname);
                logConversionEvent(c.void_, packageSpecStatement.getPackageName(), c.d, "Conversion successful for : " + packageSpecStatement.getPackageName());
            } catch (Exception e) {
                System.err.println("Exception while performing conversion for : " + packageSpecStatement.getPackageName());
                e.printStackTrace();
                logConversionEvent(c.void_, packageSpecStatement.getPackageName(), c.char_, "Conversion failed for : " + packageSpecStatement.getPackageName());
            }
            // Without a package body statement this branch returns null, even when the specification
            // resolved. With one set, the body's output replaces the specification's result.
            if (packageBodyStatement != null) {
                logConversionEvent(c.f, packageBodyStatement.getProcedureName(), c.g, "Started conversion for : " + packageBodyStatement.getProcedureName());
                try {
                    resultStatement = packageBodyStatement.generate(appname);
                    logConversionEvent(c.f, packageBodyStatement.getProcedureName(), c.d, "Conversion successful for : " + packageBodyStatement.getProcedureName());
                } catch (Exception e) {
                    System.err.println("Exception while performing conversion for : " + packageBodyStatement.getProcedureName());
                    e.printStackTrace();
                    logConversionEvent(c.f, packageBodyStatement.getProcedureName(), c.char_, "Conversion failed for : " + packageBodyStatement.getProcedureName());
                }
                return resultStatement;
            } else return null;
        }

        //Else If condition for package body conversion
        else if (packageBodyStatement != null) {
            logConversionEvent(c.f, packageBodyStatement.getProcedureName(), c.g, "Started conversion for : " + packageBodyStatement.getProcedureName());
            try {
                resultStatement = packageBodyStatement.generate(appname);
                logConversionEvent(c.f, packageBodyStatement.getProcedureName(), c.d, "Conversion successful for : " + packageBodyStatement.getProcedureName());
            } catch (ConvertException e) {
                // A body converted before its specification is retried by the driver.
                logConversionEvent(c.f, packageBodyStatement.getProcedureName(), c.char_, "Conversion failed for : " + packageBodyStatement.getProcedureName());
                throw e;
            } catch (Exception e) {
                System.err.println("Exception while performing conversion for : " + packageBodyStatement.getProcedureName());
                e.printStackTrace();
                logConversionEvent(c.f, packageBodyStatement.getProcedureName(), c.char_, "Conversion failed for : " + packageBodyStatement.getProcedureName());
            }
            return resultStatement;
        }

        //Else If condition for Trigger conversion
        else if (triggerStatement != null) {

            logConversionEvent(c.new_, triggerStatement.getTableName(), c.g, "Started conversion for : " + triggerStatement.getTableName());
            try {
                convertedStatement = triggerStatement.buildRule(bindings);
                resultStatement.setClassName(triggerStatement.getName());
                resultStatement.addStatements(convertedStatement.getStatements());
                // Unlike the routine and anonymous branches, trigger output goes to the end of the
                // shared list.
                convertedStatements.add(convertedStatement);
                resultStatement.addStatements(convertedStatements);
                logConversionEvent(c.new_, triggerStatement.getTableName(), c.d, "Conversion successful for : " + triggerStatement.getTableName());
            } catch (Exception e) {
                System.err.println("Exception while performing conversion for : " + triggerStatement.getTableName());
                e.printStackTrace();
                logConversionEvent(c.new_, triggerStatement.getTableName(), c.char_, "Conversion failed for : " + triggerStatement.getTableName());
            }
            return resultStatement;

        }

        // Else if condition for type conversion
        else if (typeStatement != null) {
            // Types are only logged as unsupported, and null is returned without any
            // conversion attempt.
            logConversionEvent(c.b, typeStatement.getPackageName(), c.g, "Started conversion for : " + typeStatement.getPackageName());
            logConversionEvent(c.b, typeStatement.getPackageName(), c.char_, "Conversion not supported for : " + typeStatement.getPackageName());
            return null;
        }

        /*
       * else condition for anonymous statements
       */
        else {
            // A query statement must be set here, because buildAnonymousStatement dereferences it
            // directly. Exceptions from this branch are not caught.
            convertedStatement = buildAnonymousStatement();
            // "anonymousMethod" is renamed to the source file's base name when the class is printed.
            resultStatement.setClassName(convertedStatement.getMethodName());
            resultStatement.addStatements(convertedStatement.getStatements());
            // Inserted at the front of the shared list, as in the routine branch.
            convertedStatements.add(0, convertedStatement);
            resultStatement.addStatements(convertedStatements);
            return resultStatement;
        }
    }

    public void setRoutineStatement(RoutineDefinition routine) {
        this.routineStatement = routine;
    }

    public void setPackageSpecStatement(PackageDeclaration spec) {
        this.packageSpecStatement = spec;
    }

    public void setPackageBodyStatement(ProcedureBuilder body) {
        this.packageBodyStatement = body;
    }

    public void setQueryStatement(StatementConverter2 query) {
        this.queryStatement = query;
    }

    public void setTriggerStatement(TriggerRuleBuilder trigger) {
        this.triggerStatement = trigger;
    }

    public void setTypeStatement(TypeUnit type)
    {
        this.typeStatement = type;
    }

    /**
     * Wraps the converted query statement in a void method named anonymousMethod. The query's
     * output becomes the only child of the method body.
     */
    public GeneratedStatement buildAnonymousStatement() throws ConvertException, Exception {
        Hashtable bindings = new Hashtable();
        GeneratedStatement method = new GeneratedStatement();
        PlSqlVariable returnType = new PlSqlVariable();
        ArrayList parameters = new ArrayList();
        returnType.setDataType("void");
        method.setReturnType(returnType);
        method.setMethodName("anonymousMethod");
        ProcedureBody body = new ProcedureBody();
        ArrayList stmts = new ArrayList();
        // Verbose mode is switched on before each anonymous conversion and stays on afterwards.
        queryStatement.setVerbose(true);
        stmts.add(queryStatement.convert(bindings));
        body.setChildren(stmts);
        method.setBody(body);
        return method;
    }

    /**
     * Returns the type of the objects.
     * @return Objects
     */
    public ArrayList getObjectTypes() {
        // Unlike convert, this checks a type statement before a package body statement. For a query
        // statement it adds one entry per item, except for "/" strings and create statements that
        // have neither a table/view nor an index key.
        ArrayList objects = new ArrayList();
        if (routineStatement != null) {
            if (routineStatement.hasArguments()) {
                objects.add(c.long_);
            } else {
                objects.add(c.if_);
            }
        } else if (packageSpecStatement != null) {
            objects.add(c.void_);
        } else if (typeStatement != null) {
            objects.add(c.b);
        } else if (packageBodyStatement != null) {
            objects.add(c.f);
        } else if (triggerStatement != null) {
            objects.add(c.new_);
        } else if (queryStatement != null) {
            if (queryStatement.getItems() != null) {
                for (int i = 0; i < queryStatement.getItems().size(); i++) {
                    if (queryStatement.getItems().get(i) instanceof String) {
                        // A lone "/" item adds no entry to the result.
                        if (queryStatement.getItems().get(i).toString().trim().equals("/")) {
                            continue;
                        }
                    }
                    if (queryStatement.getItems().get(i) instanceof CreateQueryStatement) {
                        CreateQueryStatement cqs = (CreateQueryStatement) queryStatement.getItems().get(i);
                        if (cqs.getTableOrView() != null) {
                            objects.add(cqs.getTableOrView().trim().toUpperCase());
                        } else if (cqs.getCreateIndexClause() != null) {
                            CreateIndexClause cic = cqs.getCreateIndexClause();
                            if (cic.getIndexOrKey() != null) {
                                objects.add(cic.getIndexOrKey());
                            }
                        }
                    } else if (queryStatement.getItems().get(i) instanceof CodeBlock) {
                        objects.add(c.i);
                    } else if (queryStatement.getItems().get(i) instanceof ProcedureBody) {
                        objects.add(c.i);
                    } else if (queryStatement.getItems().get(i) instanceof RoutineDefinition) {
                        if (((RoutineDefinition) queryStatement.getItems().get(i)).hasArguments()) {
                            objects.add(c.long_);
                        } else {
                            objects.add(c.if_);
                        }
                    } else if (queryStatement.getItems().get(i) instanceof PackageDeclaration) {
                        objects.add(c.void_);
                    } else if (queryStatement.getItems().get(i) instanceof TypeUnit) {
                        objects.add(c.b);
                    } else if (queryStatement.getItems().get(i) instanceof ProcedureBuilder) {
                        objects.add(c.f);
                    } else if (queryStatement.getItems().get(i) instanceof TriggerRuleBuilder) {
                        objects.add(c.new_);
                    } else {
                        objects.add(c.e);
                    }
                }
            }
        }
        return objects;
    }

    /**
     * Returns the name of the objects.
     * @return Name of the Objects.
     */
    public ArrayList getObjectNames() {
        // Uses the same selection order as getObjectTypes. Create statements are named by their
        // table object or index name in upper case. Code blocks and procedure bodies are named
        // ANONYMOUS, routines, packages and triggers by the names the branches above give them, and
        // any other unmatched item is named SQL STATEMENT.
        ArrayList objects = new ArrayList();
        if (routineStatement != null) {
            objects.add(routineStatement.getRoutineName());
        } else if (packageSpecStatement != null) {
            objects.add(packageSpecStatement.getPackageName());
        } else if (typeStatement != null) {
            objects.add(typeStatement.getPackageName());
        } else if (packageBodyStatement != null) {
            objects.add(packageBodyStatement.getProcedureName());
        } else if (triggerStatement != null) {
            objects.add(triggerStatement.getTableName());
        } else if (queryStatement != null) {
            if (queryStatement.getItems() != null) {
                for (int i = 0; i < queryStatement.getItems().size(); i++) {
                    if (queryStatement.getItems().get(i) instanceof String) {
                        if (queryStatement.getItems().get(i).toString().trim().equals("/")) {
                            continue;
                        }
                    }
                    if (queryStatement.getItems().get(i) instanceof CreateQueryStatement) {
                        CreateQueryStatement cqs = (CreateQueryStatement) queryStatement.getItems().get(i);
                        if (cqs.getTableObject() != null) {
                            objects.add(cqs.getTableObject().toString().toUpperCase());
                        } else if (cqs.getCreateIndexClause() != null) {
                            CreateIndexClause cic = cqs.getCreateIndexClause();
                            if (cic.getIndexName() != null) {
                                objects.add(cic.getIndexName().toString().toUpperCase());
                            }
                        }
                    } else if (queryStatement.getItems().get(i) instanceof CodeBlock) {
                        objects.add("ANONYMOUS");
                    } else if (queryStatement.getItems().get(i) instanceof ProcedureBody) {
                        objects.add("ANONYMOUS");
                    } else if (queryStatement.getItems().get(i) instanceof RoutineDefinition) {
                        objects.add(((RoutineDefinition) queryStatement.getItems().get(i)).getRoutineName());
                    } else if (queryStatement.getItems().get(i) instanceof PackageDeclaration) {
                        objects.add(((PackageDeclaration) queryStatement.getItems().get(i)).getPackageName());
                    } else if (queryStatement.getItems().get(i) instanceof TypeUnit) {
                        objects.add(((TypeUnit) queryStatement.getItems().get(i)).getPackageName());
                    } else if (queryStatement.getItems().get(i) instanceof ProcedureBuilder) {
                        objects.add(((ProcedureBuilder) queryStatement.getItems().get(i)).getProcedureName());
                    } else if (queryStatement.getItems().get(i) instanceof TriggerRuleBuilder) {
                        objects.add(((TriggerRuleBuilder) queryStatement.getItems().get(i)).getTableName());
                    } else {
                        objects.add("SQL STATEMENT");
                    }
                }
            }
        }
        return objects;
    }

    /**
     * Publishes one event whose map carries entitytype, entityname, status and message under those
     * fixed keys.
     */
    private void logConversionEvent(String entityType, String entityName, String status, String message) {
        HashMap map = new HashMap();
        map.put("entitytype", entityType);
        map.put("entityname", entityName);
        map.put("status", status);
        map.put("message", message);
        a event = new a(map);
        d.do_().if__3(event);
    }

}
