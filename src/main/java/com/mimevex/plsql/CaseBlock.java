/*
 * Turns a parsed CASE into Java source text in two steps: resolve converts the case expression,
 * each branch condition and each branch value against the symbol table, then toString writes an if
 * / else-if chain from those converted lists. Conditions and values are parallel lists, so branch
 * i tests conditions[i] and yields values[i]. With case enabled, toString first declares a target
 * variable and each branch assigns its value to it; otherwise each branch only emits its converted
 * body. resolve must run before toString, because toString reads the branches and bodies lists
 * that resolve builds.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Renders a CASE construct as a Java if / else-if chain. With case enabled, each branch assigns
 * its value to the case expression or, when there is none, to the case variable
 * (mimevex_CaseVariable unless set).
 */
public class CaseBlock{
        
        /**
         * Used as both the declared name and the assignment target whenever caseExpr is null at
         * render time, so a caller that changes it must do so before toString.
         */
        private String         caseVariable     = "mimevex_CaseVariable" ;
        
        private String         prefix           ;
        
        private String         operator         ;
        
        /**
         * One token list per branch, in order, each lining up with the same index in values.
         * resolve converts these, but toString also reads the raw last entry to detect an ELSE.
         */
        private ArrayList      conditions       ;
        
        /**
         * Token list for the simple CASE operand. resolve replaces it with its converted tokens,
         * and sets it to null for a searched CASE when case is enabled. When non-null it is the
         * compared operand and, with case enabled, also the declared and assigned name.
         */
        private ArrayList      caseExpr     ;
        
        private ArrayList      extras           ;
        
        private String         typeName         ;
        
        private StatementConverter2   defaultValue     ;
        
        private String         valueType        ;
        
        private String         suffix           ;
        
        private String         header           ;
        
        /**
         * Branch values, parallel to conditions: each entry is a StatementConverter2 body, a
         * String name or a Long constant. Its size must be at least that of conditions, since
         * resolve reads values.get(i) for every condition index.
         */
        private ArrayList      values           ;
        
        /**
         * When true, the chain assigns each branch's value to a declared target; when false, each
         * branch holds only its body.
         */
        private boolean        caseEnabled      = false ;
        
        /**
         * Converted conditions built by resolve, one per condition index; toString writes one if /
         * else-if branch per entry.
         */
        private ArrayList      branches         ;    
        
        /**
         * Converted values built by resolve and read by toString at the same index as branches, so
         * only the three value types resolve handles keep the two lists aligned.
         */
        private ArrayList      bodies           ;
        
        /**
         * Java type of the declared target. It comes from the symbol text of a String value, or is
         * "double" after a Long value, and a later value overwrites an earlier one; null makes
         * toString declare double.
         */
        private String         caseType         ;
        
        private ArrayList      prefixes         ;
        
        public void setCaseVariable(String caseVariable){
                
                this.caseVariable = caseVariable ;
                
        }
        
        public void setCaseExpr(ArrayList caseExpr){
                
                this.caseExpr = caseExpr ;
                
        }
        
        public void setOperator(String operator){
                
                this.operator = operator ;
                
        }
        
        public void setConditions(ArrayList conditions){
                
                this.conditions = conditions ;
                
        }
        
        public void setPrefix(String prefix){
                
                this.prefix = prefix ;
                
        }
        
        public void setValues(ArrayList values){
                
                this.values = values ;
                
        }
        
        public void setTypeName(String typeName){
                
                this.typeName = typeName ;
                
        }
        
        public void setDefaultValue(StatementConverter2 defaultValue){
                
                this.defaultValue = defaultValue ;
                
        }
        
        public void setPrefixes(ArrayList prefixes){
                
                this.prefixes = prefixes ;
                
        }
        
        public void setValueType(String valueType){
                
                this.valueType = valueType ;
                
        }
        
        public void setSuffix(String suffix){
                
                this.suffix = suffix ;
                
        }
        
        public void setHeader(String header){
                
                this.header = header ;
                
        }
        
        public void enableCase(){
                
                this.caseEnabled        =       true ;
                
        }
        
        /**
         * Converts every part against the symbol table, fills branches and bodies, and returns
         * this so the call can be chained into toString. Any exception from the converter or from
         * a body conversion leaves as a ConvertException.
         */
        public CaseBlock resolve(Hashtable symbolTable)throws ConvertException{
                
                // Fresh lists on each call, so a repeated resolve does not append a second set of
                // branches after the first.
                this.branches = new ArrayList() ;
                this.bodies   = new ArrayList() ;
                
                ArrayList caseList = new ArrayList() ;
                
                ArrayList conditionList = new ArrayList() ;
                
                SqlExpressionConverter converter  = new SqlExpressionConverter() ;
                
                try{
                        
                        // caseExpr is replaced by its converted tokens here, before the
                        // searched-CASE test below looks at its first token.
                        if(this.caseExpr != null)this.caseExpr = converter.convertTokens(this.caseExpr,symbolTable) ;
                        
                        // A searched CASE has no expression to assign to: its branches assign
                        // the case variable.
                        if(this.caseEnabled){
                        
                                if(this.caseExpr != null && this.caseExpr.get(0) instanceof String && ((String)this.caseExpr.get(0)).equalsIgnoreCase("true"))this.caseExpr = null ;
                        
                        }
                
                        
                        
                        // Do for each of the conditions
                        for(int i=0;i<conditions.size();i++){
                                
                                // Convert the condition
                                ArrayList converted = converter.convertTokens((ArrayList)conditions.get(i),symbolTable) ;
                                
                                // Added before the value is examined, so branches.get(i) pairs
                                // with the body added in the same pass.
                                branches.add(converted) ;
                                
                                if(values.get(i) instanceof StatementConverter2){
                                        
                                        StatementConverter2 body = (StatementConverter2)values.get(i) ;
                                        
                                        // The converted body replaces the parsed one; when case is
                                        // enabled, toString later trims its text.
                                        body = body.convert(symbolTable) ;
                                        
                                        bodies.add(body) ;
                                
                                }else if(values.get(i) instanceof String){
                                        
                                        // A variable's name gives the declared type its own.
                                        if(symbolTable.get(values.get(i)) instanceof ParseState && ((ParseState)symbolTable.get(values.get(i))).text != null)
                                            this.caseType = ((ParseState)symbolTable.get(values.get(i))).text ;
                                        
                                        // The name is converted like any expression, e.g. SYSDATE.
                                        ArrayList name = new ArrayList() ;
                                        // convertTokens takes a token list, so the lone name is
                                        // wrapped in a one-element list.
                                        name.add(values.get(i)) ;
                                        StringBuffer value = new StringBuffer() ;
                                        // The converted tokens are flattened into one string, so
                                        // this body is stored as a String and gets a trailing
                                        // semicolon in toString.
                                        this.appendTo(converter.convertTokens(name,symbolTable),value) ;
                                        bodies.add(value.toString()) ;
                                   
                                }else if(values.get(i) instanceof Long){
                                        
                                    // A numeric literal fixes the target type to double. The Long
                                    // itself is stored and later written through its toString,
                                    // e.g. 5 becomes "x = 5;".
                                    this.caseType = "double" ;
                                    
                                    bodies.add(values.get(i)) ;
                                
                                }
                                
                        }
                
                
                }catch(Exception e){
                    
                    // Any failure is printed and passed on, so no block missing branches is
                    // returned.
                    e.printStackTrace() ;
                    
                    // A ConvertException passes through unchanged; any other exception is wrapped
                    // using its toString text.
                    throw e instanceof ConvertException ? (ConvertException)e : new ConvertException(e.toString()) ;
                
                }
                
                return this ;
                
        }
        
        
        /**
         * Calling this before resolve fails on the null branches list. Example with case enabled,
         * converted operand v, condition 1 and Long value 10: caseType is double, so the lines are
         * "double v ;", "if(v == 1)", "{", "v = 10;" and "}".
         */
        public String toString(){
                
                
                // Construct the if / else chain
                StringBuffer buffer     =       new StringBuffer() ;         
                
                // Declares the target first. Its type is caseType or double, and its name is the
                // case expression or the case variable.
                if(caseEnabled){
                
                        // Declare a variable of type
                        if(this.caseType !=null)buffer.append(this.caseType).append(" ") ; else buffer.append("double ") ;
                        
                        // For a simple CASE the operand itself is declared, with no initializer,
                        // e.g. "double v ;".
                        if(caseExpr != null){
                            
                                this.appendTo(caseExpr,buffer) ;
                                
                                buffer.append(" ;") ;
                        
                        }else{
                                
                                buffer.append(caseVariable) ;
                                
                                // Without ELSE (whose condition is TRUE) the value may stay the
                                // null of its type: -1 for a number, else null.
                                Object last = ((ArrayList)conditions.get(conditions.size()-1)).get(0) ;
                                // The ELSE test reads the raw, unconverted last condition and
                                // compares its first token with "TRUE" case-sensitively; an empty
                                // conditions list fails here. The type test is a substring search
                                // in "double int float long", so "int" (found at index 7) gets " =
                                // -1", while "String" or "java.sql.Date" gets " = null".
                                if(!"TRUE".equals(last))
                                        buffer.append(this.caseType == null || "double int float long".indexOf(this.caseType) >= 0 ? " = -1" : " = null") ;
                                
                                buffer.append(" ; ") ;
                        
                        }        
                        
                }
                
                // The declaration ends its own line; without case enabled, this newline is the
                // first output.
                buffer.append("\n") ;
                
                for(int i=0;i<branches.size();i++){
                        
                                
                        // Write the if or else statement
                        buffer.append(i==0?"if":"else if ") ;
                        buffer.append("(") ;
                        
                        if(caseExpr!=null){
                                
                                // Only a first token other than true (in any case) adds the
                                // "operand == " prefix: operand v and condition 1 give "if(v ==
                                // 1)". A true operand survives resolve only when case is disabled,
                                // and it leaves the condition to stand alone as a searched test.
                                if(!(caseExpr.get(0) instanceof String) || !((String)caseExpr.get(0)).equalsIgnoreCase("true")){
                                
                                        this.appendTo(caseExpr,buffer) ;
                                        
                                        buffer.append(" == ") ;
                                
                                }
                        
                        }
                        
                        // condition
                        this.appendTo((ArrayList)branches.get(i),buffer) ;
                
                        buffer.append(")\n") ;
                        
                        // open curly brace
                        buffer.append("{\n") ;
                
                        // Write the assignment statement and the value
                        if(caseEnabled){
                        
                                if(caseExpr != null){
                                    
                                    // The same test decides whether the assignment target is
                                    // written. A searched CASE has lost its expression in resolve
                                    // and assigns the case variable below.
                                    if(!(caseExpr.get(0) instanceof String) || !((String)caseExpr.get(0)).equalsIgnoreCase("true")){
                                    
                                            this.appendTo(caseExpr,buffer) ;
                                        
                                            buffer.append(" = ") ;
                                    
                                    }
                                
                                }else{
                                        
                                        buffer.append(caseVariable + " = ") ;
                                
                                }
                                
                                
                                // String and Long bodies are bare expressions, so a semicolon is
                                // added to close the assignment, e.g. "x = 5;".
                                if(!(bodies.get(i) instanceof StatementConverter2)){
                                
                                        buffer.append(bodies.get(i).toString()) ;
                                
                                        buffer.append(";") ;
                                
                                }else{
                                        
                                        // A converted statement body follows the assignment text
                                        // with its surrounding whitespace trimmed and no semicolon
                                        // added.
                                        buffer.append(bodies.get(i).toString().trim()) ;
                                
                                 }
                        
                                buffer.append("\n") ;
                
                        }else{
                        
                                // Without case enabled, the body text goes in untouched, with no
                                // assignment and no added terminator.
                                buffer.append(bodies.get(i).toString()) ;
                        
                        }
                        
                        // close curly brace
                        buffer.append("}\n") ;
                
                }
                
                return buffer.toString() ;
                
        }
        
        /**
         * Flattens a token list into buffer in order, recursing into nested lists. No separators
         * are inserted, so tokens must carry their own spacing. Tokens that are neither Strings
         * nor lists go in through toString, e.g. a Long 5 becomes "5".
         */
        private void appendTo(ArrayList tokens,StringBuffer buffer){
                
                        for(int j=0;j<tokens.size();j++){
                                
                                if(tokens.get(j) instanceof String){
                                
                                        buffer.append(tokens.get(j)) ;
                                
                                }else if(tokens.get(j) instanceof ArrayList){
                                        
                                        ArrayList nested = (ArrayList)tokens.get(j) ;
                                        appendTo(nested,buffer) ;
                                
                                }else{
                                        
                                        buffer.append(tokens.get(j).toString()) ;
                                
                                }
                        
                        }
        }
        
        
        /**
         * Gives the name that branches assign to: the flattened case expression, or
         * the case variable when none is set.
         */
        public String getCaseExpression(){
                
                if(caseExpr != null){
                        
                        StringBuffer c = new StringBuffer() ;
                        
                        appendTo(this.caseExpr,c) ;
                        
                        return c.toString() ;
                
                }else{
                        
                        return caseVariable ;
                
                }
                
        }
        
}
