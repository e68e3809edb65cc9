package atg.service.dynamo;

import atg.core.util.StringUtils;
import atg.droplet.ForEach;
import atg.naming.NameContext;
import atg.naming.NameResolver;
import atg.nucleus.NucleusNameResolver;
import atg.nucleus.ScopeManager;
import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.ui.component.model.ComponentManager;
import atg.ui.component.model.ComponentTreeObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This droplet extends ForEach droplet to loop over a name context scope. It can also be
 * used to list all parent name contexts of a given name context and to list all components below a 
 * given name context.  
 * The optional parameters available to configure this droplet are: 
 * context: If no context is specified then "/" will be used as context.
 * listParents: If specified then all parent name contexts of the given context will be 
 *    listed.
 * showAll: If specified then the components below the given context will be listed through
 *    the component manager.
 * sortBy: If not specified then the components will be sorted by their beanNames. To sort them by their
 *    absolute name, specify sortBy=path.
 * recursive: If set to true, then will list the components in all child name contexts
 *    as well.
 * nameExpression: If specified and not blank then filter the result with this expression.
 *    The expression can be either a case sensitive substring of the component name or a Java
 *    class type, if prefixed with "class:". For example if an expression "user/Profile" is
 *    specified, then any component that contains that expression in its name will be listed.
 *    If the expression is a Java class expression like "class:atg.userprofiling.Profile" then
 *    all components with that type or subtypes of that type will be listed.
 * ignoreRequest: If set to "true" then will not list request scoped components, false by default.
 * ignoreSession: If set to "true" then will not list session scoped components, false by default.
 * 
 */

public class ForEachNucleusComponent extends ForEach {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/ForEachNucleusComponent.java#2 $$Change: 651448 $";
    /**
     * Configures from which context the entries are to be listed
     */
    public static final String CONTEXT = "context";
    public static final String SHOW_ALL = "showAll";
    public static final String IS_NAME_CONTEXT = "isNameContext";
    public static final String LIST_PARENTS = "listParents";
    public static final String SORT_CONTEXTS_FIRST = "sortContextsFirst";
    public static final String RECURSIVE = "recursive";
    public static final String NAME_EXPRESSION = "nameExpression";
    public static final String IGNORE_REQUEST = "ignoreRequest";
    public static final String IGNORE_SESSION = "ignoreSession";
    public static final String SORT_BY = "sortBy";
    static final String [] EMPTY_STRING_ARRAY = new String[] {};
    static final NameContextEntry [] EMPTY_NCE_ARRAY = new NameContextEntry[] {};
    static final NameContextEntryComparator NAME_CONTEXT_ENTRY_COMPARATOR = new NameContextEntryComparator();
    static final PathNameContextEntryComparator PATH_NAME_CONTEXT_ENTRY_COMPARATOR = new PathNameContextEntryComparator();
    NameResolver mGlobalResolver;
    ComponentManager mComponentManager;
    
    
    /**
     * @return the componentManager
     */
    public ComponentManager getComponentManager() {
        return mComponentManager;
    }
    /**
     * @param pComponentManager the componentManager to set
     */
    public void setComponentManager(ComponentManager pComponentManager) {
        mComponentManager = pComponentManager;
    }
    
    //-------------------------------------------------------------------------
    /**
     * 
     * Overriding super class to convert result to array
     * 
     */
    @Override
    public Object getArray(DynamoHttpServletRequest pRequest) {
        // A missing context, or the literal text "null", falls back to the root "/".
        String strContext = pRequest.getParameter(CONTEXT);
        if ((strContext == null) || "null".equals(strContext)) {
            strContext = "/";
        }
        String strShowAll = pRequest.getParameter(SHOW_ALL);
        boolean bShowAll = false;
        if ("true".equalsIgnoreCase(strShowAll)) {
            bShowAll = true;
        }
        
        NameContextEntryFilter filter = getFilter(pRequest);
        
        String strShowProvided = pRequest.getParameter(LIST_PARENTS);
        boolean bShowProvided = false;
        // Only sortBy=path (any case) sorts by absolute name; any other value, or none, sorts by
        // bean name.
        Comparator comparator = 
            "path".equalsIgnoreCase(pRequest.getParameter(SORT_BY)) ? 
                    PATH_NAME_CONTEXT_ENTRY_COMPARATOR : NAME_CONTEXT_ENTRY_COMPARATOR;
        if ("true".equalsIgnoreCase(strShowProvided)) {
            bShowProvided = true;
        }
        boolean bRecursive = false;
        if ("true".equalsIgnoreCase(pRequest.getParameter(RECURSIVE))) {
            bRecursive = true;
        }

        // With showAll and no listParents, the listing comes from the component manager and is
        // returned in its enumeration order, unsorted. ignoreRequest and ignoreSession act only
        // inside the filter, so they have no effect here unless nameExpression is set.
        if (bShowAll && !bShowProvided) {
            return getAllNameContextEntries(strContext, filter, bRecursive);
        }
        
        // A context that resolves to something other than a NameContext falls through to the null
        // return below.
        Object objResolved = pRequest.resolveGlobalName(strContext);
        if (objResolved instanceof NameContext) {
            boolean bIgnoreRequest = "true".equals(pRequest.getParameter(IGNORE_REQUEST));
            boolean bIgnoreSession = "true".equals(pRequest.getParameter(IGNORE_SESSION));
            NameContext n = (NameContext) objResolved;
            // Sorting replaces the root-first order that listParents builds with the chosen
            // comparator's order.
            if (bShowProvided) {
                NameContextEntry [] results = listParents(n);
                Arrays.sort(results, comparator);
                return results;
            }
            // Entries are keyed by local name only. A name already present is kept and later ones
            // are skipped, whether they come from a subcontext reached recursively or from a later
            // scope.
            Map entryMap = new HashMap();
            addNameContextEntries(n, entryMap, filter, bRecursive);
            // The global context is added first, so its entries take precedence over same-named
            // entries from the session context.
            if (!bIgnoreSession)
                addNameContextEntries(pRequest.resolveSessionName(strContext), entryMap, filter, bRecursive);
            if (!bIgnoreRequest)
                addNameContextEntries(pRequest.resolveRequestName(strContext), entryMap, filter, bRecursive);
            // HashMap order is arbitrary, so the copied array must be sorted before it is
            // returned.
            NameContextEntry [] entries = new NameContextEntry[entryMap.size()];
            Iterator entryIter = entryMap.values().iterator();
            int i = 0;
            while (entryIter.hasNext())
                entries[i++] = (NameContextEntry) entryIter.next();
            Arrays.sort(entries, comparator);
            return entries;
        }
        // The path did not resolve at all, but parents were requested, so the component manager is
        // asked instead.
        if (objResolved == null && bShowProvided)
            return listAllParents(strContext);
        
        // Reached when the context resolves to a non-context object, or does not resolve and
        // listParents is off.
        return null;
    }
    
    //-------------------------------------
    /**
     * Lists the given name context and all its parents, starting with the root.
     *
     */
    protected NameContextEntry[] listParents(NameContext pNameContext) {
        // Walks up through getNameContext until the root's null parent, then fills the array in
        // reverse so the root comes first. For /atg/dynamo this gives "/", "/atg", "/atg/dynamo".
        ArrayList listParents = new ArrayList();
        NameContext ncCur = pNameContext;
        for (; ncCur != null; ncCur = ncCur.getNameContext()) {
            listParents.add(ncCur);
        }
        NameContextEntry[] parents = new NameContextEntry[listParents.size()];
        int idxDst = 0;
        for (int i = parents.length-1; i >= 0; i--) {
            ncCur = (NameContext) listParents.get(i);
            parents[idxDst++] = new NameContextEntry(getAbsoluteName(ncCur), ncCur.getName(), ncCur.getClass());
        }
        return parents;
    } // end of listParents()
    
    /**
     * Lists all components of the given object and, if recursive, the ones inside the
     * name contexts of that object. 
     *
     */
    protected void addNameContextEntries(Object pObject, Map pEntryMap, NameContextEntryFilter pFilter, boolean pRecursive) {
        // Anything that is not a NameContext contributes nothing, including a null from a scope
        // that cannot resolve the name.
        if (!(pObject instanceof NameContext)) {
            return;
        }
        NameContext nameContext = ((NameContext) pObject);
        Enumeration enumNames = nameContext.listElementNames();
        while (enumNames.hasMoreElements()) {
            String strName = (String) enumNames.nextElement();
            // Checked before getElement, so a duplicate name is never resolved a second time.
            if (pEntryMap.get(strName) != null) {
                continue;
            }
            Object objResolved = nameContext.getElement(strName);

            // The filter gets the parent context and a null tree object. Class checks resolve the
            // element through the context, and the filter's scope checks do not apply.
            if (pFilter == null || pFilter.accept(nameContext, null, strName))
                pEntryMap.put(strName, new NameContextEntry(getAbsoluteName(nameContext, strName), 
                                                      strName, objResolved.getClass())
                );
            
            // ScopeManager contexts are never descended into, even when recursive.
            if (pRecursive && objResolved instanceof NameContext && !(objResolved instanceof ScopeManager)) {
                addNameContextEntries(objResolved, pEntryMap, pFilter, pRecursive);
            }
        }
    } // end of addNameContextEntries()
    
    //-------------------------------------------------------------------------
    /**
     * 
     * This class takes two objects of the type NameContextEntry, compares 
     * their absolute names ignoring case and returns the result.
     * 
     */
    static class PathNameContextEntryComparator implements Comparator {

        public int compare(Object pObj1, Object pObj2) {
            // Same reference, or both null, compares equal; a null first argument sorts first.
            if (pObj1 == pObj2) return 0; if (pObj1 == null) return -1;
            NameContextEntry nc1 = (NameContextEntry) pObj1;
            NameContextEntry nc2 = (NameContextEntry) pObj2;
            return nc1.getAbsoluteName().compareToIgnoreCase(nc2.getAbsoluteName());
        }
        
    } // end of static class PathNameContextEntryComparator
    
    /**
     * This class takes two objects of the type NameContextEntry, compares 
     * their bean names ignoring case and returns the result.
     * 
     */
    static class NameContextEntryComparator implements Comparator {

        public int compare(Object pObj1, Object pObj2) {
            // Same reference, or both null, compares equal; a null first argument sorts first.
            // Names are read through getName, so a null name compares as "".
            if (pObj1 == pObj2) return 0; if (pObj1 == null) return -1;
            NameContextEntry nc1 = (NameContextEntry) pObj1;
            NameContextEntry nc2 = (NameContextEntry) pObj2;
            return nc1.getName().compareToIgnoreCase(nc2.getName());
        }
        
    } //end of static class NameContextEntryComparator
    
    /**
     * This class compares two strings and returns the comparison ignoring case.
     * 
     */
    static class StringIgnoresCaseComparator implements Comparator {

        public int compare(Object pObj1, Object pObj2) {
            if (pObj1 == pObj2) return 0; if (pObj1 == null) return -1;
            return ((String)pObj1).compareToIgnoreCase((String)pObj2);
        }
        
    } // end of static class StringIgnoresCaseComparator
    
    //
    // Inner class that describes one
    // component in the alphabetical listing
    // of all the available components.
    //
    public static class NameContextEntry {
        String  mName;
        String  mMarkedName;
        String  mAbsoluteName;
        boolean mIsNameContext;
        Class   mComponentClass;
        boolean mMarkAsRunning;

        /**
         * isNameContext is fixed here from the class, so pComponentClass must not be null.
         */
        NameContextEntry (String pAbsoluteName, String pName, Class pComponentClass) {
            mAbsoluteName = pAbsoluteName;
            mName = pName;
            mComponentClass = pComponentClass;
            mIsNameContext = NameContext.class.isAssignableFrom(pComponentClass);
        }

        /**
         * Returns the name.
         *
         * @return String
         */
        public String getName() {
            // A null name reads as "", so comparators and getMarkedName never see null.
            if (mName == null) {
                return "";
            }
            return mName;
        }
        
        /**
         * Returns the absolute name.
         *
         * @return String
         */
        public String getAbsoluteName() {
            return mAbsoluteName;
        }
        
        //---------------------------------------------------------------------
        /**
         * Returns the marked name.
         *
         * @return String
         */
        public String getMarkedName() {
            if (mMarkedName == null) {
                if (mIsNameContext) {
                    mMarkedName = getName() + '/';
                } else {
                    mMarkedName = getName();
                }
                if (mMarkAsRunning) {
                    mMarkedName += '*';
                }
            }
            return mMarkedName;
        }
        
        //---------------------------------------------------------------------
        /**
         * Returns the class.
         *
         * @return Class
         */
        public Class getComponentClass() {
            return mComponentClass;
        }
        
        //---------------------------------------------------------------------
        /**
         * Returns true if the entry is a name context.
         *
         * @return boolean
         */
        public boolean isNameContext() {
            return mIsNameContext;
        }
        
        //---------------------------------------------------------------------
        /**
         * Sets a mark if the service is running or not, displayed with an "*"
         *
         */
        public void setMarkAsRunning(boolean pMarkAsRunning) {
            mMarkAsRunning = pMarkAsRunning;
        }
        
        public boolean isMarkAsRunning() {
            return mMarkAsRunning;
        }
        
    } // end of class NameContextEntry
    
    //-------------------------------------------------------------------------
    @Override
    protected void setElementParameter(DynamoHttpServletRequest pReq, String pElementName, Object pValue) {
        super.setElementParameter(pReq, pElementName, pValue);
    }
    
    //-------------------------------------------------------------------------
    /**
     * Builds the absolute name of a child of the given name context.
     *
     * @param pNameContext
     * @param pChildName
     * @return the absolute name of the child
     */
    static String getAbsoluteName(NameContext pNameContext, String pChildName) {
        // Makes sure exactly one "/" separates parent and child. For the root, the buffer is empty
        // and the result is "/Foo"; for "/atg" it is "/atg/Foo".
        StringBuffer strbuf = new StringBuffer();
        appendAbsoluteName(strbuf, pNameContext);
        if (strbuf.length() == 0) {
            strbuf.append("/");
        } else if ('/' != strbuf.charAt(strbuf.length()-1)) {
            strbuf.append("/");
        }
        strbuf.append(pChildName);
        return strbuf.toString();
    }
    
    /**
     * Builds the absolute name of the given name context, "/" for the root.
     *
     * @param pNameContext
     * @return the absolute name
     */
    static String getAbsoluteName(NameContext pNameContext) {
        StringBuffer strbuf = new StringBuffer();
        appendAbsoluteName(strbuf, pNameContext);
        // The root's own name is empty or null, so an empty buffer stands for "/".
        if (strbuf.length() == 0) {
            strbuf.append("/");
        } 
        return strbuf.toString();
    }
    
    /**
     * Appends the names of the parents and of the given name context, separated by "/".
     *
     * @param pStringBuffer
     * @param pNameContext
     */
    static void appendAbsoluteName(StringBuffer pStringBuffer, NameContext pNameContext) {
        // Recursing before appending puts the root first. A child of the root gets a leading "/",
        // for example "/atg".
        NameContext parent = pNameContext.getNameContext();
        if (parent != null) {
            appendAbsoluteName(pStringBuffer, parent);
            pStringBuffer.append('/');
        }
        String strName = pNameContext.getName();
        if (strName != null) {
            pStringBuffer.append(strName);
        }
    }

    //-------------------------------------------------------------------------    
    /**
     * Lists all components of the given context and, if recursive, all children of that
     * context. 
     *
     */
    void addAllNameContextEntries(String pContextName, List pListResult, NameContextEntryFilter pFilter, boolean pRecursive) {
        // The component manager is required on the showAll path and the listParents fallback.
        if (getComponentManager() == null) {
            throw new RuntimeException("Property componentManager not set.");
        }
        // An unknown path, or one that is not a name context, adds nothing.
        ComponentTreeObject cto = getComponentManager().getComponent(pContextName, mGlobalResolver);
        if (cto == null) {
            return;
        }
        if (!cto.isNameContext()) {
            return;
        }
        // The filter gets a null context and the child's tree object.
        Enumeration enumChildCTOs = getComponentManager().getComponents(pContextName, mGlobalResolver, true);
        while (enumChildCTOs.hasMoreElements()) {
            ComponentTreeObject ctoCur = (ComponentTreeObject) enumChildCTOs.nextElement();
            if (pFilter == null || pFilter.accept(null, ctoCur, ctoCur.getName())) {
                NameContextEntry nceNew = new NameContextEntry(ctoCur.getPathname(), ctoCur.getName(),
                        ctoCur.getComponentClass());
                pListResult.add(nceNew);
            }
            if (pRecursive && ctoCur.isNameContext()) {
                // Recursion goes by pathname and is depth-first; entries keep the enumeration
                // order.
                addAllNameContextEntries(ctoCur.getPathname(), pListResult, pFilter, pRecursive);
            }
        }
    } // end of addAllNameContextEntries()
    
    /**
     * No sorting is done on this path.
     */
    NameContextEntry [] getAllNameContextEntries (String pContextName, NameContextEntryFilter pFilter, boolean pRecursive) {
        List alistResult = new ArrayList();
        addAllNameContextEntries(pContextName, alistResult, pFilter, pRecursive);
        NameContextEntry[] rgnceArray = new NameContextEntry[alistResult.size()];
        alistResult.toArray(rgnceArray);
        return rgnceArray;
    } // end of getAllNameContextEntries()
    
    //-------------------------------------------------------------------------
    /**
     * Lists all parents of the given component including the root component.
     *
     */
    protected NameContextEntry[] listAllParents(String pComponentPath) {
        ArrayList listParents = new ArrayList();
        // Returns null when the starting path is unknown to the manager.
        ComponentTreeObject ctoCur = getComponentManager().getComponent(pComponentPath, mGlobalResolver);
        if (ctoCur == null) {
            return null;
        }
        // Climbs by parent pathname until a node is its own parent or the manager returns null, so
        // the loop always ends at the top.
        for (; ctoCur != null; ctoCur = getComponentManager().getComponent(ctoCur.getParentPathname(), mGlobalResolver)) {
            listParents.add(ctoCur);
            if (ctoCur.getPathname().equals(ctoCur.getParentPathname())) {
                break;
            }
        }
        // Filled in reverse so the top-most entry comes first.
        NameContextEntry[] parents = new NameContextEntry[listParents.size()];
        int idxDst = 0;
        for (int i = parents.length-1; i >= 0; i--) {
            ctoCur = (ComponentTreeObject) listParents.get(i);
            parents[idxDst++] = new NameContextEntry(ctoCur.getPathname(), 
                    ctoCur.getName(), ctoCur.getComponentClass());
        }
        return parents;
    } // end of listAllParents()
    
    
    //-------------------------------------------------------------------------
    interface NameContextEntryFilter {
        /**
         * One of the context and tree object is given and the other is null, depending on which
         * listing calls it.
         */
        boolean accept (NameContext mParent, ComponentTreeObject pCTO, String pName);
    } // end of interface NameContextEntryFilter
    
    //-------------------------------------------------------------------------    
    /**
     * Method that can be overriden to provide a filter that will be used on the listed components.
     * This implementation looks for a request parameter with key = "nameExpression". If that 
     * parameter is not provided then this method will return null. Otherwise if the provided 
     * expression starts with the prefix "class:" then it will be assumed that it is a Java type and 
     * it will be loaded. That will be compared to all components that they are of assignable
     * types, i.e. filtering out any components that is not assignable to the given type.
     * If it is does not start with "class:" then it is considered to be a substring of the name.
     *  
     * @param pRequest - Current http request.
     * @return A filter instance. 
     */
    protected NameContextEntryFilter getFilter(DynamoHttpServletRequest pRequest) {
        final String strNameExpression = pRequest.getParameter(NAME_EXPRESSION);
        // With no expression there is no filter, so neither name, type nor scope filtering
        // happens.
        if (StringUtils.isBlank(strNameExpression)) return null;
        
        // check if it is a class ref:
        Class classFound = null;
        if (strNameExpression.startsWith("class:")) {
            // Takes the text after the first colon, trimmed; "class: atg.userprofiling.Profile"
            // loads "atg.userprofiling.Profile".
            String strClassName = strNameExpression.substring(strNameExpression.indexOf(":")+1).trim();
            try {
                // Tries this class's own loader first, then the thread context loader. If the
                // class cannot be loaded, a RuntimeException is thrown.
                classFound = getClass().getClassLoader().loadClass(strClassName);
            } catch (ClassNotFoundException e) {
                // current class loader could not load this class => 
                if (Thread.currentThread().getContextClassLoader() == null) {
                    throw new RuntimeException(e);
                }
                if (Thread.currentThread().getContextClassLoader() != null) {
                    try {
                        classFound = Thread.currentThread().getContextClassLoader().loadClass(strClassName);
                    } catch (ClassNotFoundException e1) {
                        throw new RuntimeException(e);
                    } 
                }
            }
        }
        // Copied into finals so the anonymous filter can capture them.
        final Class classToSearchFor = classFound;
        final boolean bIgnoreRequest = "true".equals(pRequest.getParameter(IGNORE_REQUEST));
        final boolean bIgnoreSession = "true".equals(pRequest.getParameter(IGNORE_SESSION));
        
        return new NameContextEntryFilter() {
            public boolean accept(NameContext pNameContext, ComponentTreeObject pTreeObject, String pName) {
                // In class mode the name is not checked at all. An element that cannot be
                // resolved, or has no class, is rejected.
                if (classToSearchFor != null) {
                    // filtering on class:
                    Class classCurrent = null;
                    if (pNameContext != null) {
                        Object obj = pNameContext.getElement(pName);
                        if (obj != null) {
                            classCurrent = obj.getClass();
                        }
                    } else {
                        if (pTreeObject != null) {
                            classCurrent = pTreeObject.getComponentClass();
                        }
                    }
                    if (classCurrent == null || !classToSearchFor.isAssignableFrom(classCurrent)) {
                        return false;
                    }
                } else {
                    // filtering on naming:
                    if (-1 == pName.indexOf(strNameExpression)) {
                        // expression not part of the local name
                        
                        // look in the path if available:
                        if (strNameExpression.indexOf("/") == -1) {
                            // not path
                            return false;
                        }
                        // multiple elements in the name
                        String strPath = pName;
                        // The local name did not contain the expression, and the expression holds
                        // a "/", so it is retried against parent path plus name. "user/Profile"
                        // matches the name "Profile" inside "/atg/user".
                        if (pNameContext != null) {
                            String strParent = getNucleus().getAbsoluteNameOf(pNameContext);
                            // A blank parent path, as for the root, leaves the local name alone.
                            if (!StringUtils.isBlank(strParent)) {
                                strPath = strParent + "/" + pName;
                            }
                        } else {
                            if (pTreeObject != null) {
                                String strParent = pTreeObject.getParentPathname();
                                if (!StringUtils.isBlank(strParent)) {
                                    strPath = strParent + "/" + pName;
                                }
                            }
                        }
                        System.out.println("Looking for " + strNameExpression + " in " + strPath);
                        if (-1 == strPath.indexOf(strNameExpression)) {
                            return false;
                        }
                    }
                }
                // name or type ok, check scope:
                if (pTreeObject != null) {
                    if (bIgnoreSession && "session".equalsIgnoreCase(pTreeObject.getScope())) {
                        return false;
                    }
                    if (bIgnoreRequest && "request".equalsIgnoreCase(pTreeObject.getScope())) {
                        return false;
                    }
                }
                
                
                return true;
            }
        };
    }
    
    @Override
    public void doStartService() throws ServiceException {
        super.doStartService();
        // Built at start, because the component manager calls pass this resolver. Before the
        // service starts it is null.
        mGlobalResolver = new NucleusNameResolver(getNucleus(), getNucleus(), false);
    }
} // end of ForEachNucleusComponent class
