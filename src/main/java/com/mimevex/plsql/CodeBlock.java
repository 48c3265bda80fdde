/*
 * Holds the declarations of a block and turns them into Java text. resolve walks the parsed items
 * once, converting each supported kind through its own converter against the shared symbol table,
 * and then replaces the item list with the results. toString writes an optional header followed by
 * every result, flattening results that are lists, such as those from variable resolution or
 * cursor statement generation. Output builds up in one StringBuffer field.
 */
package com.mimevex.plsql;

import com.mimevex.codegen.GeneratedStatement;

import java.util.ArrayList;
import java.util.Hashtable;

public class CodeBlock{
        
        /**
         * Shared by toString and appendItems and never cleared, so each toString call appends to
         * the text of earlier calls and returns all of it.
         */
        private StringBuffer buffer = new StringBuffer() ;
        
        /**
         * Parsed declarations before resolve and their converted forms after it; an entry that is
         * a list is written flattened, without the separator.
         */
        private ArrayList             items                   ;
        
        /**
         * Written, followed by a newline, after each non-list item in toString; null writes
         * nothing between items.
         */
        private String                separator               ;
        
        private String                label                   ;
        
        private Comment               header                  ;
        
        /**
         * Reassigned for each nested routine, so after resolve it refers to the class built for
         * the last routine in the list.
         */
        private ClassDeclaration      group                   ; 
        
        /**
         * Rebuilds the item list from scratch. Only PlSqlVariable, RoutineDefinition,
         * CursorDeclaration and TypeDeclaration items carry over; anything else is dropped. A null
         * list becomes an empty one.
         */
        public CodeBlock resolve(Hashtable symbolTable)throws ConvertException,Exception{
                
                // Results are collected separately and swapped in at the end, so an exception
                // part-way through leaves items as parsed.
                ArrayList resolved      =       new ArrayList() ;
                
                if(items != null){
                        
                        for(int i=0;i<items.size();i++){
                                
                                if(items.get(i) instanceof PlSqlVariable){
                                        // Try to resolve this variable
                                        PlSqlVariable variable = (PlSqlVariable)items.get(i) ;
                                        // The variable's resolve may yield null, a single object
                                        // or a list of declarations.
                                        Object     value       = variable.resolve(symbolTable) ;
                                        // A null result adds nothing, so that variable produces no
                                        // output.
                                        if(value != null){
                                                
                                                if(value instanceof ArrayList){
                                                        
                                                        // We are returned a list of declarations
                                                        for(int j=0;j<((ArrayList)value).size();j++){
                                                                // Each declaration is added on its own, which lifts
                                                                // the returned list into the block's top level so
                                                                // that each one gets the separator.
                                                                resolved.add(((ArrayList)value).get(j)) ;
                                                        }
                                                        
                                                }else{
                                                        
                                                        resolved.add(value) ;
                                                        
                                                }
                                                
                                                
                                        }
                                        
                                }
                                
                                if(items.get(i) instanceof RoutineDefinition){
                                        
                                        
                                        // This a nested procedure or function definition:
                                        // first create a new java class that holds its method
                                        group = new ClassDeclaration() ;
                                        
                                        // Every routine gets its own class declaration, named after
                                        // the built statement, and the group field keeps only the
                                        // most recent one. The routine is marked nested before it
                                        // is built.
                                        ArrayList staticBody     = new ArrayList() ;
                                        
                                        RoutineDefinition  routine = (RoutineDefinition)items.get(i) ;
                                        
                                        // mark the routine as nested
                                        routine.setNested(true) ;
                                        
                                        GeneratedStatement statement        = routine.build(symbolTable) ;
                                        
                                        // Set up the group
                                        group.setName(statement.getMethodName()) ;
                                        // The generated class holds exactly one member, the
                                        // routine's built statement.
                                        staticBody.add(statement) ;
                                        group.setMembers(staticBody) ;
                                        
                                        resolved.add(group) ;
                                        
                                }
                                
                                if(items.get(i) instanceof CursorDeclaration){
                                        
                                        CursorDeclaration      decl       =     (CursorDeclaration)items.get(i) ;
                                        
                                        // The cursor's statements are kept as one nested list
                                        // entry, which toString writes through appendItems with no
                                        // separator between or after them.
                                        ArrayList statements = decl.generateStatements(symbolTable) ;
                                        
                                        resolved.add(statements) ;
                                }
                                
                                if(items.get(i) instanceof TypeDeclaration){
                                        
                                        TypeDeclaration decl = (TypeDeclaration)items.get(i) ;
                                        
                                        // Whatever registerType returns is stored as a single item
                                        // and later written through its toString, or flattened if
                                        // it is a list.
                                        resolved.add(decl.registerType(symbolTable)) ;
                                
                                }
                                
                        }
                        
                }
                
                // Replaces the parsed items, so a second resolve would keep only entries that are
                // still of the four handled types.
                setItems(resolved) ;
                
                return this ;
                
        }
        
        public void setHeader(Comment header){
                
                this.header = header ;
                
        }
        
        public void setLabel(String label){
                
                        this.label      =       label ;
                        
        }
        
        public void setItems(ArrayList items){
                
                this.items = items ;
                
        }
        
        public void setSeparator(String separator){
                
                this.separator = separator ;
                
        }
        
        /**
         * The header comes first, then each item in list order.
         */
        public String toString(){
                
                
                if(header != null)
                        buffer.append(header.toString()) ;
                
                if(items != null){
                        
                        for(int i=0;i<items.size();i++){
                                
                                if(items.get(i) instanceof ArrayList){
                                        
                                        appendItems((ArrayList)items.get(i)) ;
                                        
                                
                                }else{
                                
                                        buffer.append(items.get(i).toString()) ;
                                        // The separator and a newline follow only non-list items,
                                        // e.g. separator ";" after two variable items A and B
                                        // gives "A;\nB;\n", where A and B stand for their text.
                                        if(separator != null)buffer.append(separator).append("\n") ;
                                
                                }
                                
                                
                        }
                        
                }
                
                
                return  buffer.toString() ;
                
        }
        
        /**
         * Depth-first flattening of nested lists into the shared buffer, writing each element's
         * toString with nothing between elements.
         */
        public void appendItems(ArrayList list){
                
                for(int count=0;count<list.size();count++){
                    
                        if(list.get(count) instanceof ArrayList){
                                
                                appendItems((ArrayList)list.get(count)) ;
                                
                        }else{
                    
                                buffer.append(list.get(count).toString()) ;
                    
                        }
                }
        }
        
}
