/*
 * Supplies JavaBeans introspection metadata for ServletThreadContext: a bean descriptor, event
 * sets, method descriptors and property descriptors. Each public getter builds its array on first
 * use through a private generator, and the result is kept in a static field, so every instance
 * shares it. Each generator first fetches the singleton through getServletThreadContextBeanInfo,
 * which also loads the resource bundle that supplies the short descriptions. The generator then
 * builds its own descriptors into a map and passes that map to an inherited mergeSuperclass
 * helper, whose returned array is stored. The setters overwrite the same static fields directly.
 */
package atg.servlet;

import atg.beaninfo.GeneratedBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class ServletThreadContextBeanInfo extends GeneratedBeanInfo {
	public static String beanInfoGeneratorVersion = "$Id$";

	// fields
	static ServletThreadContextBeanInfo mBeanInfo;
	/**
	 * These four caches start as null, and null means that the matching getter has not generated
	 * them yet.
	 */
	static BeanDescriptor beanDescriptor;
	static EventSetDescriptor[] eventSetDescriptors;
	static MethodDescriptor[] methodDescriptors;
	static PropertyDescriptor[] propertyDescriptors;

	// resource bundle
	static ResourceBundle mResourceBundle;

	//
	// Method for initializing resource bundle
	//

	private static synchronized ResourceBundle _initResourceBundle() {
		// The bundle is loaded once and then reused. Because the method is synchronized, threads
		// that make the first call at the same time do not load it twice. ResourceBundle.getBundle
		// throws MissingResourceException if the named bundle cannot be found.
		if (mResourceBundle == null) {
			mResourceBundle = ResourceBundle.getBundle("atg.servlet.ServletBeanInfoResources");
		}
		return mResourceBundle;
	}

	//
	// Method for getting one and only BeanInfo instance
	//

	private ServletThreadContextBeanInfo getServletThreadContextBeanInfo() {
		// The bundle has to be loaded here because the generators read mResourceBundle directly.
		// Without this call, mResourceBundle.getString would throw NullPointerException inside
		// each try block, and every descriptor that has a description would be dropped.
		_initResourceBundle();
		if (mBeanInfo == null) {
			// The singleton is the instance handed to every merge helper. Its setters write the
			// shared static fields, not per-instance state.
			mBeanInfo = new ServletThreadContextBeanInfo();
		}
		return mBeanInfo;
	}

	//
	// Generator for BeanDescriptor
	//

	private void generateBeanDescriptorData() {
		// initialize for this generation
		ServletThreadContextBeanInfo servletThreadContextBeanInfo = getServletThreadContextBeanInfo();

		// create descriptor for this BeanInfo class
		beanDescriptor = new BeanDescriptor(ServletThreadContext.class);

		// merge in inherited info
		servletThreadContextBeanInfo.setBeanDescriptor(beanDescriptor);

		// The merge runs after setBeanDescriptor, so the helper receives an instance that already
		// holds the freshly built descriptor.
		mergeSuperclassAttributeBeanInfos(ServletThreadContext.class, servletThreadContextBeanInfo);
	}

	//
	// Generator for EventSetDescriptors[]
	//

	private void generateEventSetDescriptorData() {
		// initialize for this generation
		ServletThreadContextBeanInfo servletThreadContextBeanInfo = getServletThreadContextBeanInfo();

		// create storage for this generation
		ConcurrentHashMap eventSetMap = new ConcurrentHashMap();

		// pass them to a utility method that creates the array
		eventSetDescriptors = mergeSuperclassEventSetBeanInfos(ServletThreadContext.class, servletThreadContextBeanInfo, eventSetMap);
	}

	//
	// Generator for MethodDescriptors[]
	//

	private void generateMethodDescriptorData() {
		// initialize for this generation
		ServletThreadContextBeanInfo servletThreadContextBeanInfo = getServletThreadContextBeanInfo();

		// create storage for this generation
		ConcurrentHashMap methodDescriptorMap = new ConcurrentHashMap();

		// create descriptors for this BeanInfo class
		MethodDescriptor methodDescriptor;
		// A single ParameterDescriptor variable is reused by the setter blocks, and each block
		// assigns a new object before using it.
		ParameterDescriptor param0;
		// Each descriptor is built in its own try block, so a missing bundle key or method only
		// drops that one entry. The failure is printed to stderr, and the remaining descriptors
		// are still merged.
		try {
			param0 = new ParameterDescriptor();
			param0.setName("pRequest");
			param0.setShortDescription(mResourceBundle.getString("ServletThreadContext.setRequest.param0.shortDescription"));
			// The parameter is identified by its fully qualified type name, and null is passed as
			// the return type. The ParameterDescriptor array supplies the name and description for
			// that single parameter.
			methodDescriptor = new MethodDescriptor(
				methodReferenceFor(
					ServletThreadContext.class,
					"setRequest",
					new String[] {
						"atg.servlet.DynamoHttpServletRequest" },
					null), new ParameterDescriptor[] {
						param0 });
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			methodDescriptor.setShortDescription(mResourceBundle.getString("ServletThreadContext.setRequest.shortDescription"));
			// Entries are keyed by methodSignature, so a second descriptor with the same signature
			// would replace the first in the map.
			methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding method descriptor " + "atg.servlet.ServletThreadContext.setRequest:");
			t.printStackTrace();
		}
		try {
			// Getters are looked up with no parameter types. They get no short description, and
			// each block sets hidden to true, while the setter blocks set hidden to false.
			methodDescriptor = new MethodDescriptor(methodReferenceFor(ServletThreadContext.class, "getRequest", null, null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding method descriptor " + "atg.servlet.ServletThreadContext.getRequest:");
			t.printStackTrace();
		}
		try {
			// A fresh ParameterDescriptor is created here so that the setRequest descriptor does
			// not share its parameter object with this one.
			param0 = new ParameterDescriptor();
			param0.setName("pResponse");
			param0.setShortDescription(mResourceBundle.getString("ServletThreadContext.setResponse.param0.shortDescription"));
			methodDescriptor = new MethodDescriptor(
				methodReferenceFor(
					ServletThreadContext.class,
					"setResponse",
					new String[] {
						"atg.servlet.DynamoHttpServletResponse" },
					null), new ParameterDescriptor[] {
						param0 });
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			methodDescriptor.setShortDescription(mResourceBundle.getString("ServletThreadContext.setResponse.shortDescription"));
			methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding method descriptor " + "atg.servlet.ServletThreadContext.setResponse:");
			t.printStackTrace();
		}
		try {
			methodDescriptor = new MethodDescriptor(methodReferenceFor(ServletThreadContext.class, "getResponse", null, null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding method descriptor " + "atg.servlet.ServletThreadContext.getResponse:");
			t.printStackTrace();
		}
		try {
			param0 = new ParameterDescriptor();
			param0.setName("pUserProfile");
			param0.setShortDescription(mResourceBundle.getString("ServletThreadContext.setUserProfile.param0.shortDescription"));
			// setUserProfile takes a RepositoryItem, and its type name is passed as a string just
			// like the servlet request and response types.
			methodDescriptor = new MethodDescriptor(
				methodReferenceFor(
					ServletThreadContext.class,
					"setUserProfile",
					new String[] {
						"atg.repository.RepositoryItem" },
					null), new ParameterDescriptor[] {
						param0 });
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(false);
			methodDescriptor.setShortDescription(mResourceBundle.getString("ServletThreadContext.setUserProfile.shortDescription"));
			methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding method descriptor " + "atg.servlet.ServletThreadContext.setUserProfile:");
			t.printStackTrace();
		}
		try {
			methodDescriptor = new MethodDescriptor(methodReferenceFor(ServletThreadContext.class, "getUserProfile", null, null));
			methodDescriptor.setExpert(false);
			methodDescriptor.setHidden(true);
			methodDescriptorMap.put(methodSignature(methodDescriptor.getMethod()), methodDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding method descriptor " + "atg.servlet.ServletThreadContext.getUserProfile:");
			t.printStackTrace();
		}

		// pass them to a utility method that creates the array
		methodDescriptors =
			mergeSuperclassMethodBeanInfos(ServletThreadContext.class, servletThreadContextBeanInfo, methodDescriptorMap);
	}

	//
	// Generator for PropertyDescriptors[]
	//

	private void generatePropertyDescriptorData() {
		// initialize for this generation
		ServletThreadContextBeanInfo servletThreadContextBeanInfo = getServletThreadContextBeanInfo();

		// create storage for this generation
		ConcurrentHashMap propertyDescriptorMap = new ConcurrentHashMap();

		// create descriptors for this BeanInfo class
		PropertyDescriptor propertyDescriptor;
		try {
			// The property is built from explicit read and write methods rather than from a
			// name-based lookup. The getter's return type name and the setter's "void" return type
			// are passed to methodReferenceFor.
			propertyDescriptor =
				new PropertyDescriptor(
					"userProfile",
					methodReferenceFor(ServletThreadContext.class, "getUserProfile", null, "atg.repository.RepositoryItem"),
					methodReferenceFor(
						ServletThreadContext.class,
						"setUserProfile",
						new String[] {
							"atg.repository.RepositoryItem" },
						"void"));
			// All three properties are set up the same way: not bound, not constrained, no custom
			// editor, not expert and not hidden. This means that, unlike the getter method
			// descriptors, the properties stay visible.
			propertyDescriptor.setBound(false);
			propertyDescriptor.setConstrained(false);
			propertyDescriptor.setPropertyEditorClass(null);
			propertyDescriptor.setExpert(false);
			propertyDescriptor.setHidden(false);
			propertyDescriptor.setShortDescription(mResourceBundle.getString("ServletThreadContext.userProfile.shortDescription"));
			// Properties are keyed by name. The three entries are "userProfile", "response" and
			// "request".
			propertyDescriptorMap.put(propertyDescriptor.getName(), propertyDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding property descriptor " + "atg.servlet.ServletThreadContext.userProfile:");
			t.printStackTrace();
		}
		try {
			propertyDescriptor =
				new PropertyDescriptor(
					"response",
					methodReferenceFor(ServletThreadContext.class, "getResponse", null, "atg.servlet.DynamoHttpServletResponse"),
					methodReferenceFor(
						ServletThreadContext.class,
						"setResponse",
						new String[] {
							"atg.servlet.DynamoHttpServletResponse" },
						"void"));
			propertyDescriptor.setBound(false);
			propertyDescriptor.setConstrained(false);
			propertyDescriptor.setPropertyEditorClass(null);
			propertyDescriptor.setExpert(false);
			propertyDescriptor.setHidden(false);
			propertyDescriptor.setShortDescription(mResourceBundle.getString("ServletThreadContext.response.shortDescription"));
			propertyDescriptorMap.put(propertyDescriptor.getName(), propertyDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding property descriptor " + "atg.servlet.ServletThreadContext.response:");
			t.printStackTrace();
		}
		try {
			propertyDescriptor =
				new PropertyDescriptor(
					"request",
					methodReferenceFor(ServletThreadContext.class, "getRequest", null, "atg.servlet.DynamoHttpServletRequest"),
					methodReferenceFor(
						ServletThreadContext.class,
						"setRequest",
						new String[] {
							"atg.servlet.DynamoHttpServletRequest" },
						"void"));
			propertyDescriptor.setBound(false);
			propertyDescriptor.setConstrained(false);
			propertyDescriptor.setPropertyEditorClass(null);
			propertyDescriptor.setExpert(false);
			propertyDescriptor.setHidden(false);
			propertyDescriptor.setShortDescription(mResourceBundle.getString("ServletThreadContext.request.shortDescription"));
			propertyDescriptorMap.put(propertyDescriptor.getName(), propertyDescriptor);
		} catch (Throwable t) {
			// gracefully handle errors during merge
			System.err.println("Error adding property descriptor " + "atg.servlet.ServletThreadContext.request:");
			t.printStackTrace();
		}

		// pass them to a utility method that creates the array
		propertyDescriptors =
			mergeSuperclassPropertyBeanInfos(ServletThreadContext.class, servletThreadContextBeanInfo, propertyDescriptorMap);
	}

	// bean info access methods

	public BeanDescriptor getBeanDescriptor() {
		// The null check is the only guard. If setBeanDescriptor(null) is called, the next call
		// here rebuilds the descriptor, and every instance sees the result because the field is
		// static.
		if (beanDescriptor == null) {
			generateBeanDescriptorData();
		}
		return beanDescriptor;
	}

	public void setBeanDescriptor(BeanDescriptor pBeanDescriptor) {
		beanDescriptor = pBeanDescriptor;
	}

	public EventSetDescriptor[] getEventSetDescriptors() {
		// The event-set generator adds nothing of its own: it passes an empty map, so this array
		// is exactly what mergeSuperclassEventSetBeanInfos returns.
		if (eventSetDescriptors == null) {
			generateEventSetDescriptorData();
		}
		return eventSetDescriptors;
	}

	/**
	 * Storing null here makes the next getEventSetDescriptors call regenerate the array.
	 */
	public void setEventSetDescriptors(EventSetDescriptor[] pEventSetDescriptors) {
		eventSetDescriptors = pEventSetDescriptors;
	}

	public MethodDescriptor[] getMethodDescriptors() {
		// For example, the first call builds six method entries, a setter and a getter for
		// request, response and userProfile, minus any block that failed. It then merges them, and
		// later calls return the cached array without rebuilding.
		if (methodDescriptors == null) {
			generateMethodDescriptorData();
		}
		return methodDescriptors;
	}

	/**
	 * The given array is stored as-is in the static field and returned by later
	 * getMethodDescriptors calls for every instance.
	 */
	public void setMethodDescriptors(MethodDescriptor[] pMethodDescriptors) {
		methodDescriptors = pMethodDescriptors;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		// The first call builds up to three property entries and merges them. After that, the
		// cached array is returned until setPropertyDescriptors replaces it.
		if (propertyDescriptors == null) {
			generatePropertyDescriptorData();
		}
		return propertyDescriptors;
	}

	public void setPropertyDescriptors(PropertyDescriptor[] pPropertyDescriptors) {
		propertyDescriptors = pPropertyDescriptors;
	}
}
