/*
 * Describes a client member as an AtgInstance plus one node-type string, read from and written
 * back to a Properties set under a key prefix the caller gives, through the inherited get and put
 * helpers.
 */
package atg.service.configuration.group;

import java.util.Properties;

/**
 * A client member of a configuration group, with the node type whose
 * configuration it takes.
 */
public class ClientAtgInstance extends AtgInstance {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/ClientAtgInstance.java#2 $$Change: 651448 $";

  static final String NODE_TYPE = "nodeType";

  String mNodeType;

  public ClientAtgInstance() {
  }

  public ClientAtgInstance(String pPrefix, Properties pProperties) {
    super(pPrefix, pProperties);
    // The node type is read under the same prefix passed to the superclass constructor.
    mNodeType = get(pProperties, pPrefix, NODE_TYPE);
  }

  public String getNodeType() { return mNodeType; }
  public void setNodeType(String pNodeType) { mNodeType = pNodeType; }

  public void saveToProperties(String pPrefix, Properties pProperties, boolean pIncludeContact) {
    super.saveToProperties(pPrefix, pProperties, pIncludeContact);
    put(pProperties, pPrefix, NODE_TYPE, mNodeType);
  }

  /**
   * A fixed prefix, distinct from the server's thisServer.
   */
  public String getInstanceAsCallerPrefix() { return "thisClient"; }
}
