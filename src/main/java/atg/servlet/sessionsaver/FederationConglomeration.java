package atg.servlet.sessionsaver;

import atg.nucleus.GenericService;

import java.util.Hashtable;

/**
 * Represents a class object with the ability to map any SessionIdNode
 * to a Federation. First, SessionDuples who serve in a Federation are
 * added to FederationConglomeration.  For a given node, this class 
 * can retrieve any Federation of which the node is a member.
 * 
 */

public class FederationConglomeration extends GenericService
{

  //-------------------------------------
  // public class contants
  //-------------------------------------
   /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/FederationConglomeration.java#2 $$Change: 651448 $";

  /**
   * Used when InitialCapacity is left negative, the unset value.
   */
  public static final int DEFAULT_CAPACITY = 67;


  //-------------------------------------
  // member variables
  //-------------------------------------

  Hashtable mConglomeration;   // keys: SessionIdNodes, values: Federations

  // property: InitialCapacity
  int mInitialCapacity = -1;

  /**
   * sets the starting size of the hashtable map
   **/
  public void setInitialCapacity(int pInitialCapacity) 
  {
    mInitialCapacity = pInitialCapacity;
  }

  /**
   * returns the starting size of the hashtable map
   **/
  public int getInitialCapacity() 
  {
    return mInitialCapacity;
  }

  // property: LoadFactor
  float mLoadFactor = -0.1f;

  /**
   * sets the load factor  of the hashtable map
   **/
  public void setLoadFactor(float pLoadFactor) 
  {
    mLoadFactor = pLoadFactor;
  }

  /**
   *returns the load factor of the hashtable map
   **/
  public float getLoadFactor() 
  {
    return mLoadFactor;
  }

  //-------------------------------------
  /**
   * create the hashtable map
   **/
  public void doStartService()
  {
    // Negative values mean "unset": capacity starts at -1 and load factor at -0.1. Hashtable
    // rejects a negative load factor, so that value must never reach its constructor.
    if(mInitialCapacity<0) {
    // if no capacity is specified, then use default and 
    // ignore load factor
      mConglomeration = new Hashtable(DEFAULT_CAPACITY);
      return;
    }
    if(mLoadFactor<0.0f) {
    // default loadFactor is used if capacity is specified
      mConglomeration = new Hashtable(mInitialCapacity);
      return;
    }
    // both properties are set
    mConglomeration = new Hashtable(mInitialCapacity, mLoadFactor);
  } // end doStartService



  //-------------------------------------

  public int size()
  {
    // The map exists only after doStartService. Calling this before the service starts throws
    // NullPointerException.
    return mConglomeration.size();
  }

  //-------------------------------------
  /**
  * Add a new <code>Federation</code> object to the conglomeration,
  * keyed by both nodes of each of its duples.
  *  @param pFederation
  */

  public void addFederation(Federation pFederation)
  {
     // Here the federation's elements are read as SessionDuples, one per backup pair.
     int numDuples = pFederation.size();
     SessionDuple duple = null;
     SessionIdNode first = null;
     SessionIdNode second = null;
     for (int i=0;i<numDuples;i++) {
       duple = (SessionDuple)pFederation.get(i);
       first = duple.getFirstNode();
       second = duple.getSecondNode();
       // add keys only if not already mapped
       if(mConglomeration.get(first)==null) {
           mConglomeration.put(first,pFederation);
       }
       if(mConglomeration.get(second)==null) {
           mConglomeration.put(second,pFederation);
       }
     }  //for each
  } //addFederation


  //-------------------------------------
  /**
   * Return the <code>Federation</code> to which <code>pNode</code> backs up
   * @param pNode
   **/

  public Federation federationForNode(SessionIdNode pNode)
  {
    // Returns null for a node that no added federation contains, and also when pNode is null.
    return (Federation) mConglomeration.get(pNode);
  }


  //-------------------------------------
  /**
   * Return a string representation of this object.
   **/
  //-------------------------------------
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("[size:");
    buf.append(mConglomeration.size());
    buf.append("]");
    return buf.toString();
  }



}  //FederationConglomeration
