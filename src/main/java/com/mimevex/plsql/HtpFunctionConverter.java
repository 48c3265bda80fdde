/*
 * Turns a parsed htp/htf web-output call into one Java statement that adds a generated string
 * expression to htpToHtmlVector. Templates keyed by upper-cased function name come from a
 * properties file loaded once for the class. convert converts each argument's tokens and then
 * fills the template's $n slots through expandPlaceholders, which calls buildArgs for each slot.
 * toString must run after convert, because it reads the expression that convert leaves in the
 * instance.
 */
package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;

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
	 * Shared by all instances; if loading fails, the error is reported, the map stays empty and
	 * every lookup returns null.
	 */
	private static Properties htpFunctions=new Properties();

        static
        {
		  try
		  {
		 		FileInputStream fin=null;
				InputStreamReader inread=null;
				fin=new FileInputStream("conf/internal_conf/htpfunctions.cfg");
				inread=new InputStreamReader(fin);
				htpFunctions.load(fin);
				inread.close();
				fin.close();
			}catch(Exception e)
			{
				com.mimevex.plsql.util.ErrorReporter.report(e,PlsqlToJavaConverter.errorStream);
			}
	}
	
	/**
	 * argList holds the function name at index 0 and, at index 1, a list with one token list per
	 * argument, or null when there are no arguments. Entries that are not lists add no row, so
	 * later arguments move down a slot.
	 */
	public HtpFunctionConverter convert(ArrayList argList,Hashtable symbolTable) throws ConvertException
	{
		
		
		    String tmpExpression="";
		    String functionName=(String)argList.get(0);
		    
		    			
		    if(argList.get(1)!=null)
			{
				
				ArrayList argumentLists=(ArrayList)argList.get(1);
				rows=new ArrayList();
				for(int i=0;i<argumentLists.size();i++)
				{
					SqlExpressionConverter converter=new SqlExpressionConverter();
					Object converted=null;
					if(argumentLists!=null && argumentLists.get(i) instanceof ArrayList)
					{
						if(functionName.equalsIgnoreCase("prints") || functionName.equalsIgnoreCase("ps"))
						{
							ArrayList tokens=(ArrayList)argumentLists.get(i);
							for(int k=0;k<tokens.size();k++)
							{
								if(tokens.get(k) instanceof String)
								{
									String token=(String)tokens.get(k);
									// Ampersand is replaced first so the entities added by the
									// next three lines are not escaped again.
									token=token.replaceAll("&","&amp;");
									token=token.replaceAll("<","&lt;");
									token=token.replaceAll(">","&gt;");
									token=token.replaceAll("\"","&quot;");
									tokens.set(k,token);
								}
							}
													
							argumentLists.set(i,tokens);
						}
						converted=converter.convertTokens((ArrayList)argumentLists.get(i),symbolTable);
						rows.add(converted);
					}		
				}
				
			}
						
			// Without arguments the template is used as is, or an empty expression when the name
			// has no entry.
			if(rows==null)
			{
				tmpExpression="";
				if(htpFunctions.getProperty(functionName.toUpperCase())!=null)
				   tmpExpression=htpFunctions.getProperty(functionName.toUpperCase());
				this.expression=tmpExpression;
			}else
			{
				int fromrowc=0;
				ArrayList nullRow=null;
				String template=null;
				if(htpFunctions.getProperty(functionName.toUpperCase())!=null)
				{
					template=htpFunctions.getProperty(functionName.toUpperCase());
					int rowCount=rows.size();
					// Counts the pieces between dollar signs, minus one: "<b>$1</b>$2" splits into
					// three pieces, giving two slots.
					int placeholderCount=new StringTokenizer(template,"$").countTokens()-1;
					if(rowCount<placeholderCount)
					{
						// pad missing arguments with "null"
						while(rowCount!=placeholderCount)
						{
							nullRow=new ArrayList();
							nullRow.add("null");
							rows.add(nullRow);
							rowCount++;
						}
						
					}
					this.expression=expandPlaceholders(template,this.expression,fromrowc,rows);							
				}
				
			}
			
			return this;
	}		
	
	/**
	 * Joins the string form of each token in row argindex (zero-based), rewriting split http
	 * literals and replacing nested htf/htp calls with their expanded templates.
	 */
	private String buildArgs(int argindex,ArrayList rows)
	{
		String joined="";
		ArrayList argument=(ArrayList)rows.get(argindex);
		for(int i=0;i<argument.size();i++)
		{
			String text=argument.get(i).toString();
			
			// A URL split into "http", a ":" and the rest is joined back as "http:" plus the
			// token two places on. The middle token is skipped.
			if(text.startsWith("\"http\""))
			{
				if(argument.size() > i+2 && argument.get(i+1).equals(":"))
				{
					joined=joined.concat("\"http:\"").concat("+\"");
					joined=joined.concat((String)argument.get(i+2));				
					joined=joined.concat("\"");
					i=i+2;
					continue;
				}else if(text.lastIndexOf("+")>"\"http\"".length())
				{
					int lastPlus=text.lastIndexOf("+");
					String rest=text.substring("\"http\"".length()+1,lastPlus);					
					text="\"http:\"+\"";
					text=text.concat(rest);
					text=text.concat("\"");
					
				}
			}
			// Nested call: the name runs from after the first dot to the parenthesis or the end.
			// Arguments, split at commas up to the first closing parenthesis, each become a
			// one-token row.
			if(text.toUpperCase().indexOf("HTF")!=-1||text.toUpperCase().indexOf("HTP")!=-1)
			{
				int dotIndex=0;
							
				ArrayList args=null;
				dotIndex=text.indexOf(".");
				String sqlFunction=null;			
				if(text.indexOf("(")==-1)
				{
					sqlFunction=text.substring(dotIndex+1);
				}else
				{
					int openParen=text.indexOf("(");
					sqlFunction=text.substring(dotIndex+1,openParen);
					String argstring=text.substring(openParen+1,text.indexOf(")"));
					StringTokenizer stk=new StringTokenizer(argstring,",");
					args=new ArrayList();
					while(stk.hasMoreTokens())
					{
						ArrayList singleToken=new ArrayList();
						singleToken.add(stk.nextToken());
						args.add(singleToken);
					}

				}
				sqlFunction=sqlFunction.toUpperCase();
				String template=htpFunctions.getProperty(sqlFunction);
				if(template == null || template.indexOf("$")!=-1)
				{
					template=expandPlaceholders(template,"",0,args);
					text=template;
		                }else
		                      text=template; 					
			}
			if(text==null)
				text="";
			joined=joined.concat(text);
		}
		return joined;
	}
	// replaces each $n placeholder with the converted n-th argument
	private String expandPlaceholders(String html,String exp,int index,ArrayList rows)
	{
		String rest="";
		String tmp="";
		int rowindex=0;
		if(html==null || html.indexOf("$")==-1)
			return html;
				
		int dollarIndex=html.indexOf("$");			
		if(html!=null && dollarIndex!=-1)
		{
			tmp=html.substring(0,dollarIndex);
			// Only one digit is read, so slots run from $1 to $9, made zero-based. A non-digit
			// there throws NumberFormatException.
			rowindex=Integer.parseInt(html.substring(dollarIndex+1,dollarIndex+2).trim())-1;
			rest=html.substring(dollarIndex+2);
			tmp=tmp+"\" + ";
			String rs=buildArgs(rowindex,rows);
			rs=tmp+rs+"+\"";
			// With template "<b>$1</b>" and row text name, this gives "<b>" + name+"</b>", then
			// recurses on the remainder.
			return rs+expandPlaceholders(rest,rs,rowindex,rows);
		}
		return html;
	}
				
	public String toString()
	{
		StringBuffer call=new StringBuffer();
		call.append("htpToHtmlVector.add(");
		
		// Java would read a++b as an increment, so each pair becomes a+""+b. The result is stored
		// back, and a pair at index 0 fails the > 0 test.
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
		call.append(this.expression);
		call.append(")");
		return call.toString();
	
	}
	public boolean containsHtpValue(String value)
	{
		return htpFunctions.containsValue("\""+value+"\"");
	}

}
