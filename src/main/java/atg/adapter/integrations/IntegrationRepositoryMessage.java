package atg.adapter.integrations;

import java.io.Serializable;

/**
 * A message the integration repository sends (as the object of a JMS
 * object message) about its items.
 */
public interface IntegrationRepositoryMessage extends Serializable {
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepositoryMessage.java#2 $$Change: 651448 $";

  /** The JMS type the message is sent under */
  public String getJMSType();
}
