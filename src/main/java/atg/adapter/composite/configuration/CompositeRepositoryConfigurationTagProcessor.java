/*
 * Defines how the definition file's XML maps onto the configuration beans. Text elements become
 * strings, other elements become beans or properties of their parent bean, and XML attributes
 * become bean properties. Parsing yields a CompositeRepositoryConfiguration, whose views
 * CompositeRepository turns into item descriptors through SINGLETON.
 */
package atg.adapter.composite.configuration;

import atg.xml.beans.AttributeToProperty;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 * Maps the elements of a composite repository definition file to the
 * declaration beans of this package. Parsing a document whose root is
 * composite-repository-template yields a CompositeRepositoryConfiguration.
 * <pre>
 * &lt;composite-repository-template&gt;
 *   &lt;header&gt;&lt;name&gt;...&lt;/name&gt;&lt;/header&gt;
 *   &lt;item-descriptor name="..." default="true"&gt;
 *     &lt;attribute name="..." value="..."/&gt;
 *     &lt;primary-item-descriptor name="..." repository-path="/nucleus/path"
 *         repository-item-descriptor-name="..." all-properties-propagate="true"&gt;
 *       &lt;property name="..." mapped-property-name="..." exclude="false"/&gt;
 *     &lt;/primary-item-descriptor&gt;
 *     &lt;contributing-item-descriptor name="..." repository-path="..."
 *         repository-item-descriptor-name="..." all-properties-propagate="true"&gt;
 *       &lt;primary-item-descriptor-link&gt;
 *         &lt;link-via-id/&gt; or &lt;link-via-property primary="..." contributing="..."/&gt;
 *       &lt;/primary-item-descriptor-link&gt;
 *     &lt;/contributing-item-descriptor&gt;
 *   &lt;/item-descriptor&gt;
 * &lt;/composite-repository-template&gt;
 * </pre>
 */
public class CompositeRepositoryConfigurationTagProcessor extends ElemHandlerTagProcessor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/CompositeRepositoryConfigurationTagProcessor.java#2 $$Change: 651448 $";

  /**
   * Built when the class loads, with the handlers from createElemHandlers, and shared by every
   * parse.
   */
  public static final CompositeRepositoryConfigurationTagProcessor SINGLETON =
    new CompositeRepositoryConfigurationTagProcessor();

  public CompositeRepositoryConfigurationTagProcessor() {
    // The handler table must exist before the superclass constructor runs, so it comes from a
    // static factory.
    super(createElemHandlers());
  }

  /**
   * Primary and contributing views share these XML attributes except for the bean property that
   * name fills. repository-path becomes the name findView resolves, and
   * repository-item-descriptor-name the view name it asks that repository for.
   */
  static AttributeToProperty[] viewAttributes(String pNameProperty) {
    return new AttributeToProperty[] {
      new AttributeToProperty("name", pNameProperty),
      new AttributeToProperty("repository-path", "repositoryNucleusName"),
      new AttributeToProperty("repository-item-descriptor-name", "viewName"),
      new AttributeToProperty("all-properties-propagate", "allPropertiesPropagate"),
      new AttributeToProperty("all-properties-queryable", "allPropertiesQueryable")
    };
  }

  static ElemHandler[] createElemHandlers() {
    // name, description, author and version are text elements read as strings, so the header bean
    // gets plain values. item-descriptor becomes a CompositeViewDeclaration whose nested elements
    // fill primaryView and contributingViews. A link-via-id inside primary-item-descriptor-link
    // sets idLink, which makes initialize treat the view as id-linked even when link-via-property
    // elements are also present.
    try {
      return new ElemHandler[] {
        new ElemToAtom("name", String.class),
        new ElemToAtom("description", String.class),
        new ElemToAtom("author", String.class),
        new ElemToAtom("version", String.class),

        new ElemToBean("composite-repository-template",
          CompositeRepositoryConfiguration.class,
          new ElemToProperty[] {
            new ElemToProperty("header", "header"),
            new ElemToProperty("item-descriptor", "compositeViews")
          }),

        new ElemToBean("header",
          HeaderDeclaration.class,
          new ElemToProperty[] {
            new ElemToProperty("name", "name"),
            new ElemToProperty("description", "description"),
            new ElemToProperty("author", "authors"),
            new ElemToProperty("version", "version")
          }),

        new ElemToBean("item-descriptor",
          CompositeViewDeclaration.class,
          new ElemToProperty[] {
            new ElemToProperty("attribute", "attributes"),
            new ElemToProperty("primary-item-descriptor", "primaryView"),
            new ElemToProperty("contributing-item-descriptor", "contributingViews")
          },
          new AttributeToProperty[] {
            new AttributeToProperty("name", "compositeViewName"),
            new AttributeToProperty("default", "default"),
            new AttributeToProperty("display-property", "displayProperty"),
            new AttributeToProperty("display-name-resource", "displayNameResource"),
            new AttributeToProperty("contributing-item-creation-policy", "contributingItemCreationPolicy"),
            new AttributeToProperty("null-contributing-item-policy", "nullContributingItemPolicy"),
            new AttributeToProperty("link-method", "linkMethod")
          }),

        new ElemToBean("attribute",
          AttributeDeclaration.class,
          new ElemToProperty[] {
          },
          new AttributeToProperty[] {
            new AttributeToProperty("name", "name"),
            new AttributeToProperty("value", "value")
          }),

        new ElemToBean("primary-item-descriptor",
          PrimaryViewDeclaration.class,
          new ElemToProperty[] {
            new ElemToProperty("property", "properties")
          },
          viewAttributes("primaryViewName")),

        new ElemToBean("contributing-item-descriptor",
          ContributingViewDeclaration.class,
          new ElemToProperty[] {
            new ElemToProperty("property", "properties"),
            new ElemToProperty("primary-item-descriptor-link", "primaryItemDescriptorLink")
          },
          viewAttributes("contributingViewName")),

        new ElemToBean("primary-item-descriptor-link",
          PrimaryViewLinkDeclaration.class,
          new ElemToProperty[] {
            new ElemToProperty("link-via-id", "idLink"),
            new ElemToProperty("link-via-property", "propertyLinks")
          }),

        new ElemToBean("link-via-id",
          IdLinkDeclaration.class,
          new ElemToProperty[] {
          }),

        new ElemToBean("link-via-property",
          PropertyLinkDeclaration.class,
          new ElemToProperty[] {
          },
          new AttributeToProperty[] {
            new AttributeToProperty("primary", "primary"),
            new AttributeToProperty("contributing", "contributing"),
            new AttributeToProperty("sort-property", "sortProperty")
          }),

        new ElemToBean("property",
          PropertyDeclaration.class,
          new ElemToProperty[] {
            new ElemToProperty("attribute", "attributes")
          },
          new AttributeToProperty[] {
            new AttributeToProperty("name", "name"),
            new AttributeToProperty("mapped-property-name", "mappedPropertyName"),
            new AttributeToProperty("queryable", "queryable"),
            new AttributeToProperty("required", "required"),
            new AttributeToProperty("expert", "expert"),
            new AttributeToProperty("hidden", "hidden"),
            new AttributeToProperty("readable", "readable"),
            new AttributeToProperty("writable", "writable"),
            new AttributeToProperty("category-resource", "categoryResource"),
            new AttributeToProperty("display-name-resource", "displayNameResource"),
            new AttributeToProperty("exclude", "exclude")
          })
      };
    }
    catch (IntrospectionException exc) {
      // Introspection of a mapped bean class can throw this; here the trace is printed and the
      // method returns null.
      exc.printStackTrace();
    }
    return null;
  }
}
