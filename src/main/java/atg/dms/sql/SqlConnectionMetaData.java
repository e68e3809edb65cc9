package atg.dms.sql;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.jms.ConnectionMetaData;
import javax.jms.JMSException;

//--------------------------------------------------------------------------------
/**
 * This is the SQLDMS implementation of the JMS ConnectionMetaData interface.
 */

public class SqlConnectionMetaData implements ConnectionMetaData
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlConnectionMetaData.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Default constructor.
   */

  SqlConnectionMetaData() {
  } // SqlConnectionMetaData()

  //-------------------------------------
  /**
   * Returns the JMS API version.
   */

  public String getJMSVersion()
    throws JMSException
  {
    // This string must stay consistent with getJMSMajorVersion() and getJMSMinorVersion(), which
    // give 1 and 2.
    return "1.0.2";
  }

  //-------------------------------------
  /**
   * Returns the JMS major API version.
   */

  public int getJMSMajorVersion()
    throws JMSException
  {
    return 1;
  }

  //-------------------------------------
  /**
   * Returns the JMS minor API version.
   */

  public int getJMSMinorVersion()
    throws JMSException
  {
    return 2;
  }

  //-------------------------------------
  /**
   * Returns the JMS provider name.
   */

  public String getJMSProviderName()
    throws JMSException
  {
    return "DynamoBoboMessagingService";
  }

  //-------------------------------------
  /**
   * Returns the JMS provider version.
   */

  public String getProviderVersion()
    throws JMSException
  {
    // This string must stay consistent with getProviderMajorVersion() and
    // getProviderMinorVersion(), which give 1 and 0.
    return "1.0";
  }

  //-------------------------------------
  /**
   * Returns the JMS provider major API version.
   */

  public int getProviderMajorVersion()
    throws JMSException
  {
    return 1;
  }

  //-------------------------------------
  /**
   * Returns the JMS provider minor API version.
   */

  public int getProviderMinorVersion()
    throws JMSException
  {
    return 0;
  }

  //-------------------------------------
  /**
   * Returns an enumeration of the JMSX property names.
   */

  public Enumeration getJMSXPropertyNames()
    throws JMSException
  {
    // No JMSX properties are supported: the enumeration is always empty, and nextElement() throws
    // as the Enumeration contract requires.
    return new Enumeration() {
      public static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/dms/sql/SqlConnectionMetaData.java#2 $$Change: 651448 $";

      public boolean hasMoreElements() {
        return false;
      }

      public Object nextElement() {
        throw new NoSuchElementException();
      }
    };
  }

}
