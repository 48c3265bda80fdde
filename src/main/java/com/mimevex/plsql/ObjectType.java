package com.mimevex.plsql;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/*
 * Contains the details of an object declaration in a source sql.
 */

public class ObjectType implements Serializable {
    private String objectName;
    private String openBrace;
    private String closeBrace;
    private ArrayList expressionLines;
    
    public ObjectType() {

    }
    
    /**
     * @param objectName the objectName to set
     */
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
    /**
     * @param openBrace the openBrace to set
     */
    public void setOpenBrace(String openBrace) {
        this.openBrace = openBrace;
    }
    
    /**
     * @param expressionLines the expressionLines to set
     */
    public void setExpressionLines(ArrayList expressionLines) {
        this.expressionLines = expressionLines;
    }
    /**
     * @param closeBrace the closeBrace to set
     */
    public void setCloseBrace(String closeBrace) {
        this.closeBrace = closeBrace;
    }
    
    /**
     * Method to write the contents into a file 
     */
    public void write(PrintWriter pWriter) {
        // Writes "KEY :: value" lines and omits null fields. read matches keys, not positions, so
        // the order is free.
        try {
            if (closeBrace != null) {
               pWriter.println ("CLOSE_BRACE             ::  " + closeBrace);
            }
            if (objectName != null) {
                pWriter.println ("OBJECT                  ::  " + objectName);
            }
            if (openBrace != null) {
                pWriter.println ("OPEN_BRACE              ::  " + openBrace);
            }
            if (expressionLines != null) {
            	pWriter.println ("BEGIN_EXPRESSION");
				CursorDeclaration.writeExpressions(pWriter, expressionLines);
			}
            // read stops at this marker, so several declarations can follow each other in one
            // stream.
            pWriter.println ("END_OBJECT_DECLARATION");

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    
    /**
     * Method to read the object declaration persisted into a file 
     */
    public void read(BufferedReader breader) {
        try {
            String inputLine = breader.readLine();
            while (inputLine != null) {
                
                // "::" is a set of delimiter characters, so every single colon splits. A value
                // such as "a:b" is read back as just "a".
                StringTokenizer tokens = new StringTokenizer(inputLine, "::");
                
                String key = "";
                String value = null;
                // A blank line leaves key empty and matches no key.
                if (tokens.hasMoreTokens()) {                   
                    key = tokens.nextToken().trim();
                    if (tokens.hasMoreTokens())
                        value = tokens.nextToken().trim();
                }
                
                if (key.equalsIgnoreCase("END_OBJECT_DECLARATION")) {
                    break;
                } else if (key.equalsIgnoreCase("CLOSE_BRACE")) {
                    this.closeBrace = value;
                } else if (key.equalsIgnoreCase("OBJECT")) {
                    this.objectName = value;
                } else if (key.equalsIgnoreCase("OPEN_BRACE")) {
                    this.openBrace = value;
                } else if (key.equalsIgnoreCase("BEGIN_EXPRESSION")) {
                	// The expression lines that follow are read by
                	// CursorDeclaration.readExpressions.
                	this.expressionLines = CursorDeclaration.readExpressions(breader);
				}
                inputLine = breader.readLine();
            }          

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
