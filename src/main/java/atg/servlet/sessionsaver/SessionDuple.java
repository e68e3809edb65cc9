package atg.servlet.sessionsaver;

import java.io.Serializable;

/**
 * Represents a pair of <code>SessionIdNode</code> objects. These are objects which serve as
 * backups for one another.
 *
 */
public class SessionDuple 
  implements Serializable
{
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/sessionsaver/SessionDuple.java#2 $$Change: 651448 $";

  //-------------------------------------
  // property: FirstNode
  SessionIdNode mFirstNode;
  public void setFirstNode(SessionIdNode pNode) {
    mFirstNode = pNode;
  }
  public SessionIdNode getFirstNode() {
    return mFirstNode;
  }

  //-------------------------------------
  // property: SecondNode
  SessionIdNode mSecondNode;
  public void setSecondNode(SessionIdNode pNode) {
    mSecondNode = pNode;
  }
  public SessionIdNode getSecondNode() {
    return mSecondNode;
  }
  //-------------------------------------
  /**
   * Create a <code>SessionDuple</code> using the passed <code>SessionIdNode</code> objects
   **/
  //-------------------------------------
  public SessionDuple(SessionIdNode pFirstNode, 
                      SessionIdNode pSecondNode)
  {
    mFirstNode = pFirstNode;
    mSecondNode = pSecondNode;
  }

  //-------------------------------------
  /**
   * Return true if this <code>SessionDuple</code> contains the same nodes
   * as the one passed in.
   **/
  //-------------------------------------
  public boolean equals(Object object)
  {
      // Node order does not matter, so (A, B) equals (B, A).
      if(!(object instanceof SessionDuple) ) {
        return false;
      }
      SessionDuple duple = (SessionDuple) object;
      if(contains(duple.getFirstNode()) && 
         contains(duple.getSecondNode())) {
        return true;
      }
      return false;
  }

  //-------------------------------------
  /**
   * Return a hash code that does not depend on node order.
   **/
  //-------------------------------------
  public int hashCode()
  {
      int first = (mFirstNode == null) ? 0 : mFirstNode.hashCode();
      int second = (mSecondNode == null) ? 0 : mSecondNode.hashCode();
      return first + second;
  }

  //-------------------------------------
  /**
   * Return true if this <code>SessionDuple</code> contains the node.
   **/
  //-------------------------------------
  public boolean contains(SessionIdNode pNode) {
     // Both nodes must be set; a null first or second node throws NullPointerException here.
     if(mFirstNode.equals(pNode)) {
         return true;
     }
     if(mSecondNode.equals(pNode)) {
         return true;
     }
    return false;
  }
 

  //-------------------------------------
  /**
   * Return the node whose host ip matches 
   * <code>pHostAddress</code>.
   */
  //-------------------------------------
  public SessionIdNode nodeForHostAddress(String pHostAddress) {
    // This is an exact string match on host IP, and the first node wins when both match.
    if(pHostAddress.equals(mFirstNode.getHostIpAddress())) {
      return mFirstNode;
    }
    if(pHostAddress.equals(mSecondNode.getHostIpAddress())) {
      return mSecondNode;
    }
    return null;
  }

  //-------------------------------------
  /**
   * Return the proper <code>SessionIdNode</code> for the given
   * <code>pHostAddress</code> and <code>pPort</code>.
   */
  //-------------------------------------
  public SessionIdNode nodeForHostAddressAndPort(String pHostAddress, int pPort) {
    // Requiring the port as well tells apart two nodes on the same host.
    if((pPort == mFirstNode.getHostPort()) && 
       (pHostAddress.equals(mFirstNode.getHostIpAddress())) ) {
        return mFirstNode;
    }
    if( (pPort == mSecondNode.getHostPort()) &&
        (pHostAddress.equals(mSecondNode.getHostIpAddress())) ) {
      return mSecondNode;
    }
    return null;
  }


  //-------------------------------------
  /**
   * Return the proper <code>SessionIdNode</code> for the given
   * <code>pDomain</code>.
   */
  //-------------------------------------
  public SessionIdNode nodeForDomainAddress(String pDomain) {
    // pDomain may match anywhere in the IP string. The first node is checked first, so it wins
    // when both contain pDomain.
    if(mFirstNode.getHostIpAddress().lastIndexOf(pDomain)>-1) {
      return mFirstNode;
    }
    if(mSecondNode.getHostIpAddress().lastIndexOf(pDomain)>-1) {
      return mSecondNode;
    }
    return null;
  }

  public void p(String msg) {
    // Writes straight to standard output, not to the service log.
    System.out.println(msg);
  }

  //-------------------------------------
  /**
   * Return a String representation of this object
   **/
  //-------------------------------------
  public String toString() {
    String fnode = null;
    String snode = null;
    // Unlike contains and equals, this tolerates unset nodes.
    if(mFirstNode==null) { fnode="empty"; }
    else { fnode= mFirstNode.toString(); } 
    if(mSecondNode==null) { snode="empty"; }
    else { snode=mSecondNode.toString(); } 
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getName());
    sb.append("\n  node1: ");
    sb.append(fnode);
    sb.append("\n  node2: ");
    sb.append(snode);
    sb.append('\n');
    return sb.toString();
  }
}
