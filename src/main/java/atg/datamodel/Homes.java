package atg.datamodel;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBLocalHome;

//-----------------------------------------------------------------------------------------------

public abstract class Homes {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/datamodel/Homes.java#2 $$Change: 651448 $" ;

  //-------------------------------------

  static Map sHomesByName = new HashMap(); // name -> home for Homes
  /**
   * Both registries are static, so each name must be unique across every Homes subclass, not just
   * within one.
   */
  static Map sHomeByName = new HashMap();  // name -> home for individual Home

  String mHomesName;

  //-------------------------------------

  public static Homes getHomes(String pHomesName) {
    return (Homes) sHomesByName.get(pHomesName);
  }

  public static EJBLocalHome getHome(String pHomeName) {
    return (EJBLocalHome) sHomeByName.get(pHomeName);
  }

  public String getHomesName() {
    return mHomesName;
  }


  //-------------------------------------------------------------------
  // Called by derived classes to register themselves once they load their
  // local homes with their classes.

  protected synchronized void register(String pHomesName) throws DataModelException {
    // The name is recorded before the duplicate check, so a rejected registration still leaves
    // this instance reporting that name.
    mHomesName = pHomesName;

    synchronized (sHomesByName) {
    if(sHomesByName.containsKey(pHomesName)) {
      // The message gets the name, the class already registered under it, and the class trying to
      // register.
      throw new DataModelException(Constants.DUPLICATE_HOMES_NAME, pHomesName, sHomesByName.get(pHomesName).getClass().getName(), this.getClass().getName());
    }

    sHomesByName.put(pHomesName, this);
    }
  }



  //-------------------------------------------------------------------
  
  // Called by derived classes to register themselves once they load their
  // individual home into naming service as part of create/getHome for
  // subsequent call to getHome
  
  protected synchronized void registerHome(String pHomeName, EJBLocalHome pHome) 
                                               throws DataModelException {              
    // A second home under an existing name is rejected, and the first one stays registered.
    synchronized (sHomeByName) {
    if(sHomeByName.containsKey(pHomeName)){
      throw new DataModelException(Constants.DUPLICATE_HOME_NAME, pHomeName, 
			 sHomeByName.get(pHomeName).getClass().getName(), 
		         pHome.getClass().getName());
    }		         
    
    sHomeByName.put(pHomeName, pHome);
    }
  }	  

}

//-----------------------------------------------------------------------------------------------
