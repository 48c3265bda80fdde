/*
 * A serializable record that describes a user-defined type and carries an arbitrary payload.
 * persist writes the whole record to serialised_objects/UDT under its lowercased key. When the
 * class loads, it reads every file in that directory back and registers table, varray or object
 * type payloads in PackageDeclaration.registry under the lowercased key.
 */
package com.mimevex.plsql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UdtRecord implements Serializable{

	private String name;
	private String table;
	private String key;
	private String description;
	private Object payload;
	static{
		try{
		 loadAll();
		}catch(Exception ex){
			System.out.println("Error Loading Serialised Objects "+ex);
		} 
		
	}
	public void setName(String name){
		this.name = name;
	}
	public void setTable(String tbl){
		this.table = tbl;
	}
	public void setKey(String key){
		this.key = key;
	}
	public void setDescription(String descr){
		this.description = descr;
	}
	public void setPayload(Object payload){
		this.payload = payload;
	}
	/**
	 * Returns the key field, which is also the source of the file name and registry key.
	 */
	public String getName(){
		return this.key;
	}
	public Object getPayload(){
		return this.payload;
	}
	public UdtRecord persist(){
		this.writeToFile();
		return this;
	}
	/**
	 * Stores the udt record to a file
	 * by serialising the objects
	 */
	public void writeToFile(){
	  	File dir;
		try {
		  //check UDT dir is there or not
		  //if not create it
		  dir = new File("serialised_objects/UDT");
		  // mkdir creates only the UDT level, so serialised_objects must exist for the write below
		  // to succeed.
		  if(!dir.exists()){
		    dir.mkdir();
		    if(dir.exists()){
		      //dir created
		    }
		  }
			// A null key throws here and, like any write failure, is only printed; keys that
			// differ only in case share one file.
			FileOutputStream fout = new FileOutputStream(new File("serialised_objects/UDT/"+this.key.toLowerCase()));
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			// Serializes the entire record including its payload, so the payload must be
			// Serializable.
			oos.writeObject(this);
			oos.close();
		} 
		catch (Exception e) {
			e.printStackTrace();    
		}
	}
	/**
	 * Loads all the UDTs stored in the UDT directory
	 * and puts them into the package registry
	 */
	   public static void loadAll(){
	     File dir = new File("serialised_objects/UDT");
	     if(dir.exists()){
	          String[] udtFiles = dir.list();
	          File aFile;
	          FileInputStream fin;
	          String name;
	          // A file that cannot be read or cast is reported and skipped, and the loop continues
	          // with the next one.
	          for(int i=0;i<udtFiles.length;i++){
	            aFile = new File("serialised_objects/UDT/"+udtFiles[i]);  
	            try {
	              fin = new FileInputStream(aFile);
	              ObjectInputStream oin = new ObjectInputStream(fin);
	              UdtRecord udt = (UdtRecord) (oin.readObject());
	              name = udt.key;
	              //This is to find the type of the stored object
	              //So that it can be put into the package registry
	              Object obj = udt.getPayload();
	              // Payloads of any other type are read but not registered.
	              if(obj!= null){
	                if(obj instanceof PlSqlTableDeclaration){
                      PackageDeclaration.registry.put(name.toLowerCase(),obj);
                  }
	                if(obj instanceof VarrayDeclaration){
                      PackageDeclaration.registry.put(name.toLowerCase(),obj);
                  }
	                else if(obj instanceof ObjectType){
                      PackageDeclaration.registry.put(name.toLowerCase(),obj);
                  }
	              }
	              
	            } catch (FileNotFoundException e) {
	              e.printStackTrace();
	            } catch (IOException e) {
	              e.printStackTrace();
	            } catch(Exception ex){
	              ex.printStackTrace();
	            }
	          }
	        }
	      }
	   
}
