package atg.beans;

import java.beans.IntrospectionException;
import java.lang.annotation.Annotation;
import java.util.Set;

/**
 * <p>
 * extensions to the DynamicPropertyMapper to support the direct lookup of annotations on DynamicBeans.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/beans/AnnotationDynamicPropertyMapper.java#2 $
 *
 */
@SuppressWarnings("unchecked")
public interface AnnotationDynamicPropertyMapper extends atg.beans.DynamicPropertyMapper {
  /** Class version string. */

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/AnnotationDynamicPropertyMapper.java#2 $$Change: 651448 $";


  /**
   * Returns the set of annotations that applyTo the specified property of the specified DynamicBeans, or null if none are found.
   * Note that if the implementation of BeanMapper does not support annotations a null
   * will be returned.
   */
  public Set<Annotation> getAnnotations (Object pBean, String pProperty) throws IntrospectionException;

  /**
   * Returns one specific annotation that applyTo the specified property of the specified DynamicBeans, or null if none are found.
   * Note that if the implementation of BeanMapper does not support annotations a null
   * will be returned.
   */
  public Annotation getAnnotation (Object pBean, String pProperty, Class pClass) throws IntrospectionException;

  /**
   * Return the property on this dynamic bean which contains the named
   * annotation. Note that if the implementation of DynamicPropertyMapper
   * does not support annotations a null will be returned.
   */
  public String getPropertyWithAnnotation (Object pBean, Class pClass) throws IntrospectionException;

  /**
   * Return the properties on this dynamic bean which contains the named
   * annotation. Note that if the implementation of DynamicPropertyMapper
   * does not support annotations a null will be returned.
   */  
  public Set<String> getPropertiesWithAnnotation (Object pBean, Class pClass) throws IntrospectionException;
}
