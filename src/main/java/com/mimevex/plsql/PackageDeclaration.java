/*
 * Turns a parsed PL/SQL package into a Java class outline and records its names so that later
 * conversions can refer to them. resolve registers each package-level variable, type and cursor in
 * the shared static registry under lowercased package.name keys. It declares each routine
 * signature as a public abstract method, then writes the collected declarations to
 * serialised_objects/package/package. loadSerialised runs when the class is initialised and reads
 * those files from earlier runs back into the same registry, so the registry holds both past and
 * current entries. Each file is a sequence of marker lines, each followed by the entry's own text,
 * while routines get a single PFD_NAME :: line.
 */
package com.mimevex.plsql;

import com.mimevex.codegen.GeneratedStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PackageDeclaration
{
  private String header;
  private String packageName;
  private String specName;
  private String signature;
  private ArrayList statements;
  private ArrayList procedures = new ArrayList();
  private String comment;
  /**
   * Maps lowercased package.member keys to a PlSqlVariable, TypeDeclaration or CursorDeclaration
   * object. For routines, it maps to the generated name package_PKG_routine instead.
   */
  public static Hashtable registry = new Hashtable();
  private String  body;
  private String owner;
  
  /**
   * Collects, in source order, the objects that writeSerialised persists. Routines add both their
   * signature and a qualified-name String, and writeSerialised writes only the signature.
   */
  ArrayList declarations = new ArrayList();
  
  public PackageDeclaration()
  {
  }
  
  /**
   * Runs once per class load. Any exception is swallowed, which leaves the registry with whatever
   * was added before it.
   */
  static
  {
    try{
        loadSerialised();
      }
      
    catch(Exception e){}
  }


    public void setBody (String body)
    {
        this.body = body;
    }

  public void setOwner( String owner )
  {
    this.owner = owner;
  }

    public void setPackageName (String pkgname)
    {
        this.packageName = pkgname;
    }

  public void setHeader (String header)
  {
    this.header = header;
  }


  public void setSpecName (String specName)
    {
      this.specName = specName;
    }


  public void setSignature (String signature)
  {
    this.signature = signature;
  }


  public void setProcedures (ArrayList procedures)
  {
    this.procedures = procedures;
  }


  public void setStatements (ArrayList statements)
  {
    this.statements = statements;
  }


  public void setComment (String comment)
    {
        this.comment = comment;
    }

    public String getPackageName()
    {
        return packageName;
    }

    /**
     * Registers declarations first and routines second, then names the class and persists the
     * declarations. setPackageName must have been called, because packageName prefixes every key
     * and the file path. procedures starts as an empty list, so a package with no routines yields
     * a class with no methods.
     */
    public ClassSourceGenerator resolve (String pkgname) throws ConvertException, Exception
  {
    Hashtable lexicalscope = new Hashtable();

        int i = 0;
    ClassSourceGenerator pkgsrc = new ClassSourceGenerator();
    ArrayList  methods = new ArrayList();

    // When no statements were set, only routines are registered.
    if(statements  != null)
    {
      for(; i<statements.size(); i++)
      {
        // For example, package Acct with variable Total registers the key acct.total. A later
        // entry with the same key replaces the earlier one, including an entry loaded from disk.
        if(  statements.get(i) instanceof PlSqlVariable  )
        {
          declarations.add( statements.get(i) );
          String v = ( (PlSqlVariable)statements.get(i)).getVariableName();
          String qv = packageName + "." + v;
          registry.put( qv.toLowerCase(),statements.get(i) );
        }

        else if( statements.get(i ) instanceof TypeDeclaration )
        {
          declarations.add( statements.get(i) );
          String tn = ( (TypeDeclaration) statements.get(i)).getTypeName();
          String qtn = packageName + "." + tn;
          registry.put( qtn.toLowerCase(),statements.get(i) );
        }

        else if( statements.get(i) instanceof CursorDeclaration )
        {
          ( (CursorDeclaration) statements.get(i) ).updateSqlText();
          declarations.add( statements.get(i) );
          String c = ( (CursorDeclaration) statements.get(i) ).getCursorId();
          String qc = packageName + "." + c;
          registry.put( qc.toLowerCase(), statements.get(i) );
        }
      }
    }


        // Each routine gets its own copy of this scope, so names it declares do not carry over
        // into the next routine's scope.
        Hashtable pkgscope = new Hashtable(lexicalscope);


        i = 0;
        while (i < procedures.size())
        {
            Hashtable methscope = new Hashtable(pkgscope);

            // Only RoutineSignature entries are handled, and any other item in procedures produces
            // nothing.
            if (procedures.get(i) instanceof RoutineSignature)
            {
        // This piece of code reads the names of the functions in a package and records them
        // for the serialised file...
        RoutineSignature methodDeclaration = (RoutineSignature) procedures.get(i);
        //pkgName.methodName should be written out...
        methodDeclaration.setPackagePrefix(this.packageName);
              GeneratedStatement func = methodDeclaration.declare(methscope);

              // Each routine becomes a public abstract method, so the generated class carries
              // signatures without bodies.
              ArrayList modifiers = new ArrayList();
              modifiers.add("public");
              modifiers.add("abstract");

              func.setModifiers(modifiers);

        methods.add( func );
               declarations.add( methodDeclaration );

               String functionName = methodDeclaration.getName();
               // For package acct and routine total, this gives the generated name acct_PKG_total
               // and the key acct.total. The generated name keeps the source's case, while the key
               // is lowercased.
               String generatedName = packageName + "_PKG_" + functionName;
               String qualifiedName = packageName + "." + functionName;

               registry.put( qualifiedName.toLowerCase(), generatedName );
               declarations.add( qualifiedName );
            }

            i++;
    }

        DependencyTracker dt = new DependencyTracker();
        dt.setItems( declarations );

    // addStatements is skipped when there are no routines.
    if (methods.isEmpty() == false)
            pkgsrc.addStatements (methods);

        pkgsrc.setClassName (packageName);

    //Now to Serialize the declarations to the disk. .

    writeSerialised( i );

    return pkgsrc;
  }

  /**
   * Writes each collected declaration as a marker line followed by the object's own text, in the
   * order collected. The file is replaced on every call. Any error is printed and otherwise
   * ignored, so resolve still returns its class.
   */
  private void writeSerialised( int i )
  {
    try
    {
      File pkgFile = new File ( "serialised_objects/" + packageName );
      // mkdir creates only the last directory level. If serialised_objects does not exist, the
      // stream below throws and nothing is written.
      pkgFile.mkdir();

      FileOutputStream fout = new FileOutputStream(  "serialised_objects/" +packageName+ "/" + packageName );
      OutputStreamWriter out = new OutputStreamWriter(fout);

      if( declarations != null )
      {
        PrintWriter outPrinter = new PrintWriter( out );
        for( int m=0;m<declarations.size(); m++ )
        {
          if( declarations.get(m) instanceof PlSqlVariable )
          {
            outPrinter.println( "BEGIN_VARIABLE_DECLARATION" );
            ( (PlSqlVariable)declarations.get(m) ).write( outPrinter );
          }

          else if( declarations.get(m) instanceof CursorDeclaration )
          {
            outPrinter.println( "BEGIN_CURSOR_DECLARATION" );
            ( (CursorDeclaration)declarations.get(m) ).writeDeclaration(outPrinter);
          }

          else if( declarations.get(m) instanceof TypeDeclaration )
          {
            outPrinter.println( "BEGIN_TYPESTRUCTURE_DECLARATION" );
            ( (TypeDeclaration)declarations.get(m) ).writeTo( outPrinter );
          }

          else if( declarations.get(m) instanceof RoutineSignature)
          {
                               // A routine is stored as a single PFD_NAME line holding
                               // package.routine. loadSerialised reads it back as a String and
                               // rebuilds the generated-name entry from it.
                               String cn = ((RoutineSignature) declarations.get(m)).getName();   // className
                                cn = packageName + "." + cn;
                outPrinter.println( "PFD_NAME" + "                ::  " + cn );
          }
        }

        // Closing the PrintWriter flushes its buffered text to the file.
        outPrinter.close();
      }

      out.close();
      fout.close();
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }


  // This method reads all variables from all the packages that have
  // previously been converted and loads them into the object registry
  // The general structure is qualifiedname => object-def e.g. mimevex.s = String s
  public static void loadSerialised()
  {
    // Paths are relative to the working directory, matching writeSerialised. When the area does
    // not exist, nothing is loaded.
    File packageArea = new File( "serialised_objects/" );
    if( packageArea.exists() )
    {
      String[] pkgNames = packageArea.list();



      for( int i=0;i<pkgNames.length;i++ )
      {
        // Entries named PFD or UDT, compared ignoring case, are skipped. Every other entry is read
        // as a package directory holding a file of the same name.
        if( pkgNames[i].equalsIgnoreCase("PFD") || pkgNames[i].equalsIgnoreCase("UDT") )
          continue;

        File pkgFile = new File( "serialised_objects/"+ pkgNames[i] + "/" + pkgNames[i] );
        // Failures are caught per package, so one unreadable file does not stop the rest.
        // Registration starts only after the whole file is read, so a read error registers nothing
        // for that package.
        try
        {
          FileInputStream fin = new FileInputStream( pkgFile );
          InputStreamReader in = new InputStreamReader(fin);
          BufferedReader inReader = new BufferedReader(in);

          String line=inReader.readLine();
          ArrayList entries = new ArrayList();

          while( line != null )
          {
            // StringTokenizer treats each colon as a delimiter. For example, PFD_NAME ::
            // acct.total yields token PFD_NAME and data acct.total.
            StringTokenizer st = new StringTokenizer( line,"::" );
            String token = "";
            String data = null;
            if( st.hasMoreTokens() )
            {
              token = st.nextToken().trim();
              if( st.hasMoreTokens() )
                data = st.nextToken().trim();
            }

            // Each marker passes the shared reader to the object's own reader method, so the lines
            // that method consumes are never seen by this loop. Lines that match no marker are
            // skipped.
            if( token.equalsIgnoreCase( "BEGIN_VARIABLE_DECLARATION"  ))
            {
              PlSqlVariable plsqlVariable = new PlSqlVariable();
              plsqlVariable.read( inReader );
              entries.add( plsqlVariable );
            }

            else if( token.equalsIgnoreCase( "BEGIN_TYPESTRUCTURE_DECLARATION"))
            {
              TypeDeclaration typeDeclaration = new TypeDeclaration();
              typeDeclaration.readFrom( inReader );
              entries.add( typeDeclaration );
            }

            else if( token.equalsIgnoreCase( "BEGIN_CURSOR_DECLARATION" ))
            {
              CursorDeclaration cursorDeclaration = new CursorDeclaration();
              cursorDeclaration.readDeclaration( inReader );
              entries.add( cursorDeclaration );
            }

            else if( token.equalsIgnoreCase( "PFD_NAME" ))
            {
              entries.add( data );
            }

            line=inReader.readLine();
          }


          // Keys are built from the directory name, not from a name stored in the file, and are
          // lowercased as in resolve.
          for( int j=0;j<entries.size(); j++ )
          {
            // adding mimevex.s to registry..

            if( entries.get(j) instanceof PlSqlVariable )
            {
              String v = ( (PlSqlVariable)entries.get(j)).getVariableName();
              String qualifiedName = pkgNames[i] + "." +v;
              registry.put( qualifiedName.toLowerCase(),entries.get(j) );
            }

            else if( entries.get(j) instanceof CursorDeclaration )
            {
              String v = ( (CursorDeclaration)entries.get(j)).getCursorId();
              String qualifiedName = pkgNames[i] + "." +v;
              registry.put( qualifiedName.toLowerCase(), entries.get(j) );
            }

            else if( entries.get(j) instanceof TypeDeclaration )
            {
              String v =  ( (TypeDeclaration) entries.get(j)).getTypeName();
              String qualifiedName = pkgNames[i] + "." +v;
              registry.put( qualifiedName.toLowerCase(),entries.get(j) );
            }

            else if( entries.get(j) instanceof String )
            {
              // strip the "pkgName." prefix to get the function name
              int prefixLength = pkgNames[i].length()+1;
              // For example, directory acct with data "acct.total" gives total, and key acct.total
              // maps to acct_PKG_total, as resolve registers it, so callers of a later run call it
              // as callers of the converting run do.
              String v = ((String)entries.get(j)).substring(prefixLength);

              String qualifiedName = pkgNames[i] + "." +v;
              // The generated name keeps the directory name's case, while the key is lowercased.
              registry.put( qualifiedName.toLowerCase(),  pkgNames[i] + "_PKG_" + v );
            }
          } // For , iterating the entries ends....
        } // try ends
        catch(FileNotFoundException e)
        {
          e.printStackTrace();
        }

        catch( IOException ioe )
        {
          ioe.printStackTrace();
        }

        catch( Exception e )
        {
          e.printStackTrace();
        }

      }
    }
  }
}
