package atg.service.scheduler;

import atg.nucleus.PropertyValueParseException;

import java.util.Locale;

//--------------------------------------------------------------------------------
/**
 * Creates a Schedule from its text form. Registered with
 * SchedulePropertyValueParser.registerSchedule.
 **/
public interface ScheduleFactory
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/ScheduleFactory.java#2 $$Change: 651448 $";

  /**
   * @return true if the string is in the format this factory creates schedules from
   **/
  public boolean canParse(String pString, Locale pLocale);

  /**
   * @return a schedule built from the string
   **/
  public Schedule createSchedule(String pString, Locale pLocale)
    throws PropertyValueParseException;
}
