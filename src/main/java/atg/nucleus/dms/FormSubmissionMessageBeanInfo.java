/*
 * Builds and caches JavaBeans metadata for FormSubmissionMessage on demand: each public getter
 * checks a static descriptor field and, when it is null, runs the matching generate method to fill
 * it. Every generate method first obtains the shared instance through
 * getFormSubmissionMessageBeanInfo, which also loads the resource bundle that supplies
 * descriptions. It then builds descriptors for this class and passes them, with that instance, to
 * the inherited mergeSuperclass methods, whose result becomes the cached value. All cached state
 * lives in static fields, so every instance of this class reads and replaces the same descriptors.
 */
package atg.nucleus.dms;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides the BeanInfo descriptor for the {@link atg.nucleus.dms.FormSubmissionMessage atg.nucleus.dms.FormSubmissionMessage}
 * class.
 */
public class FormSubmissionMessageBeanInfo extends GeneratedBeanInfo {
   public static String beanInfoGeneratorVersion = "$Id$";
   /**
    * Shared instance passed to the merge calls, created on first use by
    * getFormSubmissionMessageBeanInfo.
    */
   static FormSubmissionMessageBeanInfo mBeanInfo;
   /**
    * These cached results stay null until first requested; a null value makes the next getter call
    * rebuild the matching one.
    */
   static BeanDescriptor beanDescriptor;
   static EventSetDescriptor[] eventSetDescriptors;
   static MethodDescriptor[] methodDescriptors;
   static PropertyDescriptor[] propertyDescriptors;
   /**
    * Bundle read directly by getString in the generate methods, so it must be loaded before any of
    * them touches it.
    */
   static ResourceBundle mResourceBundle;

   /**
    * Synchronized so the null check and the load happen as one step, and concurrent callers load
    * the bundle once. A missing bundle makes getBundle throw MissingResourceException, which
    * neither this method nor its callers catch.
    */
   private static synchronized ResourceBundle _initResourceBundle() {
      if (mResourceBundle == null) {
         mResourceBundle = ResourceBundle.getBundle("atg.nucleus.dms.DmsBeanInfoResources");
      }
      return mResourceBundle;
   }

   /**
    * The bundle is loaded first because the generate methods read mResourceBundle right after this
    * call; without it every getString would throw inside the try blocks and those descriptors
    * would be dropped.
    */
   private FormSubmissionMessageBeanInfo getFormSubmissionMessageBeanInfo() {
      _initResourceBundle();
      if(mBeanInfo == null) {
         mBeanInfo = new FormSubmissionMessageBeanInfo();
      }
      return mBeanInfo;
   }

   private void generateBeanDescriptorData() {
      FormSubmissionMessageBeanInfo formSubmissionMessageBeanInfo=getFormSubmissionMessageBeanInfo();
      // The new descriptor is assigned to the static field here and again through
      // setBeanDescriptor, which writes the same field.
      beanDescriptor = new BeanDescriptor(FormSubmissionMessage.class);
      formSubmissionMessageBeanInfo.setBeanDescriptor(beanDescriptor);
      mergeSuperclassAttributeBeanInfos(FormSubmissionMessage.class,formSubmissionMessageBeanInfo);
   }

   private void generateEventSetDescriptorData() {
      FormSubmissionMessageBeanInfo formSubmissionMessageBeanInfo=getFormSubmissionMessageBeanInfo();
      // Starts empty because this class declares no event sets, so the cached array comes only
      // from the merge call.
      ConcurrentHashMap eventSetDescriptorsMap = new ConcurrentHashMap();
      eventSetDescriptors = mergeSuperclassEventSetBeanInfos(FormSubmissionMessage.class,formSubmissionMessageBeanInfo, eventSetDescriptorsMap);

   }

   private void generateMethodDescriptorData() {
      FormSubmissionMessageBeanInfo formSubmissionMessageBeanInfo=getFormSubmissionMessageBeanInfo();
      // Keyed by the methodSignature of each reflected method, so a later put with the same
      // signature replaces the earlier entry.
      ConcurrentHashMap methodDescriptorsMap = new ConcurrentHashMap();

      // create method descriptor setFormName
      try {

         // create new parameter
         ParameterDescriptor parameterDescriptor0=new ParameterDescriptor();
         parameterDescriptor0.setName("pFormName");
         // A missing key makes getString throw; the catch below then skips this descriptor while
         // the remaining ones are still built.
         parameterDescriptor0.setShortDescription(mResourceBundle.getString("FormSubmissionMessage.setFormName.param0.shortDescription"));
         ParameterDescriptor[] parameterDescriptors={
            parameterDescriptor0};
         // create new methoddescriptor
         MethodDescriptor methodDescriptor = 
            new MethodDescriptor(methodReferenceFor(FormSubmissionMessage.class,"setFormName",new String[]{"java.lang.String"},null),parameterDescriptors);
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(false);

         // add new MethodDescriptor to Map
         methodDescriptorsMap.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);

      } catch (Throwable methodDescriptorSetFormNameEx) {
         // Failures go to standard error and generation continues, so a bad entry leaves this
         // method out of the array rather than failing getMethodDescriptors.
         System.err.println("Error adding method descriptor atg.nucleus.dms.FormSubmissionMessage.setFormName:");
         methodDescriptorSetFormNameEx.printStackTrace();
      }

      // create method descriptor getFormName
      try {

         // create new methoddescriptor
         MethodDescriptor methodDescriptor = 
            new MethodDescriptor(methodReferenceFor(FormSubmissionMessage.class,"getFormName",null,null));
         methodDescriptor.setExpert(false);
         // getFormName is hidden as a method descriptor, while the formName property built below
         // stays visible.
         methodDescriptor.setHidden(true);

         // add new MethodDescriptor to Map
         methodDescriptorsMap.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);

      } catch (Throwable methodDescriptorGetFormNameEx) {
         System.err.println("Error adding method descriptor atg.nucleus.dms.FormSubmissionMessage.getFormName:");
         methodDescriptorGetFormNameEx.printStackTrace();
      }

      // create method descriptor setSiteId
      try {

         // create new parameter
         ParameterDescriptor parameterDescriptor0=new ParameterDescriptor();
         parameterDescriptor0.setName("pSiteId");
         parameterDescriptor0.setShortDescription(mResourceBundle.getString("FormSubmissionMessage.setSiteId.param0.shortDescription"));
         ParameterDescriptor[] parameterDescriptors={
            parameterDescriptor0};
         // create new methoddescriptor
         MethodDescriptor methodDescriptor = 
            new MethodDescriptor(methodReferenceFor(FormSubmissionMessage.class,"setSiteId",new String[]{"java.lang.String"},null),parameterDescriptors);
         methodDescriptor.setExpert(false);
         // setSiteId is hidden as a method; getSiteId below stays visible and carries its own
         // short description.
         methodDescriptor.setHidden(true);

         // add new MethodDescriptor to Map
         methodDescriptorsMap.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);

      } catch (Throwable methodDescriptorSetSiteIdEx) {
         System.err.println("Error adding method descriptor atg.nucleus.dms.FormSubmissionMessage.setSiteId:");
         methodDescriptorSetSiteIdEx.printStackTrace();
      }

      // create method descriptor getSiteId
      try {
         // create new methoddescriptor
         MethodDescriptor methodDescriptor = 
            new MethodDescriptor(methodReferenceFor(FormSubmissionMessage.class,"getSiteId",null,null));
         methodDescriptor.setExpert(false);
         methodDescriptor.setHidden(false);
         methodDescriptor.setShortDescription(mResourceBundle.getString("FormSubmissionMessage.getSiteId.shortDescription"));

         // add new MethodDescriptor to Map
         methodDescriptorsMap.put(methodSignature(methodDescriptor.getMethod()),methodDescriptor);

      } catch (Throwable methodDescriptorGetSiteIdEx) {
         System.err.println("Error adding method descriptor atg.nucleus.dms.FormSubmissionMessage.getSiteId:");
         methodDescriptorGetSiteIdEx.printStackTrace();
      }


      // The merged array becomes the cached result; four methods are declared here before merging.
      methodDescriptors = mergeSuperclassMethodBeanInfos(FormSubmissionMessage.class,formSubmissionMessageBeanInfo,methodDescriptorsMap);
   }

   private void generatePropertyDescriptorData() {
      FormSubmissionMessageBeanInfo formSubmissionMessageBeanInfo=getFormSubmissionMessageBeanInfo();
      // Keyed by property name, so each property appears once in the map handed to the merge.
      ConcurrentHashMap propertyDescriptorsMap = new ConcurrentHashMap();
      // create property descriptor formName
      try {

         // Pairs getFormName with setFormName as the readable and writable formName property, with
         // no editor class and no bound or constrained behavior.
         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("formName",
                                                                        methodReferenceFor(FormSubmissionMessage.class,"getFormName",null,"java.lang.String"),
                                                                        methodReferenceFor(FormSubmissionMessage.class,"setFormName",new String[]{"java.lang.String"},"void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(false);

         propertyDescriptorsMap.put(propertyDescriptor.getName(),propertyDescriptor);

      } catch (Throwable propertyDescriptorFormNameEx) {
         System.err.println("Error adding property descriptor atg.nucleus.dms.FormSubmissionMessage.formName:");
         propertyDescriptorFormNameEx.printStackTrace();
      }

      // create property descriptor siteId
      try {

         PropertyDescriptor propertyDescriptor = new PropertyDescriptor("siteId",
                                                                        methodReferenceFor(FormSubmissionMessage.class,"getSiteId",null,"java.lang.String"),
                                                                        methodReferenceFor(FormSubmissionMessage.class,"setSiteId",new String[]{"java.lang.String"},"void"));
         propertyDescriptor.setBound(false);
         propertyDescriptor.setConstrained(false);
         propertyDescriptor.setPropertyEditorClass(null);
         propertyDescriptor.setExpert(false);
         propertyDescriptor.setHidden(false);
         // Only siteId receives a short description from the bundle; formName has none.
         propertyDescriptor.setShortDescription(mResourceBundle.getString("FormSubmissionMessage.siteId.shortDescription"));

         propertyDescriptorsMap.put(propertyDescriptor.getName(),propertyDescriptor);

      } catch (Throwable propertyDescriptorSiteIdEx) {
         System.err.println("Error adding property descriptor atg.nucleus.dms.FormSubmissionMessage.siteId:");
         propertyDescriptorSiteIdEx.printStackTrace();
      }

      // The merged array, covering the two properties declared here, becomes the cached result.
      propertyDescriptors = mergeSuperclassPropertyBeanInfos(FormSubmissionMessage.class,formSubmissionMessageBeanInfo,propertyDescriptorsMap);
   }

   /**
    * The first call builds the descriptor; later calls return the static value until
    * setBeanDescriptor replaces it.
    */
   public BeanDescriptor getBeanDescriptor() {
      if (beanDescriptor == null) {
         generateBeanDescriptorData();
      }
      return beanDescriptor;
   }


   /**
    * Writes the shared static field, so the change is seen by every instance; passing null makes
    * the next getBeanDescriptor call regenerate it.
    */
   public void setBeanDescriptor(BeanDescriptor pBeanDescriptor) {
      beanDescriptor = pBeanDescriptor;
   }

   /**
    * Generated at most once per null state, like the other getters; the result depends only on the
    * superclass merge.
    */
   public EventSetDescriptor[] getEventSetDescriptors() {
      if (eventSetDescriptors == null) {
         generateEventSetDescriptorData();
      }
      return eventSetDescriptors;
   }


   public void setEventSetDescriptors(EventSetDescriptor[] pEventSetDescriptors) {
      eventSetDescriptors = pEventSetDescriptors;
   }

   /**
    * Example: after setMethodDescriptors(null), the next call here runs
    * generateMethodDescriptorData again, rebuilding the four declared descriptors and merging them
    * anew.
    */
   public MethodDescriptor[] getMethodDescriptors() {
      if (methodDescriptors == null) {
         generateMethodDescriptorData();
      }
      return methodDescriptors;
   }


   /**
    * Replaces the cached array for all instances; a non-null value is returned as is by
    * getMethodDescriptors without regeneration.
    */
   public void setMethodDescriptors(MethodDescriptor[] pMethodDescriptors) {
      methodDescriptors = pMethodDescriptors;
   }
   /**
    * Builds the two declared property descriptors and merges them on first call, or after the
    * cache has been cleared with null.
    */
   public PropertyDescriptor[] getPropertyDescriptors() {
      if (propertyDescriptors == null) {
         generatePropertyDescriptorData();
      }
      return propertyDescriptors;
   }


   /**
    * Overwrites the shared cache; the array passed in is returned directly by later
    * getPropertyDescriptors calls.
    */
   public void setPropertyDescriptors(PropertyDescriptor[] pPropertyDescriptors) {
      propertyDescriptors= pPropertyDescriptors;
   }

}
