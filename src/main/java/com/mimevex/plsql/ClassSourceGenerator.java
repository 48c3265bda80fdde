package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;
import com.mimevex.codegen.GeneratedStatement;
import com.mimevex.plsql.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Assembles a generated class's source from collected fields and methods, and builds sample calls
 * to them in initializerSource.
 */
public class ClassSourceGenerator
{
    private ArrayList statements = new ArrayList();
    private String className;
    private String packageName;
    private StringBuffer output = new StringBuffer();
    private StringBuffer initializerSource=new StringBuffer();
    private String sourcePath=null;
    private boolean anonymous = false;
    private String lowerName =null;
	public boolean isAnonymous() {
		return anonymous;
	}
    /**
     * Appends one sample call to initializerSource, using placeholder arguments by parameter type.
     * For non-void methods the line starts with "//System.out.println(", so it is only a comment.
     */
    public void appendProcedureCall(GeneratedStatement aholder, int callMode)
	{
		PlSqlVariable tempvariable = aholder.getReturnType();
		String variableDataType = tempvariable.getDataType();
		if(!variableDataType.equals("void"))
			initializerSource.append("//System.out.println(");
		// Mode 0 qualifies the call with the class name. Any other mode (toString passes 20) uses
		// the "<className>1" instance.
		if(callMode==0)
			initializerSource.append(className+"."+aholder.getMethodName()+"(");
		else
			initializerSource.append(className+"1"+"."+aholder.getMethodName()+"(");
		ArrayList declarationList=aholder.getParameters();
		for(int index=0;index<declarationList.size();index++)
		{
			if(declarationList.get(index) instanceof PlSqlVariable)
			{
				// E.g. int gives 1, String "sample", and any unlisted type "string_assumed". The
				// Date and Time placeholders use Calendar, which the generated file gets through
				// its java.util.* import.
				if(((PlSqlVariable)declarationList.get(index)).getDataType().equals("int"))	
					initializerSource.append("1");
				else if(((PlSqlVariable)declarationList.get(index)).getDataType().equals("double"))	
					initializerSource.append("1.0");
				else if(((PlSqlVariable)declarationList.get(index)).getDataType().equals("float"))	
					initializerSource.append("1.0f");
				else if(((PlSqlVariable)declarationList.get(index)).getDataType().equals("String"))	
					initializerSource.append("\"sample\"");
				else if(((PlSqlVariable)declarationList.get(index)).getDataType().equals("long"))	
					initializerSource.append("1L");
				else if(((PlSqlVariable)declarationList.get(index)).getDataType().equals("java.sql.Date"))	
					initializerSource.append("new java.sql.Date(Calendar.getInstance().getTimeInMillis())");
				else if(((PlSqlVariable)declarationList.get(index)).getDataType().equals("java.sql.Time"))	
					initializerSource.append("new java.sql.Time(Calendar.getInstance().getTimeInMillis())");
				else if(((PlSqlVariable)declarationList.get(index)).getDataType().equals("boolean"))
					initializerSource.append("false");
				else	
					initializerSource.append("\"string_assumed\"");
			}
			// Commas go between entries, none after the last.
			if(index+1<declarationList.size())	
				initializerSource.append(",");
		}
		initializerSource.append(")");
		if(!variableDataType.equals("void"))
			initializerSource.append(")");
		initializerSource.append(";\n");
	}
    public String getInitializerSource()
    {
    	if(initializerSource!=null)
    		return initializerSource.toString();
    	return null;
    }
    public ClassSourceGenerator()
    {
    }
    public void setSourcePath(String path)
    {
    	sourcePath = path;
    }
    /**
     * Builds the whole class source. Not repeatable: output is never cleared, className is
     * rewritten, field variables are altered for initialize(), and StatementConverter's list is
     * reset. Call it once per instance.
     */
    public String toString()
    {	
        try
        {
            FileInputStream freader=new FileInputStream("conf/internal_conf/generated_java_comments.conf");
            InputStreamReader inputReader = new InputStreamReader(freader);
            BufferedReader reader = new BufferedReader(inputReader);
           
            // A dotted name is split: "a.b.Proc" gives class Proc and, unless already set, package
            // a.b. A name whose only dot is leading is not split.
            if ( className.lastIndexOf(".") > 0 )
            {
                if( packageName == null )
                {
                    packageName = className.substring(0,className.lastIndexOf("."));
                }
                className = className.substring(className.lastIndexOf(".") + 1 );
            }
            output.append("/* @(#)");
            output.append(className + "  - Generated by AdventNet SwisSQL- Oracle To Java Conversion tool.*/\n");
            String readLine1=reader.readLine();
            while(readLine1.indexOf("*/")==-1)
            {
            	output.append(readLine1+"\n");
            	readLine1=reader.readLine();
            }
            output.append(readLine1+"\n");
            // Without a package the class goes into com.adventnet.swissql, and any other package
            // imports it.
            if( packageName != null && !packageName.equals(""))
            {
                 output.append("package " + packageName + ";\n\n\n");
                 if(!packageName.equals("com.adventnet.swissql"))
                 	output.append("import com.adventnet.swissql.*;\n"); 
            }
            else
            {
                 output.append("package com.adventnet.swissql;\n\n\n");
            }
            output.append("import com.mimevex.plsql.runtime.*;\n");
			output.append("import com.mimevex.plsql.runtime.functions.*;\n");
			output.append("import com.mimevex.plsql.runtime.functions.exceptions.*;\n");
            output.append("import java.io.*;\n");
            output.append("import java.util.*;\n");
            output.append("import java.sql.*;\n");
            // Runs after the header and package lines, so those use the name before this rename.
            // E.g. source path "dir/blk.sql" renames the class to "blk".
            if(className.toLowerCase().indexOf("anonymousmethod")>-1 && sourcePath != null)
            {
            	sourcePath = sourcePath.replace('/',File.separatorChar);
            	if(sourcePath.indexOf(File.separator)>-1 && sourcePath.indexOf(".")>-1)
            	{          		
            		className = sourcePath.substring(sourcePath.lastIndexOf(File.separator)+1,sourcePath.lastIndexOf("."));
            	}
            	else if(sourcePath.indexOf(".")>-1)
            	{
            		className = sourcePath.substring(0,sourcePath.lastIndexOf("."));
            	}
            	else
            	{
            		className = sourcePath;
            	}
            	lowerName = className.toLowerCase();
            	anonymous = true;
            }
			output.append("/*\n This class is corresponding to the plsql stored procedure "+className+"\n*/\n");
            
            output.append("class ");
            output.append(className);
            output.append("\n{\n");
            int index=0;
            boolean printmethod=false;
            
            File file=new File("serialised_objects/"+className);
			if(file.exists())
				printmethod=true;	
			boolean generateConnections = false;
            while ((index < statements.size()))
            {
                while (index < statements.size() && (statements.get(index) instanceof PlSqlVariable ))
                {
                    PlSqlVariable statement = (PlSqlVariable) statements.get(index);
                    // Variables without a modifier are declared here without a value. initialize()
                    // below prints them again with the declaration parts cleared.
                    if ( statement.getModifier() != null )
                    {
                        output.append(statement.toString());
                    }
                    else
                    {
                            output.append(new StringBuffer().append("	 ").append(statement.getAccessModifier()).append(" ").append(statement.getDataType()).append(" ").append(statement.getVariableName()).append(";\n").toString());
                    }
                    index++;
                    printmethod=true;
                }
                
                if (index<statements.size())
                {
                	if(statements.get(index)instanceof GeneratedStatement)
                	{
                		//If it is anonymous method Just again append the class name if need
                		if(anonymous)
                		{
                			((GeneratedStatement)statements.get(index)).setSourceName(lowerName);
                		}
                		// Once a field or the serialised_objects file has been seen, every later
                		// method gets an initialize call. The first such method also adds one
                		// "<className>1" instance to the initializer source.
                		if(printmethod==true)
                		{
                			((GeneratedStatement)statements.get(index)).addInitializeCall();
                			if(printmethod==true&&generateConnections==false)
                			{
                				initializerSource.append(className+" "+className+"1 ="+"new "+className+"();\n");
                				generateConnections=true;
                			}
                		}
                		GeneratedStatement aholder = (GeneratedStatement) statements.get(index);
                		ArrayList list =aholder.getModifierList();
                		// Methods whose first modifier is "private" get no sample call.
                		if(list!=null && !list.isEmpty() )
                		{	
                			if(!((String)list.get(0)).equals("private"))
                				appendProcedureCall(aholder,printmethod==true?20:0);
                		}
                		else
                			appendProcedureCall(aholder,printmethod==true?20:0);
                		
                	}
                	if( statements.get(index) != null )
                		output.append(statements.get(index).toString());	
					output.append("\n");
					index++;
                }
            }

            	if(printmethod==true)
            	{
					output.append("\tprivate void initialize(Connection mimevex_conn) throws SQLException,Exception\n");
					output.append("\t{\n");
					int tempvar =0;
					// Only the leading run of PlSqlVariable entries is visited. Clearing access
					// modifier, data type and modifier changes these objects for good.
					while(tempvar < statements.size() && statements.get(tempvar) instanceof PlSqlVariable){
						PlSqlVariable statement =(PlSqlVariable)statements.get(tempvar);
						if(statement.getModifier()==null){
							statement.setAccessModifier(null);
                    		statement.setDataType(null);
                    		statement.setModifier(null);
							output.append(statement.toString());
						}
						tempvar++;
					}
					output.append("\t}\n");
            	}
            
            output.append("\n\n\n");
            
            boolean canWriteSwisSql = true;
            try
            {
				FileInputStream defaults=new FileInputStream(new File("conf/JDBCConnection.conf"));
				Properties prpty=new Properties();
				prpty.load(defaults);
				String test=null;
				if( (test=prpty.getProperty("WriteSeparateConnectionClass")) != null)
				{
					java.lang.Boolean.getBoolean(test);
				}
				defaults.close();
			}
			catch(Exception exception1)
			{
				exception1.printStackTrace();
			}
			if( !canWriteSwisSql )
			{
					output.append("	public static void setConnection() throws ClassNotFoundException,SQLException {\n");
					output.append("\n		vembu_conn=SwisSqlConnection.getInstance().getConnection();\n	}\n\n\n");
					readLine1=reader.readLine();
					while(readLine1.indexOf("*/")==-1)
					{
            			output.append("  " + readLine1+"\n");
            			readLine1=reader.readLine();
            		}
            		output.append("  " + readLine1+"\n");
					output.append("	public static void setConnection(Connection conn1) {\n");
					output.append("\n		vembu_conn=conn1;\n	}\n\n\n");
					readLine1=reader.readLine();
					while(readLine1.indexOf("*/")==-1)
					{
            			output.append("  " + readLine1+"\n");
            			readLine1=reader.readLine();
            		}
            		output.append("  " + readLine1+"\n");
					output.append("	public static void setConnection(String dm,String url,String usrname,String pswd)throws ClassNotFoundException,SQLException {\n");
					output.append("\n		mimevex_conn=SwisSqlConnection.getInstance().getConnection(dm,url,usrname,pswd);\n	}\n\n\n");
					readLine1=reader.readLine();
					while(readLine1.indexOf("*/")==-1)
					{
            			output.append("  " + readLine1+"\n");
            			readLine1=reader.readLine();
            		}
            		output.append("  " + readLine1+"\n");
					output.append("	public static void closeConnection() throws ClassNotFoundException,SQLException {\n");
					output.append("\n		SwisSqlConnection.getInstance().closeConnection(mimevex_conn);\n	}\n\n\n\n");

			}
            // the HTML that htp and owa calls build, kept for the code that calls the unit
            if( output.indexOf("htpToHtmlVector") != -1 )
            	output.append("\tpublic static Vector htpToHtmlVector=new Vector();\n");
            output.append( "}" );
        }
        catch( Exception e )
        {
            ErrorReporter.report(e, PlsqlToJavaConverter.errorStream);
        }
        // Reached even after an error, so converted statements never carry over into the next
        // class.
        StatementConverter.convertedStatements = new ArrayList();
        return(output.toString());
    }
    /**
     * Copies the template only when the target file doesn't exist yet. Paths are relative to the
     * working directory, and any failure is only printed.
     */
    public void writeConnectionTemplate()
    {
    	try
    	{
    		File template =  new File("conf/SwisSqlConnection.java.template");
    		File sqlConnectionClass = new File("com/adventnet/swissql/SwisSqlConnection.java");
    		//If exists do not copy
    		if( sqlConnectionClass.exists() )
    			return;
    		
    		FileOutputStream writer = new FileOutputStream(sqlConnectionClass);
    		FileInputStream reader = new FileInputStream(template);
    		
    		// available() on a FileInputStream gives the remaining bytes, so this copies the file
    		// one byte at a time to its end.
    		while(reader.available()>0)
    		writer.write(reader.read());
    		
    		reader.close();
    		writer.close();
    		
    	}catch(Exception e)
    	{
    		System.err.println("Unable to write SwisSqlConnection.java : "
    							+e.getMessage());
    	}
    	
    }
    public void setClassName( String name )
    {
        className = name;
    }
    public String getClassName()
    {
        return className;
    }
    public void setPackageName( String packageName )
    {
        this.packageName = packageName;
    }
    /**
     * Appends in order, and that order is the order of fields and methods in the output.
     */
    public void addStatements( ArrayList arrayList )
    {
        for (int index = 0; index < arrayList.size(); index++)
        {
         	statements.add(  arrayList.get(index ) );
        }
    }
}
