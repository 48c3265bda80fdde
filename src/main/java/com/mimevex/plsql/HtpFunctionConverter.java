package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class HtpFunctionConverter
{
	private String expression="";
	private ArrayList args=null;				
	private ArrayList rows=null;
	/**
	 * Maps upper-cased function names to output templates. In a template, $n stands for the n-th
	 * argument, counting from 1.
	 */
	private static Properties htpFunctions=new Properties();

        static
        {
		  try
		  {
		 		FileInputStream fin=null;
				InputStreamReader inread=null;
				BufferedReader reader=null;
				fin=new FileInputStream("conf/internal_conf/htpfunctions.cfg");
				inread=new InputStreamReader(fin);
				reader=new BufferedReader(inread);
				htpFunctions.load(fin);
				inread.close();
				fin.close();
			}catch(Exception e)
			{
				com.mimevex.plsql.util.ErrorReporter.report(e,PlsqlToJavaConverter.errorStream);
			}
	}
	
	/**
	 * argList must hold the function name at index 0 and, at index 1, a list of argument token
	 * lists or null. Returns this converter with its expression set.
	 */
	public HtpFunctionConverter convert(ArrayList argList,Hashtable symbolTable) throws ConvertException
	{
		
		
		    String tmpExpression="";
		    String functionName=(String)argList.get(0);
		    
		    			
		    if(argList.get(1)!=null)
			{
				
				ArrayList vexpressions=(ArrayList)argList.get(1);
				rows=new ArrayList();
				for(int i=0;i<vexpressions.size();i++)
				{
					SqlExpressionConverter expressionconverter=new SqlExpressionConverter();
					Object tempobj=null;
					// Entries that are not lists are skipped, so any later arguments move down one
					// position in rows.
					if(vexpressions!=null && vexpressions.get(i) instanceof ArrayList)
					{
						if(functionName.equalsIgnoreCase("prints") || functionName.equalsIgnoreCase("ps"))
						{
							ArrayList pss=(ArrayList)vexpressions.get(i);
							for(int k=0;k<pss.size();k++)
							{
								if(pss.get(k) instanceof String)
								{
									String expss=(String)pss.get(k);
									boolean containingvalue=containsHtpValue(expss);
									expss=expss.replaceAll("&","&amp;");
									expss=expss.replaceAll("<","&lt;");
									expss=expss.replaceAll(">","&gt;");
									expss=expss.replaceAll("\"","&quot;");
									pss.set(k,expss);
								}
							}
													
							vexpressions.set(i,pss);
						}
						tempobj=expressionconverter.convertTokens((ArrayList)vexpressions.get(i),symbolTable);
						rows.add(tempobj);
					}		
				}
				
			}
						
			// With no argument list, the template is used verbatim. An unknown function gives an
			// empty expression.
			if(rows==null)
			{
				tmpExpression="";
				if(htpFunctions.getProperty(functionName.toUpperCase())!=null)
				   tmpExpression=htpFunctions.getProperty(functionName.toUpperCase());
				this.expression=tmpExpression;
			}else
			{
				int fromrowc=0;
				ArrayList nullrow=null;
				String expstr=null;
				if(htpFunctions.getProperty(functionName.toUpperCase())!=null)
				{
					expstr=(String)htpFunctions.getProperty(functionName.toUpperCase());
					int actualrowc=rows.size();
					// Counts the pieces between "$" signs, minus one. For example, "<b>$1</b>"
					// splits into "<b>" and "1</b>", which gives 1.
					int reqrowc=new StringTokenizer(expstr,"$").countTokens()-1;
					// Missing trailing arguments become the literal null so every placeholder has
					// a row.
					if(actualrowc<reqrowc)
					{
						// pad missing arguments with "null"
						while(actualrowc!=reqrowc)
						{
							nullrow=new ArrayList();
							nullrow.add("null");
							rows.add(nullrow);
							actualrowc++;
						}
						
					}
					this.expression=expandPlaceholders(expstr,this.expression,fromrowc,rows);							
				}
				
			}
			
			return this;
	}		
	
	/**
	 * Joins the converted tokens of the argument at the zero-based argindex into one string.
	 */
	private String buildArgs(int argindex,ArrayList rowsl)
	{
		String resstr="";
		String overhead="";
		ArrayList argl=(ArrayList)rowsl.get(argindex);
		for(int i=0;i<argl.size();i++)
		{
			String temp_arg=argl.get(i).toString();
			
			// A URL split into "http", a ":" and the rest is joined back as "http:" plus the
			// token two places on. The middle token is skipped.
			if(temp_arg.startsWith("\"http\""))
			{
				if(argl.size() > i+2 && argl.get(i+1).equals(":"))
				{
					resstr=resstr.concat("\"http:\"").concat("+\"");
					resstr=resstr.concat((String)argl.get(i+2));				
					resstr=resstr.concat("\"");
					i=i+2;
					continue;
				}else if(temp_arg.lastIndexOf("+")>"\"http\"".length())
				{
					int lst=temp_arg.lastIndexOf("+");
					String frstwrd=temp_arg.substring("\"http\"".length()+1,lst);					
					temp_arg="\"http:\"+\"";
					temp_arg=temp_arg.concat(frstwrd);
					temp_arg=temp_arg.concat("\"");
					
				}
			}
			// A nested htp/htf call is replaced by its own template. Its comma-separated
			// arguments, up to the first ")", each become a one-token argument.
			if(temp_arg.toUpperCase().indexOf("HTF")!=-1||temp_arg.toUpperCase().indexOf("HTP")!=-1)
			{
				String fwd="";
				String rwd="";
				int dotind=0;
							
				ArrayList args=null;
				int indextoremove=temp_arg.indexOf("htp");
				dotind=temp_arg.indexOf(".");
				String sqlFunction=null;			
				if(temp_arg.indexOf("(")==-1)
				{
					sqlFunction=temp_arg.substring(dotind+1);
				}else
				{
					int startbraces=temp_arg.indexOf("(");
					sqlFunction=temp_arg.substring(dotind+1,startbraces);
					String argstring=temp_arg.substring(startbraces+1,temp_arg.indexOf(")"));
					StringTokenizer stk=new StringTokenizer(argstring,",");
					args=new ArrayList();
					while(stk.hasMoreTokens())
					{
						ArrayList argl1=new ArrayList();
						argl1.add(stk.nextToken());
						args.add(argl1);
					}

				}
				sqlFunction=sqlFunction.toUpperCase();
				String tmpres=htpFunctions.getProperty(sqlFunction);
				if(tmpres == null || tmpres.indexOf("$")!=-1)
				{
					tmpres=expandPlaceholders(tmpres,"",0,args);
					temp_arg=tmpres;
		                }else
		                      temp_arg=tmpres; 					
			}
			// An unknown nested function yields null, which becomes an empty string here.
			if(temp_arg==null)
				temp_arg="";
			resstr=resstr.concat(temp_arg);
		}
		return resstr;
	}
	// replaces each $n placeholder with the converted n-th argument
	private String expandPlaceholders(String html,String exp,int index,ArrayList rows)
	{
		String rest="";
		String tmp="";
		int rowindex=0;
		if(html==null || html.indexOf("$")==-1)
			return html;
				
		int dolrindex=html.indexOf("$");			
		if(html!=null && dolrindex!=-1)
		{
			tmp=html.substring(0,dolrindex);
			// Only the single digit after "$" is read, so placeholders run from $1 to $9.
			rowindex=Integer.parseInt(html.substring(dolrindex+1,dolrindex+2).trim())-1;
			rest=html.substring(dolrindex+2);
			// Closes the current string literal and joins the argument with +. The trailing +\"
			// reopens a literal for the text that follows.
			tmp=tmp+"\" + ";
			String rs=buildArgs(rowindex,rows);
			rs=tmp+rs+"+\"";
			return rs+expandPlaceholders(rest,rs,rowindex,rows);
		}
		return html;
	}
				
	public String toString()
	{
		StringBuffer overhead=new StringBuffer();
		overhead.append("htpToHtmlVector.add(");
		
		// Two adjacent plus signs would read as Java's increment operator. Inserting "" turns a++b
		// into a+""+b. The fixed text is stored back into expression.
		if(this.expression.indexOf("++")>0)
		{
			// put an empty string literal between adjacent plus signs
			StringBuffer tmpexp=new StringBuffer(expression);
			while(tmpexp.indexOf("++")>0)
			{
				tmpexp.insert(tmpexp.indexOf("++")+1,"\"\"");
			}
			expression=tmpexp.toString();
		}
		overhead.append(this.expression);
		overhead.append(")");
		return overhead.toString();
	
	}
	public boolean containsHtpValue(String value)
	{
		// Template values are stored as quoted literals, so the value is wrapped in quotes before
		// comparing.
		return htpFunctions.containsValue("\""+value+"\"");
	}

}
