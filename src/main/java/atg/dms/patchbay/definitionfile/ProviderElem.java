/*
 * A bean of Strings for one provider element: its name, the JNDI names of its plain and XA topic
 * and queue connection factories, two transaction-support flags, the credentials, client id and
 * initial context factory. PatchBayTagProcessor fills each property from the child element with
 * the matching hyphenated name, and every value, flags included, stays a String. Nothing here
 * supplies a default, so a property stays null until its setter is called.
 */
package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for a JMS provider: the JNDI names of its connection factories and how to connect.
 */
public class ProviderElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/ProviderElem.java#1 $";

  /**
   * EditorModel.getProviderNames offers this name only when it is non-null, and only once even if
   * several providers share it.
   */
  String mProviderName;
  public String getProviderName() { return mProviderName; }
  public void setProviderName(String pProviderName) { mProviderName = pProviderName; }

  /**
   * The XA factory names below are separate properties; nothing here derives one factory name from
   * another.
   */
  String mTopicConnectionFactoryName;
  public String getTopicConnectionFactoryName() { return mTopicConnectionFactoryName; }
  public void setTopicConnectionFactoryName(String pTopicConnectionFactoryName) { mTopicConnectionFactoryName = pTopicConnectionFactoryName; }

  String mQueueConnectionFactoryName;
  public String getQueueConnectionFactoryName() { return mQueueConnectionFactoryName; }
  public void setQueueConnectionFactoryName(String pQueueConnectionFactoryName) { mQueueConnectionFactoryName = pQueueConnectionFactoryName; }

  String mXaTopicConnectionFactoryName;
  public String getXaTopicConnectionFactoryName() { return mXaTopicConnectionFactoryName; }
  public void setXaTopicConnectionFactoryName(String pXaTopicConnectionFactoryName) { mXaTopicConnectionFactoryName = pXaTopicConnectionFactoryName; }

  String mXaQueueConnectionFactoryName;
  public String getXaQueueConnectionFactoryName() { return mXaQueueConnectionFactoryName; }
  public void setXaQueueConnectionFactoryName(String pXaQueueConnectionFactoryName) { mXaQueueConnectionFactoryName = pXaQueueConnectionFactoryName; }

  /**
   * Not parsed here: the getter hands back the element text, such as "true", unchanged, or null
   * when it was never set.
   */
  String mSupportsTransactions;
  public String getSupportsTransactions() { return mSupportsTransactions; }
  public void setSupportsTransactions(String pSupportsTransactions) { mSupportsTransactions = pSupportsTransactions; }

  String mSupportsXATransactions;
  public String getSupportsXATransactions() { return mSupportsXATransactions; }
  public void setSupportsXATransactions(String pSupportsXATransactions) { mSupportsXATransactions = pSupportsXATransactions; }

  String mUsername;
  public String getUsername() { return mUsername; }
  public void setUsername(String pUsername) { mUsername = pUsername; }

  String mPassword;
  public String getPassword() { return mPassword; }
  public void setPassword(String pPassword) { mPassword = pPassword; }

  String mClientId;
  public String getClientId() { return mClientId; }
  public void setClientId(String pClientId) { mClientId = pClientId; }

  String mInitialContextFactory;
  public String getInitialContextFactory() { return mInitialContextFactory; }
  public void setInitialContextFactory(String pInitialContextFactory) { mInitialContextFactory = pInitialContextFactory; }
}
