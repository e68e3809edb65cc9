package atg.adapter.composite.configuration;

import java.io.Serializable;

/**
 * Marks a link to the primary view by item ID.
 *
 **/
public class IdLinkDeclaration implements Serializable{


  //-------------------------------------
  /**
     * class version string
     */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/IdLinkDeclaration.java#2 $$Change: 651448 $";


}  // ------------ end of class  IdLinkDeclaration -----------------
