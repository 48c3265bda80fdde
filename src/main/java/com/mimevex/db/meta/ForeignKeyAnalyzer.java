/*
 * Orders tables so that tables referenced by foreign keys move ahead of the tables that reference
 * them. sortTablesByDependency uses DatabaseMetaData.getImportedKeys to map each table to the
 * tables it imports keys from, fills the public static fields, then calls topologicalSort, which
 * walks that map depth first and records cycles and self-references in two static sets.
 * getCyclicDependencies and getSelfRefTables write those sets to files in a working directory or,
 * when no sort has run, read them back from there. extractForeignConstraints separately moves the
 * foreign keys of a parsed CREATE TABLE statement into ALTER TABLE statements.
 */
package com.mimevex.db.meta;

import com.adventnet.swissqlapi.sql.statement.create.ConstraintClause;
import com.adventnet.swissqlapi.sql.statement.create.ConstraintType;
import com.adventnet.swissqlapi.sql.statement.create.CreateColumn;
import com.adventnet.swissqlapi.sql.statement.create.CreateQueryStatement;
import com.adventnet.swissqlapi.sql.statement.create.ForeignConstraintClause;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ForeignKeyAnalyzer {

	/**
	 * Both sets stay null until topologicalSort or a successful file read assigns them; the two
	 * get methods use that null to choose between reading the file and writing it.
	 */
	private static Set cyclicTables = null;
	private static final String cyclicFileName = "cyclicdependencies.txt";
	private static final String selfRefFileName = "TablesWithSelfReferencingFKCols.txt";
	private static Set selfRefTables =null;
	/**
	 * Set by sortTablesByDependency to its dependency map: table name to the distinct tables it
	 * imports keys from; a table with no foreign keys has no entry.
	 */
	public static HashMap tableForeignKeys = new HashMap();
	/**
	 * One entry per imported-key row, in row order; the entry at the same index in
	 * referencedKeyColumns holds that row's foreign-key table and column.
	 */
	public static ArrayList importedKeyColumns = new ArrayList();
	public static ArrayList referencedKeyColumns = new ArrayList();
	public static ArrayList sortedTables = new ArrayList();
	
    /**
     * Returns the input names reordered; a referenced table missing from the input is never added.
     * Each table's ResultSet is closed only after it has been fully read.
     */
    public static String[] sortTablesByDependency(String[] tables, Connection con, String catalog, String schema) throws SQLException {

        int tableslen = tables.length;
        
        DatabaseMetaData dmd = con.getMetaData();
        Map dependencyMap = new HashMap();
        
        tableForeignKeys = new HashMap();
        importedKeyColumns = new ArrayList();
        referencedKeyColumns = new ArrayList();
        
        for(int i=0;i < tableslen; i++) {
            String table = tables[i];            
            List importedTables = new ArrayList();
            
            ResultSet fks = dmd.getImportedKeys(catalog, schema, table);
            
            while(fks.next()){
                // Standard getImportedKeys columns: 3 and 4 are the referenced primary-key table
                // and column, 7 and 8 this table's foreign-key table and column.
                String pktable = fks.getString(3);
                
                // A composite key gives one row per column, so the same primary-key table can
                // recur; this check keeps importedTables distinct.
                if(!importedTables.contains(pktable)){
                	importedTables.add(pktable);
                }
                
                String fktable = fks.getString(7);
                TableColumn importedKey = new TableColumn();
                importedKey.setTableName(pktable);
                importedKey.setColumnName(fks.getString(4));
                importedKeyColumns.add(importedKey);
                
                TableColumn refKey = new TableColumn();
                refKey.setTableName(fktable);
                refKey.setColumnName(fks.getString(8));
                referencedKeyColumns.add(refKey);
            }
            
            if(importedTables.size() > 0) {
                dependencyMap.put(table, importedTables);
            }
            
            fks.close();
        }
        
        
        List sortedList = topologicalSort(dependencyMap, tables);
        
        if(sortedList instanceof ArrayList){
        	sortedTables = (ArrayList) sortedList;
        }
        
        tableForeignKeys = (HashMap) dependencyMap;
        return (String[]) sortedList.toArray(new String[sortedList.size()]);
    }
    
    /**
     * Resets both sets on every call, so later get calls write files instead of reading them.
     * Starts from the input order and visits each table as the root of its own walk.
     */
    public static List topologicalSort(Map dependencyMap, String[] allTables) {
    	cyclicTables = new LinkedHashSet();
    	selfRefTables = new LinkedHashSet();
    	
        ArrayList sortedOrder = new ArrayList(Arrays.asList(allTables));
        
        for (int i = 0; i < allTables.length; i++) {
            List visited = new ArrayList();
            String table = allTables[i];
            visitTable( dependencyMap, table, table, sortedOrder, visited);
        }
        
        return sortedOrder;
    }
    
    /**
     * parent is the root of the walk and visited the path from it to ptable. Each child gets its
     * own copy of the path, so sibling branches do not see each other's tables.
     */
    private static void visitTable(Map dependencyMap, String parent, String ptable, List sortedOrder, List visited) {
    	List children = (List)dependencyMap.get(ptable);
    	visited.add(ptable);
    	if(children == null) {
    		return;
    	}
    	
    	int pidx = sortedOrder.indexOf(ptable);
    	int size = children.size();
    	
    	for (int i = 0; i < size; i++){
    		List fvisited = new ArrayList();
    		fvisited.addAll(visited);
         
    		String cTable = (String)children.get(i);
    		
    		// A child already on the path closes a loop; the root is always the path's first
    		// element, so a child equal to parent is found at index 0.
    		int index = fvisited.indexOf(cTable);
    		if(cTable.equals(parent) || (index != -1)) {
    			int vsize = fvisited.size();	
    			// An earlier path table means the path from it to ptable is a cycle, e.g. path [A,
    			// B] with B importing A records [A, B]. Skipping that branch is what ends the
    			// recursion on cycles.
    			if(index!=vsize-1){
    				List cvlist = fvisited.subList(index, vsize);
    				cyclicTables.addAll(cvlist);
    				System.out.println("The following table(s) are cyclic dependant: "+cvlist);
    				continue;
    			}else{
    				// Index at the path's end means ptable imports from itself; it is only
    				// recorded, and since its position equals pidx the move below does nothing.
    				selfRefTables.add(cTable);
    			}
    		}
    		
    		int oidx = sortedOrder.indexOf(cTable);
    		
    		// Only a child placed after ptable moves; a child absent from the order has index -1
    		// and stays out. Traced: [orders, customers, products] with orders importing both
    		// gives [customers, orders, products], then [products, customers, orders].
    		if(oidx > pidx) {
    			sortedOrder.remove(oidx);
    			// After removal, inserting at pidx - 1 puts the child ahead of ptable's
    			// predecessor too: [A, B, C] with B importing C becomes [C, A, B].
    			if(pidx > 0 ){
    				sortedOrder.add(pidx-1, cTable);
    			}else if(pidx == 0){
    				sortedOrder.add(0, cTable);
    			}
    			
    			// Recursing from the child's new position pulls the tables it imports from ahead
    			// of it in turn.
    			visitTable(dependencyMap, parent, cTable, sortedOrder, fvisited);
    			
    			// Moves can shift ptable to the right; without this refresh later children would
    			// be compared with a stale index.
    			pidx = sortedOrder.indexOf(ptable);
    		}
    	}
    }
    
    /**
     * A null set means no sort has run, so the list is read from cyclicFileName in workingDir, or
     * null if that file is missing or empty. Otherwise the set is written, only when non-empty, so
     * an empty set leaves any existing file as it is, and copied into a new list.
     */
    public static List getCyclicDependencies(String workingDir) throws IOException{
    	
    	if(cyclicTables == null){
    		System.out.println("Reading cyclic dependencies from file: "+cyclicFileName);
    		return readCyclicDependencies(workingDir);
    	}else{
    		System.out.println("Writing cyclic dependencies to file: "+cyclicFileName);
    		writeCyclicDependencies(workingDir);
    		System.out.println("All cyclic dependant tables: "+cyclicTables);
    		return new ArrayList(cyclicTables);
    	}
    }

    /**
     * Same read-or-write choice as getCyclicDependencies, except that an empty set after a sort
     * returns null rather than an empty list.
     */
    public static List getSelfRefTables(String workingDir) throws IOException{
    	
    	if(selfRefTables == null){
    		System.out.println("Reading table names with self ref FK cols from file: "+selfRefFileName);
    		return readSelfRefTables(workingDir);
    	}else{
    		if(selfRefTables.size()==0){
    			System.out.println("NO table has self referencing FK cols.");
    			return null;
    		}else{
    			System.out.println("Writing table names with self ref FK cols to file: "+selfRefFileName);
    			writeSelfRefTables(workingDir);
    			System.out.println("Tables with self referencing FK cols: "+selfRefTables);
    			return new ArrayList(selfRefTables);
    		}
    	}
    }

    /**
     * One table name per line. A non-empty file also fills selfRefTables, so later calls take the
     * write branch; a missing or empty file returns null and leaves the field null.
     */
    private static List readSelfRefTables(String workingDir) throws IOException{
    	ArrayList srefList = new ArrayList();
    	BufferedReader reader = null;
    	FileReader fr = null;
    	File selfRefFile = null;
    	
    	try{
    		selfRefFile = new File(workingDir, selfRefFileName);
    		if(selfRefFile.exists()){
    			fr = new FileReader(selfRefFile);
    			reader = new BufferedReader(fr);
    			String line = null;
    			while ((line = reader.readLine()) != null){
    				srefList.add(line);
    			}
    		}
    	}finally{
    		if(reader!=null){
    			reader.close();
    		}
    		if(fr!=null){
    			fr.close();
    		}
    	}
    	
    	if(srefList.size()!=0){
    		selfRefTables = new LinkedHashSet(srefList);
    		System.out.println("Tables with self referencing FK cols: "+selfRefTables);
    		
    		return srefList;
    	}
    	
    	return null;
    }
    
    /**
     * Overwrites the file with one table name per line, in the set's insertion order.
     */
    private static void writeSelfRefTables(String workingDir) throws IOException{
    	if(selfRefTables.size()!=0){
    		FileWriter fw = null;
    		BufferedWriter writer = null;
    		try{
    			File selfRefFile = new File(workingDir, selfRefFileName);
    			fw = new FileWriter(selfRefFile);
    			writer = new BufferedWriter(fw);
    			Iterator i = selfRefTables.iterator();
    			while(i.hasNext()){
    				String table = (String)i.next();
    				writer.write(table);
    				writer.newLine();
    			}
    		}finally{
    			if(writer!=null){
    				writer.close();
    			}
    			if(fw!=null){
    				fw.close();
    			}
    		}
    	}
    }

    /**
     * Same file format as writeSelfRefTables, for the cyclic set.
     */
    private static void writeCyclicDependencies(String workingDir) throws IOException{
    	if(cyclicTables.size()!=0){
    		FileWriter fw = null;
    		BufferedWriter writer = null;
    		try{
    			File fCycle = new File(workingDir, cyclicFileName);
    			fw = new FileWriter(fCycle);
    			writer = new BufferedWriter(fw);
    			Iterator i = cyclicTables.iterator();
    			while(i.hasNext()){
    				String table = (String)i.next();
    				writer.write(table);
    				writer.newLine();
    			}
    		}finally{
    			if(writer!=null){
    				writer.close();
    			}
    			if(fw!=null){
    				fw.close();
    			}
    		}
    	}
    }
    
    /**
     * Mirrors readSelfRefTables for cyclicFileName and cyclicTables.
     */
    private static List readCyclicDependencies(String workingDir) throws IOException{
    	ArrayList cycleList = new ArrayList();
    	BufferedReader reader = null;
    	FileReader fr = null;
    	File fCycle = null;
    	
    	try{
    		fCycle = new File(workingDir, cyclicFileName);
    		if(fCycle.exists()){
    			fr = new FileReader(fCycle);
    			reader = new BufferedReader(fr);
    			String line = null;
    			while ((line = reader.readLine()) != null){
    				cycleList.add(line);
    			}
    		}
    	}finally{
    		if(reader!=null){
    			reader.close();
    		}
    		if(fr!=null){
    			fr.close();
    		}
    	}
    	
    	if(cycleList.size()!=0){
    		cyclicTables = new LinkedHashSet(cycleList);
    		System.out.println("All cyclic dependant tables: "+cyclicTables);
    		return cycleList;
    	}
    	
    	return null;
    }
    
    
    /**
     * Mutates cqs. Foreign-key clauses are taken out of the entries of its column list, and an
     * entry left with nothing else is left out of it. Each such clause is returned as an
     * "alter table <table> add [constraint <name>] ..." statement.
     */
    public static List extractForeignConstraints(CreateQueryStatement cqs){
		List foreignConsList = new ArrayList();
		// Uses the table object's string form, so the prefix names the table as the parsed
		// statement prints it.
		String alterPrefix = "alter table "+cqs.getTableObject().toString()+" add ";
		
		Vector colVct = cqs.getColumnNames();
		int colsSize = colVct.size();
		
		Vector newColVct  = new Vector();
		
		for(int i = 0 ; i < colsSize ; i++){
			CreateColumn cc = (CreateColumn)colVct.get(i);
			Vector conVct = cc.getConstraintClause();
			boolean addCC = true; //true to add it to column list
			if(conVct!=null){
				int conSize = conVct.size(); 
				for(int j = 0 ; j < conSize ; j++){
					ConstraintClause clause = (ConstraintClause)conVct.get(j);
					ConstraintType  ct= clause.getConstraintType();
					if(ct instanceof ForeignConstraintClause){
						// only the foreign key leaves the entry; an entry left empty was a table constraint
						conVct.remove(j--);
						// Stepping j back and shrinking conSize keeps the loop on the clause that
						// slid into the removed slot.
						conSize--;
						// Recomputed after each removal, so with several foreign keys the last one
						// decides; an entry with none keeps addCC true.
						addCC = cc.toString().length() > 0;
						// The constraint keyword and name are added only when the clause has a
						// name; the rest is the constraint type's own string form.
						foreignConsList.add(alterPrefix + (clause.getConstraintName() == null ? "" : "constraint " + clause.getConstraintName() +" ")+ ct.toString());
					}
				}
			}//end of conVct null check
			if(addCC){
				newColVct.add(cc);
			}
		}
		// The filtered vector replaces the statement's column list, so the caller's cqs no longer
		// prints the extracted foreign keys.
		cqs.setColumnNames(newColVct);
		return foreignConsList;
    }
    
}
