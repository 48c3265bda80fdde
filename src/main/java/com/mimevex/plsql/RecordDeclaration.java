/*
 * Represents a PL/SQL record type through its name, its field declarations and its brace text.
 * register binds the record into a lexical scope and publishes a class description of its fields
 * to Registry.parsedResults. write and read store and restore the record as :: separated lines
 * ending in END_RECORD_DECLARATION, with the fields handled by CursorDeclaration's expression
 * helpers. read consumes lines from the reader's current position through that end marker.
 */
package com.mimevex.plsql;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RecordDeclaration implements Serializable
{
  private String name;
  private ArrayList fields;
  private PlSqlStatement expression;
  private String openBrace;
  private String closeBrace;


  public RecordDeclaration()
  {
  }


  public void setName (String name)
  {
    this.name = name;
  }


  public void setFields (ArrayList fields)
  {
    this.fields = fields;
  }


  public void setExpression (PlSqlStatement expression)
    {
        this.expression = expression;
    }


    public ArrayList getFields ()
    {
        return fields;
    }

  public void setOpenBrace (String openBrace)
  {
    this.openBrace = openBrace;
  }


  public void setCloseBrace (String closeBrace)
  {
    this.closeBrace = closeBrace;
  }





    /**
     * Resolves each field against the scope and keeps "type name" strings for fields that still
     * resolve to variables; other fields are dropped. The record is then bound in the scope under
     * the given name, replacing any earlier entry, and added to Registry.parsedResults. fields must be
     * set.
     */
    public void register(Hashtable lexicalscope, String name)      throws ConvertException
  {
    ArrayList list = new ArrayList();

    for (int i = 0; i < fields.size(); i++)
    {
      Object field = fields.get(i);

      if (field instanceof PlSqlVariable)
      {
        field = ((PlSqlVariable) field).resolve(lexicalscope);

        if (field instanceof PlSqlVariable)
        {
          PlSqlVariable var = (PlSqlVariable) field;

          // For a resolved variable of type String named city, this builds the entry String city.
          String str = new StringBuffer().append(var.getDataType()).append(" ").append(var.getVariableName()).toString();
          list.add(str);
        }
      }
    }

    // The scope entry is a ParseState whose text Record marks the kind and whose typeInfo points
    // back to this declaration. Later lookups of the name can therefore reach the fields.
    ParseState info = new ParseState();
    info.typeInfo = this;
    info.text = "Record";
    // The name argument, not the name field, is used both as the scope key and as the class name.
    lexicalscope.put(name, info);

    DeclarationRecord rec = new DeclarationRecord();
    rec.setClassName(name);
    rec.setFields(list);

    Registry.parsedResults.add(rec);
  }


    /**
     * Writes TOKEN :: value lines only for the parts that are set: close brace, name, open brace,
     * then fields. read matches each token by name, so it accepts them in any order.
     */
    public void write (PrintWriter writer)
    {
        try
        {
            if (closeBrace != null)
                writer.println ("CLOSE_BRACE             ::  "+closeBrace);

            if (name != null)
                writer.println ("RECORD                  ::  "+name);

            if (openBrace != null)
                writer.println ("OPEN_BRACE              ::  "+openBrace);

            if (fields != null)
            {
                // The fields follow the BEGIN_EXPRESSION marker in the format writeExpressions
                // produces, which read passes to readExpressions.
                writer.println ("BEGIN_EXPRESSION");
                CursorDeclaration.writeExpressions (writer, fields);
            }

            // This end marker is what stops read. Without it, read would consume the rest of the
            // stream.
            writer.println ("END_RECORD_DECLARATION");
        }

        catch(Exception e){e.printStackTrace();}
    }

    /**
     * An error is printed and stops reading, keeping the parts assigned so far.
     */
    public void read (BufferedReader reader)
    {
        try
        {
          String line = reader.readLine();


          while (line != null)
          {
            // Only the text up to the next colon is kept. For example, CLOSE_BRACE :: } gives
            // token CLOSE_BRACE and data }.
            StringTokenizer st = new StringTokenizer (line,"::");
            String token = "";
            String data = null;

            if (st.hasMoreTokens())
            {
              token = st.nextToken().trim();
              if (st.hasMoreTokens())
                data = st.nextToken().trim();
            }

            // Returning here leaves the reader just past the end marker, so a caller on the same
            // stream continues with the next entry.
            if (token.equalsIgnoreCase("END_RECORD_DECLARATION"))
              return;

            if (token.equalsIgnoreCase("CLOSE_BRACE"))
              closeBrace = data;

            else if (token.equalsIgnoreCase("RECORD"))
              this.name = data;

            else if (token.equalsIgnoreCase("OPEN_BRACE"))
              openBrace = data;

            else if (token.equalsIgnoreCase("BEGIN_EXPRESSION"))
              this.fields = CursorDeclaration.readExpressions(reader);

            line = reader.readLine();
          }
        }

        catch(Exception e){e.printStackTrace();}
    }
}
