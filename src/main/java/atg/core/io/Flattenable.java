package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An interface that should be implemented by those objects which want to flatten and unflatten themselves.
 **/
public interface Flattenable
{

  //----------------------------------------------------------------------------
  // CONSTANTS
  //----------------------------------------------------------------------------

  /**
   * The version string for this class.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/io/Flattenable.java#2 $$Change: 651448 $";
  
  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------

  /**
   * Flatten this object into the given output stream.
   **/
  public void flatten (DataOutput pOut) throws IOException;

  /**
   * Unflatten this object from the given input stream.
   **/
  public void unflatten (DataInput pIn) throws IOException;

}
