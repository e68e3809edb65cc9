package atg.nucleus;

import java.util.ArrayList;

/**
 * <P>This client of Nucleus can make it create subclasses to instantiate.
 **/

public interface SubClasser {
  //-------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/SubClasser.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * <P>This method is called just before Nucleus tries to create an 
   * instance of the specified class.</P>
   * 
   * <P>If it returns a different class than pOldClass, it will be created instead.</P>
   *
   * @param pOldClass the class which could have been created instead if this
   * SubClasser would not be installed
   **/
  public Class getSubClass(Class pOldClass, Nucleus pNucleus, 
                           PropertyConfiguration pConfiguration, Object pPreviousInstance)
   throws InstantiationException, IllegalAccessException;

  //-------------------------------------
  /**
   * <P>This method is called right after an instance was created.</P>
   * 
   **/
  public void createdInstance(Object pNewInstance, Nucleus pNucleus, 
                           PropertyConfiguration pConfiguration, Object pPreviousInstance);

  //-------------------------------------
  /**
   * <P>A collection of SubClassers that pretend to be a single SubClasser</P>
   **/
  public static class MultiSubClasser implements SubClasser {
    ArrayList<SubClasser> mSubClassers = new ArrayList<SubClasser>();

    public void addSubClasser (SubClasser pSubClasser) {
      mSubClassers.add(pSubClasser);
    }

    public Class getSubClass(Class pClass, Nucleus pNucleus, 
                             PropertyConfiguration pPropertyConfiguration, 
                             Object pPreviousInstance)
        throws InstantiationException, IllegalAccessException {
      Class curClass = pClass;
      for (SubClasser subClasser : mSubClassers) {
        curClass = subClasser.getSubClass (curClass, pNucleus, pPropertyConfiguration, pPreviousInstance);
      }
      return curClass;
    }

    public void createdInstance(Object pInstance, Nucleus pNucleus, 
                             PropertyConfiguration pPropertyConfiguration, 
                             Object pPreviousInstance) {
      for (SubClasser subClasser : mSubClassers) {
        subClasser.createdInstance(pInstance, pNucleus, pPropertyConfiguration, pPreviousInstance);
      }
    }
  }

  //-------------------------------------
  /**
   * <P>Utility methods that aids in instantiating objects of the right class</P>
   **/
  public static class Utilities {
    public static Object createInstanceUsingSubClasser(SubClasser pSubClasser, Class pClass, 
                                                        Nucleus pNucleus, 
                                                        PropertyConfiguration pConfiguration, 
                                                        Object pPreviousInstance)
      throws InstantiationException, IllegalAccessException {

      Class clazz = pClass;
      
        // If a SubClasser is specified, ask it for the correct class to instantiate
      if (pSubClasser != null) {
        clazz = pSubClasser.getSubClass(pClass, pNucleus, pConfiguration, pPreviousInstance);
      }

      Object objNew = clazz.newInstance();

        // If a SubClasser is specified, let it know that an instance was just created
      if (pSubClasser != null) {
        pSubClasser.createdInstance(objNew, pNucleus, pConfiguration, pPreviousInstance);
      }

      return objNew;
    }
  }
}
