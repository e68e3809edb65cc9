package atg.nucleus.annotation;

import atg.core.util.BeanUtils;
import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationProperty;
import atg.nucleus.ConfigurationState;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.SimpleConfigurationState;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.nucleus.logging.ApplicationLoggingSender;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.LogListener;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An utility class for {@link Service} Annotation processing.
 */
public class ServiceUtil {

    //-------------------------------------
    /**
     * A class version string.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/annotation/ServiceUtil.java#2 $$Change: 651448 $"; //$NON-NLS-1$
    
    //-------------------------------------
    /**
     * <p>
     * A singleton holding instance.
     *
     * @return singleton instance of the ServiceUtil
     */
    public static ServiceUtil getInstance () {
       return sInstance;
    }

    //-------------------------------------
    /**
     * Constant used for empty arrays of strings.
     */
    static final String[] EMPTY_STRING_ARRAY = new String[0];

    //-------------------------------------
    /**
     * Singleton holding instance.
     */
    static volatile public ServiceUtil sInstance = new ServiceUtil();

    //-------------------------------------
    /**
     * <p>Called by {@link #verifyRequiredProperties(Object, Configuration,ApplicationLogging)}
     * to perform Annotation processing on a java class. The result of this processing is 
     * cached in the speciefied {@link Configuration} instance. So there is no need to call this 
     * method in most cases, just the {@link #verifyRequiredProperties(Object, Configuration,ApplicationLogging)} 
     * method.
     * 
     * @param pClass class
     * 
     * @return String [] required property names (or empty array
     * if no requirements)
     */
    protected String[] calculateRequiredPropertiesForClass (Class pClass) {

        // get list of annotations for pClass
        List<Service> listAnnotations = null;
        // Walk from the class itself up through every superclass, collecting each @Service found;
        // index 0 holds the most derived class and the last entry the highest ancestor.
        Class cl = pClass;
        
        while (cl != null) {
            Service annService = (Service) cl.getAnnotation (Service.class);
            
            if (annService != null) {
                if (listAnnotations == null) {
                    listAnnotations = new ArrayList<Service> ();
                }
        
                listAnnotations.add (annService);
            }

            
            cl = cl.getSuperclass ();
        } // while (cl != null)

        // listAnnotations will be null if there are no annotations
        if (listAnnotations == null) {
            // The shared zero-length array is returned here, so callers cannot tell this case from
            // a class whose annotations cancel each other out.
            return EMPTY_STRING_ARRAY;
        }

        // iterate over annotations from back of list, so subclasses override superclasses
        
        Set<String> setRequiredProps = new HashSet<String> ();
        // Applying from the highest ancestor down to the class itself lets a subclass undo an
        // ancestor's choice. For example, a base requiring {a, b} and a subclass listing b as
        // nonRequired gives {a}. Within one annotation, nonRequired is applied after required, so
        // a name in both lists ends up not required.
        for (int i = listAnnotations.size () - 1; i >= 0; i--) {
            Service annService = listAnnotations.get (i);
            String [] required = annService.requiredProperties ();
            String [] nonRequired = annService.nonRequiredProperties ();
            if (required != null) {
                for (String strCur : required) {
                    setRequiredProps.add (strCur);
                }
            }
            
            if (nonRequired != null) {
                for (String strCur : nonRequired) {
                    setRequiredProps.remove (strCur);
                }
            }
        } // for (int i = listAnnotations.size () - 1; i >= 0; i--)

        // Duplicates collapse in the set, and the order of names follows HashSet iteration, not
        // declaration order.
        return setRequiredProps.toArray (EMPTY_STRING_ARRAY);
    } // calculateRequiredPropertiesForClass

    //-------------------------------------
    /**
     * <p>Perform first-time setup require properties.
     *
     * @param pComponent The object to perform this on.
     *
     * @param pConfiguration The associated {@link Configuration} instance.
     * 
     * @param pLogging The {@link ApplicationLogging} instance to use if no
     *                 ApplicationLogging Instance can be obtained from component.
     *
     * @throws ServiceException on error.
     */
    public void verifyRequiredProperties (
        Object pComponent, Configuration pConfiguration, ApplicationLogging pLogging)
        throws ServiceException
    {
        if (pComponent == null) {
            return;
        }

        // get list of required properties
        String[] requiredPropNames = pConfiguration.getRequiredPropertyNames();

        // get component class
        Class cl = pComponent.getClass();
        
        
        // if required props not set then do that now
        if (requiredPropNames == null) {
            // Computed once and cached on the Configuration, from the class of the first component
            // checked. An empty result is stored as a zero-length array, not null, so later calls
            // skip the class walk.
            requiredPropNames = calculateRequiredPropertiesForClass (cl);
            pConfiguration.setRequiredPropertyNames (requiredPropNames);
        } // if (requiredPropNames == null)

        // if there are no required props then we are done
        if (requiredPropNames.length == 0) {
            return;
        }

        // get list of missing property names
        List<String> listMissingPropNames = null;

        // Built lazily, at most once per call, and only if a primitive property has to be checked.
        ConfigurationState state = null;
        for (String strPropName : requiredPropNames) {
            boolean bMissing = false;
            PropertyDescriptor pd = null;
            try {
                // An IntrospectionException aborts the whole check. A null descriptor only logs an
                // error and does not count the name as missing.
                pd = BeanUtils.getPropertyDescriptor (cl, strPropName);

            }
            catch (IntrospectionException e) {
                throw new ServiceException(
                    "Required property does not exist on class or cannot be accessed: " + strPropName);

            }

            if (pd == null) {
                if (pLogging != null && pLogging.isLoggingError()) {
                    pLogging.logError (
                        "Error: could not find property descriptor for required property: " + strPropName);
                }

            } 
            else {
                // A primitive can never be null, so it counts as set only when it appears in the
                // configuration; a field default alone counts as missing.
                if (pd.getPropertyType ().isPrimitive ()) {

                    // create in-memory representation of our configuration settings
                    if (state == null) {
                        try {
                            state = new SimpleConfigurationState(pConfiguration);
                        }
                        catch (IntrospectionException e) {
                            throw new ServiceException(
                                "Unable to build configuration state for " + pConfiguration);

                        }
                    }

                    ConfigurationProperty prop = state.getProperty (strPropName);
                    if (prop == null) {
                        bMissing = true;
                    }

                } // if (pd.getPropertyType ().isPrimitive ())
                else {
                    try {
                        // A non-primitive is read through its getter, and null counts as missing
                        // whatever the configuration says. Getter failures are wrapped in
                        // ServiceException.
                        Object objValue = pd.getReadMethod ().invoke (pComponent);
                        if (objValue == null) {
                            bMissing = true;
                        }

                    }
                    catch (IllegalAccessException e) {
                        throw new ServiceException(
                            "Unabled to access property " + strPropName + " of class " + cl, e);

                    }
                    catch (InvocationTargetException e) {
                        throw new ServiceException(
                            "Unabled to access property " + strPropName + " of class " + cl, e);

                    }

                }

            }

            // add to list of missing properties
            if (bMissing) {
                // Created on first use; the list staying null means nothing is missing.
                if (listMissingPropNames == null) {
                    listMissingPropNames = new ArrayList<String> ();
                }

                listMissingPropNames.add (strPropName);
            }

        } // for (String strPropName : requiredPropNames)

        // if missing property
        if (listMissingPropNames != null) {
            String strMessage = null;

            // build error message
            if (listMissingPropNames.size () == 1) {
                strMessage = "Missing required property \"" + listMissingPropNames.get (0) + "\""; //$NON-NLS-1$ //$NON-NLS-2$

            } // if (listMissingPropNames.size () == 1)
            else {
                strMessage = "Missing required properties: " + joinStringList(listMissingPropNames);
            }

            
            // check for log error 
            boolean bLoggingError = false;
            // A component that implements ApplicationLogging decides with its own error flag, and
            // pLogging is consulted only otherwise.
            if (pComponent instanceof ApplicationLogging) {
                bLoggingError = ((ApplicationLogging) pComponent).isLoggingError();
            }
            else if (pLogging != null) {
                bLoggingError = pLogging.isLoggingError ();
            }

            // Missing properties are only reported, never thrown, so the method returns normally
            // even when properties are missing.
            if (bLoggingError) {
                String strCmpnName = pConfiguration.getServiceName();
                boolean bLogged = false;

                // if component can broadcast message the guess is it has listeners to receive messages
                if (pComponent instanceof ApplicationLoggingSender) {
                    // A component with listeners gets the event delivered directly to them, and
                    // the supplied logging is skipped.
                    LogListener[] listeners = ((ApplicationLoggingSender) pComponent).getLogListeners();
                    if(listeners != null && listeners.length != 0) {
                        ErrorLogEvent event = new ErrorLogEvent(strMessage, strCmpnName, null);
                        for(LogListener listener: listeners) {
                            listener.logEvent(event);
                        }
                        bLogged = true;
                    }
                }

                // do not log if its already logged
                if(!bLogged) { 
                    // fall back to the supplied logging instance, or to the component itself if none was supplied
                    ApplicationLogging logging = (pLogging != null) ? pLogging : (ApplicationLogging) pComponent;
                    if (logging instanceof GenericService) {
                        ((GenericService) logging).sendLogEvent(new ErrorLogEvent(strMessage, strCmpnName, null));
                    } else if (logging instanceof ApplicationLoggingImpl) {
                        ((ApplicationLoggingImpl) logging).sendLogEvent(new ErrorLogEvent(strMessage, strCmpnName, null));
                    } else {
                        logging.logError("Component " + strCmpnName + " " + strMessage);
                    }
                } // if(!bLogged)
            } // bLoggingError
        } // if (listMissingPropNames != null)
    } // verifyRequiredProperties

    //-------------------------------------
    /**
     * Join a list of strings into a simple comma separated list enclosed in double quotes.
     *
     * @param pStringList the list to join.
     *
     * @return An output string.
     */
    protected String joinStringList (List<String> pStringList) {
        // Example: ["a", "b"] gives "a" , "b" with each name in double quotes. An empty list gives
        // just two quote characters.
        boolean bFirst = true;
        StringBuilder sb = new StringBuilder("\"");
        for (String strCur : pStringList) {
            if (bFirst) {
                bFirst = false;
            } else {
                sb.append("\" , \""); //$NON-NLS-1$
            }
            sb.append (strCur);
        }
        return sb.toString() + "\""; //$NON-NLS-1$
    }
} // ServiceUtil
