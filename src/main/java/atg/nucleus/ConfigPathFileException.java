package atg.nucleus;

import atg.core.exception.ContainerException;

/** Exception thrown when a config path file can't be found or read.
 **/

public class ConfigPathFileException
  extends ContainerException
{
  /** Version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigPathFileException.java#2 $$Change: 651448 $";

  /**
   * These constructors only forward to ContainerException. The Throwable forms wrap I/O and
   * encoding failures raised in ConfigPathFile.
   */
  public ConfigPathFileException() {}
  public ConfigPathFileException( String pStr ) { super( pStr ); }
  public ConfigPathFileException( Throwable pSourceException ) { super( pSourceException ); }
  public ConfigPathFileException( String pStr, Throwable pSourceException ) { super( pStr, pSourceException ); }
}
