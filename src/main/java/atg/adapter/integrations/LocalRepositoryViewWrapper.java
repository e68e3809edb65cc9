/*
 * Presents a view of a local repository as a view of an IntegrationRepository. Every query is
 * forwarded unchanged to the wrapped local view, and the items it returns pass through the
 * integration repository's wrapValue before being returned. The item descriptor is instead looked
 * up by name in the integration repository and cached after the first non-null lookup. The view
 * name and query builder come straight from the local view, and counts are returned without
 * wrapping. Both the repository and the local view must be set before any of these methods is
 * called.
 */
package atg.adapter.integrations;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirectives;

public class LocalRepositoryViewWrapper implements RepositoryView {
    
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/LocalRepositoryViewWrapper.java#2 $$Change: 651448 $";

    //-----------------------------------
    // property: Repository
    //-----------------------------------
    private IntegrationRepository mRepository;
    
    public void setRepository(IntegrationRepository pRepository) {
        mRepository = pRepository;
    }
    
    public IntegrationRepository getRepository() {
        return(mRepository);
    }

    //-----------------------------------
    // property: localView
    //-----------------------------------
    /**
     * The RepositoryView that this view wraps.
     */
    private RepositoryView mLocalView;
    
    public void setLocalView(RepositoryView pLocalView) {
        mLocalView = pLocalView;
    }
    
    public RepositoryView getLocalView() {
        return(mLocalView);
    }

    //-----------------------------------
    // Constructors
    //-----------------------------------
    public LocalRepositoryViewWrapper(IntegrationRepository pRepository, 
                                      RepositoryView pLocalView){
        // Going through the setters rather than writing the fields means a subclass that overrides
        // them also sees the constructor's values.
        setRepository(pRepository);
        setLocalView(pLocalView);
    }

    //------------------------------------
    // Methods
    //------------------------------------
    private RepositoryItemDescriptor mIntegrationRepositoryItemDescriptor = null;
    
    @Override
    public String getViewName() {
        return(getLocalView().getViewName());
    }

    @Override
    public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
        // The first call reads the local view's descriptor name and fetches the descriptor of that
        // name from the integration repository. A null lookup is not cached, so the lookup repeats
        // on the next call until one succeeds.
        if(mIntegrationRepositoryItemDescriptor == null){
            RepositoryItemDescriptor desc = getLocalView().getItemDescriptor();
            mIntegrationRepositoryItemDescriptor = getRepository().getItemDescriptor(desc.getItemDescriptorName());
        }
        return(mIntegrationRepositoryItemDescriptor);
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        // Returning the local view's builder means queries handed to executeQuery are built for
        // the same local view that runs them.
        return(getLocalView().getQueryBuilder());
    }

    @Override
    public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
        if(getRepository().isLoggingDebug()){
            getRepository().logDebug("Executing query using LocalRepositoryViewWrapper: " + pQuery);
        }
        
        RepositoryItem[] results = getLocalView().executeQuery(pQuery);
        
        // The wrapped value is cast to RepositoryItem[], so wrapValue has to return an array of
        // that type for an item-array input, or the cast throws ClassCastException.
        return((RepositoryItem[]) getRepository().wrapValue(results));
    }

    @Override
    public RepositoryItem[] executeQuery(Query pQuery, 
                                        SortDirectives pSortDirectives) 
                    throws RepositoryException
    {
        if(getRepository().isLoggingDebug()){
            getRepository().logDebug("Executing query using LocalRepositoryViewWrapper: " + pQuery);
        
        }
        // The sort directives go to the local view, which does the sorting; only the returned
        // items are wrapped here.
        RepositoryItem[] results = getLocalView().executeQuery(pQuery, pSortDirectives);

        return((RepositoryItem[]) getRepository().wrapValue(results));
    }

    @Override
    public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex) throws RepositoryException {
        if(getRepository().isLoggingDebug()){
            getRepository().logDebug("Executing query using LocalRepositoryViewWrapper: " + pQuery);
        }
        // The starting index is applied by the local view, so wrapping covers only the items it
        // returns.
        RepositoryItem[] results = getLocalView().executeQuery(pQuery, pStartingIndex);
        return((RepositoryItem[]) getRepository().wrapValue(results));
    }

    @Override
    public RepositoryItem[] executeQuery(Query pQuery, 
                                        int pStartingIndex, 
                                        SortDirectives pSortDirectives) 
                    throws RepositoryException
    {
        if(getRepository().isLoggingDebug()){
            getRepository().logDebug("Executing query using LocalRepositoryViewWrapper: " + pQuery);
        }
        // Starting index and sort directives are both handled by the local view before wrapping.
        RepositoryItem[] results = getLocalView().executeQuery(pQuery, pStartingIndex, pSortDirectives);
        return((RepositoryItem[]) getRepository().wrapValue(results));
    }

    @Override
    public RepositoryItem[] executeQuery(Query pQuery, 
                                        int pStartingIndex, 
                                        int pEndingIndex)
                    throws RepositoryException
    {
        if(getRepository().isLoggingDebug()){
            getRepository().logDebug("Executing query using LocalRepositoryViewWrapper: " + pQuery);
        }
        // The local view cuts out the range, and only that slice is wrapped.
        RepositoryItem[] results = getLocalView().executeQuery(pQuery, pStartingIndex, pEndingIndex);
        return((RepositoryItem[]) getRepository().wrapValue(results));
    }

    @Override
    public RepositoryItem[] executeQuery(Query pQuery, 
                                        int pStartingIndex, 
                                        int pEndingIndex, 
                                        SortDirectives pSortDirectives) 
                    throws RepositoryException
    {
        if(getRepository().isLoggingDebug()){
            getRepository().logDebug("Executing query using LocalRepositoryViewWrapper: " + pQuery);
        }
        RepositoryItem[] results = getLocalView().executeQuery(pQuery, pStartingIndex, pEndingIndex, pSortDirectives);
        return((RepositoryItem[]) getRepository().wrapValue(results));
    }

    @Override
    public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pQueryOptions) throws RepositoryException {
        if(getRepository().isLoggingDebug()){
            getRepository().logDebug("Executing query using LocalRepositoryViewWrapper: " + pQuery);
        }
        // QueryOptions pass through unchanged, so the local view applies their sorting and range.
        RepositoryItem[] results = getLocalView().executeQuery(pQuery, pQueryOptions);
        return((RepositoryItem[]) getRepository().wrapValue(results));
    }

    @Override
    public int executeCountQuery(Query pQuery) throws RepositoryException {
        if(getRepository().isLoggingDebug()){
            getRepository().logDebug("Executing count query using LocalRepositoryViewWrapper: " + pQuery);
        }
        // A count is a number rather than items, so it comes back straight from the local view
        // with no wrapValue step.
        return(getLocalView().executeCountQuery(pQuery));
    }

}
