/*
 * Writes an object that serializes itself as a tag byte, its class name and then whatever the
 * object's own flatten writes. Reading loads that class by name, checks that it implements
 * Flattenable, builds it with its no-argument constructor and lets it read its own fields. Any
 * lookup, type or construction failure is turned into CannotUnflattenException.
 */
package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Handle flatten and unflatten methods on a simple object.
 **/
class FlattenFlattenable
  implements FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------

  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenFlattenable.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------

  /**
   * Flatten the given object.
   **/
  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException
  {
    // Tag 100 goes ahead of the class name. unflatten starts reading at the class name, so the tag
    // must already have been consumed when it is called.
    pOut.write (100);
    pOut.writeUTF (pVal.getClass().getName());
    ((Flattenable) pVal).flatten (pOut);
  }

  /**
   * Unflatten the given object.
   **/
  public Object unflatten (DataInput pIn) 
    throws IOException, CannotUnflattenException
  {
    String classname = Flatten.readUTF (pIn);
    try {
      // Check the type before initializing or instantiating the named class
      Class cls = Class.forName (classname, false, FlattenFlattenable.class.getClassLoader());
      // Passing false to forName loads the class without initializing it. A class that is not
      // Flattenable is therefore rejected before its static initializer or constructor can run.
      if (!Flattenable.class.isAssignableFrom (cls)) {
        throw new CannotUnflattenException ();
      }
      // This is reached only for Flattenable classes. Abstract classes, or classes without an
      // accessible no-argument constructor, end up in the catch blocks below.
      Object obj = cls.newInstance();
      ((Flattenable) obj).unflatten (pIn);
      return obj;
    }
    catch (ClassNotFoundException exc) {
      throw new CannotUnflattenException ();
    }
    catch (InstantiationException exc) {
      throw new CannotUnflattenException ();
    }
    catch (IllegalAccessException exc) {
      throw new CannotUnflattenException ();
    }
    catch (NoSuchMethodError exc) {
      throw new CannotUnflattenException
        (classname + " must implement a public constructor with no arguments");
    }
  }

  public String toString (Object pVal) {
    return pVal.toString();
  }

  public boolean equals (Object pVal1, Object pVal2) {
    return pVal1.equals (pVal2);
  }

}
