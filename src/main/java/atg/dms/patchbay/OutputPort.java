package atg.dms.patchbay;

import atg.nucleus.ServiceException;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

class OutputPort
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/OutputPort.java#2 $$Change: 651448 $";


  ///////////////////////////////////////////////////////////////////////////
  //
  // Properties
  //

  ElementManager mElementManager;
  public ElementManager getElementManager()
  {
    return mElementManager;
  }
  public void setElementManager(ElementManager pElementManager)
  {
    mElementManager = pElementManager;
  }

    
  String mPortName;
  public String getPortName()
  {
    return mPortName;
  }
  public void setPortName(String pPortName)
  {
    mPortName = pPortName;
  }


  ///////////////////////////////////////////////////////////////////////////
  //
  // Instance Variables
  //
  Vector mDestinations = new Vector();
  /**
   * Each OutputDestination gets this port through addDestination, and it reads the manager from
   * the port for debug logging.
   */
  PatchBayManager mManager;

  ///////////////////////////////////////////////////////////////////////////
  //
  // Constructors
  //

  /**
   *
   * Constructor
   *
   **/
  public OutputPort(PatchBayManager pManager)
  {
    mManager = pManager;
  }
  
  /**
   *
   * Letting people get access to the manager 
   *
   **/
  public PatchBayManager getManager() { return mManager; }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Destination management
  //

  /**
   *
   * Use this method to add OutputDestinations to this OutputPort
   *
   **/
  public void addDestination(OutputDestination pDestination)
  {
    // Also sets the back-reference used in the destination's debug logging. A destination added to
    // two ports keeps only the last one.
    mDestinations.addElement(pDestination);
    pDestination.setOutputPort(this);
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Initialization
  //

  public void initializeConnections()
    throws ServiceException
  {
    // Stops at the first destination that throws, so later destinations are not initialized.
    for (int i = 0; i < mDestinations.size(); i++)
    {
      OutputDestination dest = (OutputDestination) mDestinations.elementAt(i);
      dest.initializeConnection();
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Send Message
  //

  /**
   *
   * This method sends a message out this port.
   *
   * @exception javax.jms.JMSException
   **/
  public void sendMessage(Message pMessage)
    throws JMSException
  {
    // Sends to the destinations in the order they were added. If one throws, later destinations
    // get nothing, and sends already made are not undone.
    for (int i = 0; i < mDestinations.size(); i++)
    {
      OutputDestination dest = (OutputDestination) mDestinations.elementAt(i);
      dest.sendMessage(pMessage);
    }
  }
  
  /**
   * 
   * Returns the pooled session of the first destination of this port,
   * or null if the port has no destinations.
   * 
   * @exception javax.jms.JMSException
   */
  public PooledSession getPooledSession()
    throws JMSException
  {

    // Uses only the first destination. If a port mixes queues and topics, the session kind follows
    // the first one added.
    if (mDestinations.size() > 0)
    {
      OutputDestination dest = (OutputDestination)mDestinations.elementAt(0);
      return dest.getPooledSession();
      
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////
  /**
   * 
   * Returns the session of the first destination of this port,
   * or null if the port has no destinations.
   * 
   * @exception javax.jms.JMSException
   * @see: getPooledSession
   */
  public Session getSession()
    throws JMSException
  {

    if (mDestinations.size() > 0)
    {
      OutputDestination dest = (OutputDestination)mDestinations.elementAt(0);
      return dest.getSession();
      
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  // Other Stuff
  //

  /**
   *
   * Override toString
   *
   **/
  public String toString()
  {
    StringBuffer strbuf = new StringBuffer(super.toString());
    strbuf.append("(");

    strbuf.append("portName=").append(mPortName);
    // Each destination is printed with its own toString, showing its name and type.
    strbuf.append(",destinations=").append(mDestinations);

    strbuf.append(")");

    return strbuf.toString();
  }
}
