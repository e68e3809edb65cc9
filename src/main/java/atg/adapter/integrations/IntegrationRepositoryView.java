/*
 * Runs repository queries for an integration-backed item type by turning a query and its options
 * into input for a remote command, executing that command and converting its result into
 * repository items. executeUncachedQuery drives the sequence createQueryCommandInput,
 * executeQueryCommand, applyOptions. executeQueryCommand hands the command result to
 * processResults. applyOptions sorts the full result in memory before getRange cuts out the
 * requested slice. Every step reads its descriptor through getItemDescriptor and casts it to
 * IntegrationRepositoryItemDescriptor, and each method opens a named PerformanceMonitor operation
 * that its finally block either ends or, when a failure flag was set, cancels.
 */
package atg.adapter.integrations;

import atg.integrations.Command;
import atg.integrations.CommandInvocationException;
import atg.integrations.CommandResult;
import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryViewImpl;
import atg.repository.SortDirectives;
import atg.repository.query.SupportedQueries;
import atg.service.perfmonitor.PerfStackMismatchException;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.Serializable;

/**
 * Subclasses must supply only createQueryCommandInput; the other query steps are public or
 * protected, so a subclass can override them one at a time.
 */
public abstract class IntegrationRepositoryView extends
        RepositoryViewImpl implements Serializable {
    
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/IntegrationRepositoryView.java#2 $$Change: 651448 $";

    public static SupportedQueries SUPPORTED_QUERIES = new SupportedQueries();
    
    /**
     * Group name under which every method here registers with PerformanceMonitor; each method
     * pairs it with its own operation name string.
     */
    private static final String PERF_MONITOR_NAME = "IntegrationRepositoryView";

    //-------------------------------------
    // property: QueryBuilder
    //-------------------------------------
    private QueryBuilder mQueryBuilder;
    
    public void setQueryBuilder(QueryBuilder pQueryBuilder) {
        mQueryBuilder = pQueryBuilder;
    }

    /**
     * Creates an IntegrationQueryBuilder bound to this view on the first call, unless one was set
     * earlier, and returns that same instance on later calls.
     */
    public QueryBuilder getQueryBuilder() {
        if(this.mQueryBuilder == null){
            mQueryBuilder = new IntegrationQueryBuilder(this);
        }
        return(this.mQueryBuilder);
    }

    //-------------------------------------
    // Methods
    //-------------------------------------
    public RepositoryItem[] executeUncachedQuery(Query pQuery,
            QueryOptions pOptions) throws RepositoryException {
        
        String perfName = "executeUncachedQuery";
        
        // The operation starts before the try so the finally block always has one to close;
        // perfCancelled is never set in this method, so the operation is ended, not cancelled,
        // even when a step throws.
        PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
        boolean perfCancelled = false;
        
        try {
            // Throws ClassCastException if the view's descriptor is not an
            // IntegrationRepositoryItemDescriptor.
            IntegrationRepositoryItemDescriptor desc = (IntegrationRepositoryItemDescriptor) getItemDescriptor();

            if(desc.isLoggingDebug()){
                desc.logDebug("Executing query ( " + desc.getItemDescriptorName() + " ): " + pQuery);
            } 
            
            // Create the input -- overridable.
            Object input = createQueryCommandInput(pQuery, pOptions);
            
            // Execute the query -- overridable.
            RepositoryItem[] items = executeQueryCommand(input);
            
            // Process the options -- overridable.
            return applyOptions(items, pOptions);
        } finally {
            // A PerfStackMismatchException from closing the operation is caught and only logged as
            // a warning on the repository, so it cannot replace the query's result or an exception
            // already thrown.
            try{
                if(!perfCancelled){
                    PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
                } else {
                    PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
                }
            } catch (PerfStackMismatchException e){
                if(((GenericService) getRepository()).isLoggingWarning()){
                    ((GenericService) getRepository()).logWarning(e);
                }
            }            
        }
    }

    /**
     * Subclasses turn the query and its options into whatever object the query command's execute
     * accepts; the returned object goes unchanged to executeQueryCommand.
     */
    public abstract Object createQueryCommandInput(Query pQuery,
            QueryOptions pOptions) throws RepositoryException;

    public RepositoryItem[] executeQueryCommand(Object pInput)
            throws RepositoryException {
        
        String perfName = "executeQueryCommand";
        
        PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
        boolean perfCancelled = false;
        
        try {
            IntegrationRepositoryItemDescriptor desc = (IntegrationRepositoryItemDescriptor) getItemDescriptor();

            // Get the query command descriptor.
            IntegrationRepositoryCommandDescriptor queryCommandDesc = 
                    desc.getQueryCommand();

            // A missing command descriptor or command sets perfCancelled before throwing, so the
            // finally block cancels the monitor operation instead of ending it; both cases raise
            // the same NULL_QUERY_COMMAND message.
            if (queryCommandDesc == null) {
                perfCancelled = true;
                throw new RepositoryException(
                        IntegrationRepositoryConstants.NULL_QUERY_COMMAND);
            }

            // Get the query command.
            Command queryCommand = queryCommandDesc.getCommand();

            if (queryCommand == null) {
                perfCancelled = true;
                throw new RepositoryException(
                        IntegrationRepositoryConstants.NULL_QUERY_COMMAND);
            }

            // Execute the command.
            CommandResult result = queryCommand.execute(pInput);

            // Process the results.
            return processResults(queryCommand, result);
        } catch (CommandInvocationException cie) {
            // Command failures reach callers as a RepositoryException wrapping the original, and
            // they also cancel the monitor operation.
            perfCancelled = true;
            throw new RepositoryException(cie);
        } finally {
            try{
                if(!perfCancelled){
                    PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
                } else {
                    PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
                }
            } catch (PerfStackMismatchException e){
                if(((GenericService) getRepository()).isLoggingWarning()){
                    ((GenericService) getRepository()).logWarning(e);
                }
            }
        }
    }

    protected RepositoryItem[] processResults(Command pCommand,
            CommandResult pCommandResult) throws RepositoryException {
        
        String perfName = "processResults";
        
        PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
        boolean perfCancelled = false;
        
        try {    
            // If there is a null result, just return null
            if (pCommandResult == null) {
                // A null command result yields null rather than an empty array, and
                // executeUncachedQuery then passes that null on to applyOptions.
                return null;
            }

            // Get the result.
            Object resultObj = pCommandResult.getResult();

            IntegrationRepositoryItemDescriptor desc = (IntegrationRepositoryItemDescriptor) getItemDescriptor();

            IntegrationRepository rep = desc.getIntegrationRepository();

            if(desc.isLoggingDebug()){
                desc.logDebug("Got result: " + resultObj);
            } 
            
            // The tools build items from the raw result object for this descriptor and the command
            // that produced it; the third argument is passed as null.
            RepositoryItem[] localItems = desc.getIntegrationRepositoryTools()
                .createRepositoryItems(resultObj, desc, null, pCommand);
            
            RepositoryItem[] items = new RepositoryItem[localItems.length];
            
            // Each locally built item is replaced by the repository's own item from
            // getIntegrationRepositoryItem. That returned item, not the local one, is then
            // reported to the persistent cache manager as imported through this command, so the
            // assignment must come first. The result keeps the order of localItems.
            for(int i = 0; i < localItems.length; i ++){
                items[i] = rep.getIntegrationRepositoryItem(localItems[i]);
                rep.getPersistentCacheManager().importedRemoteItem(items[i], desc, pCommand);
            }
            
            return items;
        } finally {
            try{
                if(!perfCancelled){
                    PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
                } else {
                    PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
                }
            } catch (PerfStackMismatchException e){
                if(((GenericService) getRepository()).isLoggingWarning()){
                    ((GenericService) getRepository()).logWarning(e);
                }
            }
        }
    }

    /**
     * Returns -1 for every query without running any command.
     */
    public int executeCountQuery(Query pQuery) {
        return -1;
    }

    /**
     * Sorting happens before the range is taken, so the starting and ending indexes pick positions
     * in sorted order. pOptions must be non-null because its directives and indexes are read
     * without a check.
     */
    public RepositoryItem[] applyOptions(RepositoryItem[] pItems,
            QueryOptions pOptions) throws RepositoryException {
        // Sorting and range selection are done in memory on the
        // complete query result.

        String perfName = "doStartService";
        
        PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
        boolean perfCancelled = false;
        
        try {
            IntegrationRepositoryItemDescriptor desc = (IntegrationRepositoryItemDescriptor) getItemDescriptor();

            if(desc.isLoggingDebug()){
                desc.logDebug("Apply options: " + pOptions);
            }
            
            SortDirectives sortDir = pOptions.getSortDirectives();
            
            int start = pOptions.getStartingIndex();
            int end = pOptions.getEndingIndex();
            
            return getRange(desc.sort(pItems, sortDir), start, end);
        } finally {
            try{
                if(!perfCancelled){
                    PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
                } else {
                    PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
                }
            } catch (PerfStackMismatchException e){
                if(((GenericService) getRepository()).isLoggingWarning()){
                    ((GenericService) getRepository()).logWarning(e);
                }
            }            
        }
    }

    /**
     * Returns the items from pStartingIndex through pEndingIndex inclusive. A null or empty array
     * is returned as given, and several cases below return the input array itself rather than a
     * copy.
     */
    private RepositoryItem[] getRange(RepositoryItem[] pItems,
            int pStartingIndex, int pEndingIndex) {
        
        String perfName = "getRange";
        
        PerformanceMonitor.startOperation(PERF_MONITOR_NAME, perfName);
        boolean perfCancelled = false;
        
        try {
            IntegrationRepositoryItemDescriptor desc 
                = (IntegrationRepositoryItemDescriptor) getItemDescriptor();
            
            if(desc.isLoggingDebug()){
                desc.logDebug("Get range: " 
                        + pStartingIndex 
                        + " to " 
                        + pEndingIndex);
            }
            
            if (pItems == null || pItems.length == 0) {
                return pItems;
            }
    
            int start = pStartingIndex;
            int end = pEndingIndex;
            // The count is inclusive. For example, start 2 and end 4 on 10 items gives 3 and
            // copies items 2, 3 and 4, while a start equal to end plus one gives an empty array.
            int length = pEndingIndex - pStartingIndex + 1;
    
            // An end of -1 or at or past the array length means "to the end". For example, start 3
            // on 10 items copies 7 items. Start 0 returns the original array, and a start at or beyond
            // the length returns null.
            if (end == -1 || end >= pItems.length) {
                if (start == 0) {
                    return pItems;
                }
    
                if (start >= pItems.length) {
                    return null;
                }
    
                length = pItems.length - start;
            }
    
            // An end below the start, such as start 5 and end 2 giving a length of -2, returns the
            // whole input unchanged instead of an empty result.
            if (length < 0) {
                return pItems;
            }
    
            RepositoryItem[] newItems = new RepositoryItem[length];
    
            System.arraycopy(pItems, start, newItems, 0, length);
            return newItems;
        } finally {
            try{
                if(!perfCancelled){
                    PerformanceMonitor.endOperation(PERF_MONITOR_NAME, perfName);
                } else {
                    PerformanceMonitor.cancelOperation(PERF_MONITOR_NAME, perfName);
                }
            } catch (PerfStackMismatchException e){
                if(((GenericService) getRepository()).isLoggingWarning()){
                    ((GenericService) getRepository()).logWarning(e);
                }
            }            
        }
    }
}
