package atg.repository.dp;

import atg.core.util.ResourceUtils;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Static helpers of the derived properties: their messages, the derived
 * properties of an item descriptor, and query translation.
 */
public class DerivedProperties implements Constants
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/dp/DerivedProperties.java#2 $$Change: 651448 $";

  static ResourceBundle sResources;

  //-------------------------------------
  /** The message of the key in DerivedPropertyResources, with the arguments put in. */
  public static String format(String pKey, Object... pArgs) {
    if (sResources == null)
      sResources = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, Locale.getDefault());
    return ResourceUtils.getMsgResource(pKey, RESOURCE_BUNDLE_NAME, sResources, pArgs);
  }

  //-------------------------------------
  /** The derived property descriptors of the item descriptor. */
  public static Collection getDerivedProperties(RepositoryItemDescriptor pItemDescriptor) {
    Collection result = new ArrayList();
    Object[] pds = pItemDescriptor == null ? null : pItemDescriptor.getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++)
      if (pds[i] instanceof DerivedPropertyDescriptor)
        result.add(pds[i]);
    return result;
  }

  //-------------------------------------
  /**
   * Translates a query on derived properties into one on the properties
   * they derive from, through the builder's rebuild.
   * @return the context; its query is the translated one
   */
  public static TranslationContext translateQuery(Query pQuery, DerivedPropertyQueryBuilder pBuilder)
    throws RepositoryException
  {
    return translateQuery(pQuery, pBuilder, null);
  }

  /**
   * Translates a query on derived properties, with the values of its
   * parameter expressions.
   */
  public static TranslationContext translateQuery(Query pQuery, DerivedPropertyQueryBuilder pBuilder,
                                                  Object[] pParameterValues)
    throws RepositoryException
  {
    RepositoryView view = pBuilder.getRepositoryView();
    TranslationContext context = new TranslationContext(
      view == null || view.getItemDescriptor() == null ? null : view.getItemDescriptor().getRepository(),
      null, pParameterValues);
    context.setOriginalQuery(pQuery);
    TranslationContext.pushTranslationContext(context);
    try {
      context.setQuery(pBuilder.rebuild(pQuery, context));
    }
    finally {
      TranslationContext.popTranslationContext();
    }
    return context;
  }
}
