package atg.service.scheduler;

import atg.core.util.ResourceUtils;
import atg.nucleus.PropertyValueParseException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------------
/**
 * This is a factory for a very simple scheduling language.
 * You can ask this object to turn the string representation of a schedule into
 * an instance of Schedule.
 *
 * The first word of the string selects the type of schedule that is created.
 **/
public class SchedulePropertyValueParser
  implements LocalePropertyValueParser
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/SchedulePropertyValueParser.java#2 $$Change: 651448 $";

  // global declarations
  static final String MY_RESOURCE_NAME = "atg.service.scheduler.SchedulerPropertyEditorResources";

  //-------------------------------------------------------------------------
  /**
   * Returns the scheduler property editor resources for the given locale.
   **/
  public static ResourceBundle getResources(Locale pLocale) {
    return ResourceBundle.getBundle(MY_RESOURCE_NAME, pLocale);
  };//getResources

  //-------------------------------------------------------------------------
  // static class members
  //-------------------------------------------------------------------------

  // The table of registered schedule factories.  You'll get the first
  // factory that matches the format you hand it.
  public static List sRegisteredScheduleTypes
    = Collections.synchronizedList(new ArrayList());
  static SchedulePropertyValueParser sInstance
    = new SchedulePropertyValueParser();
  static {
    // Because each registration is inserted at the front, lookup order is the reverse of this
    // order: Calendar, Absolute, Relative, PeriodicMonth, then Periodic.
    try {
        registerSchedule(new ScheduleFactoryImpl(
                                PeriodicSchedule.class,
                                "scheduleParserEvery"
                                ));
        registerSchedule(new ScheduleFactoryImpl(
                                PeriodicMonthSchedule.class,
                                "periodicMonthScheduleOccur"
                                ));
        registerSchedule(new ScheduleFactoryImpl(
                                RelativeSchedule.class,
                                "scheduleParserIn"
                                ));
        registerSchedule(new ScheduleFactoryImpl(
                                AbsoluteSchedule.class,
                                "scheduleParserAt"
                                ));
        registerSchedule(new ScheduleFactoryImpl(
                                CalendarSchedule.class,
                                "scheduleParserCalendar"
                                ));
    } 
    catch (NoSuchMethodException nsme) {
      // An exception thrown here escapes the static initializer, which leaves the class unusable.
      throw new IllegalArgumentException("could not register standard schedule classes" + nsme);
    }
    catch (SecurityException se) {
      throw new IllegalArgumentException("could not register standard schedule classes" + se);
    }
  }
  //-------------------------------------------------------------------------
  // static methods
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Get an instance of this converter
   **/
  public static SchedulePropertyValueParser getInstance()
  {
    return sInstance;
  }

  //---------------------------------------------------------------------------
  /**
   *  Add a Schedule factory to the list of factories this parser knows how to use.
   *  The most recently registered factory is consulted first.
   **/
  public static void registerSchedule(ScheduleFactory pSchedule)
  {
    // Each new factory goes to the front of the list, so a factory registered later wins over an
    // earlier one that accepts the same first word. Registering one for an existing token
    // overrides the standard one.
    sRegisteredScheduleTypes.add(0,pSchedule);
  }//registerSchedule

  //---------------------------------------------------------------------------
  /**
   * Locate a factory that can parse the given property value string.
   *
   * @param pValue the string to be parsed for scheduling information.  e.g.
   *  "Every 15 minutes"
   * @param pClass the type of the property (not used)
   * @param pLocale the locale to use to parse the message
   * @returns an object that can parse this format of scheduling information
   **/
  ScheduleFactory findScheduleFactory(String pValue,
                            Class  pClass,
                            Locale pLocale)
  {
    // Returns the first match in list order and ignores pClass. A null result means no registered
    // keyword matched.
    synchronized (sRegisteredScheduleTypes) {
      Iterator i = sRegisteredScheduleTypes.iterator();
      while (i.hasNext()){
        ScheduleFactory s = (ScheduleFactory) i.next();
        if (s.canParse(pValue,pLocale)) {
            return s;
        }
      }
    }
    return null;
  }//findScheduleFactory

  //---------------------------------------------------------------------------
  /**
   * Create a schedule from the given property value string using the given factory.
   *
   * @param pFactory the factory used to create the schedule
   * @param pValue the string to be parsed for scheduling information.  e.g.
   *  "Every 15 minutes"
   * @param pClass the type of the property (not used)
   * @param pLocale the locale to use to parse the message
   * @returns the schedule created from the string
   **/
  Schedule createSchedule(ScheduleFactory pFactory,
                             String pValue,
                             Class  pClass,
                             Locale pLocale)
    throws PropertyValueParseException
  {
    try {
    // Only an IllegalArgumentException from the factory is rewrapped here. ScheduleFactoryImpl
    // already turns its own failures into PropertyValueParseException.
    return pFactory.createSchedule(pValue,pLocale);
    }catch (IllegalArgumentException e){
      throw new PropertyValueParseException("could not parse a valid schedule from " + pValue,e);
    }
  }//createSchedule

  //---------------------------------------------------------------------------
  /**
   * Parses the property value using the US locale.
   **/
  public Object parsePropertyValue(String pValue,
                                   Class pClass)
    throws PropertyValueParseException
  {
    // Without an explicit locale, schedule keywords are matched against the US resources.
    return parsePropertyValue(pValue, pClass, Locale.US);
  }//parsePropertyValue

  //---------------------------------------------------------------------------
  /**
   * Parses the property value into a schedule using the given locale.
   **/
  public Object parsePropertyValue(String pValue,
                                   Class pClass,
                                   Locale pLocale)
    throws PropertyValueParseException
  {
    // A null value yields a null property rather than an error. Any other text must match a
    // factory keyword.
    if (pValue == null) {
      return null;
    }
    ScheduleFactory factory = findScheduleFactory(pValue,pClass,pLocale);
    if (factory != null) {
      return createSchedule(factory,pValue,pClass,pLocale);
    }else{
      // The error text is taken from the scheduler resources in the same locale used for matching.
      throw new PropertyValueParseException (
            ResourceUtils.getMsgResource(
              "scheduleParserInvalidScheduleFormat",
              MY_RESOURCE_NAME,
              getResources(pLocale)));
    }
  }//parsePropertyValue

  //---------------------------------------------------------------------------
  // inner classes
  //---------------------------------------------------------------------------
  protected static class ScheduleFactoryImpl
    implements ScheduleFactory
  {

    Constructor mScheduleConstructor;
    String mStartingTokenResource;

    //---------------------------------------------------------------------------
    /**
     * @throws NoSuchMethodException - if the schedule class passed in does not
     *  declare a constructor taking a String and a Locale.
     **/
    ScheduleFactoryImpl(Class pScheduleClass, String pStartingTokenResourceName)
      throws NoSuchMethodException,
             SecurityException
    {
      // Every schedule class registered here must declare a constructor taking (String, Locale).
      // The whole schedule text, keyword included, is passed to it.
      Class[] paramTypes = new Class[ 2 ];
      paramTypes[0] = String.class;
      paramTypes[1] = Locale.class;
      mScheduleConstructor = pScheduleClass.getDeclaredConstructor(paramTypes);
      if (mScheduleConstructor == null) {
        throw new NoSuchMethodException();
      }
      mStartingTokenResource = pStartingTokenResourceName;
    }//ScheduleFactoryImpl

    //---------------------------------------------------------------------------
    /**
     * @return true if the string value is in the right format to create a valid
     *  schedule.
     **/
    public boolean canParse(String pString, Locale pLocale)
    {
      // The first word ends at the first plain space character. A value with no space, such as
      // "Every" alone or an empty string, never matches any factory and is reported as an invalid
      // format.
      int ix = pString.indexOf(' ');
      if (ix<0){
        return false;
      }
      String cmd = pString.substring(0,ix);

      // The keyword is looked up in the caller's locale and compared ignoring case. For "Every 15
      // minutes", "Every" must equal the localized scheduleParserEvery text. A missing key throws
      // MissingResourceException rather than returning false.
      String startingToken = getResources(pLocale).getString(mStartingTokenResource);
      if (cmd.equalsIgnoreCase(startingToken)){
      	return true;
      }else{
      	return false;
      }
    }//canParse

    //---------------------------------------------------------------------------
    /**
     * @return a schedule based on the string passed in
     **/
    public Schedule createSchedule(String pString, Locale pLocale) 
      throws PropertyValueParseException
    {
	  try {
	    Object args[] = new Object[2];
	    args[0] = pString;
        args[1] = pLocale;
	    // An exception thrown by the schedule constructor arrives as InvocationTargetException.
	    // Its cause carries the schedule's own parse error.
	    return (Schedule) mScheduleConstructor.newInstance(args);
	  }
	  catch (InstantiationException ie) {
	    throw new PropertyValueParseException(ie);
	  }
	  catch (IllegalAccessException iae) {
	    throw new PropertyValueParseException(iae);
	  }
	  catch (IllegalArgumentException iarg) {
	    // the arguments match the constructor's parameter types, so this should not happen
	    throw new PropertyValueParseException(iarg);
	  }
	  catch  (InvocationTargetException ite) {
	    throw new PropertyValueParseException(ite);
	  
	  }
    }//createSchedule

  }//inner class ScheduleFactoryImpl
}//class SchedulePropertyValueParser
