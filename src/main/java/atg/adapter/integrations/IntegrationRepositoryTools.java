package atg.adapter.integrations;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.integrations.Command;
import atg.integrations.CommandResult;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.repository.databinding.PropertyMappingElement;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * This class provides implementation functionaility for working with all different
 * types of repositories.  It provides methods to copy command results into
 * repository items, and to copy repository items into command inputs.
 */
public class IntegrationRepositoryTools extends GenericService
  implements MessageSource, Serializable
{

  //-------------------------------------
  // Constants
  //-------------------------------------

  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepositoryTools.java#2 $$Change: 651448 $";

  // Name under which this component's operations are performance monitored
  private static final String PERF_MONITOR_NAME = "IntegrationRepositoryTools";

  /**
   * The default name of the messaging port used for scenario
   * messages originating in these repositories.
   */
  private static final String DEFAULT_MESSAGE_PORT = "IntegrationRepositoryScenarios";

  /**
   * The port to send scenario-invoking messages to.
   */
  private String mMessagePort = DEFAULT_MESSAGE_PORT;

  /**
   * Sets the port to send scenario-invoking messages to.
   */
  public void setMessagePort (String pMessagePort)
  {
    mMessagePort = pMessagePort;
  }

  /**
   * Gets the port to send scenario-invoking messages to.
   */
  public String getMessagePort ()
  {
    return mMessagePort;
  }

  /**
   * This method returns the result object from a CommandResult instance.  This is the
   * actual item returned by the adapter.  In some cases, this could be a collection,
   * an enumeration, or an array, which is fine, or it could be a repository item.
   * <p>
   * In all cases, try to return the most atomic portion of this object that represents
   * the requested item.
   */
  public Object getCommandResultObject (CommandResult pResult)
  {
    if (pResult == null)
    {
      if (isLoggingDebug())
        logDebug ("The command result is null, nothing to return");
      return null;
    }

    // First, get the object itself
    Object result = pResult.getResult();
    // Any other result, including an array or null, is returned unchanged.
    Object itemResult = result;

    // If we received a collection, take just the first.
    if (result instanceof Collection)
    {
      if (isLoggingDebug())
        logDebug ("Result is a collection, using first element.");
      // Only the first element is used. An empty collection makes next() throw
      // NoSuchElementException rather than return null.
      Iterator i = ((Collection)result).iterator();
      itemResult = i.next();
    }
    else if (result instanceof Enumeration)
    {
      if (isLoggingDebug())
        logDebug ("Result is an enumeration, using first element.");
      // An empty enumeration makes nextElement() throw NoSuchElementException.
      itemResult = ((Enumeration)result).nextElement();
    }

    if (isLoggingDebug())
      logDebug ("Got pResult.results: " + itemResult);
    return itemResult;
  }

  /**
   * Sets the item with the given externalId if the externalId was
   * previously null, or if allowNewItem is true and the external id
   * does not match.
   * <p>
   * If the externalId does not match, but allowNewItem is false,
   * a RepositoryException is thrown.
   *
   * @return A new repository item if an external id was just added,
   * otherwise the item passed in.
   */
  public MutableRepositoryItem updateExternalId (IntegrationRepository pRepository,
                                                 MutableRepositoryItem pItem,
                                                 IntegrationRepositoryItemDescriptor pItemDescriptor,
                                                 String pExternalId,
                                                 boolean pAllowNewItem)
    throws RepositoryException
  {
    // The descriptor is read before pItem is checked, so it must be non-null even when pItem is
    // null.
    boolean useExternalId = pItemDescriptor.isUseExternalId();

    // A null item is returned as null, and no change message is sent.
    if (pItem == null)
    {
      if (isLoggingDebug())
        logDebug ("pItem was null.  Can't update external id.");
      return pItem;
    }

    MutableRepositoryItem item = pItem;
    String localId = pItem.getRepositoryId();

    boolean idUpdated = false;
    String oldValue = null;

    if (useExternalId)
    {
      if (isLoggingDebug())
      {
        logDebug (pItemDescriptor.getItemDescriptorName() + " uses external id.");
        logDebug ("Current local id: " + localId);
      }

      // When external ids are repository ids, pExternalId must be non-null, since equals is called
      // on it.
      if ( pExternalId.equals(localId))
      {
        // Nothing to do here.  Return what we've got.
      }
      // The external id and the local id don't match!
      else
      {
        if (!pAllowNewItem)
        {
          // The message receives the external id first and the local id second.
          throw new RepositoryException
            (MessageFormat.format(IntegrationRepositoryConstants.REMOTE_ID_DOESNT_MATCH_LOCAL, pExternalId, localId));
        }
        else
        {
          if (isLoggingDebug())
          {
            logDebug ("Update the localId with the new value.");
          }

          // Create a new local item to remove the old item and create a new one, using
          // the strategy of one external item per local item.
          if (pItem instanceof IntegrationRepositoryItem)
            item = ((IntegrationRepositoryItem)pItem).getLocalMutableRepositoryItem();
          // The clone takes pExternalId as its repository id. Callers must use the returned item
          // from here on, not pItem.
          MutableRepositoryItem newItem = RepositoryUtils.cloneItem(item,
                                                                    true,
                                                                    null,
                                                                    null,
                                                                    null,
                                                                    pExternalId);
          item = newItem;
          idUpdated = true;
          // The previous local id becomes the old value in the change message.
          oldValue = localId;
        }
      }
    }
    else
    {

      if (isLoggingDebug())
      {
        logDebug (pItemDescriptor.getItemDescriptorName() + " does not use external id as item id.");
      }

      // Get the external id property from the item.
      String externalIdProp = pItemDescriptor.getExternalIdProperty();
      // The stored external id is cast to String, so a non-string value throws ClassCastException.
      String currentExternalId = (String)item.getPropertyValue(externalIdProp);

      if (isLoggingDebug())
      {
        logDebug ("Current external id: " + currentExternalId);
      }

      // If this is the first time we've heard of an external id, we have to
      // try to set it.
      if (StringUtils.isEmpty(currentExternalId))
      {
        if (isLoggingDebug())
        {
          logDebug ("Update the localId with the new value.");
        }

        DynamicPropertyDescriptor idProp =
          pItemDescriptor.getPropertyDescriptor(externalIdProp);

        // If the id property is not writable, the id stays empty and no change message is sent.
        if (idProp.isWritable())
        {
          item.setPropertyValue(externalIdProp, pExternalId);
          idUpdated = true;
          // The old value reported here is null or "".
          oldValue = currentExternalId;
        }
      }
      else if (!currentExternalId.equals(pExternalId))
      {
        // A mismatch here is only logged, and the item comes back unchanged without an exception.
        if (isLoggingError())
        {
          logError (MessageFormat.format
                    (IntegrationRepositoryConstants.EXTERNAL_ID_DOESNT_MATCH,
                     pExternalId, currentExternalId));
        }
      }
    }

    // The change message goes out only after a real change, and it carries the item that now holds
    // the new id.
    if (idUpdated)
    {
      externalIdWasUpdated(pRepository,
                           item,
                           oldValue,
                           pExternalId);
    }

    return item;
  }

  /**
   * Fires an IntegrationExternalIdChange message.
   */
  public void externalIdWasUpdated (IntegrationRepository pRepository,
                                    RepositoryItem pItem,
                                    String pOldValue,
                                    String pNewValue)
    throws RepositoryException
  {
    if (isLoggingDebug())
    {
      logDebug ("Attempting to send IntegrationExternalIdChange for " + pItem);
    }

    // The message is built only when the repository sends scenario events; sendMessage checks the
    // same flag again.
    if (pRepository.isSendScenarioEvents())
    {
      RepositoryItemDescriptor desc = pItem.getItemDescriptor();
      IntegrationExternalIdChange msg =
        new IntegrationExternalIdChange();
      msg.setRepositoryName (pRepository.getRepositoryName());
      msg.setItemDescriptor (desc.getItemDescriptorName());
      msg.setItem (pItem);
      msg.setOldValue (pOldValue);
      msg.setNewValue (pNewValue);

      // A JMS failure is only logged. The caller keeps the updated item and no exception reaches
      // it.
      try
      {
        sendMessage(pRepository, msg);
      }
      catch (JMSException jms)
      {
        if (isLoggingError())
          logError (jms);
      }
    }
    else if (isLoggingDebug())
    {
      logDebug ("The repository is not configured to send scenario messages.");
    }
  }

  /**
   * Gets the external id value for a given item.
   *
   * Out of the box, this method does a Dynamo getXXX style java property access on
   * the given command result to get the external id, where "XXX" is the value of the
   * property externalIdProperty.
   *
   * To handle other cases, override this method.  For example, if the external id is
   * part of an XML document, this method could be implemented using xpath.
   */
  public String getExternalIdFromResult (Object pResult,
                                         IntegrationRepositoryItemDescriptor pItemDescriptor)
    throws RepositoryException
  {

    // Every startOperation is paired in the finally block with endOperation, or with
    // cancelOperation when perfCancelled is set, so the monitor stack stays balanced. A stack
    // mismatch there is only logged as a warning.
    String perfName = "getExternalIdFromResult";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      String id = null;
      String externalIdName = pItemDescriptor.getExternalIdProperty();

      // An item descriptor without an externalIdProperty cannot map results to local items.
      if (externalIdName == null)
      {
        throw new RepositoryException (IntegrationRepositoryConstants.EXTERNAL_ID_PROPERTY_WAS_NULL);
      }

      IntegrationRepositoryPropertyDescriptor pd =
        pItemDescriptor.getIntegrationRepositoryPropertyDescriptor(externalIdName);

      // The result uses remote names. If externalIdProperty is "remoteId" and its external name is
      // "ID", the id is read from the result as "ID".
      if (pd != null)
      {
        // Use the external name of the id property.
        externalIdName = pd.getExternalName();
      }

      if (isLoggingDebug())
      {
        logDebug ("Getting external id with name " + externalIdName + " from result");
      }

      try
      {
        // A non-string id throws ClassCastException. A null id is returned as is, and createItem
        // then creates no item.
        id = (String)DynamicBeans.getPropertyValue (pResult,
                                                    externalIdName);
        return id;
      }
      catch (PropertyNotFoundException pnf)
      {
        // A missing id property surfaces as a RepositoryException wrapping the lookup failure.
        throw new RepositoryException (pnf);
      }
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * Creates a new RepositoryItem from the given result object.
   * This is a very simple implementation that uses the DynamicBeans
   * bean access capabilities to get properties off of the pResult object.
   * The pResult object needs to follow the JavaBeans specification
   * (getXXX and setXXX methods).
   * <p>
   * This method gets the external id from the results using the
   * getExternalIdFromResult() method.
   * <p>
   * If an item with the given external id is not present in the
   * local repository, then a new local item will be created.
   * <p>
   * DynamicBeans will be used to set each of its properties.  Any property
   * found on the result that is not mapped will be ignored.  Any property
   * on the descriptor that is mapped to a property that is not found on
   * the given result will also be ignored.
   * <p>
   * If the given result is a collection, then each
   * item will be turned into a repository item, just as though each were
   * called through this method in a while loop.
   * <p>
   * This method handles multi-valued properties using handleMultiValue.
   * <p>
   * Please note that the given command results are not stored off in any
   * persistent storage, not even transient item storage.  This method simply
   * takes a returned value and returns a repository item.  No history is kept.
   * Extending this method is the best place to add support for things like
   * persistent integrated repository item stores.
   *
   * @param pLocalItem A local item that may represent the given result.
   * @param pRemoteCommand The remote command managing this communication created
   * the given result.
   *
   * @throws RepositoryException if there was a problem accessing the repository.
   */
  public RepositoryItem createRepositoryItem (Object pCommandResult,
                                              IntegrationRepositoryItemDescriptor pItemDescriptor,
                                              MutableRepositoryItem pLocalItem,
                                              Command pRemoteCommand)
    throws RepositoryException
  {
    // Only the first item is returned, but for a collection input every element has already been
    // created and stored.
    RepositoryItem[] items =
      createRepositoryItems (pCommandResult,
                             pItemDescriptor,
                             pLocalItem,
                             pRemoteCommand);

    if (items!=null && items.length>0)
      return items[0];
    else
      return null;
  }

  /**
   * Creates an array of new RepositoryItems from the given result object.
   * This is a very simple implementation that uses the DynamicBeans
   * bean access capabilities to get properties off of the pResult object.
   * The pResult object needs to follow the JavaBeans specification
   * (getXXX and setXXX methods).
   * <p>
   * This method gets the external id from the results using the
   * getExternalIdFromResult() method.
   * <p>
   * If an item with the given external id is not present in the
   * local repository, then a new local item will be created.
   * <p>
   * DynamicBeans will be used to set each of its properties.  Any property
   * found on the result that is not mapped will be ignored.  Any property
   * on the descriptor that is mapped to a property that is not found on
   * the given result will also be ignored.
   * <p>
   * If the given result is a collection, then each
   * item will be turned into a repository item, just as though each were
   * called through this method in a while loop.
   * <p>
   * This method handles multi-valued properties using handleMultiValue.
   * <p>
   * Please note that the given command results are not stored off in any
   * persistent storage, not even transient item storage.  This method simply
   * takes a returned value and returns a repository item.  No history is kept.
   * Extending this method is the best place to add support for things like
   * persistent integrated repository item stores.
   *
   * @param pLocalItem A local item that may represent the given result.
   * @param pRemoteCommand The remote command managing this communication created
   * the given result.
   *
   * @throws RepositoryException if there was a problem accessing the repository.
   */
  public RepositoryItem[] createRepositoryItems (Object pCommandResult,
                                              IntegrationRepositoryItemDescriptor pItemDescriptor,
                                              MutableRepositoryItem pLocalItem,
                                              Command pRemoteCommand)
    throws RepositoryException
  {
    String perfName = "createRepsitoryItems";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      List items = new ArrayList();

      // Only a Collection is expanded. An array or Enumeration is handed to createItem as one
      // result object, and every element shares the same pLocalItem.
      if (pCommandResult instanceof Collection)
      {
        Collection result = (Collection)pCommandResult;
        Iterator resulterator = result.iterator();
        while (resulterator.hasNext())
        {
          RepositoryItem item = createItem (resulterator.next(),
                                            pItemDescriptor,
                                            pLocalItem,
                                            null,
                                            pRemoteCommand);
          items.add(item);
        }
      }
      else
      {
        RepositoryItem item = createItem (pCommandResult,
                                          pItemDescriptor,
                                          pLocalItem,
                                          null,
                                          pRemoteCommand);
        if (item != null)
          items.add(item);
      }
      // The array is never null. For a collection input it may contain null entries where an
      // element had no external id.
      return (RepositoryItem[])items.toArray(new RepositoryItem[items.size()]);
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * This method is called to create a new repository item from the given result.
   *
   * @param pResult The result, which is likely a remote item.
   * @param pItemDescriptor The item descriptor for the type of local item to create.
   * @param pLocalItem A local item that probably represents the given result.
   *
   */
  private RepositoryItem createItem (Object pResult,
                                     IntegrationRepositoryItemDescriptor pItemDescriptor,
                                     MutableRepositoryItem pLocalItem,
                                     Object pParent,
                                     Command pRemoteCommand)
    throws RepositoryException
  {
    String perfName = "createItem";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      IntegrationRepository repository =
        pItemDescriptor.getIntegrationRepository();
      MutableRepository localRepository = repository.getLocalMutableRepository();

      if (pResult != null)
      {
        if (isLoggingDebug())
        {
          logDebug ("Creating new " + pItemDescriptor + " for " + pResult);
        }

        String id = null;

        // Get the external id for this result.
        id = getExternalIdFromResult(pResult, pItemDescriptor);

        // A result without an external id produces no item. For a collection input this null still
        // lands in the returned array.
        if (id == null)
        {
          // Nothing to do here.
          return null;
        }

        if (isLoggingDebug())
        {
          logDebug ("The external id is: " + id);
        }

        MutableRepositoryItem repItem = null;
        boolean itemAlreadyExisted = false;

        if (id != null)
        {
          //Check for uniqueness on the external id.
          String externalIdName = pItemDescriptor.getExternalIdProperty();
          String externalId = null;
          if (pLocalItem != null)
            externalId = (String)pLocalItem.getPropertyValue(externalIdName);

          if (pLocalItem!=null && id.equals(externalId))
          {
            if (isLoggingDebug()){
              logDebug ("Incoming item has same id as given local item.");
            }
            repItem = pLocalItem;
            externalId = (String)pLocalItem.getPropertyValue(externalIdName);
          }
          else
          {
            // When the external id is not the repository id, the item is found by querying the
            // external id property. Otherwise the external id is looked up directly as the
            // repository id.
            if (!pItemDescriptor.isUseExternalId())
              repItem = (MutableRepositoryItem)getLocalItem(id, pItemDescriptor);
            else
              repItem = localRepository.getItemForUpdate
                (id,pItemDescriptor.getItemDescriptorName());
          }

          if (repItem == null)
          {
            if (isLoggingDebug())
            {
              logDebug ("Creating new " + pItemDescriptor + " with external id " + id);
            }

            // There is no appropriate local item for this external id.  Create a
            // new local item.
            if (pItemDescriptor.isUseExternalId())
            {
              // create the repository item with this repository id
              if (isLoggingDebug())
              {
                logDebug ("Local id does not need to match external id.");
              }
              // Here the external id becomes the new item's repository id.
              repItem = localRepository.createItem
                (id, pItemDescriptor.getItemDescriptorName());
            }
            else
            {
              if (isLoggingDebug())
              {
                logDebug ("Local id will match external id.");
              }
              // The repository assigns the id. The external id property is filled only if it is
              // one of the mapped properties set in the loop below.
              repItem = localRepository.createItem (pItemDescriptor.getItemDescriptorName());
            }
          }
          // We found an item
          else
          {
            if (isLoggingDebug())
            {
              logDebug ("Found existing " + pItemDescriptor.getItemDescriptorName() +
                        " with id " + id);
            }
            // This flag chooses updateItem instead of addItem when the item is stored at the end.
            itemAlreadyExisted = true;
          }
        }
        // If id is null, we just create a new item.
        else
        {
          repItem = localRepository.createItem(pItemDescriptor.getItemDescriptorName());
        }

        // Every property descriptor of the item descriptor is cast to
        // IntegrationRepositoryPropertyDescriptor; any other kind throws ClassCastException.
        DynamicPropertyDescriptor[] propDescs = pItemDescriptor.getPropertyDescriptors();
        for (int i=0; i<propDescs.length; i++)
        {
          IntegrationRepositoryPropertyDescriptor propDesc =
            (IntegrationRepositoryPropertyDescriptor)propDescs[i];

          // Get the value for this property.
          String externalName = propDesc.getExternalName();
          String dynamoProp = propDesc.getName();

          Object externalValue = null;

          try
          {
            // A property may be missing from the result.  We'll ignore these
            // cases, and keep populating the rest of the properties.
            if (pResult != null && isLoggingDebug())
              logDebug ("class of result is " + pResult.getClass());
            // Any failure reading the property is swallowed and leaves externalValue null, so that
            // property is skipped rather than failing the whole item.
            externalValue = DynamicBeans.getPropertyValue(pResult, externalName);
          }
          catch (Exception ex)
          {
            if (isLoggingDebug())
              logDebug (ex.getMessage());
          }

          // If there is an external name, and a value for the property, then
          // try to set it.
          if (!StringUtils.isEmpty(externalName) && externalValue != null)
          {
            if (propDesc.isMultiValued()) {
              handleMultiValue (repItem,
                                propDesc,
                                externalValue,
                                pResult,
                                pParent,
                                pRemoteCommand);
            }
            else
            {
              if (isLoggingDebug()){
                logDebug ("Setting " + dynamoProp + " from " +
                          externalName + " to " + externalValue);
              }
              if (!handleValue(repItem, propDesc, externalValue, pResult, pParent, pRemoteCommand))
              {
                if (isLoggingDebug())
                  logDebug ("can't handle value: " + externalValue +
                            " for field " + externalName);
              }
            }
          }
        }

        // New items are added and found items are updated. Nested items created through
        // handleValue or handleMultiValue in the loop above are stored before this parent is.
        if (!itemAlreadyExisted)
          localRepository.addItem(repItem);
        else
          localRepository.updateItem(repItem);

        return repItem;
      }
      else
        return null;
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * Maps an incoming id from an inbound scenario to the input to use
   * in the pGetCommand.
   * Subclasses can override this method to implement alternate
   * id to id mappings.
   *
   * By default, this implementation returns a map of the external id
   * property name to pId.
   *
   * @return The input with which the command should be executed.
   */
  public Object createGetCommandInput (String pId,
                                       String pExternalIdPropertyName,
                                       IntegrationRepositoryItemDescriptor pItemDescriptor,
                                       Command pGetCommand)
  {
    String perfName = "createGetCommandInput";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      // A new mutable map is built on every call, for example {ID=123} for ("ID", "123").
      Map input = new HashMap();
      input.put(pExternalIdPropertyName, pId);
      return input;
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * Maps an incoming id from an inbound scenario to the input to use
   * in the pRemoveCommand.  See createGetCommandInput for more details.
   */
  public Object createRemoveCommandInput (String pId,
                                          String pExternalIdPropertyName,
                                          IntegrationRepositoryItemDescriptor pItemDescriptor,
                                          Command pGetCommand)
  {
    String perfName = "createRemoveCommandInput";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      // The input has the same shape as the get command input.
      Map input = new HashMap();
      input.put(pExternalIdPropertyName, pId);
      return input;
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * This method can be called to copy the properties from the remote representation
   * to the local item.  This will copy only primitive property types, such as
   * string, integer, double, date, etc.  It will not copy any property path
   * properties, such as properties pointing to other repository item descriptors,
   * multi-valued properties, or any property mapped to a property, simple or otherwise,
   * that is not found on the given source object.
   *
   * <p>This only copies property values from the remote source.  It does not copy
   * remote ids, remote items, or set the id of the target item.
   *
   * @param pTargetItem The target item onto which to set the properties.
   * @param pSourceObject The representation of the item from the remote service.
   * @param pTargetDescriptor The item descriptor for the target data.
   *
   * @throws RepositoryException if there was a problem setting the properties on the
   * target item.
   */
  protected void copyRemoteProperties (MutableRepositoryItem pTargetItem,
                                       Object pSourceObject,
                                       IntegrationRepositoryItemDescriptor pTargetDescriptor,
                                       Command pRemoteCommand)
    throws RepositoryException
  {
    if (isLoggingDebug())
    {
      logDebug ("Copying remote properties to: " + pTargetItem);
    }

    String perfName = "copyRemoteProperties";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      // First, get the property descriptors for the remote *source* object.
      DynamicBeanInfo beanInfo = DynamicBeans.getBeanInfo(pSourceObject);
      DynamicPropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

      // A source with no property descriptors copies nothing and is not an error.
      if (propertyDescriptors == null)
      {
        if (isLoggingDebug())
        {
          logDebug ("No remote properties to copy.");
        }
        return;
      }

      String prop = null;
      String name = null;
      String externalIdName = pTargetDescriptor.getExternalIdProperty();
      DynamicPropertyDescriptor resultProperty = null;
      RepositoryPropertyDescriptor localProperty = null;
      Object newValue = null;

      // Create a map of remote name to local names.
      Map targetMappings = null;
      // The mapping is keyed by remote name. For example, a remote "ZIP" mapped to local
      // "postalCode" is looked up under "ZIP".
      if (pTargetDescriptor.getItemMappingElement() != null)
        targetMappings = pTargetDescriptor.getItemMappingElement().getMappingByTargetName();

      // Now we'll walk over all the properties.  For each property on the source, we will
      // get the corresponding local property descriptor.  Then we will get the remote value,
      // and set it on the corresponding local item.
      for (int i=0; i< propertyDescriptors.length; i++)
      {
        resultProperty = propertyDescriptors[i];

        if (resultProperty != null)
        {
          prop = resultProperty.getName();

          if (isLoggingDebug())
          {
            logDebug ("Got result property: " + prop);
          }

          // Resolve the local name of the property from the mapping, if any.
          if (targetMappings != null)
          {
            // The remote object is talking about the external name(s) in the case of mapped
            // properties.  We need to get the local name for each property.
            PropertyMappingElement propMap =
              (PropertyMappingElement)targetMappings.get(prop);
            // A remote property without a mapping is matched to the local property of the same
            // name.
            if (propMap != null)
              name = propMap.getName();
            else
              name = prop;
          }
          else
            // No mappings, use the source property name.
            name = prop;

          // Shortcut.  We already have the local item.
          if (name.equals(externalIdName))
          {
            if (isLoggingDebug())
            {
              logDebug ("Skipping id property.");
            }
          }
          else
          {
            if (isLoggingDebug())
            {
              logDebug ("Getting property desc for " + name);
            }

            localProperty =
              (RepositoryPropertyDescriptor)pTargetDescriptor.getPropertyDescriptor(name);
            if (localProperty == null)
            {
              if (isLoggingDebug())
              {
                logDebug ("Could not find local property for external name: " + name);
              }
            }
            else
            {
              try
              {
                // Only single-valued, non-item properties are copied; the other kinds are skipped.
                if (localProperty.isMultiValued())
                {
                  // No support for localProperty multi-valued properties in this method.
                  if (isLoggingDebug())
                  {
                    logDebug ("Property of added item is multi-value.  Ignore: " +
                              name);
                  }
                }
                else if (localProperty.getComponentPropertyType() != null)
                {
                  // No support for non-primitive types.
                  if (isLoggingDebug())
                  {
                    logDebug ("Property of added item is not primitive.  Ignore: " +
                              name);
                  }
                }
                else
                {
                  // Use bean access on the remote object.
                  newValue = DynamicBeans.getPropertyValue (pSourceObject, prop);
                  handleValue (pTargetItem,
                               localProperty,
                               newValue,
                               pSourceObject,
                               null,
                               pRemoteCommand);
                }
              }
              catch (PropertyNotFoundException pnf)
              {
                if (isLoggingDebug())
                {
                  logDebug (pnf);
                }
              }
            }
          }
        }
      }
    }
    catch (IntrospectionException ie)
    {
      // An introspection failure cancels the monitored operation instead of ending it, then is
      // rethrown as a RepositoryException.
      perfCancelled = true;
      throw new RepositoryException (ie);
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * This method gets a local item with the given external id.
   *
   * The itemDescriptor of the item must have an external id property,
   * which is the property we are querying on.
   */
  private RepositoryItem getLocalItem (String pExternalId,
                                       IntegrationRepositoryItemDescriptor pItemDescriptor)
  {
    String perfName = "getLocalItem";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      RepositoryItem repItem = null;

      // Without an external id no query is run.
      if (pExternalId == null)
      {
        // We don't have an external id to query on.
        return null;
      }

      String externalIdName = pItemDescriptor.getExternalIdProperty();

      try
      {
        // The query runs against the local item descriptor's view, not the integration repository.
        RepositoryItemDescriptor item = pItemDescriptor.getLocalItemDescriptor();

        RepositoryView view = item.getRepositoryView();
        QueryBuilder builder = view.getQueryBuilder();

        // First, create our property expression
        QueryExpression idProp = builder.createPropertyQueryExpression(externalIdName);

        // Now create the expression for the value that we want to match.
        QueryExpression idValue =
          builder.createConstantQueryExpression(pExternalId);

        // Now we create a comparison query.
        Query idMatch = builder.createComparisonQuery(idProp, idValue,
                                                      QueryBuilder.EQUALS);

        // No range is specified, just query against all data for this item descriptor.
        RepositoryItem[] items =
          view.executeQuery(idMatch);

        // If we found results, take the first one
        if (items != null)
        {
          // With several matches the first one returned is used, and no ordering is requested.
          if (items.length > 0)
            repItem = (MutableRepositoryItem)items[0];
          if (isLoggingDebug() && items.length>1)
            logDebug ("Too many results when querying for item with given id.");
        }
      }
      catch (RepositoryException exc)
      {
        // A query failure is treated as not found, so createItem goes on to create a new item for
        // this id.
        if (isLoggingError())
          logError (exc);

        perfCancelled = true;
        // Continue on and return a null item.  We will just assume that there is no
        // item for this external id.
      }

      return repItem;
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * This method sets the given external value on the given property of the item.
   * <p>
   * In the case of repository items, this method assumes that the given value is a result
   * object that represents the related remote object.  Simple types are converted from
   * their string form using createRepositoryValue.
   *
   * @param pItem The item under construction.
   * @param pPropDescriptor The descriptor for the property for which data is being
   * copied.
   * @param pExternalValue An instance representing a value in the external database
   * that needs to be set on the property.
   *
   * @return true if the value was valid and was set on the item correctly, false
   * otherwise.
   *
   * @throws RepositoryException if there was a problem getting a value for the given
   * property.
   */
  protected boolean handleValue (MutableRepositoryItem pItem,
                                 RepositoryPropertyDescriptor pPropDescriptor,
                                 Object pExternalValue,
                                 Object pResult,
                                 Object pParent,
                                 Command pRemoteCommand)
    throws RepositoryException
  {
    String perfName = "handleValue";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      String dynamoProp = pPropDescriptor.getName();

      // The item descriptor is non-null only for item-typed properties, and it must be an
      // IntegrationRepositoryItemDescriptor or the cast fails.
      IntegrationRepositoryItemDescriptor desc =
        (IntegrationRepositoryItemDescriptor)pPropDescriptor.getPropertyItemDescriptor();

      if (isLoggingDebug())
      {
        if (desc != null)
        {
          logDebug ("Item type for property " +
                    dynamoProp + " is " +
                    desc);
        }
        logDebug ("Setting property " + dynamoProp + " to " + pExternalValue);
      }

      // The given PropertyDescriptor may not be the local one for this property.  We need
      // to check the local property descriptor to see if its WRITABLE.  If it's not, then
      // we just want to skip this entire step.
      RepositoryPropertyDescriptor localPropDesc = pPropDescriptor;
      // Writability is decided by the local property, not by the integration descriptor passed in.
      if (pPropDescriptor instanceof IntegrationRepositoryPropertyDescriptor)
        localPropDesc =
          ((IntegrationRepositoryPropertyDescriptor)pPropDescriptor).
          getLocalPropertyDescriptor();

      if (!localPropDesc.isWritable())
      {
        if (isLoggingDebug())
          logDebug ("Property is not writable.  Skipping.");
        // An unwritable property counts as handled, so callers do not report it as a failure.
        return true;
      }

      // A value the descriptor already accepts is set as is, even for an item-typed property, so
      // no nested item is created then.
      if (pPropDescriptor.isValidValue(pExternalValue))
      {
        pItem.setPropertyValue (dynamoProp, pExternalValue);
        return true;
      }
      else if (desc != null)
      {
        // This is a repository item property.  We need to make a local repository item
        // for this remote representation, and *then* set the property.
        Object newValue = null;

        // We could be getting a collection or enumeration, but we need to deal
        // with a single instance of the external type.  If we get one of these collection
        // types, and there is no value or there are more than one, then we must assume
        // that something is wrong.  We don't have the ability to deal with multiple
        // resulting repository items for this type.
        if (pExternalValue != null)
        {
          // Only a single remote value can become an item. An empty collection sets nothing and
          // counts as handled, while more than one value is rejected.
          if (pExternalValue instanceof Collection)
          {
            Collection c = (Collection)pExternalValue;
            if (c.size() == 0)
            {
              if (isLoggingDebug())
                logDebug ("No value in collection.");
              // If there is no value, we can't create the repository item, but this is ok
              return true;
            }
            if (c.size() > 1)
            {
              if (isLoggingDebug()) {
                logDebug ("Too many values in collection.");
              }
              return false;
            }

            if (isLoggingDebug())
              logDebug ("Getting first item in collection.");

            newValue = c.iterator().next();
          }
          else if (pExternalValue instanceof Enumeration)
          {
            if (isLoggingDebug())
              logDebug ("Value is an enumeration.");

            Enumeration c = (Enumeration)pExternalValue;
            if (!c.hasMoreElements())
            {
              if (isLoggingDebug()) {
                logDebug ("No value in enumeration.");
              }
              // If there is no value, we can't create the repository item, but this is ok
              return true;
            }

            newValue = c.nextElement();
            // The first element has already been taken, so any element left over means more than
            // one value and the property is rejected.
            if (c.hasMoreElements())
            {
              if (isLoggingDebug()) {
                logDebug ("Too many values in enumeration.");
              }
              return false;
            }
          }
          else
          {
            if (isLoggingDebug()) {
              logDebug ("Using external value.");
            }
            newValue = pExternalValue;
          }
          // Now, create this new repository item.
          // We assume that the pExternalValue instance is the representation of the
          // repository item in the remote system.
          RepositoryItem value =
            createRepositoryItem (newValue, desc, null, pRemoteCommand);
          pItem.setPropertyValue(dynamoProp, value);

          return true;
        }
      }
      else
      {
        // This is a simple type.  We can set it quite easily.
        Class type = pPropDescriptor.getPropertyType();

        String externalValueAsString = null;

        // A non-string value reaching this point has already failed isValidValue, and only strings
        // are converted.
        if (!(pExternalValue instanceof String))
        {
          // No support for non-string based simple types.
          if (isLoggingDebug()) {
            logDebug ("External value is not a string");
          }
          return false;

        }
        else
          externalValueAsString = (String)pExternalValue;

        // An empty string leaves the property unchanged and counts as handled.
        if (StringUtils.isEmpty(externalValueAsString))
        {
          return true;
        }

        if (isLoggingDebug()) {
          logDebug ("Trying to set repository property " + dynamoProp + " of type " +
                    type + " to " + externalValueAsString);
        }
        // Conversion uses the local descriptor's type, so createRepositoryValue sees the type
        // actually stored.
        Object newvalue = createRepositoryValue(localPropDesc, externalValueAsString);
        pItem.setPropertyValue(dynamoProp, newvalue);
        return true;
      }
      // Reached only for an item-typed property whose value is null and not accepted by
      // isValidValue.
      return false; // didn't take care of value
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * This method takes an external value, still in string form, and returns
   * a value that is of the right type.  For example, a string "T" would be
   * returned as boolean "true" if this is a boolean type, but "T" would be
   * returned if the target type is string.
   *
   * <p>This method is called from within handleValue method.
   *
   * @param pPropertyDescriptor The type we want to find.
   * @param pRemoteValue The remote value in string form.
   *
   * @return A value of the type of the given property descriptor, taken from the
   * given string.
   */
  protected Object createRepositoryValue (RepositoryPropertyDescriptor pPropertyDescriptor,
                                          String pRemoteValue)
  {
    Object newvalue = null;
    Class type = pPropertyDescriptor.getPropertyType();
    // isAssignableFrom matches Boolean and its supertypes, so a property typed Object or
    // Serializable also gets boolean conversion. The primitive boolean class does not match and
    // goes to the converter instead.
    if (type.isAssignableFrom(Boolean.class))
    {
      String booleanValue = pRemoteValue;
      // The match is case-insensitive: "T", "yes" and "Y" become true, while any other text,
      // including "1" or "on", becomes false.
      if (booleanValue.equalsIgnoreCase("true") ||
          booleanValue.equalsIgnoreCase("t") ||
          booleanValue.equalsIgnoreCase("yes") ||
          booleanValue.equalsIgnoreCase("y"))
        booleanValue = "true";
      else
        booleanValue = "false";
      newvalue = Boolean.valueOf(booleanValue);
    }
    else
      newvalue =
        DynamicPropertyConverterImpl.CONVERTER.convertValue (pPropertyDescriptor,
                                                             pRemoteValue);
    return newvalue;
  }

  /**
   * Replaces the contents of the given multi-valued property with the
   * given value.
   *
   * @param pItem The repository item holding the multi-valued property.
   * @param pPropDescriptor The property descriptor whose value is multi-value.
   * @param pValue The value that we received from the incoming feed.
   * This might be an array, a collection, an enumeration or a map.
   *
   * @return Always false.
   */
  private boolean handleMultiValue (MutableRepositoryItem pItem,
                                    RepositoryPropertyDescriptor pPropDescriptor,
                                    Object pValue,
                                    Object pResult,
                                    Object pParent,
                                    Command pRemoteCommand)
    throws RepositoryException
  {
    String perfName = "handleMultiValue";
    PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
    boolean perfCancelled = false;

    try
    {
      // For multi-valued properties of simple types this is null, and the elements are copied as
      // received.
      IntegrationRepositoryItemDescriptor itemDesc = (IntegrationRepositoryItemDescriptor)
        pPropDescriptor.getComponentItemDescriptor();

      if (isLoggingDebug())
        logDebug ("Handle multi-value property: " + pPropDescriptor);

      String propName = pPropDescriptor.getName();
      // The existing collection or map is cleared and refilled in place, and setPropertyValue is
      // never called for this property. The new contents only take effect through the object the
      // item returned.
      Object propValue = pItem.getPropertyValue(propName);
      Collection items = null;

      if (propValue instanceof Collection)
      {
        // Remove all the items from the collection.  Don't delete them
        // from the database, just take them off this parent item.
        items = (Collection)propValue;
        // Clearing happens before pValue is examined, so a value of an unsupported shape still
        // leaves the property empty.
        items.clear();

        // A null value indicates no items in the collection.
        if (pValue == null)
          return false;

        // We can have an enumeration, a collection or an array.
        if (pValue instanceof Enumeration)
        {
          handleEnumeration (items,
                             pValue,
                             itemDesc,
                             pRemoteCommand,
                             propName);
        }
        else if (pValue instanceof Collection)
        {
          handleCollection (items,
                            pValue,
                            itemDesc,
                            pRemoteCommand,
                            propName);
        }
        else if (pValue.getClass().isArray())
        {
          handleArray (items,
                       pValue,
                       itemDesc,
                       pRemoteCommand,
                       propName);
        }
        else
        {
          if (isLoggingDebug())
            logDebug ("Multi value was not an enumeration or a collection or an array.");
          return false;
        }
      }
      else if (propValue instanceof Map &&
               pValue instanceof Map)
      {
        // Remove all the entries from the map.  Don't delete them
        // from the database, just take them off this parent item.
        ((Map)propValue).clear();

        // A null value indicates no items in the map.
        if (pValue == null)
          return false;

        handleMap((Map)propValue,
                  (Map)pValue,
                  itemDesc,
                  pRemoteCommand,
                  propName);

      }
      else
      {
        if (isLoggingDebug())
          logDebug ("Multi value was not a Map or pValue was not a Map.");
        return false;
      }
      // Every path returns false; createItem ignores the result.
      return false;
    }
    finally
    {
      try
      {
        if (!perfCancelled)
          PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
        else
          PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
      } catch (PerfStackMismatchException e) {
        if (isLoggingWarning())
          logWarning (e);
      }
    }
  }

  /**
   * Adds the given results to the given map of local items.
   */
  private void handleMap (Map pItems,
                          Map pValue,
                          IntegrationRepositoryItemDescriptor pItemDesc,
                          Command pCommand,
                          String pPropName)
    throws RepositoryException
  {
    // Keys are copied unchanged. A value that yields no item leaves its key out of the map.
    Map results = pValue;
    Iterator it = results.keySet().iterator();
    while (it.hasNext()) {
      Object key = it.next();

      if (pItemDesc != null)
      {
        MutableRepositoryItem repItem = (MutableRepositoryItem)
          createRepositoryItem (results.get(key), pItemDesc, null, pCommand);

        if (isLoggingDebug())
          logDebug ("Adding " + repItem + " to " + pPropName);

        if (repItem != null)
          pItems.put (key, repItem);
      }
      else
      {
        pItems.put (key, results.get(key));
      }
    }
  }

  /**
   * Adds the given results to the given collection of local items.
   */
  private void handleCollection (Collection pItems,
                                 Object pValue,
                                 IntegrationRepositoryItemDescriptor pItemDesc,
                                 Command pCommand,
                                 String pPropName)
    throws RepositoryException
  {
    Collection results = (Collection)pValue;
    Iterator it = results.iterator();
    while (it.hasNext()) {
      // it.next() is called in exactly one branch per pass, so each element is consumed once;
      // calling it before the pItemDesc test as well would skip every other element.
      if (pItemDesc != null)
      {
        MutableRepositoryItem repItem = (MutableRepositoryItem)
          createRepositoryItem (it.next(), pItemDesc, null, pCommand);

        if (isLoggingDebug())
          logDebug ("Adding " + repItem + " to " + pPropName);

        if (repItem != null)
          pItems.add(repItem);
      }
      else
        pItems.add(it.next());
    }
  }


  /**
   * Adds the given results to the given list of local items.
   */
  private void handleEnumeration (Collection pItems,
                                  Object pValue,
                                  IntegrationRepositoryItemDescriptor pItemDesc,
                                  Command pCommand,
                                  String pPropName)
    throws RepositoryException
  {
    Enumeration resultEnum = (Enumeration)pValue;
    while (resultEnum.hasMoreElements())
    {
      // As in handleCollection, nextElement() is called once per pass in whichever branch runs.
      if (pItemDesc != null)
      {
        MutableRepositoryItem repItem = (MutableRepositoryItem)
          createRepositoryItem (resultEnum.nextElement(), pItemDesc, null, pCommand);

        if (isLoggingDebug())
          logDebug ("Adding " + repItem + " to " + pPropName);

        if (repItem != null)
          pItems.add(repItem);
      }
      else
        pItems.add (resultEnum.nextElement());
    }
  }

  /**
   * Adds the given results to the given list of local items.
   */
  private void handleArray (Collection pItems,
                            Object pValue,
                            IntegrationRepositoryItemDescriptor pItemDesc,
                            Command pCommand,
                            String pPropName)
    throws RepositoryException
  {
    // The cast requires an Object array. A primitive array such as int[] passes the isArray() test
    // in handleMultiValue but throws ClassCastException here.
    Object[] resultArr = (Object[])pValue;
    for (int i=0; i<resultArr.length; i++)
    {
      if (pItemDesc != null)
      {
        MutableRepositoryItem repItem = (MutableRepositoryItem)
          createRepositoryItem (resultArr[i],
                                pItemDesc,
                                null,
                                pCommand);

        if (isLoggingDebug())
          logDebug ("Adding " + repItem + " to " + pPropName);

        if (repItem != null)
          pItems.add(repItem);
      }
      else
        pItems.add(resultArr[i]);
    }
  }

  //-------------------------------------
  // Property: MessageSourceContext
  //-------------------------------------
  private transient MessageSourceContext mMessageSourceContext;

  /**
   * @param pMessageSourceContext The instance of MessageSourceContext
   * that allows this message source to send messages into the port.
   *
   * @beaninfo
   *   description: The created instance of MessageSourceContext
   */
  public void setMessageSourceContext(MessageSourceContext pMessageSourceContext) {
    // The context is transient, so it is null after deserialization until set again.
    mMessageSourceContext = pMessageSourceContext;
  }
  /**
   * @return the instance of MessageSourceContext
   */
  public MessageSourceContext getMessageSourceContext() {
    return mMessageSourceContext;
  }

  //-------------------------------------
  // Property: AllowMessageSending
  //-------------------------------------
  boolean mAllowMessageSending = false;

  /** Set AllowMessageSending **/
  public void setAllowMessageSending(boolean pAllowMessageSending) {
    mAllowMessageSending = pAllowMessageSending;
  }

  /** Get AllowMessageSending **/
  public boolean isAllowMessageSending() {
    return mAllowMessageSending;
  }

  /*
   * This message source is only sending once it's been started.
   */
  public void startMessageSource ()
  {
    if (isLoggingDebug())
      logDebug ("You can now start sending messages");
    // Sending is refused until this is called or allowMessageSending is set.
    mAllowMessageSending = true;
  }

  /*
   * This message source is only sending once it's been started.
   */
  public void stopMessageSource ()
  {
    mAllowMessageSending = false;
  }

  /*
   * Sends the given message into the port for the message source.
   */
  public void sendMessage (IntegrationRepository pRepository,
                           IntegrationRepositoryMessage pMessage)
    throws JMSException
  {
    // The repository's flag is checked first, and when it is off the message is dropped without an
    // error.
    if (!pRepository.isSendScenarioEvents())
    {
      if (isLoggingDebug())
      {
        logDebug ("Couldn't send a message because sendScenarioEvents is false.");
      }
      return;
    }

    if (isAllowMessageSending())
    {
      if (isLoggingDebug())
      {
        logDebug ("About to send a message");
      }

      String port = getMessagePort();

      if (StringUtils.isEmpty(port))
      {
        if (isLoggingError())
          logError (IntegrationRepositoryConstants.MESSAGE_PORT_NOT_SET);
      }

      // Once sending is allowed, a message source context must have been set.
      ObjectMessage om =
        getMessageSourceContext().createObjectMessage(port);
      // The message travels as an ObjectMessage payload, so it must be Serializable. The JMS type
      // is copied so receivers can select on it without unpacking.
      om.setObject(pMessage);
      om.setJMSType(pMessage.getJMSType());
      getMessageSourceContext().sendMessage(port, om);
    }
    else if (isLoggingError())
    {
      if (pMessage != null)
        logError (MessageFormat.format(IntegrationRepositoryConstants.CANT_SEND_MSG, pMessage.getJMSType()));
      else
        logError (IntegrationRepositoryConstants.SEND_MSG_NOT_ALLOWED);
    }
  }
}
