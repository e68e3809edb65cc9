/*
 * Builds the table of element handlers that turns a pipeline registry XML file into beans, and
 * hands it to the ElemHandlerTagProcessor superclass. Atom handlers convert leaf element text to
 * String or Boolean values. Bean handlers build a PipelineRegistryConfiguration holding a
 * ProcessorRegistry of ProcessorDescriptor entries and a PipelineManagerRegistry of
 * PipelineManagerDescriptor entries, and send each child element to the bean property named beside
 * it. Subclasses can supply their own handler array through the protected constructor.
 */
package atg.service.pipeline.configuration;

import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 *
 *  This class contains rules for parsing pipeline.xml files.
 *
 */
//--------------------------------------------------------------------------------
public class PipelineConfigurationTagProcessor extends ElemHandlerTagProcessor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/configuration/PipelineConfigurationTagProcessor.java#2 $$Change: 651448 $";


  //----------------------------------------
  // Constructors
  //----------------------------------------
  public PipelineConfigurationTagProcessor() {
    // Uses the static handler table; if building it failed, the null result is passed on to the
    // superclass unchanged.
    this(createElemHandlers());
  }

  //----------------------------------------
  // constructor for subclasses.
  protected PipelineConfigurationTagProcessor(ElemHandler[] pElemHandlers) {
    super(pElemHandlers);
  }


  //----------------------------------------
  protected static ElemHandler[] createElemHandlers()
  {
    try {
      // The same leaf element can feed different beans: nucleus-path becomes the name property of
      // both processor and pipeline-manager beans, and resource-bundle becomes resourceBundleName
      // on both the top-level configuration and each processor. Repeated processor or
      // pipeline-manager elements fill the processors and pipelineManagers array properties. For
      // example, a processor element with a nucleus-path child and a hidden child of true yields a
      // descriptor whose name is that path text and whose hidden value is Boolean.TRUE.
      return new ElemHandler[] {
      new ElemToAtom("nucleus-path", String.class),
      new ElemToAtom("resource-bundle", String.class),
      new ElemToAtom("display-name", String.class),
      new ElemToAtom("display-name-resource", String.class),
      new ElemToAtom("description", String.class),
      new ElemToAtom("description-resource", String.class),
      new ElemToAtom("category", String.class),
      new ElemToAtom("category-resource", String.class),
      new ElemToAtom("icon-resource", String.class),
      new ElemToAtom("hidden", Boolean.class),
      new ElemToAtom("expert", Boolean.class),

      new ElemToBean("pipeline-registry-configuration", PipelineRegistryConfiguration.class,
                     new ElemToProperty[] {
                     new ElemToProperty("processor-registry", "processorRegistry"),
                     new ElemToProperty("resource-bundle", "resourceBundleName"),
                     new ElemToProperty("pipeline-manager-registry", "pipelineManagerRegistry")
      }),

      new ElemToBean("processor-registry", ProcessorRegistry.class,
                     new ElemToProperty [] {
                     new ElemToProperty("processor", "processors")
      }),

      new ElemToBean("processor", ProcessorDescriptor.class,
                     new ElemToProperty [] {
                     new ElemToProperty("nucleus-path", "name"),
                     new ElemToProperty("resource-bundle", "resourceBundleName"),
                     new ElemToProperty("display-name", "displayName"),
                     new ElemToProperty("display-name-resource", "displayNameResource"),
                     new ElemToProperty("description", "shortDescription"),
                     new ElemToProperty("description-resource", "shortDescriptionResource"),
                     new ElemToProperty("category", "processorCategory"),
                     new ElemToProperty("category-resource", "processorCategoryResource"),
                     new ElemToProperty("icon-resource", "iconResourcePath"),
                     new ElemToProperty("expert", "expert"),
                     new ElemToProperty("hidden", "hidden")}),

      new ElemToBean("pipeline-manager-registry", PipelineManagerRegistry.class,
                     new ElemToProperty [] {
                     new ElemToProperty("pipeline-manager", "pipelineManagers")}),

      new ElemToBean("pipeline-manager", PipelineManagerDescriptor.class,
                     new ElemToProperty [] {
                     new ElemToProperty("nucleus-path", "name")})

      };
    }
    catch (IntrospectionException exc) {
      // Any introspection failure while building the handlers is only printed, so the method
      // returns null rather than throwing.
      exc.printStackTrace();
    }
    return null;
  }

}
