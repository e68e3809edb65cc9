/*
 * Creates placeholder items in destination repositories so that required item-reference properties
 * of deployed item types can point at something, records them, and later deletes them.
 * generateDummyItems scans each destination repository's deployed item descriptors in one
 * transaction and checks the repository mappings behind every required reference property. It then
 * calls findDummyReferenceItem, which reuses a placeholder cached in mRepositoryToItemsMap, reuses
 * one recorded in the deployment repository, or builds one with createDummyItem. Each new
 * placeholder is queued as a ReferenceItem and saved as a deplItemReference record by
 * persistReferenceItemList in a second transaction. deleteDummyReferenceItems reads those records
 * back and deletes the placeholders in repeated passes, outside any caller transaction.
 */
package atg.deployment.repository;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.StringEnumPropertyDescriptor;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.VersionRepository;
import atg.adapter.version.VersionUtils;
import atg.core.util.StringUtils;
import atg.deployment.Deployment;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.dp.DerivedPropertyDescriptor;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.transaction.InvalidTransactionException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/** Static methods to generate placeholder items for all
 * references items in newly deployed items
 */
public class ReferenceItemGenerator {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/repository/ReferenceItemGenerator.java#2 $$Change: 651448 $";


  /**
   * keep track of already created dummy reference items in
   * a map.  The first map is indexed by repository name, the
   * the second map is indexed by item descriptor name
   */
  private Map mRepositoryToItemsMap = new HashMap(11);

  /**
   * Counter shared by all ReferenceItems of this generator: each ReferenceItem constructor takes
   * the current value and increments it, so the first placeholder gets 1, the next 2, and so on.
   * The value is stored as itemIndex and used as the sort key when deleting.
   */
  private int mReferenceIndex = 1;

  /**
   * Upper bound, in milliseconds, for the random dates that createDummyItem assigns to required
   * Date properties.
   */
  public static final Long MAX_DATE = new Long("94608000000000");

  /**
   * Deployment whose logging createDummyItem uses for derived-property warnings. It stays null
   * when the no-argument constructor is used, so such an instance must not reach that warning.
   */
  private Deployment mDeployment = null;

  /**
   * Returns the deployment given to the constructor or the setter, or null if neither set it.
   */
  public Deployment getDeployment() {
    return mDeployment;
  }

  public void setDeployment(Deployment pDeployment) {
    mDeployment = pDeployment;
  }

  /**
   * One ReferenceItem for every placeholder created by createDummyItem, in creation order.
   * persistReferenceItemList writes the entries out and then empties the list.
   */
  private List mReferenceItems = new ArrayList();

  /**
   * Returns the live list itself, so later createDummyItem calls show up in the returned
   * reference.
   */
  public List getReferenceItems() {
    return mReferenceItems;
  }

  /**
   * Swaps in a new list rather than clearing the old one, so a list obtained earlier from
   * getReferenceItems keeps its entries.
   */
  public void clearReferenceItems() {
    mReferenceItems = new ArrayList();
  }

  /**
   * Leaves the deployment null; deleteAllDummyReferenceItems uses this form because deleting needs
   * only the DeploymentManager.
   */
  public ReferenceItemGenerator() {
    super();
  }

  /**
   * Sets the deployment that createDummyItem uses for its warnings.
   */
  public ReferenceItemGenerator(Deployment pDeployment) {
    super();
    setDeployment(pDeployment);
  }


  /** Creates all dummy reference items for the given
   *  deployment
   * @param pDeployment The deployment for which to create dummy
   * items
   */
  public static ReferenceItemGenerator generateDummyItems (Deployment pDeployment)
    throws RepositoryException, TransactionDemarcationException {
    // A fresh generator per call, so its placeholder cache and reference index start empty. All
    // lookups and creations below share one transaction from the deployment manager.
    ReferenceItemGenerator rig = new ReferenceItemGenerator(pDeployment);
    TransactionDemarcation td    = new TransactionDemarcation();
    boolean               success = false;

    // begin is outside the try, so td.end in the finally runs only after a transaction has
    // actually started.
    td.begin(pDeployment.getDeploymentManager().getTransactionManager());

    try {
      DeploymentOptions options    = pDeployment.getDeploymentOptions();
      // Keys are source repository names and values are destination names, as the loops below use
      // them.
      Map               repositoryMappings = options.getRepositoryMappings();

      // Maps each destination repository name back to its source repository name
      Map reverseRepositoryMappings = new HashMap(repositoryMappings.size());
      Set destinationRepositories = pDeployment.getDestinationRepositories();
      Set sourceRepositories = pDeployment.getSourceRepositories();

      ArrayList allDestinationRepositories = new ArrayList(repositoryMappings.size());
      Iterator destIter = repositoryMappings.values().iterator();
      while(destIter.hasNext()) {
        allDestinationRepositories.add(destIter.next());
      }

      ArrayList allSourceRepositories = new ArrayList(repositoryMappings.size());
      Iterator srcIter = repositoryMappings.keySet().iterator();
      while(srcIter.hasNext())  {
        String key = (String)srcIter.next();
        allSourceRepositories.add(key);
        // Builds the destination-to-source lookup used below. If two sources map to the same
        // destination, the entry iterated last wins.
        reverseRepositoryMappings.put((String)repositoryMappings.get(key), key);
      }

      // Check for secure repositories:
      Iterator secureCheckIter = (new ArrayList(allSourceRepositories)).iterator();
      while(secureCheckIter.hasNext()) {
        String repName = (String)secureCheckIter.next();
        Repository sourceRepository = (Repository)pDeployment.getDeploymentManager().resolveName(repName);
        // For a secured repository, the absolute name of the repository it wraps is also treated
        // as mapped. A reference into the wrapped repository then passes the
        // unmapped-foreign-repository check below.
        if(sourceRepository instanceof GenericSecuredRepository) {
          Repository wrappedRepository = ((GenericSecuredRepository)sourceRepository).getRepository();
          if(wrappedRepository instanceof GenericService) {
            allSourceRepositories.add(((GenericService)wrappedRepository).getAbsoluteName());
          }
        }
      }


      Iterator iter = destinationRepositories.iterator();
      while (iter.hasNext()) {
        String destinationRepositoryName = (String)iter.next();
        // The source repository for this destination, found through the reversed mappings.
        String sourceRepositoryName = (String)reverseRepositoryMappings.get(destinationRepositoryName);

        Repository destinationRepository = (Repository)pDeployment.getDeploymentManager().resolveName(destinationRepositoryName);
        Repository sourceRepository = (Repository)pDeployment.getDeploymentManager().resolveName(sourceRepositoryName);

        // Names of the item descriptors deployed to this destination. Each name must exist in both
        // the destination and the source repository; otherwise a RepositoryException ends the scan
        // and the finally block rolls back the transaction.
        Set destItemDescs = pDeployment.getDestinationItemDescriptors(destinationRepositoryName);
        // get each item that was deployed to this repository
        Iterator destItemDescIter = destItemDescs.iterator();
        while(destItemDescIter.hasNext()) {
          String destItemDescName = (String)destItemDescIter.next();
          RepositoryItemDescriptor destItemDesc = destinationRepository.getItemDescriptor(destItemDescName);
          if(destItemDesc == null) {
            throw new RepositoryException(
                RepositoryDeploymentResources.getString("ReferenceItemGenerator.CouldNotFindItemDescriptor")
                + destItemDescName
                + RepositoryDeploymentResources.getString("ReferenceItemGenerator.inRepository")
                + destinationRepositoryName
                + RepositoryDeploymentResources.getString("ReferenceItemGenerator.dueToMisconfiguration")
                + RepositoryDeploymentResources.getString("ReferenceItemGenerator.theDestRepository")
                + destinationRepositoryName
            );
          }
          RepositoryItemDescriptor srcItemDesc = sourceRepository.getItemDescriptor(destItemDescName);
          if(srcItemDesc == null) {
            throw new RepositoryException(
                RepositoryDeploymentResources.getString("ReferenceItemGenerator.CouldNotFindItemDescriptor")
                + destItemDescName
                + RepositoryDeploymentResources.getString("ReferenceItemGenerator.inRepository")
                + sourceRepositoryName
                + RepositoryDeploymentResources.getString("ReferenceItemGenerator.dueToMisconfiguration")
                + RepositoryDeploymentResources.getString("ReferenceItemGenerator.theDestRepository")
                + sourceRepositoryName
            );
          }

          // iterate over all of the item's properties looking for required
          // references to other items, such items must be present if they
          // are a destination in the deployment
          RepositoryPropertyDescriptor[] destPropDescs =
            (RepositoryPropertyDescriptor[])((GSAItemDescriptor)destItemDesc).getPropertyDescriptors();
          for(int j = 0; j < destPropDescs.length; j++) {
            // Only required properties that VersionUtils reports as deployable need a referenced
            // item to exist.
            if(!destPropDescs[j].isRequired() || !VersionUtils.deployable(destPropDescs[j], destItemDesc)) {
              continue;
            }
            // Covers properties whose type is RepositoryItem or any subtype; properties of any
            // other type need no placeholder.
            if(RepositoryItem.class.isAssignableFrom(destPropDescs[j].getPropertyType())) {
              // Get the corresponding source item descriptor property in order to
              // make sure that the versioned/unversioned relationship is maintained:
              RepositoryPropertyDescriptor srcPropDesc = (RepositoryPropertyDescriptor)srcItemDesc.getPropertyDescriptor(
                                                                                                destPropDescs[j].getName());
              Repository srcForeignRepository = srcPropDesc.getPropertyItemDescriptor().getRepository();

              String srcForeignRepositoryName =
                ((GenericService)srcPropDesc.getPropertyItemDescriptor().getRepository()).getAbsoluteName();

              String destForeignRepositoryName =
                ((GenericService)destPropDescs[j].getPropertyItemDescriptor().getRepository()).getAbsoluteName();


              // Log info if there is a foreign repository reference:
              if(!destinationRepositoryName.equals(destForeignRepositoryName) && pDeployment.isLoggingInfo()) {
                pDeployment.logInfo(
                  RepositoryDeploymentResources.getString("ReferenceItemGenerator.refToForeignRepositoryFound1")
                  + destPropDescs[j].getName()
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.refToForeignRepositoryFound2")
                  + destinationRepositoryName
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.refToForeignRepositoryFound3")
                  + destForeignRepositoryName
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.refToForeignRepositoryFound4")
                );
              }

              // Log Info if a versioned repository contains a non versioned reference:
              if(sourceRepository instanceof VersionRepository &&
                !(srcPropDesc.getPropertyItemDescriptor().getRepository() instanceof VersionRepository)
              && pDeployment.isLoggingInfo()) {
                pDeployment.logInfo(
                  RepositoryDeploymentResources.getString("ReferenceItemGenerator.refFromVersionedToUnversionedRep1")
                  + srcPropDesc.getName()
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.refFromVersionedToUnversionedRep2")
                  + destinationRepositoryName
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.refFromVersionedToUnversionedRep3")
                  + srcForeignRepositoryName
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.refFromVersionedToUnversionedRep4")
                );
              }

              // Check for unmapped foreign versioned repositories:
              if(srcForeignRepository instanceof VersionRepository &&
                 !sourceRepositoryName.equals(srcForeignRepositoryName) &&
                 !allSourceRepositories.contains(srcForeignRepositoryName)) {
                throw new RepositoryException(
                  RepositoryDeploymentResources.getString("ReferenceItemGenerator.foreignRepositoryNotMapped1")
                  + srcPropDesc.getName()
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.foreignRepositoryNotMapped2")
                  + sourceRepositoryName
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.foreignRepositoryNotMapped3")
                  + srcForeignRepositoryName
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.foreignRepositoryNotMapped4")
                );
              }

              // A destination property must not reference a repository that is a source of this
              // deployment.
              if(sourceRepositories.contains(destForeignRepositoryName)) {
                throw new RepositoryException(
                  RepositoryDeploymentResources.getString("ReferenceItemGenerator.foreignRepMisconfiguration1")
                  + destPropDescs[j].getName()
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.foreignRepMisconfiguration2")
                  + destinationRepositoryName
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.foreignRepMisconfiguration3")
                  + destForeignRepositoryName
                  + RepositoryDeploymentResources.getString("ReferenceItemGenerator.foreignRepMisconfiguration4")
                );
              }

              if (pDeployment.isLoggingDebug()) {
                pDeployment.logDebug("Finding or creating temp reference item in repository " +
                									   ((GenericService)destPropDescs[j].getPropertyItemDescriptor().getRepository()).getAbsoluteName() +
                  							   " for item descriptor " +
			                               destPropDescs[j].getPropertyItemDescriptor().getItemDescriptorName() +
			                               ". Reference is from property named " +  destPropDescs[j].getName() +
			                               " in item descriptor " + destItemDescName +
			                               " in repository " + destinationRepositoryName
                					 );
              }

              // The returned item is discarded. The call matters only because it caches the
              // placeholder in rig and, when it creates one, queues a ReferenceItem for
              // persisting.
              rig.findDummyReferenceItem((MutableRepository)destPropDescs[j].getPropertyItemDescriptor().getRepository(),
                                         destPropDescs[j].getPropertyItemDescriptor().getItemDescriptorName(),
                                         pDeployment,
					                               (GSAPropertyDescriptor)destPropDescs[j]);
            }
          }
        }
      }

      // Set only after every descriptor was scanned, so any exception above makes td.end roll back
      // the placeholders created in this transaction.
      success = true;
    }
    finally {
      td.end(!success);
    }
    // Runs after the scan transaction has ended, in a transaction of its own, using the
    // ReferenceItems the scan queued.
    persistReferenceItemList(pDeployment,rig);
    return rig;
  }

  /**
   * Writes one deplItemReference record per queued ReferenceItem, all in one transaction, so one
   * failure rolls back every record. The finally block empties the queue whether or not the commit
   * succeeded.
   */
  public static void persistReferenceItemList(Deployment pDeployment, ReferenceItemGenerator rig) throws
      TransactionDemarcationException, RepositoryException {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      td.begin(pDeployment.getDeploymentManager().getTransactionManager());
      MutableRepository depRep = pDeployment.getDeploymentManager().getDeploymentRepository();
      // Records are written in the order the placeholders were created, each carrying the index it
      // got at creation.
      Iterator iter = rig.getReferenceItems().iterator();
      while(iter.hasNext()) {
        ReferenceItem ri = (ReferenceItem)iter.next();
        ri.createItem(depRep, pDeployment);
      }
      success = true;
    }
    finally {
      td.end(!success);
      // delete the rep items from memory:
      if(rig != null) {
        rig.clearReferenceItems();
      }
    }
  }

  /**
   * Sums the hash of the thread name, the free heap bytes and the current time in milliseconds,
   * wrapping on overflow. Two calls in the same millisecond still differ if the thread or heap
   * state differs.
   */
  public long generateSeed() {
    int hash = Thread.currentThread().getName().hashCode();
    long freeMem = Runtime.getRuntime().freeMemory();
    long time = System.currentTimeMillis();
    return freeMem + time + hash;
  }

  /**
   * Creates a dummy repository item for the given item descriptor.
   * The item is populated with values for all required properties.
   * Values are random or fixed placeholders. Item type, repository
   * and id of the new item are added to the list of reference items.
   */
  public MutableRepositoryItem createDummyItem(MutableRepository pRep,
                                               String pItemDescName, Deployment pDep) throws
      RepositoryException {
    // The item is created and its ReferenceItem queued before any property is set. A property that
    // later throws leaves the queued entry in mReferenceItems, while the item itself is never
    // added.
    MutableRepositoryItem item = pRep.createItem(pItemDescName);
    mReferenceItems.add(new ReferenceItem(((GenericService)pRep).getAbsoluteName(),pItemDescName,item.getRepositoryId()));
    RepositoryPropertyDescriptor[] descs = (RepositoryPropertyDescriptor[])
                                           item.getItemDescriptor().
                                           getPropertyDescriptors();
    // Seeds the Random used for numeric, date, byte and character values; strings come from
    // getRandomString, which uses Math.random instead.
    long seed = generateSeed();
    Random r = new Random(seed);
    for (int i = 0; i < descs.length; i++) {
      // Only required, writable, single-valued, non-id properties get a value; every other
      // property is left unset.
      if (descs[i].isRequired() && descs[i].isWritable() &&
          !descs[i].isIdProperty() && !descs[i].isMultiValued()) {
        if (descs[i] instanceof DerivedPropertyDescriptor) {
          if(getDeployment().isLoggingWarning()) {
            getDeployment().logWarning(
							RepositoryDeploymentResources.getString("ReferenceItemGenerator.The")
							+ pItemDescName + "(" + pRep.getRepositoryName() + ")"
							+ RepositoryDeploymentResources.getString("ReferenceItemGenerator.requiredDerivedProperty")
							);
          }
          // Skipping a required derived property leaves it unset; the warning above is the only
          // trace of it.
          continue; // can't set values for derived properties
        }

        // With no JDBC length information, a length of 10 is assumed. When lengths are known, only
        // the first column's length is used.
        int columnLength = 10; //default
        boolean columnLengthKnown = false;
        if (descs[i] instanceof GSAPropertyDescriptor) {
          GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) descs[i];
          columnLengthKnown = gpd.isJDBCColumnLengthsKnown();
          if (columnLengthKnown) {
            columnLength = gpd.getJDBCColumnLengths()[0];
          }
        }

        Class classType = descs[i].getPropertyType();
        // An enumerated property takes its first code when codes are stored as values, otherwise
        // its first enumerated value. An empty or missing list throws, which aborts the creation.
        if(descs[i] instanceof EnumPropertyDescriptor) {
          EnumPropertyDescriptor enumPd = (EnumPropertyDescriptor) descs[i];
          if(enumPd.getUseCodeForValue()) {
            Object[] codes = null;
            if(enumPd instanceof StringEnumPropertyDescriptor) {
              codes = ((StringEnumPropertyDescriptor)enumPd).getStringCodes();
            } else {
              codes = enumPd.getEnumeratedCodes();
            }
            if(codes == null || codes.length <= 0) {
              throw new RepositoryException(
                  RepositoryDeploymentResources.getString("ReferenceItemGenerator.noDefinedEnumValues") +
                   				" " + descs[i].getName() +
                   					RepositoryDeploymentResources.getString("ReferenceItemGenerator.inDescriptor") +
                   					  	" " + pItemDescName
              );
            }
            item.setPropertyValue(descs[i].getName(), codes[0]);
            continue;
          } else {
            String[] strings = enumPd.getEnumeratedValues();
            if(strings == null || strings.length <= 0) {
              throw new RepositoryException(
                  RepositoryDeploymentResources.getString("ReferenceItemGenerator.noDefinedEnumValues") +
                   				" " + descs[i].getName() +
                   					RepositoryDeploymentResources.getString("ReferenceItemGenerator.inDescriptor") +
                   					  	" " + pItemDescName
              );
            }
            item.setPropertyValue(descs[i].getName(), strings[0]);
            continue;
          }
        }
        if (classType == String.class) {
          int safeNumChars;
          // String length example: 10, the default, gives 10/4-1 = 1 character; 100 gives 24; 2000
          // gives 499, capped at 255. Any length below 8 gives 1 character, which also avoids the
          // zero or negative results that 4 to 7 would give in the formula.
          if (columnLength < 8) {
            safeNumChars = 1;
          } else {
            safeNumChars = Math.min(columnLength / 4 - 1, 255);
          }
          int count = safeNumChars;
          item.setPropertyValue(descs[i].getName(),
                                getRandomString(count));
        }
        else if (classType == Integer.class) {
          item.setPropertyValue(descs[i].getName(),new Integer(r.nextInt()));
        }
        else if (classType == RepositoryItem.class) {
          RepositoryItem refItem;
          RepositoryItemDescriptor refItemDesc = descs[i].getPropertyItemDescriptor();
          // A reference to another item descriptor goes through findDummyReferenceItem, which may
          // create further placeholders recursively. A reference to the item's own descriptor
          // points the item at itself instead.
          if (item.getItemDescriptor() != refItemDesc) {
            //no recursive references
            refItem = findDummyReferenceItem(
                (MutableRepository)refItemDesc.getRepository(),
                refItemDesc.getItemDescriptorName(), pDep,
                (GSAPropertyDescriptor)descs[i]);
          }
          else {
            refItem = item;
          }
          item.setPropertyValue(descs[i].getName(), refItem);
        }
        else if (classType == Timestamp.class) {
          // Timestamps get the current time rather than a random value.
          item.setPropertyValue(descs[i].getName(), new Timestamp(System.currentTimeMillis()));
        }
        else if (classType == Boolean.class) {
          item.setPropertyValue(descs[i].getName(), Boolean.TRUE);
        }
        else if (classType == Double.class) {
          item.setPropertyValue(descs[i].getName(), new Double(r.nextDouble()));
        }
        else if (classType == Date.class || classType == java.util.Date.class) {
          // The random long is made non-negative and then capped at MAX_DATE. The check matches
          // both java.sql.Date and java.util.Date properties, and both receive a java.sql.Date,
          // which is a subclass of java.util.Date.
          long randomdate = r.nextLong();
          if(randomdate < 0) {
            randomdate *= -1;
          }
          item.setPropertyValue(descs[i].getName(),
                                new Date(Math.min(randomdate, MAX_DATE.longValue())));
        }
        else if (classType == Short.class) {
          // Short values lie in 0 to 15999.
          item.setPropertyValue(descs[i].getName(),
                                new Short( (short) r.nextInt( 16000)));
        }
        else if (classType == Long.class) {
          item.setPropertyValue(descs[i].getName(), new Long(r.nextLong()));
        }
        else if (classType == Float.class) {
          item.setPropertyValue(descs[i].getName(), new Float(r.nextFloat()));
        }
        else if (classType == Byte.class) {
          // A single random byte over the full signed range -128 to 127.
          byte[] b = new byte[1];
          r.nextBytes(b);
          item.setPropertyValue(descs[i].getName(), new Byte(b[0]));
        }
        else if (classType == Character.class) {
          byte[] c = new byte[1];
          r.nextBytes(c);
          item.setPropertyValue(descs[i].getName(), new Character( (char) c[0]));
        }
        else if (descs[i].getTypeName().equals("binary")) {
          // binary column: a fixed two-byte placeholder
          item.setPropertyValue(descs[i].getName(), new byte[] {0,0});
        }
        else {
          // Any other required type logs an error and throws, which ends this creation before
          // addItem is reached.
          if (pDep.isLoggingError()) {
            pDep.logError(RepositoryDeploymentResources.getString("ReferenceItemGenerator.TheRequiredProperty") +
                          descs[i].getName() +
                          RepositoryDeploymentResources.getString("ReferenceItemGenerator.inDescriptor") +
                          item.getItemDescriptor().getItemDescriptorName() +
                          RepositoryDeploymentResources.getString("ReferenceItemGenerator.notPopulated") +
                          classType.getName());
          }
          throw new RepositoryException(RepositoryDeploymentResources.getString("ReferenceItemGenerator.unknownPropertyType") +
                          " " + descs[i].getName() +
                          RepositoryDeploymentResources.getString("ReferenceItemGenerator.inDescriptor") +
                          " " + pItemDescName);
        }
      }
    }
    // The item is added only after every fillable required property has a value. The method
    // returns the item it created, not addItem's return value.
    pRep.addItem(item);
    pRep.updateItem(item);
    return item;
  }

  /**
   * Each of the n characters first picks one of three classes with equal chance, then a character
   * within that class. A given digit is therefore more likely than a given letter: 1/30 against
   * 1/78. Example: n = 3 could yield "7qK"; n = 0 yields an empty string.
   */
  public static String getRandomString(int n) {
    char[] randStr = new char[n];
    // This initial value is always overwritten, because r1 is always 0, 1 or 2.
    int c = 65; // letter 'A'
    int r1 = 0;

    for (int i = 0; i < n; i++) {
      // randomly select from 0-9, a-z, or A-Z
      r1 = (int) (Math.random() * 3);
      switch (r1) {
        case 0:
          c = 48 + (int) (Math.random() * 10);
          break;
        case 1:
          c = 97 + (int) (Math.random() * 26);
          break;
        case 2:
          c = 65 + (int) (Math.random() * 26);
      }
      randStr[i] = (char) c;
    }
    return new String(randStr);
  }

  /**
   * Checks to see if a dummy exists for the given item type,
   * if one does exist, it is returned. Otherwise, a new one
   * is created and added to the dummy items map for this object
   */
  public RepositoryItem findDummyReferenceItem(MutableRepository pRep,
                                               String pItemDescName,
                                               Deployment pDep,
                                               GSAPropertyDescriptor pPropDesc)
      throws RepositoryException {
      MutableRepositoryItem item = null;
      String repName = null;

      // If the property is stored in a primary key column, existing temp items
      // are not reused; a new temporary item is created for this property.
      boolean pks = false;
      // The primary-key flag comes from the property's first JDBC column. When it is true, neither
      // the cache nor the deployment repository is consulted, so every such property gets a newly
      // created placeholder.
      if(pPropDesc != null) {
        if (pPropDesc.isJDBCPrimaryKeyNamesKnown()) {
          pks = pPropDesc.isJDBCPrimaryKey()[0];
        }
      }
      if(pks && pDep.isLoggingDebug()) {
        pDep.logDebug(" Property " +
        							pPropDesc.getItemDescriptor().getItemDescriptorName() + "." +
        							pPropDesc.getName() + " is stored in a primary key column, " +
        							"primary key name=" + pPropDesc.getJDBCPrimaryKeyNames()[0] +
        							" A new temporary item will be created for this property.");
      }
      // The repository's absolute name keys the cache, so only repositories that are
      // GenericService instances are handled; any other type throws a RuntimeException.
      if (pRep instanceof GenericService ) {
        repName = ((GenericService)pRep).getAbsoluteName();
    	  Map descMap = (Map)mRepositoryToItemsMap.get(repName);
    	  // Fast path: a placeholder already cached for this repository and item type is returned,
    	  // unless the primary-key case forces a new one.
    	  if(descMap != null && !pks) {
    	    item = (MutableRepositoryItem) descMap.get(pItemDescName);
    	    if(item != null) { // found a matching item
	          return item; // return it
    	    }
    	  }
        if(descMap == null) {
          // we need to create one
          descMap = new HashMap(13);
          mRepositoryToItemsMap.put(repName, descMap);
        }

        // 1st Try to find the item by looking it up in the map.
        // If primary keys where used then don't do this step of lookup
        if(!pks) {
          item = (MutableRepositoryItem)descMap.get(pItemDescName);
        }
        if(item == null) {
          // Second Try: look for a reference item recorded in the
          // deployment repository.
          // This step is skipped if primary keys were used.
          if(!pks) {
            // A deplItemReference record left by any deployment can supply the item, since the
            // lookup does not filter on deployment id.
            item = findReferenceItemInRepository(repName, pItemDescName, pDep);
          }
          // Third Try: Create the item dynamically
          if(item == null) {
            if(pDep.isLoggingDebug()) {
              pDep.logDebug("Creating temp item reference in repository " +
							    						repName +
							    						" for item type " + pItemDescName);
            }
            item = createDummyItem(pRep, pItemDescName, pDep);
          }
          // Add only if no item is mapped yet for this item type
          if(!descMap.containsKey(pItemDescName)) {
            descMap.put(pItemDescName, item);
          }
        }
        return item;
      } else {
        throw new RuntimeException(
          RepositoryDeploymentResources.getString("ReferenceItemGenerator.repositoryNotGenericService")
        );
      }
  }


  /**
   * Queries deplItemReference records by repository path and item descriptor name. With several
   * matches it logs a warning and uses the first one returned; the query sets no sort order. It
   * then checks that the recorded item still exists and removes the record if it does not.
   */
  private MutableRepositoryItem findReferenceItemInRepository(String pRepName, String pItemDescName, Deployment pDep) throws RepositoryException {
    MutableRepository depRep = pDep.getDeploymentManager().getDeploymentRepository();
    RepositoryView rv = depRep.getView("deplItemReference");
    QueryBuilder qb = rv.getQueryBuilder();

    QueryExpression qe1 = qb.createPropertyQueryExpression("repository");
    QueryExpression qe2 = qb.createConstantQueryExpression(pRepName);
    Query q1 = qb.createComparisonQuery(qe1,qe2, QueryBuilder.EQUALS);

    qe1 = qb.createPropertyQueryExpression("itemDescName");
    qe2 = qb.createConstantQueryExpression(pItemDescName);
    Query q2 = qb.createComparisonQuery(qe1,qe2, QueryBuilder.EQUALS);

    Query q = qb.createAndQuery(new Query[] {q1,q2});
    RepositoryItem[] items = rv.executeQuery(q);
    if(items != null && items.length > 1) {
      if(pDep.isLoggingWarning()) {
        pDep.logWarning(
          RepositoryDeploymentResources.getString("ReferenceItemGenerator.foundMoreThanOneReference") +
          			pRepName + ":" + pItemDescName);
      }
    }
    if(items == null || items.length == 0) {
      return null;
    } else {
      // if we have found an item, make sure it actually exists
      Repository rep = (Repository)pDep.getDeploymentManager().resolveName((String)items[0].getPropertyValue("repository"));
      RepositoryItem item = rep.getItem((String)items[0].getPropertyValue("itemId"), pItemDescName);
      // A null result means the placeholder was deleted elsewhere. Removing the record keeps later
      // lookups from finding it again, and null tells the caller to create a new one.
      if(item == null) {
        // The reference item is stale: its temp item no longer exists,
        // so drop the stored reference.
        depRep.removeItem(items[0].getRepositoryId(),"deplItemReference");
        return null;
      } else {
        return (MutableRepositoryItem)item;
      }
    }
  }

  /**
   *  Deletes the listed temp items outside the current transaction,
   *  either in a separate thread or by suspending the current
   *  transaction while the deletion runs.
   */
   // pPrintExceptions - whether or not to log any exceptions caught
   private void deleteItemsFromList(List pList, DeploymentManager pDepMgr, boolean pPrintExceptions, int pStartAt) {
      // A new thread has no transaction attached to it. Running the deletion on one and joining it
      // keeps the caller's transaction untouched without suspending it. If the join is
      // interrupted, the error is logged and the method returns.
      if(pDepMgr.isAvoidTransactionSuspend()) {
        if(pList == null) {
           return;
        }
        Thread myThread = new Thread("thread for deleteItemsFromList " +
				               pList.getClass() + '@' + System.identityHashCode(pList)) {
           public void run() {
             deleteItemsFromListInternal(pList,pDepMgr,pPrintExceptions,pStartAt);
           }
         };
         myThread.start();
         try {
           myThread.join();
         } catch(InterruptedException e) {
           if(pDepMgr.isLoggingError()) {
             pDepMgr.logError(e);
           }
         }
      } else {
        Transaction suspendedTransaction = null;
        try {
          // Suspends only when a transaction is active. The finally block resumes it even if the
          // deletion throws, and resume errors are only logged.
          if(null != pDepMgr.getTransactionManager().getTransaction()) {
            suspendedTransaction = pDepMgr.getTransactionManager().suspend();
          }
          deleteItemsFromListInternal(pList,pDepMgr,pPrintExceptions,pStartAt);
        } catch(SystemException e) {
          if(pDepMgr.isLoggingError()) {
            pDepMgr.logError(e);
          }
        } finally {
          try {
            if(suspendedTransaction != null)
              pDepMgr.getTransactionManager().resume(suspendedTransaction);
          } catch(InvalidTransactionException e) {
            if(pDepMgr.isLoggingError())
              pDepMgr.logError(e);
          } catch(IllegalStateException e) {
            if(pDepMgr.isLoggingError())
              pDepMgr.logError(e);
          } catch(SystemException e) {
            if(pDepMgr.isLoggingError())
              pDepMgr.logError(e);
          }
        }
      }

  }

  /**
   * Does the work of deleteItemsFromList().
   * */
  private void deleteItemsFromListInternal(List pList, DeploymentManager pDepMgr, boolean pPrintExceptions, int pStartAt) {
    // Failure to read the transaction status for the debug message is ignored.
    try {
      if(pDepMgr.isLoggingDebug()) {
        pDepMgr.logDebug("About to delete temp items. Transaction Status=" +
                         pDepMgr.getTransactionManager().getStatus());
      }
    } catch (SystemException e1) {}
    MutableRepository depRep = pDepMgr.getDeploymentRepository();

    // Starts true for every item and turns false only after the placeholder itself was removed, so
    // td.end rolls back any partial work for an item that failed.
    boolean rollback = true;

    Iterator iter = pList.iterator();
    while(iter.hasNext()) {
      rollback = true;
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        // each deletion gets its own demarcation so a failure only rolls back that deletion
        td.begin(pDepMgr.getTransactionManager(), TransactionDemarcation.REQUIRED);
        RepositoryItem item = (RepositoryItem)iter.next();
        String repPath = (String)item.getPropertyValue("repository");
        String descName = (String)item.getPropertyValue("itemDescName");
        String itemId = (String)item.getPropertyValue("itemId");
        if(pDepMgr.isLoggingDebug()) {
          pDepMgr.logDebug("Attempting to remove temp reference item " +
					   									 (repPath + ":" +
					   									  descName + ":" +
					   									  itemId));
        }
        MutableRepository rep=null;
        // Tries the generator's cache first; a cached placeholder supplies the repository to
        // delete from, while the id to delete still comes from the record.
        Map descNameMap = (Map)mRepositoryToItemsMap.get(repPath);
        RepositoryItem itemToRemove = null; 
        if(descNameMap != null) {
          // Try to retrieve item from repositoryToItems map. Set mutable repository rep if found.
          itemToRemove = (RepositoryItem)descNameMap.get(descName);
          if(itemToRemove != null) {
            rep = (MutableRepository)itemToRemove.getRepository();
          }
        }
        // Falls back to resolving the repository by its path and fetching the item. A missing item
        // skips to the next record with rollback still true, so the record stays in the list and
        // is tried again on every pass.
        if(itemToRemove == null) {
          // Look the item up in its repository
          rep = (MutableRepository)pDepMgr.resolveName(repPath);
          itemToRemove = rep.getItem(itemId, descName);
          if(itemToRemove == null) {
            // Not found in the destination repository, log and continue
            if(pDepMgr.isLoggingDebug()) {
              pDepMgr.logDebug("Temp reference item stored for deployment was not found in destination repository");
            }
            continue;
          }
        }
        // remove it from the repositoryToItems map
        if(descNameMap != null) {
          descNameMap.remove(descName);
          if(descNameMap.isEmpty()) {
            mRepositoryToItemsMap.remove(repPath);
          }
        }
        // A RepositoryException here leaves rollback true, so the item stays in the list for a
        // later pass.
        rep.removeItem(itemId, descName);
        rollback = false;
        if(pDepMgr.isLoggingDebug()) {
          pDepMgr.logDebug("Removed temp reference item " +
					   									 (repPath + ":" +
					   									  descName + ":" +
					   									  itemId));
        }
        // Removing the record in the same transaction as the placeholder keeps the two in step
        // when the transaction commits.
        depRep.removeItem(item.getRepositoryId(), "deplItemReference");
      }
      catch(RepositoryException e) {
        if(pPrintExceptions && pDepMgr.isLoggingError()) {
          pDepMgr.logError(e);
        }
      } catch(TransactionDemarcationException e) {
        if(pPrintExceptions && pDepMgr.isLoggingError()) {
          pDepMgr.logError(e);
        }
      } finally {
        try {
          // After a commit, the entry is removed from the list so later passes skip it;
          // rolled-back entries stay for a retry.
          td.end(rollback);
          if(!rollback) {
            iter.remove();
          }
        } catch(TransactionDemarcationException e) {
          if(pPrintExceptions && pDepMgr.isLoggingError()) {
            pDepMgr.logError(e);
          }
				}
      }
    }
  }



  /**
   * A null deployment id selects the records of every deployment. The fresh generator has an empty
   * cache, so each placeholder is looked up in its own repository.
   */
  public static void deleteAllDummyReferenceItems(DeploymentManager pDepMgr) {
    (new ReferenceItemGenerator()).deleteDummyReferenceItems(null,pDepMgr);
  }

  /**
   * Synchronized so two callers on one generator cannot run passes over the shared cache at the
   * same time. Each pass retries the records still left, until none remain or 24 passes have run.
   */
  public synchronized void deleteDummyReferenceItems(String pDeploymentId, DeploymentManager pDepMgr) {

    int pass = 1;

    // Null means there is nothing to delete or the query failed.
    List toRemove = getItemsToRemoveAsList(pDeploymentId,pDepMgr);
    if(toRemove == null) {
      if(pDepMgr.isLoggingDebug()) {
        pDepMgr.logDebug("No temporary reference items found to delete.");
      }
      return;
    }

    int lastRemoved = 0;
    if(pDepMgr.isLoggingDebug()) {
      pDepMgr.logDebug("Attempting to remove " + toRemove.size() + " items.");
    }

    while(!toRemove.isEmpty() && pass < 25) { // Do a maximum of 24 passes
      if(pDepMgr.isLoggingDebug()) {
        pDepMgr.logDebug("Cleaning up temporary reference items. pass=" + pass);
      }
      // Errors are logged only on the last pass, 24, so failures on earlier passes are silently
      // retried.
      deleteItemsFromList(toRemove,pDepMgr,pass >= 24,lastRemoved);
      pass++;
    }
    // clear any remaining repository items out of memory
    clearRepositoryItemMap();
    if(pDepMgr.isLoggingDebug()) {
      pDepMgr.logDebug("Done cleaning up temporary reference items.");
    }
 }

 /**
  * Empties each inner map before clearing the outer map.
  */
 private void clearRepositoryItemMap() {
   Iterator iter = mRepositoryToItemsMap.values().iterator();
   while(iter.hasNext()) {
     Map m = (Map)iter.next();
	   m.clear();
   }
   mRepositoryToItemsMap.clear();
 }

  /**
   * A blank deployment id matches every record. Results are sorted by itemIndex ascending, so
   * placeholders of one generator are deleted in creation order; each generator restarts at 1, so
   * records from different deployments interleave by index. Query errors are logged and give null.
   */
  private RepositoryItem[] getItemsToRemove(String pDeploymentId, DeploymentManager pDepMgr) {
    Repository depRep = pDepMgr.getDeploymentRepository();

    RepositoryItem[] items = null;
    try {
      RepositoryView rv = depRep.getView("deplItemReference");
      QueryBuilder qb = rv.getQueryBuilder();
      Query q = null;
      SortDirectives sd = new SortDirectives();
      if(StringUtils.isBlank(pDeploymentId)) {
        q = qb.createUnconstrainedQuery();
      }else {
        QueryExpression qe1 = qb.createPropertyQueryExpression("deploymentId");
        QueryExpression qe2 = qb.createConstantQueryExpression(pDeploymentId);
        q = qb.createComparisonQuery(qe1,qe2, QueryBuilder.EQUALS);
      }
        sd.addDirective(new SortDirective("itemIndex",SortDirective.DIR_ASCENDING));
      items  = rv.executeQuery(q,sd);
    } catch(RepositoryException e) {
      if(pDepMgr.isLoggingError()) {
        pDepMgr.logError(e);
      }
      return null;
    }

    return items;
  }

  /**
   * Wraps the array in an ArrayList because the list from Arrays.asList has a fixed size, and
   * deleteItemsFromListInternal removes entries through its iterator. An empty or failed query
   * gives null.
   */
  private List getItemsToRemoveAsList(String pDeploymentId, DeploymentManager pDepMgr) {
    RepositoryItem[] items = getItemsToRemove(pDeploymentId, pDepMgr);
    if(items != null && items.length != 0) {
      return new ArrayList(Arrays.asList(items));
    }
    return null;
  }


  /**
   * Inner, non-static class, so each instance is tied to a generator and its constructor consumes
   * that generator's mReferenceIndex.
   */
  public class ReferenceItem {

    public static final String CLASS_VERSION =
    			"$Id: //product/DAS/version/10.0.3/Java/atg/deployment/repository/ReferenceItemGenerator.java#2 $$Change: 651448 $";


    /**
     * Absolute name of the repository that holds the placeholder; later passed to resolveName to
     * find the repository again.
     */
    private String mRepository = null;
    private String mItemDescriptor = null;
    private String mItemId = null;
    /**
     * Holds -1 only until the constructor assigns the generator's next index.
     */
    private int mIndex = -1;


    public String getItemDescriptor() {
      return mItemDescriptor;
    }

    public void setItemDescriptor(String pItemDescriptor) {
      mItemDescriptor = pItemDescriptor;
    }

    public String getItemId() {
      return mItemId;
    }

    public void setItemId(String pItemId) {
      mItemId = pItemId;
    }

    public String getRepository() {
      return mRepository;
    }

    public void setRepository(String pRepository) {
      mRepository = pRepository;
    }

    public ReferenceItem(String pRepository, String pItemDescriptor, String pItemId) {
      super();
      setRepository(pRepository);
      setItemDescriptor(pItemDescriptor);
      setItemId(pItemId);
      // Example: the third ReferenceItem created by one generator gets index 3, and the counter
      // moves on to 4.
      mIndex = mReferenceIndex;
      mReferenceIndex++;
    }

    /**
     * Writes a deplItemReference record holding the deployment id, repository path, item
     * descriptor name, item id and creation index. findReferenceItemInRepository, getItemsToRemove
     * and deleteItemsFromListInternal read these same property names back.
     */
    public MutableRepositoryItem createItem(MutableRepository pDepRep, Deployment pDeployment) throws RepositoryException {
      MutableRepositoryItem itemRef = pDepRep.createItem("deplItemReference");
      itemRef.setPropertyValue("deploymentId", pDeployment.getDeploymentId());
      itemRef.setPropertyValue("repository", getRepository());
      itemRef.setPropertyValue("itemDescName", getItemDescriptor());
      itemRef.setPropertyValue("itemId", getItemId());
      itemRef.setPropertyValue("itemIndex", new Integer(mIndex));
      return (MutableRepositoryItem)pDepRep.addItem(itemRef);
    }


  }

}
