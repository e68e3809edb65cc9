package atg.repository.dp;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;
import atg.repository.query.QueryBuilderImpl;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The object through which information about the translation operation is tracked and made available to other objects.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class TranslationContext implements ApplicationLogging {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/TranslationContext.java#2 $$Change: 651448 $";

  /**
   * Constructor
   * 
   * @param pRepository - the repository used with this context
   * @param pLogger - logger object through which info, warning and error messages are posted
   */
  public TranslationContext(Repository pRepository, ApplicationLogging pLogger) {
    // Field initializers run before the constructor body, so mBuilders already exists when
    // setRepository clears it.
    setRepository(pRepository);
    setLogger(pLogger);
  }

  /**
   * Constructor
   * 
   * @param pRepository - the repository used with this context
   * @param pLogger - logger object through which info, warning and error messages are posted
   * @param pParameterValues - array of values available for translation
   */
  public TranslationContext(Repository pRepository, ApplicationLogging pLogger, Object[] pParameterValues) {
    setRepository(pRepository);
    setLogger(pLogger);
    setParameterValues(pParameterValues);
  }

  /**
   * Cache of query builders.
   */
  Map mBuilders = new HashMap(7);

  /**
   * Array of available value for translation.
   */
  Object[] mParameterValues = null;

  /**
   * Index of the current value for translation.
   */
  int mCurrentParameterIndex = 0;

  /**
   * Return the current value for translation.
   * 
   * @return the current derived parameter value object
   */
  public Object getCurrentParameterValue() {
    // Each call consumes one value and advances the index. Once the array is used up, or when none
    // was set, null comes back, so a null element cannot be told apart from the end of the values.
    if (mParameterValues == null) {
      return null;
    }
    if (mParameterValues.length > mCurrentParameterIndex) {
      return mParameterValues[mCurrentParameterIndex++];
    } else {
      return null;
    }
  }

  /**
   * Set the array of available value for translation.
   * 
   * @param pParameterValues - the array of values available for translation
   */
  public void setParameterValues(Object[] pParameterValues) {
    // The read index is reset, so reading starts at the beginning of the new array.
    mParameterValues = pParameterValues;
    mCurrentParameterIndex = 0;
  }

  /**
   * Get the array of available value for translation.
   * 
   * @return the parameter values
   */
  public Object[] getParameterValues() {
    return mParameterValues;
  }

  /**
   * The repository used for the current query.
   */
  Repository mRepository;

  /**
   * Set the query repository
   * 
   * @param pRepository - the repository used wtih this qeury
   */
  public void setRepository(Repository pRepository) {
    // Builders are cached by view name only and are bound to views of the old repository, so they
    // must not outlive the switch.
    mRepository = pRepository;
    // Must clear our builder cache here.
    mBuilders.clear();
  }

  /**
   * Get the query repository.
   * 
   * @return the repository used with this query
   */
  public Repository getRepository() {
    return mRepository;
  }

  /**
   * indicate whether generic processing should be used for user-supplied derivation methods
   */
  boolean mGeneric = true;

  /**
   * Set true to use generic processing for user-supplied derivation methods.
   * 
   * @param pGeneric - true to use generic processing
   */
  public void setGeneric(boolean pGeneric) {
    mGeneric = pGeneric;
  }

  /**
   * Get whether generic processing should be performed for user-supplied derivation methods.
   * 
   * @return true if generic processing is used
   */
  public boolean getGeneric() {
    return mGeneric;
  }

  /**
   * Return whether generic processing should be performed for user-supplied derivation methods.
   * 
   * @return true if generic processing is used
   */
  public boolean isGeneric() {
    return mGeneric;
  }

  /**
   * The number of derived property that have been resolved.
   */
  int mResolved = 0;

  /**
   * Set the number of resolved properties.
   * 
   * @param pResolved - the number of resolved properties
   */
  public void setResolved(int pResolved) {
    mResolved = pResolved;
  }

  /**
   * Get the number of resolved properties.
   * 
   * @return the number of resolved properties
   */
  public int getResolved() {
    return mResolved;
  }

  /**
   * Whether some translation of the query is required.
   */
  boolean mTranslationNeeded = false;

  /**
   * The original query prior to translation.
   */
  Query mOriginalQuery;

  /**
   * The algebra tree result of the query translation.
   */
  List mAnswer;

  /**
   * Set/reset flag indicating if subsequent translations should be perfromed. True once a translatable derived property
   * has been found.
   */
  public void setTranslationNeeded(boolean pTranslationNeeded) {
    mTranslationNeeded = pTranslationNeeded;
  }

  /**
   * Get/reset flag indicating if subsequent translations should be perfromed. True once a translatable derived property
   * has been found.
   */
  public boolean getTranslationNeeded() {
    return mTranslationNeeded;
  }

  /**
   * Get/reset flag indicating if subsequent translations should be perfromed. True once a translatable derived property
   * has been found.
   */
  public boolean isTranslationNeeded() {
    return mTranslationNeeded;
  }

  /**
   * Set the incoming query prior to initiating translation.
   */
  public void setOriginalQuery(Query pOriginalQuery) {
    mOriginalQuery = pOriginalQuery;
  }

  /**
   * Get the incoming query prior to initiating translation.
   */
  public Query getOriginalQuery() {
    return mOriginalQuery;
  }

  /**
   * Set the algebra tree that results from the query translation.
   */
  public void setAnswer(List pAnswer) {
    mAnswer = pAnswer;
  }

  /**
   * Get the algebra tree that results from the query translation.
   */
  public List getAnswer() {
    return mAnswer;
  }

  /**
   * Whether additional translation requests should be serviced.
   */
  boolean mComplete = false;

  /**
   * The current iteration through the query translations
   */
  int mIteration;

  /**
   * Whether to return the translated results or perform the original query operation.
   */
  boolean mTranslateOnly;

  /**
   * The query being processed.
   */
  Query mQuery;

  /**
   * Whether additional translation requests should be serviced.
   */
  public void setComplete(boolean pComplete) {
    mComplete = pComplete;
  }

  /**
   * Whether additional translation requests should be serviced.
   */
  public boolean getComplete() {
    return mComplete;
  }

  /**
   * Whether additional translation requests should be serviced.
   */
  public boolean isComplete() {
    return mComplete;
  }

  /**
   * Set the current iteration through the derived properties
   */
  public void setIteration(int pIteration) {
    mIteration = pIteration;
  }

  /**
   * Get the current iteration through the derived properties
   */
  public int getIteration() {
    return mIteration;
  }

  /**
   * Whether to return the translated results or to perform the original query operation using the remapped derived
   * property.
   */
  public void setTranslateOnly(boolean pTranslateOnly) {
    mTranslateOnly = pTranslateOnly;
  }

  /**
   * Get whether to return the translated results or to perform the original query operation using the remapped derived
   * property.
   */
  public boolean getTranslateOnly() {
    return mTranslateOnly;
  }

  /**
   * Get whether to return the translated results or to perform the original query operation using the remapped derived
   * property.
   */
  public boolean isTranslateOnly() {
    return mTranslateOnly;
  }

  /**
   * Set the query being processed.
   */
  public void setQuery(Query pQuery) {
    mQuery = pQuery;
  }

  /**
   * Get the query being processed.
   */
  public Query getQuery() {
    return mQuery;
  }

  /**
   * Get a QueryBuilder for the specified table name.
   * 
   * @param pViewName - the table view name for the desired query builder
   * @return a QueryBuilder appropriated for the specified table view
   * @throws RepositoryException on error
   */
  public QueryBuilder getQueryBuilder(String pViewName) throws RepositoryException {
    // In generic mode one QueryBuilderImpl per view name is built once and reused. Otherwise the
    // view's own builder is fetched on every call and nothing is cached.
    if (isGeneric()) {
      QueryBuilder answer = (QueryBuilder) mBuilders.get(pViewName);
      if (answer == null) {
        answer = new QueryBuilderImpl(mRepository.getView(pViewName));
        mBuilders.put(pViewName, answer);
      }
      return answer;
    } else {
      RepositoryView view = mRepository.getView(pViewName);
      return view.getQueryBuilder();
    }
  }

  /**
   * Get a QueryBuilder for the specified table name.
   * 
   * @param pViewName - the table view name for the desired query builder
   * @return a QueryBuilder appropriated for the specified table view
   * @throws RepositoryException on error
   */
  public QueryBuilder getQueryBuilder(Repository pRepository, String pViewName) throws RepositoryException {
    // A null repository and the context's own repository both go through getQueryBuilder(String),
    // cached under the view name. In generic mode the builder for any other repository is cached
    // under the repository paired with the view name.
    if (pRepository == mRepository || pRepository == null) {
      return getQueryBuilder(pViewName);
    }
    if (isGeneric()) {
      Object key = Arrays.asList(pRepository, pViewName);
      QueryBuilder answer = (QueryBuilder) mBuilders.get(key);
      if (answer == null) {
        answer = new QueryBuilderImpl(pRepository.getView(pViewName));
        mBuilders.put(key, answer);
      }
      return answer;
    } else {
      RepositoryView view = pRepository.getView(pViewName);
      return view.getQueryBuilder();
    }
  }

  /*
   * ApplicationLogging implementation.
   */

  /**
   * The logger that messages are forwarded to.
   */
  ApplicationLogging mLogger;

  /**
   * As an alternative to using a Nucleus component that implements ApplicationLogging, a standard print stream can be
   * used.
   */
  PrintStream mDebugStream;

  public void setLogger(ApplicationLogging pLogger) {
    mLogger = pLogger;
    // The debug flag is copied from the logger at this moment. Turning debug on at the logger
    // later is not seen here until setLoggingDebug or setLogger is called again.
    mLoggingDebug = mLogger != null && mLogger.isLoggingDebug();
  }

  public ApplicationLogging getLogger() {
    return mLogger;
  }

  public void setDebugStream(PrintStream pDebugStream) {
    mDebugStream = pDebugStream;
  }

  public PrintStream getDebugStream() {
    return mDebugStream;
  }

  /**
   * An optional prefix to apply to the debug log messages before logging.
   */
  String mDebugMessagePrefix = "dp# ";

  /**
   * Return whether this component should log debug messages.
   */
  boolean mLoggingDebug;

  public void setDebugMessagePrefix(String pDebugMessagePrefix) {
    mDebugMessagePrefix = pDebugMessagePrefix;
  }

  public String getDebugMessagePrefix() {
    return mDebugMessagePrefix;
  }

  /**
   * Set whether this component should log debug messages.
   */
  public void setLoggingDebug(boolean pLoggingDebug) {
    // Kept locally as well as passed on, because logDebug checks only this field and must still
    // work with no logger.
    mLoggingDebug = pLoggingDebug;
    if (mLogger != null) {
      mLogger.setLoggingDebug(pLoggingDebug);
    }
  }

  /**
   * Return whether this component should log debug messages.
   */
  public boolean isLoggingDebug() {
    return mLoggingDebug;
  }

  /**
   * Set whether this component should log info messages.
   */
  public void setLoggingInfo(boolean pLoggingInfo) {
    if (mLogger != null) {
      mLogger.setLoggingInfo(pLoggingInfo);
    }
  }

  /**
   * Return whether this component should log info messages.
   */
  public boolean isLoggingInfo() {
    // With no logger, every isLogging check except debug returns false and the matching setters do
    // nothing.
    return mLogger != null && mLogger.isLoggingInfo();
  }

  /**
   * Set whether this component should log error messages.
   */
  public void setLoggingError(boolean pLoggingError) {
    if (mLogger != null) {
      mLogger.setLoggingError(pLoggingError);
    }
  }

  /**
   * Return whether this component should log error messages.
   */
  public boolean isLoggingError() {
    return mLogger != null && mLogger.isLoggingError();
  }

  /**
   * Set whether this component should log warning messages.
   */
  public void setLoggingWarning(boolean pLoggingWarning) {
    if (mLogger != null) {
      mLogger.setLoggingWarning(pLoggingWarning);
    }
  }

  /**
   * Return whether this component should log warning messages.
   */
  public boolean isLoggingWarning() {
    return mLogger != null && mLogger.isLoggingWarning();
  }

  /**
   * Log an info message.
   */
  public void logInfo(String pMessage) {
    logInfo(pMessage, null);
  }

  /**
   * Log an info message.
   */
  public void logInfo(Throwable pThrowable) {
    logInfo(null, pThrowable);
  }

  /**
   * Log an info message.
   */
  public void logInfo(String pMessage, Throwable pThrowable) {
    // Info, warning and error messages are dropped when there is no logger; only debug messages
    // fall back to the debug stream.
    if (mLogger != null) {
      mLogger.logInfo(pMessage,pThrowable);
    }
  }

  /**
   * Log a warning message.
   */
  public void logWarning(String pMessage) {
    logWarning(pMessage, null);
  }

  /**
   * Log a warning message.
   */
  public void logWarning(Throwable pThrowable) {
    logWarning(null, pThrowable);
  }

  /**
   * Log a warning message.
   */
  public void logWarning(String pMessage, Throwable pThrowable) {
    if (mLogger != null) {
      mLogger.logWarning(pMessage,pThrowable);
    }
  }

  /**
   * Log an error message.
   */
  public void logError(String pMessage) {
    logError(pMessage, null);
  }

  /**
   * Log an error message.
   */
  public void logError(Throwable pThrowable) {
    logError(null, pThrowable);
  }

  /**
   * Log an error message.
   */
  public void logError(String pMessage, Throwable pThrowable) {
    if (mLogger != null) {
      mLogger.logError(pMessage,pThrowable);
    }
  }

  /**
   * Log a debug message.
   */
  public void logDebug(String pMessage) {
    logDebug(pMessage, null);
  }

  /**
   * Log a debug message.
   */
  public void logDebug(Throwable pThrowable) {
    logDebug(null, pThrowable);
  }

  /**
   * Log a debug message, to the logger if there is one, otherwise to the debug stream.
   */
  public void logDebug(String pMessage, Throwable pThrowable) {
    // Gated by the local flag, not the logger's own, so setLoggingDebug(true) enables output even
    // when only a debug stream is set.
    if (mLoggingDebug) {
      // Allows us to configure debug prefix
      String msg = null;
      if (mDebugMessagePrefix == null) {
        msg = pMessage;
      } else {
        // A null message still gets the prefix and prints as the prefix followed by "null".
        msg = mDebugMessagePrefix + pMessage;
      }
      // A logger takes precedence and the debug stream is used only when there is none. With
      // neither, the message is dropped.
      if (mLogger != null) {
        mLogger.logDebug(msg,pThrowable);
      } else {
        // But you can also just print it out ...
        PrintStream out = mDebugStream;
        if (out != null) {
          out.println(msg);
          if (pThrowable != null) {
            pThrowable.printStackTrace(out);
          }
        }
      }
    }
  }

  /*
   * Per-thread stack of translation contexts, so that code running as part of a translated query can recover the
   * context that was current when the original query was started.
   */

  private static ThreadLocal m_translationContexts = new ThreadLocal() {
    // Each thread gets its own list, so contexts pushed on one thread are never visible on
    // another. The first element of the list is the top of the stack.
    protected Object initialValue() {
      return new LinkedList();
    }
  };

  /**
   * <p>
   * Add a translation context to the context stack.
   */
  public static void pushTranslationContext(TranslationContext c) {
    // Rejecting null means a null result from popTranslationContext or getTranslationContext can
    // only mean an empty stack.
    if (c == null) {
      throw new RuntimeException("Naa. Thats not right.");
    }
    LinkedList stack = (LinkedList) m_translationContexts.get();
    // Each push needs a matching pop on the same thread. Without one, the context stays on that
    // thread's stack and is handed to later code running there.
    stack.addFirst(c);
  }

  /**
   * <p>
   * Remove the translation context at the top of the stack and return it. <code>Null</code> is returned if the context
   * stack is empty.
   */
  public static TranslationContext popTranslationContext() {
    LinkedList stack = (LinkedList) m_translationContexts.get();
    if (stack == null || stack.isEmpty()) {
      return null;
    }
    return (TranslationContext) stack.removeFirst();
  }

  /**
   * <p>
   * Get the translation context at the top of the stack or <code>null</code>, if there is no current translation
   * context.
   */
  public static TranslationContext getTranslationContext() {
    LinkedList stack = (LinkedList) m_translationContexts.get();
    if (stack.isEmpty()) {
      return null;
    }
    // Reads the top without removing it.
    return (TranslationContext) stack.getFirst();
  }
}
