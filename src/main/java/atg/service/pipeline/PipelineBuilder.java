package atg.service.pipeline;

import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;
import atg.service.dynamo.LangLicense;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *  This is an internal class used by the PipelineManager to generate a
 *  PipelineChain from an XML configuration.
 */

public class PipelineBuilder {
  // ---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/PipelineBuilder.java#2 $$Change: 651448 $";
  // ---------------------------------------
  /** Resource bundle name */
  static final String RESOURCE_BUNDLE = "atg.service.pipeline.PipelineManagerResources";

  /** Resource bundle */
  static ResourceBundle sResourceBundle =
      ResourceBundle.getBundle (RESOURCE_BUNDLE, LangLicense.getLicensedDefault ());

  private XMLToolsFactory mToolsFactory = null;
  private XMLToDOMParser mXMLToDomParser = null;
  /**
   * These stay null until getXMLConfiguration succeeds. build() dereferences mPmc, so call
   * getXMLConfiguration first.
   */
  private Document mDocument = null;
  private PipelineManagerConfiguration mPmc = null;
  /**
   * Instance of the PipelineManager that has supplied the XML configuration.
   */
  PipelineManager mManager = null;

  /**
   * Constructor.
   * @param pManager the PipelineManager instance that has supplied the
   * XML configuration.
   */
  public PipelineBuilder (PipelineManager pManager)
  {
    mManager = pManager;
    mToolsFactory = DefaultXMLToolsFactory.getInstance();
    // One parser is created per builder and reused by every getXMLConfiguration call on it.
    mXMLToDomParser = mToolsFactory.createXMLToDOMParser ();
  }

  /**
   * Stores names of chains that are being defined by the XML file
   * that was used for configuration.
   */
  private List mChainNames = new ArrayList (10);

  /**
   * Returns the list of chains that are defined by the current XML
   * configuration.
   *
   * @return the list of chains that are defined by the current XML
   * configuration.
   */
  public List getChainNames () {
    // This returns the list itself, not a copy. Names pile up across build() calls and may repeat,
    // because nothing shown clears the list or removes duplicates.
    return mChainNames;
  }

  /**
   * Adds a chain to the list of chains that are defined by the XML
   * configuration.  This chain is either just being defined, or is
   * already loaded by the PipelineManager instance.
   *
   * @param pName name of the chain.
   */
  public void addChainName (String pName) {
    mChainNames.add (pName);
  }

  /**
   * Parses the specified XML file in order to retrieve
   * the configuration being defined.
   *
   * @param pXMLFile XMLFile object containing the configuration.
   *
   * @exception PipelineInitializationException if the XML parsing failed.
   */
  public void getXMLConfiguration (XMLFile pXMLFile)
       throws PipelineInitializationException
  {
    XMLFile.XMLFileOptions options = new XMLFile.XMLFileOptions();
    options.setUseClassLoaderURL(true);
    InputStream xmlFile   = null;
    try {
      // On failure only the file name reaches the message. The XMLFileException itself is not
      // attached.
      xmlFile  = pXMLFile.getAsStream(options);
    } catch (XMLFileException e) {
      String [] msgArgs = {pXMLFile.getXMLFileName()};
      throw new PipelineInitializationException (ResourceUtils.getMsgResource
      ("ConfigurationFileNotFound", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
    }
    InputSource xmlSource = new InputSource (xmlFile);
    ErrorImpl errorHandler = new ErrorImpl ();
    try {
      // ErrorImpl rethrows every report, warnings included, so any parser complaint ends up here
      // as PipelineInitializationException.
      mDocument = mXMLToDomParser.parse (xmlSource, true, errorHandler);
    } catch (Exception e) {
      throw new PipelineInitializationException (e);
    }
    NodeList managers = mDocument.getElementsByTagName ("pipelinemanager");
    // Exactly one pipelinemanager element is required. Zero elements and several elements are
    // rejected alike.
    if (managers.getLength () != 1) {
      throw new PipelineInitializationException (ResourceUtils.getMsgResource
      ("WrongPipelineManagerConfig", RESOURCE_BUNDLE, sResourceBundle));
    }
    mPmc = new PipelineManagerConfiguration ();
    Node current = managers.item (0);
    try {
      mPmc.buildFromXML (current);
    } catch (InvalidTagException e) {
      throw new PipelineInitializationException (e);
    }
  }

  /**
   * Retrieves the PipelineManagerConfiguration instance which
   * contains the whole configuration for the PipelineManager.
   *
   * @return a PipelineManagerConfiguration instance that represents the
   * PipelineManager configuration.
   */
  public PipelineManagerConfiguration getPipelineManagerConfiguration ()
  {
    return mPmc;
  }

  /**
   * Builds PipelineChain objects for the each chain defined in the XML configuration.
   *
   * @exception PipelineInitializationException if error occur during the chain definition.
   */
  public void build ()
    throws PipelineInitializationException
  {
    PipelineLinkConfiguration linkConfig;
    PipelineChainConfiguration chainConfig;
    TransitionConfiguration transitionConfig;
    PipelineLink link;
    PipelineProcessor headProcessor;
    PipelineChain currentChain;
    int chainNum, transitionNum, m;
    String chainName;
    LinkedList transitions;
    boolean foundRetCode = false;
    PipelineChainContext pcc;

    PipelineChain [] chains = new PipelineChain [mPmc.getNumChains()];
    for (chainNum = 0 ; chainNum < chains.length ; chainNum++) {
      chainConfig = mPmc.getChain (chainNum);
      chainName = chainConfig.getName ();
      String chainClass = chainConfig.getChainClassName ();
      String chainResultClass = chainConfig.getResultClassName ();
      // The name is recorded before the chain is created, so it stays in the list even if a later
      // step throws.
      addChainName (chainName);
      // A chain that already exists is rebuilt under a temporary name, so "checkout" becomes
      // "checkout_X_RePlAcE_X_". The existing chain stays registered under the real name until the
      // swap below.
      String replaceChainName = null;
      // this is a redefinition
      if (mManager.chainExists (chainName)) {
        // use a different temporary name
        replaceChainName = chainName + "_X_RePlAcE_X_";
      }
      try {
        if (replaceChainName == null) {
          currentChain = mManager.createChain (chainName, chainClass, chainResultClass);
        }
        else {
          currentChain = mManager.createChain (replaceChainName, chainClass, chainResultClass);
        }
      }
      catch (CreateChainException e) {
        throw new PipelineInitializationException (e);
      }
      // An unknown mode string stops the build here, before any link is created.
      setTransactionModeOnChain (currentChain, chainConfig);
      chains [chainNum] = currentChain;
      linkConfig = chainConfig.getHeadlink ();
      headProcessor = buildProcessor (linkConfig.getProcessor (), linkConfig, chainConfig);
      try {
        link = currentChain.setHeadLink (linkConfig.getName (), headProcessor, linkConfig.getProcessor ());
      }
      catch (PipelineManagerException e) {
        throw new PipelineInitializationException (e);
      }
      setTransactionModeOnLink (link, linkConfig);
      // The links are built breadth first from the head. Transitions are queued, and each new
      // link's own transitions go to the back of the queue.
      transitions = new LinkedList ();
      for (transitionNum = 0 ; transitionNum < linkConfig.getNumTransitions () ; transitionNum++) {
        transitions.add (linkConfig.getTransition (transitionNum));
      }
      while (transitions.size () > 0) {
        transitionConfig = (TransitionConfiguration) transitions.removeFirst ();
        // A transition's source link must already have been built. Links are only created when
        // some transition reaches them.
        PipelineLink parent = currentChain.getLinkById (transitionConfig.getFromLink ());
        if (parent == null) {
          throw new PipelineInitializationException (ResourceUtils.getMsgResource
          ("NoFromLink", RESOURCE_BUNDLE, sResourceBundle));
        }
        int retValue;
        try {
          // The return value must parse as an integer. For example, "1" gives 1, while "one" gives
          // InvalidRetValue.
          retValue = Integer.valueOf (transitionConfig.getReturnValue ()).intValue ();
        }
        catch (NumberFormatException e) {
          String [] msgArgs = {transitionConfig.getReturnValue (), parent.getId (), chainConfig.getName ()};
          throw new PipelineInitializationException (ResourceUtils.getMsgResource
          ("InvalidRetValue", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
        }
        PipelineProcessor fromProcessor = parent.getProcessor ();
        foundRetCode = false;
        // The value must be one of the source processor's return codes. With codes {1, 2}, a
        // transition on 3 is rejected.
        int [] validRetCodes = fromProcessor.getRetCodes ();
        for (m = 0 ; m < validRetCodes.length ; m++) {
          if (validRetCodes [m] == retValue) {
            foundRetCode = true;
            break;
          }
        }
        if (!foundRetCode) {
          String [] msgArgs = {Integer.toString (retValue), parent.getId (), chainConfig.getName ()};
          throw new PipelineInitializationException (ResourceUtils.getMsgResource
          ("RetValueNotDefinedInProcessor", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
        }
        link = currentChain.getLinkById (transitionConfig.getToLink ());
        // The target is already built, so only the edge is added. Its transitions were queued when
        // it was created, which keeps cycles from being expanded again.
        if (link != null) {
          try {
            currentChain.addTransition (parent, retValue, link);
          }
          catch (PipelineManagerException e) {
            throw new PipelineInitializationException (e);
          }
          continue;
        }
        // A target that is neither built nor configured in this chain is an error. The message
        // names the target, the parent link and the chain.
        linkConfig = chainConfig.getLink (transitionConfig.getToLink ());
        if (linkConfig == null) {
          String [] msgArgs = {transitionConfig.getToLink (), parent.getId (), chainConfig.getName ()};
          throw new PipelineInitializationException (ResourceUtils.getMsgResource
          ("ToLinkDoesNotExistInChain", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
        }
        PipelineProcessor toProcessor = buildProcessor (linkConfig.getProcessor (), linkConfig, chainConfig);
        try {
          // This creates the link and attaches it under the parent for retValue in a single call.
          link = currentChain.createLink (linkConfig.getName (),
                                        toProcessor,
                                        parent,
                                        retValue,
                                        linkConfig.getProcessor ());
        }
        catch (PipelineManagerException e) {
          throw new PipelineInitializationException (e);
        }
        setTransactionModeOnLink (link, linkConfig);
        for (m = 0 ; m < linkConfig.getNumTransitions () ; m++) {
          transitions.add (linkConfig.getTransition (m));
        }
      }
      // Links that cannot be reached only produce warnings. The result is ignored, and the chain
      // is still registered.
      isLinkDisconnected (chainConfig, currentChain);
      try {
        // For a redefinition, the new chain takes the real name and the existing chain context,
        // and the temporary entry is dropped. The replace and the class-name updates happen while
        // the chain is locked.
        if (replaceChainName != null) {
          pcc = mManager.getChainContextById (chainName);
          currentChain.setId (chainName);
          currentChain.setParentChainContext (pcc);
          mManager.removeChain (replaceChainName);
          mManager.lockChain (chainName);
          mManager.replaceChain (currentChain);
          pcc.setPipelineChainClassname (chainClass);
          pcc.setPipelineResultClassname (chainResultClass);
          mManager.unlockChain (chainName);
        }
        else {
          // Only the exact string "false" leaves a new chain disabled. Null or any other value
          // enables it. Redefinitions never consult this attribute.
          if (!("false".equals (chainConfig.getEnabled()))) {
            mManager.enableChain (chainName);
          }
          // Both branches end by unlocking the chain under its real name.
          mManager.unlockChain (chainName);
        }
      }
      catch (PipelineManagerException e) {
        throw new PipelineInitializationException (e);
      }
    }
  }

  /**
   * Used during configuration parsing to verify that there is no
   * disconnected link when the chain is created.
   *
   * @param pChainConfig a PipelineChainConfiguration instance
   * describing a chain tag from the configuration.
   * @param pChain the PipelineChain instance that has been
   * created.
   *
   * @return true if a disconnected link was detected, false otherwise.
   */
  private boolean isLinkDisconnected (PipelineChainConfiguration pChainConfig,
                                      PipelineChain pChain)
  {
    // This only reports the problem. Each configured link with no built counterpart is logged by
    // name, and the result is true if any is missing.
    boolean disconnectLink = false;
    Iterator linkConfigs = pChainConfig.getLinks ().iterator ();
    while (linkConfigs.hasNext ()) {
      PipelineLinkConfiguration linkConfig = (PipelineLinkConfiguration) linkConfigs.next ();
      PipelineLink link = pChain.getLinkById (linkConfig.getName ());
      if (link == null) {
        if (mManager.isLoggingWarning ()) {
          String [] msgArgs = {linkConfig.getName ()};
          mManager.logWarning (ResourceUtils.getMsgResource
          ("UnreachableLink", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
        }
        disconnectLink = true;
      }
    }
    return disconnectLink;
  }

  /**
   * Sets the transaction attribute for the chain.
   *
   * @param pChain the PipelineChain instance on which the transaction attribute
   * should be set.
   * @param pChainConfig a PipelineChainConfiguration instance describing a
   * chain tag from the configuration.
   *
   * @exception PipelineInitializationException if the transaction attribute
   * configuration is not valid.
   */
  private void setTransactionModeOnChain (PipelineChain pChain,
                                        PipelineChainConfiguration pChainConfig)
       throws PipelineInitializationException
  {
    // -1 marks a mode string that PipelineChain does not recognise.
    int mode = PipelineChain.stringToTransactionMode (pChainConfig.getTransactionMode ());
    if (mode == -1) {
      String [] msgArgs = {pChainConfig.getName ()};
      throw new PipelineInitializationException (ResourceUtils.getMsgResource
      ("InvalidTransactionModeInChain", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
    }
    try {
      pChain.setTransactionMode (mode);
    }
    catch (LockChainException e) {
      throw new PipelineInitializationException (e);
    }
  }

  /**
   * Sets the transaction attribute for the link.
   *
   * @param pLink the PipelineLink instance on which the transaction attribute
   * should be set.
   * @param pLinkConfig a PipelineLinkConfiguration instance describing a
   * link tag from the configuration.
   *
   * @exception PipelineInitializationException if the transaction attribute
   * configuration is not valid.
   */
  private void setTransactionModeOnLink (PipelineLink pLink,
                                        PipelineLinkConfiguration pLinkConfig)
       throws PipelineInitializationException
  {
    int mode = PipelineChain.stringToTransactionMode (pLinkConfig.getTransactionMode ());
    if (mode == -1) {
      String [] msgArgs = {pLinkConfig.getName ()};
      throw new PipelineInitializationException (ResourceUtils.getMsgResource
      ("InvalidTransactionModeInLink", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
    }
    try {
      pLink.setTransactionMode (mode);
    }
    catch (LockChainException e) {
      throw new PipelineInitializationException (e);
    }
  }

  /**
   * Creates a processor used by the link whose configuration is passed
   * in as an argument.
   *
   * @param pProcConfig ProcessorConfiguration object containing the processor info.
   * @param pLinkConfig PipelineLinkConfiguration object on which the processor should
   * be set.
   * @param pChainConfig PipelineChainConfiguration object of the chain containing
   * the link.
   *
   * @return an implementation of the PipelineProcessor interface.
   *
   * @exception PipelineInitializationException if error occur during the processor
   * creation.
   */
  private PipelineProcessor buildProcessor (ProcessorConfiguration pProcConfig,
                                          PipelineLinkConfiguration pLinkConfig,
                                          PipelineChainConfiguration pChainConfig)
       throws PipelineInitializationException
  {
    PipelineProcessor processor = null;
    // A class name takes precedence over JNDI when both are given. A value that is only whitespace
    // counts as absent.
    String processorClass = pProcConfig.getProcessorClass ();
    String jndiClass = pProcConfig.getJNDI ();

    // different situations are possible:
    // case1: a fixed class name is found -> load and instantiate the class.
    if ((processorClass == null) || (processorClass.trim().length() == 0)) {
      // case2: a JNDI based configuration is found -> load the class using JNDI
      if ((jndiClass == null) || (jndiClass.trim().length() == 0)) {
        // case3: neither a fixed class nor a JNDI based configuration -> error
        String [] msgArgs = {pLinkConfig.getName (), pChainConfig.getName ()};
        throw new PipelineInitializationException (ResourceUtils.getMsgResource
        ("EmptyProcessorDefined", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
      }
      try {
        if (mManager.isLoggingDebug ()) {
          mManager.logDebug ("Loading processor using JNDI: " + jndiClass);
        }
        processor = (PipelineProcessor)
                        new InitialContext ().lookup ("dynamo:/" + jndiClass);
        // A lookup that finds nothing bound is reported as ProcessorNotFound rather than returned
        // as null.
        if (processor == null) {
          String [] msgArgs = {jndiClass, pLinkConfig.getName (), pChainConfig.getName ()};
          throw new PipelineInitializationException (ResourceUtils.getMsgResource
          ("ProcessorNotFound", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
        }
      }
      catch (NamingException e) {
        throw new PipelineInitializationException (e);
      }
      catch (ClassCastException e) {
        String [] msgArgs = {jndiClass, pLinkConfig.getName (), pChainConfig.getName ()};
        throw new PipelineInitializationException (ResourceUtils.getMsgResource
        ("InvalidProcessorClass", RESOURCE_BUNDLE, sResourceBundle, msgArgs), e);
      }
    }
    else {
      try {
        if (mManager.isLoggingDebug ()) {
          mManager.logDebug ("Loading processor class " + processorClass);
        }
        processor =
          (PipelineProcessor)Nucleus.loadClass (processorClass).newInstance ();
        if (processor == null) {
          String [] msgArgs = {processorClass, pLinkConfig.getName (), pChainConfig.getName ()};
          throw new PipelineInitializationException (ResourceUtils.getMsgResource
          ("ProcessorNotFound", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
        }
      } catch (ClassNotFoundException e) {
          throw new PipelineInitializationException (e);
      } catch (InstantiationException e) {
          throw new PipelineInitializationException (e);
      } catch (IllegalAccessException e) {
          throw new PipelineInitializationException (e);
      } catch (ClassCastException e) {
        String [] msgArgs = {processorClass, pLinkConfig.getName (), pChainConfig.getName ()};
        throw new PipelineInitializationException (ResourceUtils.getMsgResource
        ("InvalidProcessorClass", RESOURCE_BUNDLE, sResourceBundle, msgArgs), e);
      }
    }
    return processor;
  } // end - buildProcessor (ProcessorConfiguration, PipelineLinkConfiguration, PipelineChainConfiguration)

  /**
   * Exception handler used by the XML parser to handle parsing exceptions when
   * building the PipelineChains.
   */
  public class ErrorImpl implements ErrorHandler {
    /**
     * Each handler logs the message with its line number and then rethrows it. As a result a
     * warning aborts parsing just as an error does.
     */
    public void warning(SAXParseException exception) throws SAXException
    {
      if (mManager.isLoggingWarning ()) {
        String [] msgArgs = {Integer.toString (exception.getLineNumber ())};
        mManager.logWarning (
            exception.getMessage () + " " +
            ResourceUtils.getMsgResource
            ("LineNumber", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
      }
      
      throw exception;
    }

    public void error (SAXParseException exception) throws SAXException
    {
      if (mManager.isLoggingError ()) {
        String [] msgArgs = {Integer.toString (exception.getLineNumber ())};
        mManager.logError (
            exception.getMessage () + " " +
            ResourceUtils.getMsgResource
            ("LineNumber", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
      }
      
      throw exception;
    }
        

    public void fatalError (SAXParseException exception) throws SAXException
    {
      if (mManager.isLoggingError ()) {
        String [] msgArgs = {Integer.toString (exception.getLineNumber ())};
        mManager.logError (
            exception.getMessage () + " " +
            ResourceUtils.getMsgResource
            ("LineNumber", RESOURCE_BUNDLE, sResourceBundle, msgArgs));
      }
      
      throw exception;
    }
  } // end - class ErrorImpl
   
} // end of class PipelineBuilder()
