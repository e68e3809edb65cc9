/*
 * Gives a RepositoryItemSet of development-line items the Set type by handing it and the factory
 * to DevelopmentLineCollection, which supplies all the behaviour; this class adds none. The
 * workspace factory's listings return it wrapped in Collections.unmodifiableSet.
 */
package atg.versionmanager.impl.util;

import atg.versionmanager.impl.DevelopmentLineFactoryRepositoryImpl;
import atg.versionmanager.util.RepositoryItemSet;

import java.io.Serializable;
import java.util.Set;

public class DevelopmentLineSet 
    extends DevelopmentLineCollection
    implements Set, Serializable {
    //-------------------------------------
    /**
     * Class version string
     * 
     * @beaninfo
     *        attribute: $Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/util/DevelopmentLineSet.java#2 $$Change: 651448 $
     */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/util/DevelopmentLineSet.java#2 $$Change: 651448 $";
    
    //-------------------------------------
    public DevelopmentLineSet(RepositoryItemSet pWrappedSet,
                      DevelopmentLineFactoryRepositoryImpl pFactory) {
        super(pWrappedSet, pFactory);
    }    
}
