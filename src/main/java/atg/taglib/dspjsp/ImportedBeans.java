package atg.taglib.dspjsp;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public class ImportedBeans {
   public static String CLASS_VERSION = 
     "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/" +
     "1.0/todafsrc/atg/taglib/dspjsp/ImportedBeans.java#2 $$Change: " +
     "651448 $";
   public static final String IMPORTED_BEANS_ATTRIBUTE_NAME = "atg.taglib.dspjsp.ImportedBeans";

   /**
    * Maps from a simplename to a an ImportedBean object.
    */
   Map mImportedBeanBySimpleName;

   public ImportedBean getImportedBean(String pSimpleName) {
     return mImportedBeanBySimpleName == null ? null : (ImportedBean)mImportedBeanBySimpleName.get(pSimpleName);
   }

   public void addImportedBean (ImportedBean pImportedBean) {
     String simpleName = pImportedBean.getSimpleName();
     // The map is created on the first import, and lookups return null until then.
     if (mImportedBeanBySimpleName == null) {
       mImportedBeanBySimpleName = new HashMap();
     }
     // A later import with the same simple name replaces the earlier one.
     mImportedBeanBySimpleName.put(simpleName, pImportedBean);
   }

   /**
    * Creates and stores the registry on first use. The static getImportedBean below only reads it
    * and never creates it.
    */
   public static ImportedBeans getImportedBeans(PageContext pPageContext) {
     ImportedBeans ret = (ImportedBeans)pPageContext.getAttribute(IMPORTED_BEANS_ATTRIBUTE_NAME, PageContext.PAGE_SCOPE);
     if (ret == null) {
       ret = new ImportedBeans();
       pPageContext.setAttribute(IMPORTED_BEANS_ATTRIBUTE_NAME, ret, PageContext.PAGE_SCOPE);
     }
     return ret;
   }

   public static ImportedBean getImportedBean(String pSimpleName, PageContext pPageContext) {
     ImportedBeans ret = (ImportedBeans)pPageContext.getAttribute(IMPORTED_BEANS_ATTRIBUTE_NAME, PageContext.PAGE_SCOPE);
     if (ret == null) {
       return null;
     }
     return ret.getImportedBean(pSimpleName);
   }

   /**
    * Expands a bean name whose leading simple name (up to the first '.'
    * or '[') matches an imported bean into the imported full name.
    * A "bean:" reference inside brackets is resolved the same way.
    */
  public static String resolveName (String pName, PageContext pPageContext) {
    String nName = pName;
    int bracket = pName.indexOf('[');
    int nameEnd = pName.length();
    final String beanPrefix = "bean:";
    int indexBean = pName.indexOf(beanPrefix);
    int bbracket = pName.indexOf(']', indexBean);
    // Only the first '[' and the first ']' after "bean:" are checked, and "bean:" must lie
    // between them. For example, with Bar imported as /x/Bar, "Foo[bean:Bar.id]" becomes
    // "Foo[bean:/x/Bar.id]" before Foo itself is looked up.
    if (indexBean > 0 && bracket > 0 && bbracket > 0 && bbracket > bracket && indexBean > bracket) {
        String beanName = pName.substring(indexBean + beanPrefix.length(), bbracket);
        beanName = resolveName(beanName, pPageContext);
        nName = pName.substring(0, indexBean) + beanPrefix + beanName + pName.substring(bbracket);
    }
    // bracket was found in pName but is still valid for nName, because the substitution leaves
    // everything before "bean:" unchanged.
    int dot = nName.indexOf('.');
    if (dot >= 0)
      nameEnd = dot;
    if (bracket >= 0 && bracket < nameEnd)
      nameEnd = bracket;
    
    // A '/' inside the leading name means it is already a full path, so no lookup is done.
    int slash = nName.indexOf('/');
    if (slash > 0 && slash < nameEnd)
      return nName; // We have a full component name.

    String simpleName = nName.substring(0, nameEnd);
    ImportedBean ib = getImportedBean(simpleName, pPageContext);
    // Whatever followed the simple name is kept. For example, "PackageManager.foo" becomes
    // "/atg/dynamo/service/pkgmgr/PackageManager.foo". Names that were not imported are returned
    // unchanged.
    if (ib != null)
        return ib.getName() + nName.substring(nameEnd);
    return nName;
  }
   
}
