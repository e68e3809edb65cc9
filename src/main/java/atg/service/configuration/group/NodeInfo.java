package atg.service.configuration.group;

/**
 * Groups the accessor methods used to identify a server node.
 **/

public interface NodeInfo 
{
  /**
   * Interface fields are implicitly public, static and final, so this one cannot be reassigned.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/NodeInfo.java#2 $$Change: 651448 $";


  /**
   * @return the network name of this node's host
   */
  public String getHostName();


  /**
   * @return the IP address of this node's host as a string
   */
  public String getHostAddress();


  /**
   * @return the server directory of this node
   */
  public String getServerDirectory();

}
