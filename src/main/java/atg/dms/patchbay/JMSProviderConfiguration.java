package atg.dms.patchbay;

//------------------------------------------------------------------------------

public class JMSProviderConfiguration
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/JMSProviderConfiguration.java#2 $$Change: 651448 $";


  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The name of the provider.
  ///
  public void setProviderName(String pProviderName)
  {
    // Setters store values as given, with no null checks or validation. Only the two Integer
    // polling properties start with non-null defaults.
    mProviderName = pProviderName;
  }
  
  public String getProviderName()
  {
    return mProviderName;
  }

  /**
   * Null until set. The other String properties here behave the same way.
   */
  private String mProviderName;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The JMS Topic Connection Factory
  ///
  public void setTopicConnectionFactoryName(String pTopicConnectionFactoryName)
  {
    mTopicConnectionFactoryName = pTopicConnectionFactoryName;
  }
  
  public String getTopicConnectionFactoryName()
  {
    return mTopicConnectionFactoryName;
  }

  private String mTopicConnectionFactoryName;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The JMS Queue Connection Factory
  ///
  public void setQueueConnectionFactoryName(String pQueueConnectionFactoryName)
  {
    mQueueConnectionFactoryName = pQueueConnectionFactoryName;
  }
  
  public String getQueueConnectionFactoryName()
  {
    return mQueueConnectionFactoryName;
  }

  private String mQueueConnectionFactoryName;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The XA JMS Topic Connection Factory
  ///
  public void setXATopicConnectionFactoryName(String pXATopicConnectionFactoryName)
  {
    mXATopicConnectionFactoryName = pXATopicConnectionFactoryName;
  }
  
  public String getXATopicConnectionFactoryName()
  {
    return mXATopicConnectionFactoryName;
  }

  private String mXATopicConnectionFactoryName;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The XA JMS Queue Connection Factory
  ///
  public void setXAQueueConnectionFactoryName(String pXAQueueConnectionFactoryName)
  {
    mXAQueueConnectionFactoryName = pXAQueueConnectionFactoryName;
  }
  
  public String getXAQueueConnectionFactoryName()
  {
    return mXAQueueConnectionFactoryName;
  }

  private String mXAQueueConnectionFactoryName;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: Does the provider support transactions?
  ///
  public void setSupportsTransactions(boolean pSupportsTransactions)
  {
    mSupportsTransactions = pSupportsTransactions;
  }

  public boolean isSupportsTransactions()
  {
    return mSupportsTransactions;
  }

  /**
   * Defaults to false. Nothing here ties it to supportsXATransactions; the two flags are set
   * independently.
   */
  private boolean mSupportsTransactions;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: Does the provider support XA transactions?
  ///
  public void setSupportsXATransactions(boolean pSupportsXATransactions)
  {
    mSupportsXATransactions = pSupportsXATransactions;
  }

  public boolean isSupportsXATransactions()
  {
    return mSupportsXATransactions;
  }

  /**
   * Defaults to false. It can be true while supportsTransactions is false, because this class
   * never checks the pair.
   */
  private boolean mSupportsXATransactions;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The user name used to connect to this provider
  ///
  public void setUsername(String pUsername)
  {
    mUsername = pUsername;
  }
  
  public String getUsername()
  {
    return mUsername;
  }

  /**
   * Username, password and client id are held as plain strings and are never read or checked in
   * this class.
   */
  private String mUsername;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The password used to connect to this provider
  ///
  public void setPassword(String pPassword)
  {
    mPassword = pPassword;
  }
  
  public String getPassword()
  {
    return mPassword;
  }

  private String mPassword;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The client id used to connect to this provider
  ///
  public void setClientId(String pClientId)
  {
    mClientId = pClientId;
  }
  
  public String getClientId()
  {
    return mClientId;
  }

  private String mClientId;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The initial context for this provider
  ///
  public void setInitialContextFactory(JMSInitialContextFactory pInitialContextFactory)
  {
    mInitialContextFactory = pInitialContextFactory;
  }
  
  public JMSInitialContextFactory getInitialContextFactory()
  {
    return mInitialContextFactory;
  }

  /**
   * Null until configured.
   */
  private JMSInitialContextFactory mInitialContextFactory;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: An optional helper class to be used to obtain a connection
  ///   factory from this provider.
  ///
  public void setJMSHelperClass(String pJMSHelperClass)
  {
    mJMSHelperClass = pJMSHelperClass;
  }
  
  public String getJMSHelperClass()
  {
    return mJMSHelperClass;
  }

  /**
   * Held as a class name string. Nothing here loads the class or checks that it exists.
   */
  private String mJMSHelperClass;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: An optional helper method to be used to obtain a Queue
  ///   from this provider.
  ///
  public void setJMSHelperCreateQueueMethod(String pJMSHelperCreateQueueMethod)
  {
    mJMSHelperCreateQueueMethod = pJMSHelperCreateQueueMethod;
  }
  
  public String getJMSHelperCreateQueueMethod()
  {
    return mJMSHelperCreateQueueMethod;
  }

  /**
   * A method name string. Nothing here checks it against the class named in JMSHelperClass.
   */
  private String mJMSHelperCreateQueueMethod;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: An optional helper method to be used to obtain a Topic
  ///   from this provider.
  ///
  public void setJMSHelperCreateTopicMethod(String pJMSHelperCreateTopicMethod)
  {
    mJMSHelperCreateTopicMethod = pJMSHelperCreateTopicMethod;
  }
  
  public String getJMSHelperCreateTopicMethod()
  {
    return mJMSHelperCreateTopicMethod;
  }

  /**
   * Same as the queue method: a name only, not resolved or checked here.
   */
  private String mJMSHelperCreateTopicMethod;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The poll time, in milliseconds, used when checking if a
  ///   destination has been created.  See setDestinationCreationMaxPolls().
  ///
  public static final Integer kDefaultDestinationCreationPollTime = new Integer(2000);
  
  public void setDestinationCreationPollTime(Integer pDestinationCreationPollTime)
  {
    // Null is stored as given. It does not revert to kDefaultDestinationCreationPollTime.
    mDestinationCreationPollTime = pDestinationCreationPollTime;
  }
  
  public Integer getDestinationCreationPollTime()
  {
    return mDestinationCreationPollTime;
  }

  /**
   * Defaults to 2000 ms. With the default of 10 max polls, the waiting spans about 10 x 2000 =
   * 20000 ms, or 20 seconds.
   */
  private Integer mDestinationCreationPollTime = kDefaultDestinationCreationPollTime;


  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: The maximum number of polls used when checking if a
  ///   destination has been created.  Use this property in conjunction with the 
  ///   destinationCreationPollTime property.
  ///
  public static final Integer kDefaultDestinationCreationMaxPolls = new Integer(10);
  
  public void setDestinationCreationMaxPolls(Integer pDestinationCreationMaxPolls)
  {
    // Null is stored as given. It does not revert to kDefaultDestinationCreationMaxPolls.
    mDestinationCreationMaxPolls = pDestinationCreationMaxPolls;
  }
  
  public Integer getDestinationCreationMaxPolls()
  {
    return mDestinationCreationMaxPolls;
  }

  /**
   * Defaults to 10 polls. Raising either polling property lengthens the wait; for example, 20
   * polls of 2000 ms give about 40 seconds.
   */
  private Integer mDestinationCreationMaxPolls = kDefaultDestinationCreationMaxPolls;


  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: An optional property that specifies the JMS server name for
  ///   application servers that support multiple JMS servers on one instance.
  ///
  public void setJMSServerName(String pJMSServerName)
  {
    mJMSServerName = pJMSServerName;
  }
  
  public String getJMSServerName()
  {
    return mJMSServerName;
  }

  /**
   * Optional. Null when the application server has a single JMS server.
   */
  private String mJMSServerName;

  //---------------------------------------------------------------------------
  ///
  /// @beaninfo
  ///   description: An optional class used to translate queue names
  ///   during JNDI lookups
  ///
  public void setDestinationNameTranslator(DestinationNameTranslator pDestinationNameTranslator)
  {
    mDestinationNameTranslator = pDestinationNameTranslator;
  }
  
  public DestinationNameTranslator getDestinationNameTranslator()
  {
    return mDestinationNameTranslator;
  }

  /**
   * Optional. Null means destination names are used without translation.
   */
  private DestinationNameTranslator mDestinationNameTranslator;
  
} // JMSProviderConfiguration
