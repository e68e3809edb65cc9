package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A method-oriented representaion of the flatten, unflatten, toString, and equals functions.
 **/
interface FlattenObject
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------

  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/FlattenObject.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------

  public void flatten (Object pVal, DataOutput pOut) 
    throws IOException, CannotFlattenException;

  /**
   * Reads only the payload. The type code byte that flatten writes first must already have been
   * consumed.
   */
  public Object unflatten (DataInput pIn) 
    throws IOException, CannotUnflattenException;

  /**
   * Produces the display text for pVal, not for this handler.
   */
  public String toString (Object pVal);

  /**
   * Compares two values of the handler's type. The implementations cast both arguments without
   * checking their type.
   */
  public boolean equals (Object pVal1, Object pVal2);
  
}
