package atg.versionmanager.util;

import atg.repository.MutableRepository;

import java.util.Set;

/**
 * <P>This class implements a Set view backed by a
 * repository of items.  These methods include ways to
 * specify which repository items you are looking for.</P>
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/util/RepositoryItemSet.java#2 $
 **/
 
public class RepositoryItemSet
  extends RepositoryItemCollection
  implements Set
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/util/RepositoryItemSet.java#2 $$Change: 651448 $";
    

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Basic constructor. Initializes
   * collection of items of the repository which are specified
   * by the given item descriptor.
   **/
  public RepositoryItemSet(MutableRepository repository,
                           String itemDescriptor)
  {
    // All behaviour comes from RepositoryItemCollection. This class only adds the Set type, so the
    // superclass decides how duplicates are handled.
    super(repository, itemDescriptor);
  }

  public RepositoryItemSet(MutableRepository repository,
                           String itemDescriptor,
                           String keyProperty)
  {
    super(repository, itemDescriptor, keyProperty);
  }

  /**
   * The filter goes to the superclass unchanged, along with the operator in the next constructor.
   */
  public RepositoryItemSet(MutableRepository repository,
                           String itemDescriptor,
                           String keyProperty,
                           Object filter)
  {
    super(repository, itemDescriptor, keyProperty, filter);
  }

  public RepositoryItemSet(MutableRepository repository,
                           String itemDescriptor,
                           String keyProperty,
                           Object filter,
                           ComparisonOperator comparisonOperator)
  {
    super(repository, itemDescriptor, keyProperty, filter, comparisonOperator);
  }

}
