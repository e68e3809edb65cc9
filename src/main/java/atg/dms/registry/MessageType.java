package atg.dms.registry;

import atg.beans.DynamicBeanInfo;

/**
 * A JMS type known to the message registry: its name, the bean info of
 * the objects its messages carry, and how it is shown.
 */
public interface MessageType
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/registry/MessageType.java#1 $";

  public String getJMSType();
  public DynamicBeanInfo getBeanInfo();
  public String getMessageContext();
  public String getDisplayName();
  public String getDescription();
  public boolean isHidden();
  public boolean isExpert();
}
