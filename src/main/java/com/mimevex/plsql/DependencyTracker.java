/*
 * A serializable holder for a list of items that can be written to disk with Java serialization.
 */
package com.mimevex.plsql;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a list of items that can be serialised
 * under the serialised_objects directory.
 */
public class DependencyTracker implements Serializable{
  private ArrayList items = new ArrayList();

  public DependencyTracker() {
  }


  public void setItems(ArrayList items) {
    this.items = items;
  }


  public ArrayList getItems() {
    return items;
  }
  /**
   * Writes only the items list, not this object, to serialised_objects/<package>/<package>; mkdir
   * creates no parent directories, so serialised_objects must already exist.
   */
  public void saveTo(String packageName)throws Exception{
    new File("serialised_objects/"+packageName).mkdir();
    FileOutputStream fileOut =new FileOutputStream("serialised_objects/"+packageName+"/"+packageName);
    ObjectOutputStream objOut =new ObjectOutputStream(fileOut);
    
    objOut.writeObject(items);
    objOut.close();
    
  }
}
