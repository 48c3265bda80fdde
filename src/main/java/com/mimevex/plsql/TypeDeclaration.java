/*
 * Holds one user type and moves it between the conversion scope and the text file format.
 * registerType binds the type during conversion. writeTo and readFrom pair up, each wrapping the
 * nested definition's own write and read between a BEGIN_ marker and
 * END_TYPESTRUCTURE_DECLARATION. Because of that framing, a type can sit inside a longer file and
 * the reader resumes after it.
 */
package com.mimevex.plsql;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A "TYPE name IS ..." declaration: the type name and its definition, a RecordDeclaration,
 * PlSqlTableDeclaration, VarrayDeclaration or ObjectType. It is written and read in the same
 * "KEY  ::  value" line format as package files.
 */
public class TypeDeclaration implements Serializable
{
  private String typeName;
  /**
   * One of the four definition classes; writeTo and registerType skip any other class.
   */
  private Object declaration;


  public void setTypeName (String typeName)
  {
    this.typeName = typeName;
  }


  public String getTypeName ()
  {
    return typeName;
  }


  public void setDeclaration (Object declaration)
  {
    this.declaration = declaration;
  }


    /**
     * Binds the type under its name in the scope. Nothing is emitted where the type is declared
     * (a record's class goes out through Registry.parsedResults), so the list is empty. An object
     * type binds nothing.
     */
    public ArrayList registerType (Hashtable scope) throws ConvertException
  {
    if (declaration instanceof RecordDeclaration)
      ((RecordDeclaration) declaration).register(scope, typeName);

    else if (declaration instanceof PlSqlTableDeclaration)
      ((PlSqlTableDeclaration) declaration).resolveType(scope, typeName);

    else if (declaration instanceof VarrayDeclaration)
      ((VarrayDeclaration) declaration).resolveType(scope, typeName);

    return new ArrayList();
  }


    /**
     * Writes the name, then the definition after a BEGIN_ marker of its kind; the definition ends
     * with its own END_ marker.
     */
    public void writeTo (PrintWriter writer)
    {
        // A null name writes no TYPE_NAME line, so reading the text back leaves the name null.
        if (typeName != null)
            writer.println ("TYPE_NAME               ::  "+typeName);

        if (declaration instanceof RecordDeclaration)
        {
            writer.println ("BEGIN_RECORD_DECLARATION");
            ((RecordDeclaration) declaration).write (writer);
        }
        else if (declaration instanceof PlSqlTableDeclaration)
        {
            writer.println ("BEGIN_PLSQLTABLE_DECLARATION");
            ((PlSqlTableDeclaration) declaration).write (writer);
        }
        else if (declaration instanceof VarrayDeclaration)
        {
            writer.println ("BEGIN_VARRAY_DECLARATION");
            ((VarrayDeclaration) declaration).writeTo (writer);
        }
        else if (declaration instanceof ObjectType)
        {
            writer.println ("BEGIN_OBJECT_DECLARATION");
            ((ObjectType) declaration).write (writer);
        }
        // Written even when no definition was, so readFrom always has a line to stop on.
        writer.println ("END_TYPESTRUCTURE_DECLARATION");
    }

    /**
     * Reads what writeTo wrote, up to END_TYPESTRUCTURE_DECLARATION or the end of input.
     * Exceptions are printed, not thrown.
     */
    public void readFrom (BufferedReader reader)
    {
        try
        {
          String line = reader.readLine();

          while (line != null)
          {
            // Splits at colons: "TYPE_NAME  ::  emp_rec" gives the token TYPE_NAME and the data
            // emp_rec, while a bare marker line gives the marker as token and null data.
            StringTokenizer st = new StringTokenizer (line,"::");
            String token = "";
            String data = null;

            if (st.hasMoreTokens())
            {
              token = st.nextToken().trim();
              if (st.hasMoreTokens())
                data = st.nextToken().trim();
            }

            // The end marker line is consumed before returning, so the caller's next readLine sees
            // the line after this type.
            if (token.equalsIgnoreCase("END_TYPESTRUCTURE_DECLARATION"))
              return;

            if (token.equalsIgnoreCase("TYPE_NAME"))
              typeName = data;

            else if (token.equalsIgnoreCase("BEGIN_RECORD_DECLARATION"))
            {
              RecordDeclaration record = new RecordDeclaration();
              // The nested reader consumes the definition's lines through its own end marker; this
              // loop then resumes with the next line, normally END_TYPESTRUCTURE_DECLARATION.
              record.read (reader);
              declaration = record;
            }
            else if (token.equalsIgnoreCase("BEGIN_PLSQLTABLE_DECLARATION"))
            {
              PlSqlTableDeclaration table = new PlSqlTableDeclaration();
              table.read (reader);
              declaration = table;
            }
            else if (token.equalsIgnoreCase("BEGIN_VARRAY_DECLARATION"))
            {
              VarrayDeclaration varray = new VarrayDeclaration();
              varray.readFrom (reader);
              declaration = varray;
            }
            else if (token.equalsIgnoreCase("BEGIN_OBJECT_DECLARATION"))
            {
              ObjectType object = new ObjectType();
              object.read (reader);
              // A later BEGIN_ marker replaces any definition read before it.
              declaration = object;
            }

            line = reader.readLine();
          }
        }

        catch(Exception e){e.printStackTrace();}
    }
}
