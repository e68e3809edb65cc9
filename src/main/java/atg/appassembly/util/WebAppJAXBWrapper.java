/*
 * Adapts three JAXB-bound web.xml models (Java EE 5, J2EE 1.4 and the 1.3 descriptor classes)
 * behind one set of operations. A constructor records which model it was given by setting one
 * reference field and, for 5 or 1.4, a flag. Every method then branches on the flags, testing mIs5
 * before mIs14 and falling back to the 1.3 model. In the 5 and 1.4 models all child elements share
 * one mixed list, so additions append to it and reads filter it by type, while the 1.3 model has
 * typed accessors. The read methods return new lists of wrapper objects.
 */
package atg.appassembly.util;

import atg.xml.descriptors.web.ContextParamType;
import atg.xml.descriptors.web.WebApp;
import atg.xml.javaee5.web.ObjectFactory;
import atg.xml.javaee5.web.ServletMappingType;
import atg.xml.javaee5.web.WebAppType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

/**
 * This class handles some discrepancies between 1.3 and 2.4 JAXB web.xml
 * implementations.  In particular it wraps around a javaee 5 jaxb, a j2ee14 jaxb, and
 * as a proxy for the j2ee13 jaxb, which is an xjc bound index parsed
 * jaxb implementation.  Basic operations like addContextParam and
 * addDistributable are helper methods
 */
public class   WebAppJAXBWrapper
{
  //-------------------------------------
  /** Class version string * */
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/WebAppJAXBWrapper.java#2 $$Change: 651448 $";
  /**
   * At most one of the three model fields is set by any constructor; the flags below say which
   * one, and both flags false means the 1.3 model.
   */
  WebApp mWebApp13 = null;
  atg.xml.j2ee14.web.WebApp mWebApp14 = null;
  WebAppType mWebApp5 = null;
  boolean mIs14 = false;
  boolean mIs5 = false;

  /** Constructor.
   *  Wraps around either a jaxbified web-app or a web-app1.4
    */
  public WebAppJAXBWrapper(Object pWebApp) {
    // Dispatches on runtime type; anything that is neither 5 nor 1.4 is cast to the 1.3 class, so
    // another type throws ClassCastException, and null leaves every field null in 1.3 mode.
    if (pWebApp instanceof WebAppType) {
      mWebApp5 = (WebAppType)pWebApp;
      mIs5 = true;

    } else if (pWebApp instanceof atg.xml.j2ee14.web.WebApp) {
      mWebApp14 = (atg.xml.j2ee14.web.WebApp)pWebApp;
      mIs14 = true;
    } else {
      mWebApp13 = (WebApp)pWebApp;
      mIs14 = false;
    }
  }

  /** Sets the version attribute of the <web-app> xml declaration */
  public void setVersion(String pVersionString) {
    // The 1.3 model has no version setter here, so in that mode the call does nothing.
    if (mIs5) {
      mWebApp5.setVersion(pVersionString);
    }
    else if (mIs14) {
      mWebApp14.setVersion(pVersionString);
    }
  }

  /** Returns the wrapped jaxb element.
   *  The wrapper can also be used as a proxy to
   *  the wrapped jaxb class */
  public Object getWrapped() {
    // Tests the fields rather than the flags, so the result is whichever model the constructor
    // stored.
    if(mWebApp5 != null)
      return mWebApp5;
    if (mWebApp14 != null) 
      return mWebApp14;
    else 
      return mWebApp13;
  }

  /**
   * Utility method to handle adding the distributable element to the
   * webapp.
   */
  public void addDistributable() throws JAXBException {
    // In 5 and 1.4 the distributable element is appended to the mixed child list, so calling twice
    // adds two entries; in 1.3 it is a single property that is replaced.
    if (mIs5) {
      ObjectFactory of = new ObjectFactory();
      mWebApp5.getDescriptionAndDisplayNameAndIcon().
        add(of.createWebAppTypeDistributable(of.createEmptyType()));
    } else if (mIs14) {
      atg.xml.j2ee14.web.ObjectFactory of =
        new atg.xml.j2ee14.web.ObjectFactory();
      mWebApp14.getDescriptionAndDisplayNameAndIcon().
        add(of.createWebAppTypeDistributable());
    } else {
        atg.xml.descriptors.web.ObjectFactory of = 
        new atg.xml.descriptors.web.ObjectFactory();
      mWebApp13.setDistributable(of.createDistributableType());
    }
  }

  /**
   * Utility method to handle adding the context-param element to the
   * webapp.
   */
  public void addContextParam(String pBootstrapContext) throws
      JAXBException {
    // The element itself comes from EarMetaInfGenerator's static factory for the matching model;
    // only where it is stored differs here.
    if (mIs5) {
      mWebApp5.getDescriptionAndDisplayNameAndIcon().add(EarMetaInfGenerator.
        createContextParam5(pBootstrapContext));
    }
    else if (mIs14) {
      mWebApp14.getDescriptionAndDisplayNameAndIcon().
        add(EarMetaInfGenerator.
            createContextParam14(pBootstrapContext));
    } else {
      mWebApp13.getContextParam().add(EarMetaInfGenerator.createContextParam(pBootstrapContext));
    }
  }

  /**
   * Overload resolution picks these typed constructors when the caller's static type is known; the
   * Object constructor is used otherwise and reaches the same state.
   */
  public WebAppJAXBWrapper(WebApp pWebApp) {
    mWebApp13=pWebApp;
    mIs14=false;
  }

  public WebAppJAXBWrapper(atg.xml.j2ee14.web.WebApp pWebApp) {
    mWebApp14=pWebApp;
    mIs14=true;
  }

  public WebAppJAXBWrapper(WebAppType pWebApp) {
    mWebApp5=pWebApp;
    mIs5=true;
  }

  public List getServletMapping() {
    // Wrappers are collected into a fresh list, so adding or removing entries in the result does
    // not change the descriptor's own list.
    List newList = new ArrayList();
    if(mIs5) 
    {
      // In the 5 model children may be stored bare or inside a JAXBElement, so each entry is
      // unwrapped before the type test.
      List l = mWebApp5.getDescriptionAndDisplayNameAndIcon();
      Iterator iter = l.iterator();
      while(iter.hasNext()) {
        Object w = iter.next();
        if (w instanceof JAXBElement) {
          w = ((JAXBElement) w).getValue();
        }
        if (w instanceof ServletMappingType) {
          newList.add(new ServletMappingTypeWrapper(w));
        }
      }
    } 
    else if(mIs14) 
    {
      List l = mWebApp14.getDescriptionAndDisplayNameAndIcon();
      Iterator iter = l.iterator();
      while(iter.hasNext()) {
        Object w = iter.next();
        if (w instanceof atg.xml.j2ee14.web.WebAppType.ServletMapping)
          newList.add(new ServletMappingTypeWrapper(w));
      }
    } 
    else 
    {
      // The 1.3 accessor holds only servlet mappings, so every entry is wrapped without a type
      // test.
      List l = mWebApp13.getServletMapping();
      Iterator iter=l.iterator();
      while(iter.hasNext())
      {
        newList.add(new ServletMappingTypeWrapper(iter.next()));
      }
    }
    return newList;
  }
  
  public List getContextParam() 
  {
    List newList=new ArrayList();
    if (mIs5) {
      List l = mWebApp5.getDescriptionAndDisplayNameAndIcon();
      Iterator iter = l.iterator();
      while (iter.hasNext()) {
        Object w = iter.next();
        // An entry is chosen by its JAXBElement scope being WebAppType and its local element name
        // being "context-param", not by the value's Java type; bare entries are skipped.
        if (w instanceof JAXBElement &&
            ((JAXBElement) w).getScope().equals(WebAppType.class) &&
            ((JAXBElement) w).getName().getLocalPart().equals("context-param")
            ) {
          newList.add(new ContextParamTypeWrapper(((JAXBElement) w).getValue()));
        }
      }
    } else if (mIs14) {
      List l = mWebApp14.getDescriptionAndDisplayNameAndIcon();
      Iterator iter = l.iterator();
      while (iter.hasNext()) {
        Object w = iter.next();
        // In the 1.4 model a context param is recognised by its nested class alone.
        if (w instanceof atg.xml.j2ee14.web.WebAppType.ContextParam) {
          atg.xml.j2ee14.web.WebAppType.ContextParam param = (atg.xml.j2ee14.web.WebAppType.ContextParam) w;

          newList.add(new ContextParamTypeWrapper(param));
        }
      }
    } else {
      List l = mWebApp13.getContextParam();

      Iterator iter = l.iterator();

      while (iter.hasNext()) {
        Object nx = iter.next();

        // Entries that are not ContextParamType are skipped.
        if (nx instanceof ContextParamType) {
          ContextParamType cpt = (ContextParamType) nx;
          newList.add(new ContextParamTypeWrapper(cpt));
        }

      }
    }

    return newList;
  }
 
}
