package atg.repository.migration;

import atg.dtm.TransactionDemarcation;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

/**
 * Copies the items of some item descriptors from a source repository to a
 * target repository. Building the plan lists the source items (the
 * candidates) and makes one command per item: an add where the target has
 * no item with that id, else an update. Executing the plan runs the
 * commands, in one transaction if a transaction manager is set. Item
 * references are resolved by id in the target, so referenced types are to
 * be listed first.
 */
public class RepositoryMigrationManager extends GenericService
{
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/migration/RepositoryMigrationManager.java#2 $$Change: 651448 $";

  Repository mSourceRepository;
  MutableRepository mTargetRepository;
  String[] mItemDescriptorNames;
  TransactionManager mTransactionManager;

  Map mCandidateItemMap = new LinkedHashMap();
  List mMessages = new ArrayList();
  List<ItemCommand> mCommands = new ArrayList<ItemCommand>();

  public Repository getSourceRepository() { return mSourceRepository; }
  public void setSourceRepository(Repository pRepository) { mSourceRepository = pRepository; }

  public MutableRepository getTargetRepository() { return mTargetRepository; }
  public void setTargetRepository(MutableRepository pRepository) { mTargetRepository = pRepository; }

  /** the item descriptors to copy, in order */
  public String[] getItemDescriptorNames() { return mItemDescriptorNames; }
  public void setItemDescriptorNames(String[] pNames) { mItemDescriptorNames = pNames; }

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  /** item descriptor name -> list of source items of the last plan */
  public Map getCandidateItemMap() { return mCandidateItemMap; }

  /** the messages of the last build or execution */
  public List getMessages() { return mMessages; }

  //-------------------------------------
  /** Lists the candidates and makes the commands. */
  public synchronized void buildMigrationPlan() {
    mCandidateItemMap = new LinkedHashMap();
    mMessages = new ArrayList();
    mCommands = new ArrayList<ItemCommand>();
    if (mSourceRepository == null || mTargetRepository == null || mItemDescriptorNames == null) {
      mMessages.add(new Message(Message.MESSAGE_TYPE_ERROR, "errorNotConfigured", new Object[0]));
      return;
    }
    for (String name : mItemDescriptorNames) {
      try {
        RepositoryView view = mSourceRepository.getView(name);
        RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
        List list = new ArrayList();
        RepositoryItemDescriptor target = mTargetRepository.getItemDescriptor(name);
        for (int i = 0; items != null && i < items.length; i++) {
          list.add(items[i]);
          ItemCommand c = mTargetRepository.getItem(items[i].getRepositoryId(), name) == null ?
            (ItemCommand) new AddItemCommand(items[i].getRepositoryId(), target, mTargetRepository) :
            (ItemCommand) new UpdateItemCommand(items[i].getRepositoryId(), target, mTargetRepository);
          copyProperties(items[i], target, c);
          mCommands.add(c);
        }
        mCandidateItemMap.put(name, list);
        mMessages.add(new Message(Message.MESSAGE_TYPE_INFO, "infoCandidates",
                                  new Object[] {name, Integer.valueOf(list.size())}));
      }
      catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
        mMessages.add(new Message(Message.MESSAGE_TYPE_ERROR, "errorBuildingPlan",
                                  new Object[] {name, e.toString()}));
      }
    }
  }

  void copyProperties(RepositoryItem pItem, RepositoryItemDescriptor pTarget, ItemCommand pCommand) {
    Object[] pds = pTarget.getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (!(pds[i] instanceof RepositoryPropertyDescriptor))
        continue;
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) pds[i];
      if (!pd.isWritable() || pd.isDerived() || pd.isIdProperty() || !pd.isPersistent())
        continue;
      Object v;
      try {
        v = pItem.getPropertyValue(pd.getName());
      }
      catch (IllegalArgumentException e) {
        continue; // the source has no such property
      }
      if (v != null || pCommand instanceof UpdateItemCommand)
        pCommand.addProperty(pd.getName(), v);
    }
  }

  //-------------------------------------
  /** Runs the commands of the last plan. */
  public synchronized void executeMigrationPlan() {
    TransactionDemarcation td = null;
    int done = 0;
    try {
      if (mTransactionManager != null) {
        td = new TransactionDemarcation();
        td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);
      }
      for (ItemCommand c : mCommands) {
        c.executeCommand();
        done++;
      }
      mMessages.add(new Message(Message.MESSAGE_TYPE_INFO, "infoExecuted", new Object[] {Integer.valueOf(done)}));
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
      mMessages.add(new Message(Message.MESSAGE_TYPE_ERROR, "errorExecutingPlan", new Object[] {e.toString()}));
      try {
        if (td != null && td.getTransaction() != null)
          td.getTransaction().setRollbackOnly();
      }
      catch (Exception e2) {
        if (isLoggingError())
          logError(e2);
      }
    }
    finally {
      if (td != null) {
        try {
          td.end();
        }
        catch (Exception e) {
          if (isLoggingError())
            logError(e);
        }
      }
    }
  }

  //-------------------------------------
  protected Servlet createAdminServlet() {
    return new RepositoryMigrationManagerAdminServlet(this, getNucleus());
  }
}
