package atg.service.fluoroscope.listener;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryUtils;
import atg.service.fluoroscope.SensorEvent;
import atg.service.fluoroscope.sensor.RepositoryPropertySensor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.pagefilter.ParsedAttribute;
import atg.servlet.pagefilter.ParsedTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Nucleus service that adds CSS classes to page tags for accessed repository items of configured
 * item types. Configuration maps a repository's absolute Nucleus path to item types and,
 * optionally, their properties. Subtypes of each configured type are added in a post-startup step.
 */
public class RepoClassSensorEventHtmlInserterFactory extends GenericService implements SensorEventHtmlInserterFactory.AttributeAddingSensorEventHtmlInserterFactory {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/listener/RepoClassSensorEventHtmlInserterFactory.java#2 $$Change: 651448 $";

  /**
   * Default location of header boilerplate
   */
  public static final String HEADER_BOILERPLATE = "atg/service/fluoroscope/listener/RepoClassHeader.txt";

  /**
   * Default location of begin body boilerplate
   */
  public static final String BEGIN_BODY_BOILERPLATE = "atg/service/fluoroscope/listener/RepoClassBeginBody.txt";

  /**
   * Default location of end body boilerplate
   */
  public static final String END_BODY_BOILERPLATE = "atg/service/fluoroscope/listener/RepoClassEndBody.txt";

  /*
   * String: repository path, of the repository being monitored
   * Map: String: item type names, to the ClassingItemType to class for
   */
  Map<String, Map<String, ClassingItemType>> mRepositoryPathToClassingItemTypes = new HashMap<String, Map<String, ClassingItemType>>();

  /**
   * This boilerplate content is added to the HTML just before
   * the head tag is closed
   */
  ResourceBoilerplate mHeaderBoilerplate = new ResourceBoilerplate(this, new String[] { HEADER_BOILERPLATE });

  /**
   * This boilerplate content is added to the HTML just after
   * the opening body tag
   */
  ResourceBoilerplate mBeginBodyBoilerplate = new ResourceBoilerplate(this, new String[] { BEGIN_BODY_BOILERPLATE });

  /**
   * This boilerplate content is added to the HTML just before
   * the body tag is closed at the end of the page
   */
  ResourceBoilerplate mEndBodyBoilerplate = new ResourceBoilerplate(this, new String[] { END_BODY_BOILERPLATE });

  /**
   * Flag indicating whether the boilerplate content should always be reloaded.<p>
   *
   * Defaults to <code>true</code>.
   */
  boolean mAlwaysReloadBoilerplate = true;

  /**
   * @param pAlwaysReloadBoilerplate the new always reload flag value
   */
  public void setAlwaysReloadBoilerplate (boolean pAlwaysReloadBoilerplate) {
    mAlwaysReloadBoilerplate = pAlwaysReloadBoilerplate;

    mHeaderBoilerplate.setAlwaysReload(pAlwaysReloadBoilerplate);
    mBeginBodyBoilerplate.setAlwaysReload(pAlwaysReloadBoilerplate);
    mEndBodyBoilerplate.setAlwaysReload(pAlwaysReloadBoilerplate);
  }

  /**
   * @return the always reload flag value
   */
  public boolean isAlwaysReloadBoilerplate () {
    return (mAlwaysReloadBoilerplate);
  }

  /**
   * @return the boilerplate placed just before the
   * HTML document's end header dynamic content tag
   */
  public ResourceBoilerplate getHeaderBoilerplate () {
    return (mHeaderBoilerplate);
  }

  /**
   * @return the boilerplate placed just after the
   * HTML document's start body dynamic content tag
   */
  public ResourceBoilerplate getBeginBodyBoilerplate () {
    return (mBeginBodyBoilerplate);
  }

  /**
   * @return the boilerplate placed just before the
   * HTML document's end body dynamic content tag
   */
  public ResourceBoilerplate getEndBodyBoilerplate () {
    return (mEndBodyBoilerplate);
  }

  /**
   * Builds both class names in updateForEvent. With "atgRepo-", type "product" and id "p1", the
   * result is "atgRepo-product atgRepo-product-p1".
   */
  private String mItemTypeClassPrefix = "atgRepo-";

  /**
   * @param pItemTypeClassPrefix the new item descriptor prefix to use for CSS classes
   */
  public void setItemTypeClassPrefix(String pItemTypeClassPrefix) {
    mItemTypeClassPrefix = pItemTypeClassPrefix;
  }

  /**
   * @return the current item descriptor prefix to use for CSS classes
   */
  public String getItemTypeClassPrefix() {
    return (mItemTypeClassPrefix);
  }

  /**
   * @param pRepository the repository that this type is a part of
   * @param pItemTypeName the item descriptor name to resolve
   * @return the classing item type configured for the item descriptor, or null if none is configured
   */
  protected ClassingItemType getClassingItemTypeForRepositoryAndItemType (Repository pRepository,
                                                                          String pItemTypeName) {
    // Map keys are matched by exact string, so configured keys must be the same absolute Nucleus
    // path produced here.
    String strPath = ((pRepository instanceof GenericService) ? ((GenericService) pRepository).getAbsoluteName() :
      getNucleus().getAbsoluteNameOf(pRepository));

    Map<String, ClassingItemType> typeToClassingItemType = mRepositoryPathToClassingItemTypes.get(strPath);
    if (typeToClassingItemType != null) {
      return (typeToClassingItemType.get(pItemTypeName));
    }
    return (null);
  }

  /**
   * @param pRepositoryPathToClassingItemTypes a flat description of {@link #mRepositoryPathToClassingItemTypes},
   * so that it can parsed from a flat format</p>
   *
   * Each key is a repository path, and each value has the format
   * <code>&lt;item type name&gt;[=&lt;comma separated list of property names&gt;],...</code>
   * (The item type's list of properties is optional)<p>
   */
  public void setRepositoryPathToClassingItemTypes (Map<String, String> pRepositoryPathToClassingItemTypes) {
    // Replaces the whole configuration rather than merging into it. It also drops subtypes added
    // by verifyAndExpandClassingItemTypes, which runs only once after startup, so a later call
    // leaves subtypes unmarked.
    mRepositoryPathToClassingItemTypes.clear();

    if (pRepositoryPathToClassingItemTypes != null) {
      for (Map.Entry<String, String> entryCur : pRepositoryPathToClassingItemTypes.entrySet()) {
        // The quoted split lets a specifier keep its own comma-separated property list, instead of
        // each property becoming a separate specifier.
        String[] itemDescSpecifiers = StringUtils.splitStringAtCharacterWithQuoting(entryCur.getValue(), ',');
        Map<String, ClassingItemType> mapClassingItemTypes = new HashMap<String, ClassingItemType>();

        for (String strItemDescSpec : itemDescSpecifiers) {
          ClassingItemType iit;
          // The first '=' separates the type name from its properties. A specifier without '='
          // gets no property list, which means every property is marked.
          int idxEquals = strItemDescSpec.indexOf("=");
          if (idxEquals == -1) {
            iit = new ClassingItemType(strItemDescSpec);
          }
          else {
            String strDescName = strItemDescSpec.substring(0, idxEquals);
            iit = new ClassingItemType(strDescName);

            String strPropNames = strItemDescSpec.substring(idxEquals + 1);
            String[] propNames = StringUtils.splitStringAtCharacter(strPropNames, ',');
            for (String strNameCur : propNames) {
              iit.addClassingPropertyName(strNameCur);
            }
          }

          // If the same item type is named twice for one repository, the later specifier replaces
          // the earlier one.
          mapClassingItemTypes.put(iit.getItemTypeName(), iit);
        }

        mRepositoryPathToClassingItemTypes.put(entryCur.getKey(), mapClassingItemTypes);
      }
    }
  }
  /**
   * @return a flat description of {@link #mRepositoryPathToClassingItemTypes}</p>
   * @see #setRepositoryPathToClassingItemTypes(Map)
   */
  public Map<String, String> getRepositoryPathToClassingItemTypes () {
    // Reports the current map, which after startup also holds the expanded subtypes. Type order
    // within a value follows HashMap iteration.
    Map<String, String> mapFlattened = new HashMap<String, String>();

    for (Map.Entry<String, Map<String, ClassingItemType>> entryCur : mRepositoryPathToClassingItemTypes.entrySet()) {
      ArrayList<String> classingItemTypeStrings = new ArrayList<String>();

      for (ClassingItemType itemTypeCur : entryCur.getValue().values()) {
        StringBuilder sbSpec = new StringBuilder(itemTypeCur.getItemTypeName());
        if (!itemTypeCur.isClassingAllProperties()) {
          // Here the name set is not empty, so at least one name follows the '='.
          sbSpec.append('=').append(StringUtils.makeList(itemTypeCur.getClassingPropertyNames().toArray(), ","));
        }
        classingItemTypeStrings.add(sbSpec.toString());
      }

      String strValue = StringUtils.joinStringsWithQuoting(classingItemTypeStrings.toArray(new String[0]), ',');
      mapFlattened.put(entryCur.getKey(), strValue);
    }
    return (mapFlattened);
  }

  private String mFactoryName = "Repository Class Marking";

  /**
   * @param pFactoryName the new factory name
   * @see #getFactoryName()
   */
  public void setFactoryName(String pFactoryName) {
    mFactoryName = pFactoryName;
  }

  /**
   * @see atg.service.fluoroscope.listener.SensorEventHtmlInserterFactory#getFactoryName()
   */
  @Override
  public String getFactoryName() {
    return (mFactoryName);
  }

  /**
   * Returns the HtmlInserter for a request
   *
   * @param pRequest the request to create the html inserter for
   * @return the html inserter
   * @see SensorEventHtmlInserterFactory#getSensorHtmlInserterForRequest(DynamoHttpServletRequest)
   */
  @Override
  public SensorEventHtmlInserterFactory.SensorEventHtmlInserter getSensorHtmlInserterForRequest(DynamoHttpServletRequest pRequest) {
    return (createSensorHtmlInserter(pRequest));
  }

  /**
   * @param pRequest the request to construct a html inserter for
   * @return the newly constructed html inserter
   */
  protected SensorEventHtmlInserterFactory.SensorEventHtmlInserter createSensorHtmlInserter(DynamoHttpServletRequest pRequest) {
    return new RepoClassMarkingEventHtmlInserter(pRequest);
  }

  /**
   * Override from <code>atg.nucleus.GenericService</code>
   */
  @Override
  public void doStartService () throws ServiceException {
    // Pushes the flag to the three boilerplates even if its setter was never called. This matters
    // because ResourceBoilerplate defaults to caching while this service defaults to always
    // reloading.
    setAlwaysReloadBoilerplate(isAlwaysReloadBoilerplate());

    // Defer verification and expansion of repository item descriptors until after startup
    getNucleus().addPostStartupAction(new PostStartupAction() {
      @Override
      public void performAction() {
        // Runs after startup so the configured repositories have had a chance to start. A
        // repository not found then only logs a warning, and its item types stay unexpanded.
        verifyAndExpandClassingItemTypes();
      }
    });
  }

  /**
   * Verifies that the configured repositories and item types to CSS class mark
   * exist, and adds the subtypes of each configured item type
   * with the same classing properties.<p>
   *
   * This step is performed during the post start up phase.
   */
  public void verifyAndExpandClassingItemTypes() {
    for (Map.Entry<String, Map<String, ClassingItemType>> entryCur : mRepositoryPathToClassingItemTypes.entrySet()) {
      String strRepositoryPath = entryCur.getKey();
      Map<String, ClassingItemType> typeToClassing = entryCur.getValue();
      Repository repository = (Repository) resolveName(strRepositoryPath, false);
      if (repository == null) {
        if (isLoggingWarning()) {
          logWarning("Did not find repository " + strRepositoryPath +
                     " (doesn't exist, or not yet running), so can't validated ignored item types (or their properties)");
        }
      }
      else {
        // Subtypes are collected first and merged after the loop. Putting into typeToClassing
        // while iterating its values would break the iteration.
        Collection<ClassingItemType> collSubClassingItemTypes = new ArrayList<ClassingItemType>();

        for (ClassingItemType ignoredItemType : entryCur.getValue().values()) {
          try {
            // An unknown item type is only warned about. Its entry stays in the map and simply
            // never matches an event.
            RepositoryItemDescriptor itemDesc = repository.getItemDescriptor(ignoredItemType.getItemTypeName());
            if (itemDesc == null) {
              logWarning("Did not find item type " + ignoredItemType.getItemTypeName() + " of repository " + strRepositoryPath);
            }
            else {
              if (itemDesc instanceof RepositoryItemDescriptorContainer) {
                Collection<RepositoryItemDescriptor> collSubItemDescriptors =
                  RepositoryUtils.getAllSubtypeItemDescriptors((RepositoryItemDescriptorContainer) itemDesc);
                if (collSubItemDescriptors != null) {
                  for (Object objSubItemDesc : collSubItemDescriptors) {
                    RepositoryItemDescriptor subItemDesc = (RepositoryItemDescriptor) objSubItemDesc;
                    ClassingItemType subtypeClassing = new ClassingItemType(subItemDesc.getItemDescriptorName());
                    // A subtype starts with a copy of its parent's property set. A null set stays
                    // null, meaning all properties.
                    subtypeClassing.setClassingPropertyNames(ignoredItemType.getClassingPropertyNames());
                    collSubClassingItemTypes.add(subtypeClassing);
                  }
                }
              }
            }
          }
          catch (RepositoryException e) {
            logError(e);
          }
        }

        // Now insert all classing subtype item types into our master map
        for (ClassingItemType subClassingItemType : collSubClassingItemTypes) {
          // Merge rules: a new subtype is added as is; if either side marks all properties, the
          // result marks all; otherwise the sets are unioned. Example: configured sku={price},
          // with parent product={name} having subtype sku, gives sku={price,name}.
          ClassingItemType iitExisting = typeToClassing.get(subClassingItemType.getItemTypeName());
          if (iitExisting == null) {
            typeToClassing.put(subClassingItemType.getItemTypeName(), subClassingItemType);
          }
          else if (iitExisting.isClassingAllProperties() || subClassingItemType.isClassingAllProperties()) {
            // If we or the subtype is marking all properties, that's what we'll do
            iitExisting.setClassingPropertyNames(null);
          }
          else {
            // Otherwise, expand our set of marked properties to include all of the subtypes
            for (String strPropertyName : subClassingItemType.getClassingPropertyNames()) {
              // Both sets are non-null and non-empty here, because neither side marks all
              // properties.
              iitExisting.addClassingPropertyName(strPropertyName);
            }
          }
        }
      }
    }
  }

  /**
   * An implementation of the SensorEventHtmlInserter
   * that marks the HTML tags of the pages
   * with info about repository items used in the page.<p>
   *
   * Whenever a property of a repository item of a marked type is accessed,
   * CSS classes naming that item's type and repository id are added to the
   * following markable tags: appended to an existing class attribute, or added
   * as a new class attribute to an opening tag that has none.
   * Inline tags other than &lt;body&gt; are markable.</p>
   */
  public class RepoClassMarkingEventHtmlInserter
    implements SensorEventHtmlInserterFactory.AttributeAddingSensorEventHtmlInserter, HtmlInsertingFilterParser.FilterParserAwareHtmlInserter {
    /*
     * The request associated with this inserter
     */
    private DynamoHttpServletRequest mRequest;
    /*
     * Additional CSS classes to add
     * to the HTML element currently being processed
     */
    private String mAdditionalClassString;

    /**
     * Must be set before any tag callback, because isClassMarkableTagName dereferences it.
     */
    private HtmlInsertingFilterParser mFilterParser;

    /**
     * {@inheritDoc}
     *
     * @param pFilterParser the filter parser to use
     * @see HtmlInsertingFilterParser.FilterParserAwareHtmlInserter#setFilterParser(HtmlInsertingFilterParser)
     */
    @Override
    public void setFilterParser(HtmlInsertingFilterParser pFilterParser) {
      mFilterParser = pFilterParser;
    }

    /**
     * @return the filter parser currently assigned to this html inserter
     * @see #setFilterParser(HtmlInsertingFilterParser)
     */
    public HtmlInsertingFilterParser getFilterParser() {
      return (mFilterParser);
    }

    /**
     * @param pAdditionalClassString set the CSS additional classes to add to the
     * next HTML element in the rendered content.  Call with null, to just reset the class string (don't add any)
     */
    protected void setAdditionalClassString(String pAdditionalClassString) {
      mAdditionalClassString = pAdditionalClassString;
    }

    /**
     * @return the current CSS additional classes to add to the
     * next HTML element in the rendered content
     * @see #setAdditionalClassString(String)
     */
    protected String getAdditionalClassString() {
      return (mAdditionalClassString);
    }

    /**
     * @return the request associated with this inserter
     */
    public DynamoHttpServletRequest getRequest() {
      return (mRequest);
    }

    /**
     * Constructs a new <code>RepoClassMarkingEventHtmlInserter</code>.<p>
     *
     * @param pRequest The request associated with this <code>SensorEventHtmlInserter</code>.
     */
    public RepoClassMarkingEventHtmlInserter(DynamoHttpServletRequest pRequest) {
      mRequest = pRequest;
    }

    /**
     * This class doesn't provide any additional html content outside of CSS marking
     * @see SensorEventHtmlInserter#getHtmlForSensorEvent(SensorEvent)
     */
    @Override
    public String getHtmlForSensorEvent(SensorEvent pEvent) throws IOException {
      // This inserter emits no standalone HTML. All of its output is the boilerplate and the added
      // class attributes.
      return (null);
    }

    /**
     * Provides the header boilerplate for use by the repository class marker.
     *
     * @return the content that should be
     * added just before the &lt;/head&gt; tag of the document.
     * @see SensorEventHtmlInserter#getHtmlBeforeEndHead()
     */

    @Override
    public String getHtmlBeforeEndHead() throws IOException {
      return (mHeaderBoilerplate.getContent());
    }

    /**
     * @see SensorEventHtmlInserter#getHtmlAfterBeginBody()
     */
    @Override
    public String getHtmlAfterBeginBody() throws IOException {
      return (mBeginBodyBoilerplate.getContent());
    }

    /**
     * @see SensorEventHtmlInserter#getHtmlBeforeEndBody()
     */
    @Override
    public String getHtmlBeforeEndBody() throws IOException {
      return (mEndBodyBoilerplate.getContent());
    }

    /**
     * Called when a <code>SensorEvent</code> for this request has
     * occurred.<p>
     *
     * A repository property access of a marked item type and property
     * sets the CSS classes to add to the following tags.
     * @see AttributeAddingSensorEventHtmlInserter#updateForEvent(SensorEvent)
     */
    @Override
    public void updateForEvent(SensorEvent pEvent) {
      // Only property-read events change the pending classes. The string is never cleared after a
      // tag is marked, so it applies to every later markable tag until another matching event
      // replaces it.
      if (pEvent instanceof RepositoryPropertySensor.GetRepositoryPropertySensorEvent) {
        RepositoryPropertySensor.GetRepositoryPropertySensorEvent repoSensorEvent = (RepositoryPropertySensor.GetRepositoryPropertySensorEvent) pEvent;
        Repository repo = repoSensorEvent.getRepository();
        if (repo != null) {
          String strItemType = repoSensorEvent.getItemType();

          ClassingItemType cit = getClassingItemTypeForRepositoryAndItemType(repo, strItemType);
          if ((cit != null) && cit.shouldClassProperty(repoSensorEvent.getPropertyName())) {
            // Property filtering happens before this point. A read of an unlisted property leaves
            // the previous pending classes in place.
            setAdditionalClassString(getItemTypeClassPrefix() + strItemType + " " +
                                     getItemTypeClassPrefix() + strItemType + "-" + repoSensorEvent.getRepositoryId());
          }
        }
      }
    }
    /**
     * {@inheritDoc}
     * @see AttributeAddingSensorEventHtmlInserter#getAdditionalContentForAttribute(atg.servlet.pagefilter.ParsedTag, atg.servlet.pagefilter.ParsedAttribute)
     */
    @Override
    public String getAdditionalContentForAttribute(ParsedTag pTag, ParsedAttribute pAttr) {
      String strReturn = null;

      // If there are pending classes and we are writing the class attr of a markable tag,
      // append the classes to it
      if ((getAdditionalClassString() != null) && "class".equals(pAttr.getAttributeName()) && isClassMarkableTagName(pTag.getTagName())) {
        // The leading space keeps the added classes separate from the attribute's existing value.
        // A tag only gets classes here when it already has a class attribute, so it is never also
        // marked by getAdditionalContentForTag.
        strReturn = " " + getAdditionalClassString();
      }

      return (strReturn);
    }

    /**
     * {@inheritDoc}
     * @see AttributeAddingSensorEventHtmlInserter#getAdditionalContentForTag(ParsedTag)
     */
    @Override
    public String getAdditionalContentForTag(ParsedTag pTag) {
      String strReturn = null;

      // Only can mark tags if we have class, tag, we're not closing it, and it doesn't already have a class attr
      if ((getAdditionalClassString() != null) &&
          !pTag.isClose() &&
          (null == pTag.getAttributeValue("class")) &&
          isClassMarkableTagName(pTag.getTagName())) {
        // Used only when the opening tag has no class attribute. It complements the
        // attribute-append path above.
        strReturn = " class=\"" + getAdditionalClassString() + "\"";
      }
      return (strReturn);
    }

    /**
     * @param pTagName tag name to test
     * @return whether the tag is an inline tag and not the body tag
     */
    protected boolean isClassMarkableTagName(String pTagName) {
      // The result depends on the filter parser's inline-tag set. The body tag is excluded even if
      // that set includes it.
      return (getFilterParser().isInlineTag(pTagName) &&
              !"body".equalsIgnoreCase(pTagName));
    }
  }

  /**
   * Class used to hold all of the data defining the specific properties
   * of an item type that should be marked
   */
  public static class ClassingItemType {
    /**
     * The item type to mark
     */
    String mItemTypeName;

    /**
     * An optional list of properties to class, if null or empty, all properties are marked
     */
    Collection<String> mProperties;

    /**
     * @param pItemTypeName a new item type to classify, with no classing properties
     */
    public ClassingItemType(String pItemTypeName) {
      // Has no property set yet, so every property of this type is marked until names are added.
      mItemTypeName = pItemTypeName;
    }
    /**
     * @return the itemTypeName
     */
    public String getItemTypeName() {
      return (mItemTypeName);
    }
    /**
     * @return the properties
     */
    public Collection<String> getClassingPropertyNames() {
      return (mProperties);
    }
    /**
     * The set is created on first add and drops duplicate names.
     */
    public void addClassingPropertyName(String pPropertyName) {
      if (mProperties == null) {
        mProperties = new HashSet<String>();
      }
      mProperties.add(pPropertyName);
    }
    /**
     * Copies the collection, so a subtype's set can grow during the merge without changing its
     * parent's set.
     */
    public void setClassingPropertyNames(Collection<String> pPropertyNames) {
      if (pPropertyNames == null) {
        mProperties = null;
      }
      else {
        mProperties = new HashSet<String>(pPropertyNames);
      }
    }
    /**
     * A null set and an empty set both mean "mark every property".
     */
    public boolean isClassingAllProperties() {
      return ((mProperties == null) || (mProperties.isEmpty()));
    }
    /**
     * @param pPropertyName the name of the prop to check for
     * @return whether the property name is included in the list of properties to classify
     */
    public boolean shouldClassProperty (String pPropertyName) {
      // Uses the same null-or-empty rule as isClassingAllProperties.
      if (mProperties != null && !mProperties.isEmpty()) {
        return mProperties.contains(pPropertyName);
      }
      else {
        return true;
      }
    }
  }
}
