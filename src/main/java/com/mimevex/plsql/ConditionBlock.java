/*
 * Prepares one named handler block for output. resolve first checks whether the key is already a
 * symbol. If it is, the block is marked failed; otherwise the earliest MatchStatement among the
 * body's top-level items is recorded. resolve then builds a final int declaration when the key has
 * an Integer entry in ExceptionMappings, and finally converts the body. toString writes the header
 * and the body, so its output reflects the converted body only after resolve.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A block keyed by a name. If the key is already a symbol (a user exception), the block is marked
 * failed. Otherwise it records the body's first MatchStatement.
 */
public class ConditionBlock{
        
        private String                  variable        ;
        
        private String                  key             ;
        
        private String                  text            ;
        
        private StatementConverter2     body            ;
        
        private Comment                 header          ;
        
        private String                  errorName       ;  
        
        /**
         * Set by resolve when the key names an existing symbol; callers read it through isFailed.
         */
        private boolean                 failed          = false ;
        
        /**
         * Stays null for a failed block or for a body with no top-level MatchStatement.
         */
        private MatchStatement          match           = null ;
        
        /**
         * The final int declaration built by resolve, or null when the key has no Integer mapping.
         */
        private PlSqlVariable           statement       ;
        
        private StringBuffer            buffer          = new StringBuffer() ;
        
        private String                  type            ;
        
        public void setErrorName(String errorName){
            
                this.errorName = errorName ;
                
        }
        
        public MatchStatement getMatch(){
        
            return match ;
        
        }
        
        public void setHeader(Comment header){
                
                this.header = header ;
                
        }
        
        public void setVariable(String variable){
                
                this.variable = variable ;
                
        }
        
        public void setKey(String key){
                
                this.key = key ;
                
        }
        
        public String getKey(){
        
            return this.key ;
        
        }
        
        public void setText(String text){
                
                this.text = text ;
                
        }
        
        public void setBody(StatementConverter2 body){
                
                this.body = body ;
                
        }
        
        public StatementConverter2 getBody(){
            
                return body ;
        
        }
        
        public boolean isFailed(){
                
                return failed ;
                
        }
        
        /**
         * key must be non-null, since it is lowercased and uppercased here. The body is converted
         * whether or not the block failed.
         */
        public ConditionBlock resolve(Hashtable symbolTable)throws ConvertException,Exception{
                
                // Both the key as given and its lowercase form are looked up, so key "MyErr"
                // matches a symbol stored as "myerr".
                if(symbolTable.containsKey(this.key) || symbolTable.containsKey(this.key.toLowerCase())){
                        
                        failed = true ;
                
                }else{
                        
                        // Find the first matching statement in the body
                        ArrayList items = body.getItems() ;
                        
                        // The walk runs from the last item to the first and overwrites match on
                        // each hit, so the value left is the lowest-index MatchStatement; nested
                        // items are not searched.
                        for(int i=items.size()-1;i>=0;i--){
                                
                                Object item      = items.get(i) ;
                                
                                if(item instanceof MatchStatement){
                                        
                                        this.match      = (MatchStatement)item ;    
                                
                                }
                                
                        }
                        
                }
                
                // For a known named constant, declare it as a final int
                if(ExceptionMappings.mappings.containsKey(this.key.toUpperCase()) && ExceptionMappings.mappings.get(this.key.toUpperCase()) instanceof Integer){
                        
                        String          value   = ((Integer)ExceptionMappings.mappings.get(this.key.toUpperCase())).toString() ;
                        
                        // Generate a statement
                        statement               = new PlSqlVariable() ;
                        
                        // The declaration is built from the uppercased key, so key my_err mapped
                        // to Integer 42 gives the parts final, int, MY_ERR, =, 42 and ;.
                        statement.setVariableName(this.key.toUpperCase()) ;
                        statement.setDataType("int") ;
                        statement.setTerminator(";") ;
                        statement.setModifier("final") ;
                        statement.setEqual("=") ;
                        
                        ArrayList      expression = new ArrayList() ;
                        expression.add(value) ;
                        statement.setExpression(expression) ;
                        
                }
                
                // Conversion runs after the MatchStatement scan, so match refers to an item of the
                // parsed body, not of the converted one.
                body            = body.convert(symbolTable) ;
                
                return this ;
                
        }
        
        public PlSqlVariable getStatement(){
                
                return statement ;
                
        }
        
        public void setType(String type){
                
                this.type = type ;
                
        }
        
        public String getType(){
                
                return this.type ;
                
        }
        
        public String toString(){
                
                // A new local buffer on each call, so repeated toString calls give the same text.
                StringBuffer buffer = new StringBuffer() ;
                
                if(header != null)
                        buffer.append(header.toString()) ;
                
                if(errorName != null){
                    
                        // errorName, when set, is passed to the body as its indent before
                        // rendering.
                        body.setIndent(errorName) ;
                
                }
                
                
                buffer.append(body.toString()) ;
                
                // A handled user exception is not propagated, as with every other handler.
                return buffer.toString() ;
                
        }
        
}
