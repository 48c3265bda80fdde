/*
 * Collects the parts of a PL/SQL collection type declaration through setters and turns them into a
 * binding for the named type. resolveType derives a key kind from the index-by clause and an
 * element kind from the type text. It then puts a ParseState whose text is "PlSqlTable" into the
 * caller's bindings table. For a %rowtype over a loaded table it may also add a DeclarationRecord
 * to the shared Registry.parsedResults list. write and read save and restore the string fields as
 * keyword/value lines ending in an end marker; elementType is not among them.
 */
package com.mimevex.plsql;

import com.mimevex.plsql.util.CursorNames;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PlSqlTableDeclaration implements Serializable {
    private String table = null;
    private String of = null;
    private String type = null;
    private String index = null;
    private String by = null;
    private String binaryInteger = null;
    /**
     * Becomes the parent of the binding made in the non-rowtype branch of resolveType.
     */
    private Comment elementType = null;
    private String indexBy = null;
    private String size = null;
    private String packageName = null;
    private String openBrace = null;
    private String closeBrace = null;

    public void setIndexBy(String indexBy) {
        this.indexBy = indexBy;
    }

    public void setOpenBrace(String openbrace) {
        this.openBrace = openbrace;
    }

    public void setCloseBrace(String closebrace) {
        this.closeBrace = closebrace;
    }

    public void setOf(String of) {
        this.of = of;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public void setBinaryInteger(String integer) {
        this.binaryInteger = integer;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public void setPackageName(String name) {
        this.packageName = name;
    }

    public void setElementType(Comment type) {
        elementType = type;
    }


    /**
     * Requires type to be set, since it is dereferenced first; the result goes only into bindings,
     * under either name or the rowtype name.
     */
    public void resolveType(Hashtable bindings, String name) throws ConvertException {

        String key = null;
        boolean rowtyperesolved = false;
        String rowtypestring = null;

        // The match is case-sensitive and needs at least one character before the suffix. For
        // "emp%rowtype", indexOf gives 3, and cutting the 8-character suffix from the 11-character
        // text leaves "emp" before normalizing.
        if ((this.type.indexOf("%rowtype")) > 0) {
            rowtypestring = CursorNames.normalize(this.type.substring(0, (this.type.length() - 8)));
            if (bindings.containsKey(rowtypestring)) {
                rowtyperesolved = true;
            }
        }

        name = CursorNames.normalize(name);
        // key stays null when there is no index-by clause or when it cannot be resolved below.
        if (this.indexBy != null) {
            // The prefix tests for "positive" and "varchar" are case-sensitive, unlike the
            // equality tests beside them.
            if (this.indexBy.equalsIgnoreCase("integer")
                    || this.indexBy.equalsIgnoreCase("pls_integer")
                    || this.indexBy.equalsIgnoreCase("binary_integer")
                    || this.indexBy.equalsIgnoreCase("natural")
                    || this.indexBy.startsWith("positive")) {
                key = "Double";
            } else if (this.indexBy.equalsIgnoreCase("varchar2")
                    || this.indexBy.startsWith("varchar")
                    || this.indexBy.equalsIgnoreCase("nvarchar")
                    || this.indexBy.equalsIgnoreCase("nchar")) {
                key = "String";
            } else {
                if (bindings.containsKey(this.indexBy)) {
                    if (bindings.get(this.indexBy) instanceof ParseState) {
                        key = ((ParseState) bindings.get(this.indexBy)).text;
                        if (key != "String") key = "Double";
                    }
                } else if (packageName != null) {
                    String qualifiedIndexBy = packageName + "." + this.indexBy;
                    if (PackageDeclaration.registry.containsKey(qualifiedIndexBy.toLowerCase())) {
                        if (PackageDeclaration.registry.get(qualifiedIndexBy.toLowerCase()) instanceof PlSqlVariable) {
                            String indexDataType = ((PlSqlVariable) PackageDeclaration.registry.get(qualifiedIndexBy.toLowerCase())).getDataType();
                            if (indexDataType.equalsIgnoreCase("String") || indexDataType.toLowerCase().startsWith("varchar"))
                                key = "String";
                            else key = "Double";
                        }
                    }
                }
            }
        }
        // Runs only for a %rowtype not already bound. If its table has no loaded column types, the
        // method ends without adding any binding.
        if (rowtyperesolved == false && (type.indexOf("%rowtype")) > 0) {
            if (MetaDataLoader.tableColumnTypes.containsKey(rowtypestring.toLowerCase())) {
                int i = 0;
                boolean recordfound = false;
                // Reuses a record already registered under the same class name. In that case the
                // binding is stored under the rowtype name, with the declared name as its value.
                while (i < Registry.parsedResults.size()) {
                    if (((DeclarationRecord) Registry.parsedResults.get(i)).getClassName().equals(rowtypestring)) {
                        recordfound = true;
                        ParseState state = new ParseState();
                        state.text = "PlSqlTable";
                        state.value = name;
                        state.identifier = key;
                        bindings.put(rowtypestring, state);
                        break;
                    }
                    i = i + 1;
                }
                if (recordfound == false) {
                    // Builds "type column" field strings by pairing each value with the key taken
                    // at the same step of the two enumerations.
                    Hashtable columnTypes = (Hashtable) MetaDataLoader.tableColumnTypes.get(rowtypestring.toLowerCase());
                    ArrayList fields = new ArrayList();
                    Enumeration types = columnTypes.elements();
                    Enumeration columns = columnTypes.keys();
                    while (types.hasMoreElements()) {
                        fields.add(types.nextElement() + " " + columns.nextElement());
                    }
                    DeclarationRecord record = new DeclarationRecord();
                    record.setClassName(rowtypestring);
                    record.setFields(fields);
                    Registry.parsedResults.add(record);
                    ParseState state = new ParseState();
                    state.text = "PlSqlTable";
                    state.identifier = key;
                    state.value = rowtypestring;

                    // A new record is bound under the declared name, with the rowtype name as its
                    // value.
                    bindings.put(name, state);
                }
                return;
            }

        } else {
            // Also reached for a %rowtype that is already bound. In that case the prefix tests
            // below fail and the stripped rowtype name becomes the value.
            ParseState state = new ParseState();
            state.text = "PlSqlTable";
            state.identifier = key;
            if (elementType != null) state.parent = elementType;
            // The order matters. "number(38)" is tested before the general "number", so it maps to
            // Integer, while "number(10,2)" falls through to Double. All prefix tests are
            // case-sensitive.
            if (type.startsWith("integer") ||
                    type.startsWith("pls_integer") ||
                    type.startsWith("binary_integer") ||
                    type.startsWith("number(38)") ||
                    type.startsWith("natural") ||
                    type.startsWith("positive") ||
                    type.startsWith("numeric")) state.value = "Integer";

            else if (type.startsWith("number") ||
                    type.startsWith("real") ||
                    type.startsWith("double precision")) state.value = "Double";

            else if (type.startsWith("float")) state.value = "Float";

            else if (type.startsWith("varchar") ||
                    type.startsWith("char") ||
                    type.startsWith("nvarchar") ||
                    type.startsWith("nchar")) state.value = "String";

            else if (type.startsWith("long")) state.value = "Long";

            else if (type.startsWith("date")) state.value = "java.sql.Date";

            else if (type.startsWith("time")) state.value = "java.sql.Time";

            else if (rowtyperesolved == false) {
                // Unrecognized types keep their declared text as the element type.
                state.value = this.type;
            } else {
                state.value = rowtypestring;
            }
            bindings.put(name, state);
        }

    }

    /**
     * Writes the set parts of the declaration as keyword/value lines,
     * followed by an end marker.
     */
    public void write(PrintWriter writer) {
        // Only non-null fields are written, each padded to the same column. Any exception is
        // printed, not thrown.
        try {
            if (binaryInteger != null) {
                writer.println("BINARY_INTEGER          ::  " + binaryInteger);
            }
            if (by != null) {
                writer.println("BY                      ::  " + by);
            }
            if (closeBrace != null) {
                writer.println("CLOSE_BRACE             ::  " + closeBrace);
            }
            if (index != null) {
                writer.println("INDEX                   ::  " + index);
            }
            if (indexBy != null) {
                writer.println("INDEXBY                 ::  " + indexBy);
            }
            if (of != null) {
                writer.println("OF                      ::  " + of);
            }
            if (openBrace != null) {
                writer.println("OPEN_BRACE              ::  " + openBrace);
            }
            if (packageName != null) {
                writer.println("PACKAGE_NAME            ::  " + packageName);
            }
            if (table != null) {
                writer.println("TABLE                   ::  " + table);
            }
            if (type != null) {
                writer.println("TYPE                    ::  " + type);
            }
            if (size != null) {
                writer.println("SIZE                    ::  " + size);
            }
            // read stops at this marker, so several declarations can follow one another in one
            // stream.
            writer.println("END_PLSQLTABLE_DECLARATION");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads keyword/value lines as written by write, up to the end marker.
     */
    public void read(BufferedReader reader) {
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // The delimiter set treats each ':' as a separator. "TYPE  ::  a:b" therefore
                // yields the value "a" only.
                StringTokenizer tokenizer = new StringTokenizer(line, "::");
                String keyword = "";
                String value = null;
                if (tokenizer.hasMoreTokens()) {
                    keyword = tokenizer.nextToken().trim();
                    if (tokenizer.hasMoreTokens()) {
                        // A line with no value after its keyword sets that field to null.
                        value = tokenizer.nextToken().trim();
                    }
                }
                // The check is made before the keyword match. Reading also ends quietly at end of
                // stream, leaving fields that were not read unchanged.
                if (keyword.equalsIgnoreCase("END_PLSQLTABLE_DECLARATION")) {
                    return;
                }
                // Unknown keywords are skipped without error.
                if (keyword.equalsIgnoreCase("BINARY_INTEGER")) {
                    binaryInteger = value;
                } else if (keyword.equalsIgnoreCase("BY")) {
                    by = value;
                } else if (keyword.equalsIgnoreCase("CLOSE_BRACE")) {
                    closeBrace = value;
                } else if (keyword.equalsIgnoreCase("INDEX")) {
                    index = value;
                } else if (keyword.equalsIgnoreCase("INDEXBY")) {
                    indexBy = value;
                } else if (keyword.equalsIgnoreCase("OF")) {
                    of = value;
                } else if (keyword.equalsIgnoreCase("OPEN_BRACE")) {
                    openBrace = value;
                } else if (keyword.equalsIgnoreCase("PACKAGE_NAME")) {
                    packageName = value;
                } else if (keyword.equalsIgnoreCase("TABLE")) {
                    table = value;
                } else if (keyword.equalsIgnoreCase("TYPE")) {
                    type = value;
                } else if (keyword.equalsIgnoreCase("SIZE")) {
                    size = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
