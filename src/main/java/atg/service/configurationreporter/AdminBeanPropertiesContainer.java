package atg.service.configurationreporter;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.GenericHttpServletRequest;
import atg.servlet.GenericHttpServletResponse;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;

/**
 * Renders a component's admin page into a writer, followed by one anchored section per bean
 * property.
 */
public class AdminBeanPropertiesContainer extends PropertyContainer {
	static public String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/AdminBeanPropertiesContainer.java#2 $$Change: 651448 $";

	public static final String HREF_NAME= "<A NAME=\"";
	public static final String HREF_END_NAME= "\"></A>";
	public static final String PROPERTY_NAME = "propertyName";
    public AdminBeanPropertiesContainer() {
            super();
    }

    /**
     * Constructor for AdminBeanPropertiesContainer
     * @param pBeanName - Name of the Nucleus addressable Bean containing the properties
     * @param pContainerFactory - factory giving access to the Nucleus
     */
    public AdminBeanPropertiesContainer (String pBeanName, ContainerFactory pContainerFactory) {
	super();
	mContainerFactory = pContainerFactory;
    	setName(pBeanName);
    }

	PropertyDescriptor[] mPropertyDescriptors = null;
	EventSetDescriptor[]	mEventSetDescriptors = null;
	ContainerFactory mContainerFactory;


    /**
     * Resolves the named component and collects its property and event set
     * descriptors. Sets the error state if the component cannot be resolved.
     */    
    public void populate() {
     
      	Nucleus nucleus = mContainerFactory.getNucleus();
	Object object = null;
	try {
		if((object = nucleus.resolveName(getName(),null,false))==null) {
	      		logDebug ("AdminBeanPropertiesContainer unable to resolve " + getName());
	      		setState(1);
	      		return;
	      	}
      	} catch (Exception e) {logDebug ("AdminBeanPropertiesContainer unable to resolve " + getName() + " exception thrown " +e);
		setState(1);
		return;
	}

	// Introspection failures are swallowed and leave both descriptor arrays null. output() then
	// writes only the component's own page.
	try {
		Class beanClass = object.getClass();
		BeanInfo info = Introspector.getBeanInfo(beanClass);
		mPropertyDescriptors = info.getPropertyDescriptors();
		mEventSetDescriptors = info.getEventSetDescriptors();
      	} catch (Exception e){}
      	
    }
    
/**
     * Comparison is not supported for administration containers.
     * @return always null
     */
    public Hashtable compareTo(PropertyContainer pOtherPropertyContainer) {
	return null;
    }
    
    
/**
     * Outputs ASCII or HTML text to the outputwriter representing pertinent information regarding 
     * the properties or attributes of that component.  May or may not include other pieces of 
     * interesting information.
     * @param pPrintWriter - the PrintWriter to output to                                         
     */
	public void output(PrintWriter pPrintWriter) {
		//create the DynamoHttpResponse and DynamoHttpRequests at the slasher Nucleus names.
		//call the service methods on the components

		try {
			DynamoHttpServletResponse response = new DynamoHttpServletResponse(new GenericHttpServletResponse());
			DynamoHttpServletRequest request = new DynamoHttpServletRequest();
			request.setRequest(new GenericHttpServletRequest());
			// Everything the admin servlet writes passes through this stream, which rewrites href
			// links relative to this container's name before they reach pPrintWriter.
			ServletOutputStream sos = new AdministrationOutputStream(pPrintWriter, this);
			response.setOutputStream(sos);

			String requestName = null;
			String containerName = getName();
			if(containerName==null)
				return; //error creating the container name - just return.
			
			// The root "/" is used as is. Any other name gets a trailing slash, e.g. "/atg/dynamo"
			// is requested as "/atg/dynamo/".
			if(containerName.compareTo("/")==0) {
				requestName = containerName;
			} 
			else {
				requestName = containerName+"/";
			}

			request.setPathInfo(requestName);
			Nucleus n = mContainerFactory.getNucleus();
                       n.service(request, response);
                       response.flushBuffer();


		
			// Descriptors are null when resolution or introspection failed, so only the component
			// page is produced.
			if(mPropertyDescriptors==null)
				return;

			//generate service call for each property name - service call opens using
			//DynamoHttpResponse for each property name keyed with html text anchor. 
			//This allows html formatting/outputting to work for the time being.
			for(int i = 0; i < mPropertyDescriptors.length; i++) {
			     String propertyName=null;
			     try 
			     {
			        propertyName = mPropertyDescriptors[i].getName();
			        // The anchor is written before each property's output so that links rewritten
			        // to "#name" by normalizeLink land on this section.
			        pPrintWriter.println(HREF_NAME+propertyName+HREF_END_NAME);
				 // The same request is reused for every property; the parameter is overwritten
				 // each time, so each service call sees only the current property.
				 request.setParameter(PROPERTY_NAME,propertyName);
                       		n.service(request, response);
                       		response.flushBuffer();
			     }  catch (Exception e) { 
				       logDebug ("AdminBeanPropertiesContainer exception "+" requesting rAdministration Infomation on component "+getName()+" property "+propertyName); 
		            } 
			 }
			  
		

		} catch (Exception e) {
			logDebug ("AdminBeanPropertiesContainer exception "+" requesting Administration Information on component "+getName());
		}

	} //end output


}
