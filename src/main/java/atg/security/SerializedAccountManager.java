/*
 * Keeps accounts in memory through the inherited account-manager logic and persists the whole set
 * to one file of Java-serialized records. Every mutating path wraps its work in beginTransaction
 * and endTransaction, which move a shared nesting counter, and sets the modified flag; only the
 * call that brings the counter back to zero writes the file, and only if something changed. At
 * start, load reads the file inside its own transaction and clears the flag before ending it, so
 * rebuilding accounts from disk does not rewrite the file. The inner SerializedAccount routes its
 * attribute and group changes through the same counter and flag.
 */
package atg.security;

import atg.nucleus.PropertyEditors;
import atg.service.dynamo.LangLicense;

import java.beans.PropertyEditor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This class implements a Dynamo nucleus service for creating and managing
 * accounts and persisting them as a serialized object file.
 */
public class SerializedAccountManager
  extends GenericAccountManager
  implements LoginUserAuthority
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/SerializedAccountManager.java#2 $$Change: 651448 $";

  /**
   * The message templates are looked up once when the class loads, and each is formatted with the
   * file name as its only argument.
   */
  static final ResourceBundle sResources = ResourceBundle.getBundle("atg.security.SerializedAccountManagerResources", LangLicense.getLicensedDefault());

  static final String LOADING_ACCOUNTS =
    sResources.getString("loadingAccounts");
  static final String NO_ACCOUNT_FILE =
    sResources.getString("noAccountFile");
  static final String SAVING_ACCOUNTS =
    sResources.getString("savingAccounts");

  //----------------------------------------
  /**
   * The name of the file in which to load and store account information.
   */
  private String mFileName;
  /**
   * @return the name of the file in which accounts data are stored.
   */
  public String getFileName() { return mFileName; }
  /**
   * Sets the name of the file in which accounts data are stored.
   */
  public void setFileName(String pNewName) { mFileName = pNewName; }

  //----------------------------------------
  /**
   * The level of transaction nesting.
   */
  private int mTransactionLevel;
  /**
   * Begins a transaction.
   */
  synchronized void beginTransaction() { mTransactionLevel++; }
  /**
   * Ends a transaction. When the transaction level falls to the bottom, then
   * the modifications are written to the file.
   */
  synchronized void endTransaction() {
    // The file is written only when the outermost transaction ends; for example, createAccount at
    // level 1 calling newAccount at level 2 reaches zero only in createAccount's finally block, so
    // there is a single save.
    mTransactionLevel--;
    if (mTransactionLevel == 0) {
      if (mModified) {
        save();
        // The flag is reset after writing so that a later outermost end with no new changes skips
        // the write.
        setModified(false);
      }
    }
  }

  //-------------------------------------------------------------------------
  // method: load
  //-------------------------------------------------------------------------

  /**
   * Loads account data from a file.
   */
  private void load() {

    // begin transaction
    //
    beginTransaction();

    // load the data
    //
    ObjectInputStream in = null;
    FileInputStream fin = null;
    try {
      fin = new FileInputStream(getFile());
      in = new ObjectInputStream(fin);
      if (isLoggingInfo())
        logInfo(MessageFormat.format(LOADING_ACCOUNTS, mFileName));
      readAccounts(in);
    }
    catch (FileNotFoundException e) {
      // A missing file is reported at info level, and readAccounts is never reached, so the
      // in-memory accounts are left as they are.
      if (isLoggingInfo())
        logInfo(MessageFormat.format(NO_ACCOUNT_FILE, mFileName));
    }
    catch (IOException e) {
      if (isLoggingError())
        logError(e);
    }
    finally {
      // Closing the object stream also closes the file stream under it; the file stream is closed
      // directly only when the object stream was never built, as when reading the stream header
      // fails.
      try { if (in != null) in.close(); else if (fin != null) fin.close(); } catch (IOException ie) {}
    }

    // clear the modified flag
    //
    setModified(false);

    // end the transaction
    //
    endTransaction();
  }

  /**
   * Reads the layout that writeAccounts produces: for each account a name, an int type, group
   * names ended by null, then an attribute map or null, with a null name ending the list. Existing
   * accounts are cleared first.
   */
  private void readAccounts(ObjectInputStream in) throws IOException {

    // if there are accounts, delete them
    //
    clear();

    try {

      // groups are added in a second pass because they can only be added
      // after all accounts are created.
      //
      HashMap groupAssociations = new HashMap();

      // read accounts
      //
      String accountName;
      // Accounts are built through newAccount, whose nested transaction marks the data modified;
      // the enclosing load transaction keeps that from writing the file in the middle of the read.
      while ((accountName = (String)in.readObject()) != null) {
        int accountType     = in.readInt();
        Account account     = newAccount(accountName, accountType, null);
        ArrayList groupList = new ArrayList(10);
        String groupName;
        while ((groupName = (String)in.readObject()) != null)
          groupList.add(groupName);
        // Group names are held per account name until every account exists, because addGroup can
        // fail with NoSuchAccountException for a group that has not been created yet.
        groupAssociations.put(accountName, groupList);

        // Read the attributes.
        //
        Map attributeMap = (Map)in.readObject();
        // A stored null map means the account has no attributes; a map rejected with
        // InvalidAttributeException is ignored and the account is still added without it.
        if (attributeMap != null) {
          try {
            account.setAttributes(attributeMap);
          }
          catch (InvalidAttributeException e) {
          }
        }
        addAccount(account);
      }

      // read groups
      //
      Iterator accountIter = groupAssociations.keySet().iterator();
      while (accountIter.hasNext()) {
        String groupAccountName = (String)accountIter.next();
        Account account = getAccount(groupAccountName);
        // Names for which the manager holds no account after the first pass are skipped.
        if (account == null) continue;
        ArrayList groupList  = (ArrayList)groupAssociations.get(groupAccountName);
        Iterator groupIter   = groupList.iterator();
        while (groupIter.hasNext()) {
          // A group link that is refused or names a missing account is dropped on its own, and the
          // account's other groups are still added.
          try { account.addGroup((String)groupIter.next()); }
          catch (PermissionDeniedException e) {}
          catch (NoSuchAccountException e) {}
        }
      }
    }
    catch (ClassNotFoundException e) {
      // A class in the stream that cannot be found is logged and ends the read, keeping the
      // accounts added up to that point.
      if (isLoggingError()) logError(e);
    }
  }

  //-------------------------------------------------------------------------
  // method: getFile
  //-------------------------------------------------------------------------

  java.io.File getFile() {
    // Converts the configured name through the nucleus file property editor; a new File is built
    // on every call, so a changed fileName is used by the next load or save.
    PropertyEditor ed = new PropertyEditors.FilePropertyEditor();
    ed.setAsText(mFileName);
    return (File)ed.getValue();
  }

  //-------------------------------------------------------------------------
  // method: save
  //-------------------------------------------------------------------------

  /**
   * Stores account data in a file.
   */
  void save() {
    if (isLoggingInfo())
      logInfo(MessageFormat.format(SAVING_ACCOUNTS, mFileName));
    ObjectOutputStream out = null;
    try {
      // Create the directory if it doesn't exist.
      File parentDir = getFile().getParentFile();
      // Missing parent directories are created before writing; if that fails, it becomes an
      // IOException and is logged like any other write error.
      if (!parentDir.exists() && !parentDir.mkdirs())
        throw new IOException("Could not create " + parentDir.getAbsolutePath());
      // Write the file.
      out = new ObjectOutputStream(new FileOutputStream(getFile()));
      // FileOutputStream replaces the earlier file contents, so each save writes out every
      // account.
      writeAccounts(out);
    }
    catch (IOException e) {
      if (isLoggingError()) logError(e);
    }
    finally {
      try { if (out != null) out.close(); } catch (IOException ie) {}
    }
  }

  //-------------------------------------------------------------------------
  // method: setModified
  //-------------------------------------------------------------------------

  /**
   * Marks whether account data has changed since the last save.
   */
  void setModified(boolean b) {
    mModified = b;
  }
  /**
   * Shared dirty flag read by endTransaction, set by each mutator, and cleared after load and
   * after each save.
   */
  private boolean mModified;

  //-------------------------------------------------------------------------
  // method: writeAccounts
  //-------------------------------------------------------------------------

  private void writeAccounts(ObjectOutputStream out)
    throws IOException
  {
    // The group list in each record ends with a null marker, and one final null after the last
    // record tells readAccounts to stop.
    Iterator accountIter = getAccountIterator();
    while (accountIter.hasNext()) {
      Account account = (Account)accountIter.next();
      out.writeObject(account.getAccountName());
      out.writeInt(account.getAccountType());
      Iterator groupIter = account.listGroups();
      while (groupIter.hasNext()) {
        out.writeObject(groupIter.next());
      }
      out.writeObject(null);
      out.writeObject(account.getAttributes());
    }
    out.writeObject(null);
  }

  //-------------------------------------------------------------------------
  // method: doStartService
  //-------------------------------------------------------------------------

  public void doStartService() {
    // load runs first in its own transaction; the outer transaction around super.doStartService
    // gathers any changes made while starting into a single save when it ends.
    load();
    beginTransaction();
    super.doStartService();
    endTransaction();
  }

  //-------------------------------------------------------------------------
  // method: newAccount
  //-------------------------------------------------------------------------

  protected Account newAccount(String pAccountName, int pType, Map pAttributes) {
    try {
      beginTransaction();
      // Creating an account always marks the data modified, even during readAccounts; the file is
      // written only if this is the outermost transaction.
      Account account = (Account)new SerializedAccount(this, pAccountName, pType, pAttributes);
      setModified(true);
      return account;
    }
    finally {
      endTransaction();
    }
  }

  /**
   * Creates the account inside a transaction, so that it is saved once it is in the manager.
   */
  public Account createAccount(String pAccountName, int pType, Map pAttributes)
    throws AccountExistsException, InvalidAttributeException, PermissionDeniedException
  {
    try {
      // If the superclass creates the account through newAccount, that call's transaction would
      // otherwise end at level zero and save before the account has been added to the manager, so
      // the file would miss it.
      beginTransaction();
      return super.createAccount(pAccountName, pType, pAttributes);
    }
    finally {
      endTransaction();
    }
  }

  //-------------------------------------------------------------------------
  // method: removeAccount
  //-------------------------------------------------------------------------

  public void removeAccount(String pAccountName)
    throws NoSuchAccountException
  {
    try {
      beginTransaction();
      super.removeAccount(pAccountName);
      // The flag is set only after the superclass removal returns; if that throws
      // NoSuchAccountException, the finally block still lowers the level.
      setModified(true);
    }
    finally {
      endTransaction();
    }
  }

  //-------------------------------------------------------------------------
  // class: SerializedAccount
  //-------------------------------------------------------------------------

  class SerializedAccount extends GenericAccount {

    //-----------------------------------------------------------------------
    // constructors
    //-----------------------------------------------------------------------

    /**
     * Account without attributes.
     */
    SerializedAccount(AccountManager pAccountManager, String pAccountName, int pType) {
      super(pAccountManager, pAccountName, pType);
    }

    /**
     * Account with initial attributes.
     */
    SerializedAccount(AccountManager pAccountManager, String pAccountName, int pType, Map pAttributes) {
      super(pAccountManager, pAccountName, pType);
      // This goes through the overridden setAttributes below, so even the constructor's attributes
      // are set inside a transaction and mark the data modified.
      setAttributes(pAttributes);
    }

    //-----------------------------------------------------------------------
    // method: setAttribute
    //-----------------------------------------------------------------------

    public void setAttribute(String pAttributeName, String pNewValue) {
      try {
        // Each mutator here follows the same pattern: raise the level, delegate to the superclass,
        // mark modified only on success, and lower the level in finally so a thrown exception
        // cannot leave the counter raised.
        beginTransaction();
        super.setAttribute(pAttributeName, pNewValue);
        setModified(true);
      }
      finally {
        endTransaction();
      }
    }

    //-----------------------------------------------------------------------
    // method: setAttributes
    //-----------------------------------------------------------------------

    public void setAttributes(Map pNewAttributes) {
      try {
        beginTransaction();
        super.setAttributes(pNewAttributes);
        setModified(true);
      }
      finally {
        endTransaction();
      }
    }

    //-----------------------------------------------------------------------
    // method: addGroup
    //-----------------------------------------------------------------------

    public void addGroup(String pNewGroupName)
      throws NoSuchAccountException, PermissionDeniedException
    {
      try {
        beginTransaction();
        super.addGroup(pNewGroupName);
        setModified(true);
      }
      finally {
        endTransaction();
      }
    }

    //-----------------------------------------------------------------------
    // method: setGroups
    //-----------------------------------------------------------------------

    public void setGroups(String[] pNewGroups)
      throws NoSuchAccountException, PermissionDeniedException
    {
      try {
        beginTransaction();
        super.setGroups(pNewGroups);
        setModified(true);
      }
      finally {
        endTransaction();
      }
    }

    //-----------------------------------------------------------------------
    // method: removeGroup
    //-----------------------------------------------------------------------

    public void removeGroup(String pGroupName)
      throws NoSuchAccountException, PermissionDeniedException
    {
      try {
        beginTransaction();
        super.removeGroup(pGroupName);
        setModified(true);
      }
      finally {
        endTransaction();
      }
    }

    //-----------------------------------------------------------------------
  }

  //-------------------------------------------------------------------------
}
