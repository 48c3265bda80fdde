/*
 * Converts a WHILE loop to Java. setConditionParts and setBody must be called before resolve.
 * resolve converts the condition tokens with SqlExpressionConverter against the symbol table, and
 * it converts the body. toString writes "while(...)" followed by the braced body. Nested condition
 * lists are flattened to text. A "NotSupported" marker in a nested list replaces that list with
 * true and adds a comment naming the function.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

public class WhileLoop{
	private StatementConverter2 body;
	private String terminator;	
	private StringBuffer output;
	private String keyword;
	private String expression;
	private String separator;
	private String closing;
	private String prefixText;
	private ArrayList conditionParts;
	private Comment preamble;
	/**
	 * Once flattenCondition clears this flag, it stays false for this object, so every later
	 * nested list and every later toString call prints true.
	 */
	private boolean supported = true;
	
	public WhileLoop(){
		output = new StringBuffer();
	}
	
	public WhileLoop resolve(Hashtable symbolTable) throws ConvertException, Exception{
		SqlExpressionConverter converter = new SqlExpressionConverter();
		conditionParts = converter.convertTokens(conditionParts, symbolTable);
		body = body.convert(symbolTable);
		setBody(body);
		return this;
	}
	public void setTerminator(String _term){
		terminator = _term;
	}
	public void setPrefixText(String _text){
		prefixText = _text;
	}
	public void initFrom(BasicLoop _src){
		setPrefixText(_src.getLeadingText());
		setPrefixText(_src.getTrailingText());
		setTerminator(";");
	}
	public void setPreamble(Comment _pre){
		preamble = _pre;
	}
	public String toString(){
		String whileExps = null;
		// The buffer is shared between calls, so it is reset here; otherwise repeated toString
		// calls would pile up text.
		output.setLength(0);
		if(preamble != null)
			output.append(preamble.toString());
		output.append("while");
		output.append("(");
		for(int i=0; i<conditionParts.size(); i++){
			if(conditionParts.get(i) instanceof ArrayList){
				whileExps = flattenCondition((ArrayList)conditionParts.get(i));
				if(!supported)
					output.append("true");
				else
					output.append(whileExps);
			}
			else
				output.append(conditionParts.get(i).toString());
		}
		output.append(") ");
		output.append("\n");
		
		// whileExps holds the text of the last nested list that was flattened, which may not be
		// the list that held the marker.
		if(!supported)
			output.append("//Function "+whileExps+" not yet supported"+"\n");
		output.append("{");
		output.append("\n");
		output.append(body.toString());
		output.append("}");
		output.append("\n");
		
		return output.toString();
	}
	public String flattenCondition(ArrayList _exps){
		StringBuffer text = new StringBuffer();
		for(int i=0; i<_exps.size(); i++){
			if(_exps.get(i) instanceof ArrayList){
				text.append(flattenCondition((ArrayList)_exps.get(i)));
			}else if(_exps.get(i) instanceof String){
				// "NotSupported" marks the following token as an unsupported function
				if(_exps.get(i).equals("NotSupported")){
					// The marker itself is skipped, so ["NotSupported","f(x)"] appends only
					// "f(x)".
					supported = false;
					i++;
				}
				text.append(_exps.get(i).toString());
			}else
				text.append(_exps.get(i).toString());
		}
		return text.toString();
	}
	public void setKeyword(String _key){
		keyword = _key;
	}
	public void setExpression(String _exp){
		expression = _exp;
	}
	public void setSeparator(String _sep){
		separator = _sep;
	}
	public void setClosing(String _closing){
		closing = _closing;
	}
	public void setConditionParts(ArrayList _parts){
		conditionParts = _parts;
	}
	public void setBody(StatementConverter2 _body){
		body = _body;
	}
}
