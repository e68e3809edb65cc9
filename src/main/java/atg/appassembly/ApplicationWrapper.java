/*
 * Gives the assembler one API over an application descriptor that may be a J2EE 1.3, J2EE 1.4 or
 * Java EE 5 JAXB object. Each constructor stores its object in its own field, one of three. Every
 * method tests the fields in the same order, Java EE 5 first, then 1.4, with 1.3 as the fallback,
 * and uses the matching ObjectFactory and element types. Methods change the wrapped object in
 * place, and getWrapped hands back the raw object once it is built.
 */
package atg.appassembly;

import atg.appassembly.util.WebTypeJAXBWrapper;
import atg.xml.descriptors.application.Application;
import atg.xml.descriptors.application.ConnectorType;
import atg.xml.descriptors.application.EjbType;
import atg.xml.javaee5.application.ApplicationType;
import atg.xml.javaee5.application.DescriptionType;
import atg.xml.javaee5.application.DisplayNameType;
import atg.xml.javaee5.application.ModuleType;
import atg.xml.javaee5.application.ObjectFactory;
import atg.xml.javaee5.application.PathType;
import atg.xml.javaee5.application.WebType;

import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Wrapper class to hide the function of an application object, which could be a 1.3, 1.4, or Java EE 5
 * application object.
 * 
 */
public class ApplicationWrapper {
	public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/ApplicationWrapper.java#2 $$Change: 651448 $";
	
	/**
	 * Only the field matching the constructor used is assigned; the other two stay null.
	 */
	Application mApplication13 = null;
	atg.xml.j2ee14.application.Application mApplication14 = null;
	ApplicationType mApplication5 = null;

	public ApplicationWrapper(atg.xml.j2ee14.application.Application pApp14) {
		mApplication14 = pApp14;
	}
	public ApplicationWrapper(Application pApp13) {
		mApplication13 = pApp13;
	}
	public ApplicationWrapper(ApplicationType pApp5) {
		mApplication5 = pApp5;
	}
	

	/**
	 * Returns the live module list of the wrapped version, so adding to it changes the descriptor.
	 * When neither the Java EE 5 nor the 1.3 object is set, it falls back to the 1.4 object.
	 */
	public List getModule() {
		if (mApplication5 != null)
			return mApplication5.getModule();
		if (mApplication13 == null)
			return mApplication14.getModule();
		return mApplication13.getModule();
	}
	
	
	
	/**
	 * An inner, non-static class that holds one module element of any of the three versions. As in
	 * the outer class, each constructor assigns only its own field.
	 */
	public class ModuleTypeWrapper {
	 public static final String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/ApplicationWrapper.java#2 $$Change: 651448 $";
	 atg.xml.descriptors.application.ModuleType mModuleType13 = null;
	 atg.xml.j2ee14.application.ModuleType mModuleType14 = null;
	 ModuleType mModuleType5 = null;
		
	 public ModuleTypeWrapper(atg.xml.descriptors.application.ModuleType pType13) {
		 mModuleType13 = pType13;
	 }
	 public ModuleTypeWrapper(atg.xml.j2ee14.application.ModuleType pType14) {
		 mModuleType14 = pType14;
	 }
	 public ModuleTypeWrapper(ModuleType pType5) {
		 mModuleType5 = pType5;
	 }
	}
	
	/**
	 * For Java EE 5 and 1.4, display names form a list, so each call appends another entry. For
	 * 1.3 there is a single value, and each call replaces it.
	 */
	public void setDisplayName(String pDisplayName) throws JAXBException {
		if (mApplication5 != null) {
			ObjectFactory fact = new ObjectFactory();
			DisplayNameType dtype = fact.createDisplayNameType();
			dtype.setValue(pDisplayName);
			mApplication5.getDisplayName().add(dtype);
		} else if (mApplication14 != null) {
			atg.xml.j2ee14.application.ObjectFactory fact = new atg.xml.j2ee14.application.ObjectFactory();
			atg.xml.j2ee14.application.DisplayNameType dtype = fact.createDisplayNameType();
			dtype.setValue(pDisplayName);
			mApplication14.getDisplayName().add(dtype);
		} else {
			atg.xml.descriptors.application.ObjectFactory fact = new atg.xml.descriptors.application.ObjectFactory();
			atg.xml.descriptors.application.DisplayNameType desc = fact.createDisplayNameType();
			desc.setValue(pDisplayName);
			mApplication13.setDisplayName(desc);
		}

	}
	/**
	 * Follows the same split as setDisplayName: Java EE 5 and 1.4 append to a list, while 1.3
	 * replaces its single value.
	 */
	public void setDescription(String pString) throws JAXBException {
		if (mApplication5 != null) {
			ObjectFactory fact = new ObjectFactory();
			DescriptionType dtype = fact.createDescriptionType();
			dtype.setValue(pString);
			mApplication5.getDescription().add(dtype);
		} else if (mApplication14 != null) {
			atg.xml.j2ee14.application.ObjectFactory fact = new atg.xml.j2ee14.application.ObjectFactory();
			atg.xml.j2ee14.application.DescriptionType dtype = fact.createDescriptionType();
			dtype.setValue(pString);
			mApplication14.getDescription().add(dtype);
		} else {
			atg.xml.descriptors.application.ObjectFactory fact = new atg.xml.descriptors.application.ObjectFactory();
			atg.xml.descriptors.application.DescriptionType desc = fact.createDescriptionType();
			desc.setValue(pString);
			mApplication13.setDescription(desc);
		}
	}
	/**
	 * Adds a new module element to the descriptor, gives it an empty web element, and returns that
	 * web element inside a WebTypeJAXBWrapper for the caller. The module is already in the list
	 * before its web part is set, which works because the list holds that same object.
	 */
	public WebTypeJAXBWrapper addWebType() throws JAXBException {
		if (mApplication5 != null) {
			ObjectFactory fact = new ObjectFactory();
			ModuleType modtype = fact.createModuleType();
			mApplication5.getModule().add(modtype);
			WebType webtype = fact.createWebType();
			modtype.setWeb(webtype);
			return new WebTypeJAXBWrapper(webtype);
		} else if (mApplication14 != null) {
			atg.xml.j2ee14.application.ObjectFactory fact = new atg.xml.j2ee14.application.ObjectFactory();
			atg.xml.j2ee14.application.ModuleType modtype = fact.createModuleType();
			mApplication14.getModule().add(modtype);
			atg.xml.j2ee14.application.WebType webtype = fact.createWebType();
			modtype.setWeb(webtype);
			return new WebTypeJAXBWrapper(webtype);
		} else {
			atg.xml.descriptors.application.ObjectFactory fact = new atg.xml.descriptors.application.ObjectFactory();
			atg.xml.descriptors.application.ModuleType modtype = fact.createModuleType();
			mApplication13.getModule().add(modtype);
			atg.xml.descriptors.application.WebType webtype = fact.createWebType();
			modtype.setWeb(webtype);
			return new WebTypeJAXBWrapper(webtype);
		}
	}
	
	/**
	 * Returns the underlying JAXB object by the same precedence as getModule. Callers must cast it
	 * to the matching version's type.
	 */
	public Object getWrapped() {
		if (mApplication5 != null)
			return mApplication5;
		if (mApplication13 == null)
			return mApplication14;
		return mApplication13;
		
	}
	
	

	/**
	 * Adds an EJB module entry that points at pModuleURI. For Java EE 5 and 1.4, the path comes
	 * from getEjb if the fresh module already has one; otherwise a new PathType is created and
	 * attached. For 1.3, an EjbType holds the URI instead.
	 */
	public void addEjb(String pModuleURI) throws JAXBException {
		if (mApplication5 != null) {
			ObjectFactory fact = new ObjectFactory();
			ModuleType modtype = fact.createModuleType();
			PathType path = modtype.getEjb();
			if (path == null) {
				path = fact.createPathType();
				modtype.setEjb(path);
			}
			path.setValue(pModuleURI);
			
			mApplication5.getModule().add(modtype);
		
		} else if (mApplication14 != null) {
			atg.xml.j2ee14.application.ObjectFactory fact14 = new atg.xml.j2ee14.application.ObjectFactory();
			atg.xml.j2ee14.application.ModuleType modtype = fact14.createModuleType();
			atg.xml.j2ee14.application.PathType path = modtype.getEjb();
			if (path == null) {
				path = fact14.createPathType();
				modtype.setEjb(path);
			}
			path.setValue(pModuleURI);
			mApplication14.getModule().add(modtype);
		} else {
			atg.xml.descriptors.application.ObjectFactory fact = new atg.xml.descriptors.application.ObjectFactory();
			atg.xml.descriptors.application.ModuleType modtype = fact.createModuleType();
			mApplication13.getModule().add(modtype);
			EjbType ejbtype = fact.createEjbType();
			modtype.setEjb(ejbtype);
			ejbtype.setValue(pModuleURI);
		}
	}
	

	/**
	 * Mirrors addEjb for a connector module: a PathType carries the URI for Java EE 5 and 1.4, and
	 * a ConnectorType carries it for 1.3.
	 */
	public void addConnector(String pModuleURI) throws JAXBException {
		if (mApplication5 != null) {
			ObjectFactory fact = new ObjectFactory();
			ModuleType modtype = fact.createModuleType();
			PathType path = modtype.getConnector();
			if (path == null) {
				path = fact.createPathType();
				modtype.setConnector(path);
			}
			path.setValue(pModuleURI);
			mApplication5.getModule().add(modtype);

		} else if (mApplication14 != null) {
			atg.xml.j2ee14.application.ObjectFactory fact14 = new atg.xml.j2ee14.application.ObjectFactory();
			atg.xml.j2ee14.application.ModuleType modtype = fact14.createModuleType();
			atg.xml.j2ee14.application.PathType path = modtype.getConnector();
			if (path == null) {
				path = fact14.createPathType();
				modtype.setConnector(path);
			}
			path.setValue(pModuleURI);
			mApplication14.getModule().add(modtype);
			} else {
				// The module joins the list before its connector is set. The list keeps the same
				// object, so the later setConnector still shows in the descriptor.
				atg.xml.descriptors.application.ObjectFactory fact = new atg.xml.descriptors.application.ObjectFactory();
				atg.xml.descriptors.application.ModuleType modtype = fact.createModuleType();
				mApplication13.getModule().add(modtype);
				ConnectorType connectortype = fact.createConnectorType();
				modtype.setConnector(connectortype);
				connectortype.setValue(pModuleURI);
			}
		}


}
