package atg.dms.patchbay.definitionfile;

/**
 * The element of the DMS configuration file for the topics and queues of the local JMS provider.
 */
public class LocalJmsElem
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/definitionfile/LocalJmsElem.java#1 $";

  String mJndiPrefix;
  public String getJndiPrefix() { return mJndiPrefix; }
  public void setJndiPrefix(String pJndiPrefix) { mJndiPrefix = pJndiPrefix; }

  String[] mTopicNames;
  public String[] getTopicNames() { return mTopicNames; }
  public void setTopicNames(String[] pTopicNames) { mTopicNames = pTopicNames; }

  String[] mQueueNames;
  public String[] getQueueNames() { return mQueueNames; }
  public void setQueueNames(String[] pQueueNames) { mQueueNames = pQueueNames; }
}
