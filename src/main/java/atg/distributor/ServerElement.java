package atg.distributor;

import atg.core.util.LinkedList;

import java.util.HashMap;
import java.util.Map;

//--------------------------------------------------------------------------------
// class ServerElement
//--------------------------------------------------------------------------------

/**
 * A per-server wrapper holding an LRU table and list.
 * The equals() and hashCode() methods operate
 * on the mServer property.
 **/
public class ServerElement
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/distributor/ServerElement.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: Server
  //-------------------------------------
  String mServer;

  /** 
   * The server name
   **/
  public String getServer()
  { return mServer; }

  //-------------------------------------
  // Property: LRUTable
  //-------------------------------------
  Map mLRUTable = new HashMap();

  /** 
   * The LRU lookup table for this server.
   **/
  public Map getLRUTable()
  { return mLRUTable; }

  //-------------------------------------
  // Property: LRUList
  //-------------------------------------
  LinkedList mLRUList = new LinkedList();

  /** 
   * The LRU list for this server.
   **/
  public LinkedList getLRUList()
  { return mLRUList; }

  //-------------------------------------
  /** 
   * Creates an instance with the given server name
   * @param pServer The server name
   **/
  public ServerElement(String pServer)
  {
    mServer = pServer;
  }

  //-------------------------------------
  /**
   * Returns the hash code of the underlying server name
   **/
  public int hashCode()
  {
    // The server name must not be null, or this method and equals throw NullPointerException.
    return mServer.hashCode();
  }

  //-------------------------------------
  /** 
   * Clears the LRU table and list
   **/
  public void clear()
  {
    if (mLRUTable != null) mLRUTable.clear();
    // The table is cleared in place, but the list is replaced. A list obtained earlier from
    // getLRUList keeps its old entries.
    mLRUList = new LinkedList();
  }

  //-------------------------------------
  public boolean equals(Object pObject)
  {
    // Compares the server name against another ServerElement's server name, or against the
    // argument itself. So this is true for a String equal to the server name and for a
    // ServerElement with an equal server name.
    if (pObject instanceof ServerElement)
      return (mServer.equals(((ServerElement) pObject).mServer));
    return (mServer.equals(pObject));
  }

  //-------------------------------------
  public String toString()
  {
    return ("ServerCache(" + mServer + ")");
  }

  //-------------------------------------
}
