package atg.taglib.dspjsp;

/**
 * Records a symbolic bean name that has been set for a short import name.
 */
public class ImportedBean {
   public static String CLASS_VERSION = 
     "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/" +
     "1.0/todafsrc/atg/taglib/dspjsp/ImportedBean.java#2 $$Change: 651448 $";
   String mName;
   String mSimpleName;

   public String getName() {
     return mName;
   }
   public String getSimpleName() {
     return mSimpleName;
   }

   /**
    * The simple name is the text after the last '/'. For example,
    * "/atg/dynamo/service/pkgmgr/PackageManager" gives "PackageManager". A name without '/' is its
    * own simple name. pName must not be null.
    */
   public ImportedBean (String pName) {
     mName = pName;
     int ix = pName.lastIndexOf('/');
     if (ix >= 0) {
       mSimpleName = mName.substring(ix + 1);
     }
     else {
       mSimpleName = mName;
     }
   }
}
