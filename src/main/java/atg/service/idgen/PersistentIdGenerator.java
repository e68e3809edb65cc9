package atg.service.idgen;

import javax.transaction.TransactionManager;

import atg.xml.tools.XMLToolsFactory;

//--------------------------------------------------------------------------------
/**
 * An id generator whose id spaces are kept in a store (a file, a table).
 * Ids are handed out from a batch reserved in the store; when a space's
 * batch is used up, reserveSeeds reserves the next one.
 **/
public abstract
class PersistentIdGenerator extends AbstractSequentialIdGenerator
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/PersistentIdGenerator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // states
  //-------------------------------------

  public static final int STATE_INITIALIZING = 0;
  public static final int STATE_RUNNING = 1;
  public static final int STATE_ERROR = 2;

  static final String[] STATE_NAMES = { "initializing", "running", "error" };

  int mState = STATE_INITIALIZING;

  public int getState() { return mState; }
  public void setState(int pState) { mState = pState; }

  /** The state as a word, for messages */
  public String getStateString() {
    return (mState >= 0 && mState < STATE_NAMES.length) ? STATE_NAMES[mState] : String.valueOf(mState);
  }

  //-------------------------------------
  // property: transactionManager
  //-------------------------------------

  TransactionManager mTransactionManager;

  /** The transaction manager in which the store is changed */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //-------------------------------------
  // property: XMLToolsFactory
  //-------------------------------------

  XMLToolsFactory mXMLToolsFactory;

  /** The XML tools the generator reads id-space definitions with */
  public void setXMLToolsFactory(XMLToolsFactory pXMLToolsFactory) {
    mXMLToolsFactory = pXMLToolsFactory;
  }
  public XMLToolsFactory getXMLToolsFactory() {
    return mXMLToolsFactory;
  }

  //-------------------------------------
  // hooks for the store
  //-------------------------------------

  /** Reads the spaces of the store into mSpaces */
  protected abstract void initializeIdSpaces() throws IdGeneratorException;

  /**
   * Adds the space to the store, or takes the store's values for it if the
   * store has it already.
   **/
  protected abstract boolean addPersistentIdSpace(IdSpace pSpace) throws IdGeneratorException;

  /** Reserves the next batch of the space in the store */
  protected abstract void reserveSeeds(IdSpace pSpace) throws IdGeneratorException;

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Reads the spaces from the store and adds the default space, unless
   * the generator is running already.
   **/
  public void initialize()
    throws IdGeneratorException
  {
    synchronized (mSpaces) {
      if (getState() == STATE_RUNNING)
        return;
      setState(STATE_INITIALIZING);
      initializeIdSpaces();
      if (getDefaultIdSpace() == null && getDefaultIdSpaceName() != null)
        setDefaultIdSpace(new IdSpace(getDefaultIdSpaceName(), 1L));
      setState(STATE_RUNNING);
      try {
        if (getDefaultIdSpace() != null && !mSpaces.containsKey(getDefaultIdSpace().getName()))
          addIdSpace(getDefaultIdSpace());
      }
      catch (IdGeneratorException | RuntimeException e) {
        setState(STATE_ERROR);
        throw e;
      }
    }
  }

  /**
   * Adds the space here and to the store.
   * @return false if a space of that name was there already
   **/
  public boolean addIdSpace(IdSpace pSpace)
    throws IdGeneratorException
  {
    if (pSpace == null)
      throw new IdGeneratorException("attempt to add null space");
    synchronized (mSpaces) {
      if (mSpaces.containsKey(pSpace.getName()))
        return false;
      addPersistentIdSpace(pSpace);
      mSpaces.put(pSpace.getName(), pSpace);
      return true;
    }
  }

  /** Hands out the space's next id, reserving a batch when it is used up */
  long getLongId(IdSpace pSpace)
    throws IdGeneratorException
  {
    synchronized (pSpace) {
      if (pSpace.getSeed() > pSpace.getLastSeed())
        reserveSeeds(pSpace);
      return super.getLongId(pSpace);
    }
  }
}
