package atg.security;

import atg.service.datacollection.DataListener;

import java.util.Date;

/**
 *   This class provides a default listener which writes all events to standard out.
 */

public class ConsoleAccessLogger
  implements DataListener
{
  //-----------------------------------
  /**
   *   Class version string
   */
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/ConsoleAccessLogger.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------------
  // MEMBERS
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**   
   *   This is the event notification method.
   *   @param pData the data item; only AccessEvent objects are logged.
   */
  
  public void addDataItem( Object pData )
  {
    if( pData instanceof AccessEvent ) {
      AccessEvent event = (AccessEvent) pData;
      
      System.out.println(
        new Date( event.getTimestamp() ).toString() + " " +
	(event instanceof AccessAllowedEvent ? "ALLOWED" : "DENIED" ) + " " +
	event.getPersona().getName() + " " +
	event.getAccessRight().getName() + " " +
	event.getResourceName() );
    }
  }

}
