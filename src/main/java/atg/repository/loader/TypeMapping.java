/*
 * Declares a mutable configuration bean that ties one item descriptor in a MutableRepository to
 * the files holding its content. It covers the path property, content handler, root path provider,
 * update policy, id generation settings, parsing flags and encoding typer, each exposed as a
 * setter and getter pair.
 */
package atg.repository.loader;

import atg.repository.MutableRepository;
import atg.repository.content.ContentRootPathProvider;
import atg.service.idgen.IdGenerator;
import atg.servlet.pagecompile.PageEncodingTyper;

/**
 * Maps between content item descriptors, content files containing content items
 *  and vice versa
 *
 *
 */
public interface TypeMapping
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/TypeMapping.java#2 $$Change: 651448 $";

  //-------------------------------------

  void setPathPropertyName(String pPathPropName);
  String getPathPropertyName();

  void setItemDescriptorName(String pItemDescName);
  String getItemDescriptorName();
  
  void setRepository(MutableRepository pRepository);
  MutableRepository getRepository();
  
  void setContentHandler(ContentHandler pContentHandler);
  ContentHandler getContentHandler();
  
  ContentRootPathProvider getContentRootPathProvider();
  void setContentRootPathProvider(ContentRootPathProvider pCrtpp);
  
  /**
   * Takes one of the UpdatePropertyConfiguration constants, which combine an id source with a
   * path-property choice.
   */
  void setUpdatePropertyConfiguration(UpdatePropertyConfiguration pUpdatePropertyConfig);
  UpdatePropertyConfiguration getUpdatePropertyConfiguration();
  
  void setJobIdSpace(String pJobIdSpace);
  String getJobIdSpace();
  void setIdGenerator(IdGenerator pGen);
  IdGenerator getIdGenerator();
  
  void setParseContent(boolean pParseContent);
  boolean isParseContent();
  void setContentIsXML(boolean pXML);
  boolean isContentIsXML();
  
  void setEncodingTyper(PageEncodingTyper pEncodingTyper);
  PageEncodingTyper getEncodingTyper();
  /**
   * Despite the is prefix, this returns a String and not a boolean.
   */
  String isValidConfig();
}
