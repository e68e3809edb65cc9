package atg.server.soap;

import org.apache.soap.SOAPException;
import org.apache.soap.server.DefaultConfigManager;

/**
 A ConfigManager that neither loads nor saves its registry.
 */
 
public class NucleusConfigManager extends DefaultConfigManager
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/soap/NucleusConfigManager.java#2 $$Change: 651448 $";

  /**
   Does nothing; the registry is not loaded from a file.
   */
  @Override
  public void loadRegistry() throws SOAPException {
  }

  /**
   Does nothing; the registry is not saved.
   */
  @Override
  public void saveRegistry() throws SOAPException {
  }

  /**
   Pretty prints this NucleusConfigManager for logging.
   */
  @Override
  public String toString() {
    // Gives only the class name; the registry contents are not listed.
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    return buf.toString();
  }
}
