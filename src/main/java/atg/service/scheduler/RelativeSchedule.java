package atg.service.scheduler;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.PropertyValueParseException;

import java.util.Locale;
import java.util.ResourceBundle;

//--------------------------------------------------
/**
 * This class of schedule represents a schedule that is in relation
 * to the current time.  Input strings to the constructor will be of
 * the form: &lt;in&gt; &lt;number&gt; [&lt;unit&gt;]
 * where &lt;in&gt; is the localized "in" keyword and number will be a
 * long integer value of seconds to the next time you wish the task to
 * run (in relation to the current system clock time).  If no unit
 * specifier is found, &lt;number&gt; will be in units of seconds.
 * Otherwise, the localized names of these units are accepted:<UL>
 * <LI>seconds
 * <LI>milliseconds
 * <LI>minutes
 * <LI>hours
 * <LI>days</UL>
 * Valid examples:<UL>
 * <LI>"in 7 days"     schedule task to run 7 days from now
 * <LI>"in 63 minutes" schedule task to run 63 minutes from now
 * <LI>"in 120"        schedule task to run in 2 minutes from now.</UL>
 */

public class RelativeSchedule extends AbsoluteSchedule {

    //---------------------------------------------
    /** The version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/scheduler/RelativeSchedule.java#2 $$Change: 651448 $";

    /** The serialization constant */
    static final long serialVersionUID = -7799368673368353817L;

    //---------------------------------------------
    // local members
    static final String MY_RESOURCE_NAME =
    "atg.service.scheduler.SchedulerPropertyEditorResources";

    /**
     * Must equal the number of entries filled in by initUnitOfTimeValues (indexes 0 to 10),
     * because the parallel arrays are sized from it and getUnitOfTimeIndex scans exactly this
     * many.
     */
    private static final int VALID_UNITS = 11;

    //---------------------------------------------
    /**
     * Constructor.
     * @param pValue given relative schedule specifier.
     * @param pLoc given localization info.
     */
    public RelativeSchedule (String pValue, Locale pLoc)
        throws PropertyValueParseException
    {
        // The job time is filled in at the end of parsing, once the delay is known.
        super (0L);

        // check the first word as is and automatically throw exception when
        // not found.
        ResourceBundle bundle = ResourceUtils.getBundle (MY_RESOURCE_NAME,
            pLoc);
        // ResourceBundle.getString throws MissingResourceException if the locale's bundle lacks
        // this key.
        String inWord = bundle.getString("scheduleParserIn");

        // Only the first space splits the keyword from the rest, so input without any space, such
        // as "in", is rejected here.
        int ix = pValue.indexOf (' ');
        if (ix < 0) {
            throw new PropertyValueParseException
                (ResourceUtils.getMsgResource ("scheduleParserInvalidScheduleFormat",
                                               MY_RESOURCE_NAME,
                                               bundle));
        }

        String cmd = pValue.substring (0, ix);
        // Trimming lets extra spaces follow the keyword, so "in   120" still parses.
        String val = pValue.substring (ix + 1).trim ();

        // see if we have the key word now.
        if (!cmd.equalsIgnoreCase (inWord)) {
            throw new PropertyValueParseException
                (ResourceUtils.getMsgResource ("scheduleParserInvalidScheduleFormat",
                                               MY_RESOURCE_NAME,
                                               bundle));
        }

        // initialize the unit of time values to the input locale.
        initUnitOfTimeValues (bundle);

        // now parse the values.  if we encounter a missing number or an
        // invalid value, we'll just bail out.  since val is trimmed we will
        // at least have one entry in the fields array.
        String[] fields = StringUtils.splitStringAtCharacter (val, ' ');

        int fieldptr = 0;
        // The number is always read as seconds and turned into milliseconds first; "in 120" gives
        // 120000. A non-numeric value makes Long.valueOf throw NumberFormatException, not
        // PropertyValueParseException.
        long delay = Long.valueOf (fields[fieldptr++]) * 1000L; // sec to msec

        // check to see if we had a unit specifier...
        if (fieldptr < fields.length) {
            int ndx = getUnitOfTimeIndex (fields[fieldptr]);
            if (ndx < 0) {
                // An unknown unit surfaces as IllegalArgumentException, unlike the other format
                // errors.
                throw new IllegalArgumentException
                    (ResourceUtils.getMsgResource ("scheduleParserInvalidScheduleFormat",
                                                   MY_RESOURCE_NAME,
                                                   bundle));
            }
            // Factors are seconds per unit, applied to a value already in milliseconds. "in 7
            // days" gives 7000 * 86400 = 604800000 ms. "in 1500 msec" gives 1500000 / 1000 = 1500
            // ms.
            delay = mConversionIsMult[ndx] ?
                delay * mUnitConversion[ndx] :
                delay / mUnitConversion[ndx];
            fieldptr++;
        }

        // Any word after the unit, such as "in 5 min later", is rejected.
        if (fieldptr != fields.length) {
            throw new PropertyValueParseException
                (ResourceUtils.getMsgResource ("scheduleParserInvalidScheduleFormat",
                                               MY_RESOURCE_NAME,
                                               bundle));
        }

        // now we can set the absolute time the job should run
        mJobTime = System.currentTimeMillis () + delay;

    } // RelativeSchedule (String, Locale)

    /**
     * Parallel arrays sharing one index per unit name. They are built per instance because the
     * names come from the caller's locale bundle.
     */
    private String [] mValidUnits = null;
    private boolean [] mConversionIsMult = null;
    private int [] mUnitConversion = null;

    //---------------------------------------------
    // initUnitOfTimeValues:
    //---------------------------------------------
    protected void initUnitOfTimeValues (ResourceBundle pBundle) {

        mValidUnits = new String [VALID_UNITS];
        mConversionIsMult = new boolean [VALID_UNITS];
        mUnitConversion = new int [VALID_UNITS];

        // Singular, plural and short forms are separate entries that share one factor.
        mValidUnits[0] = pBundle.getString ("scheduleParserSec");
        mConversionIsMult[0] = true;
        mUnitConversion[0] = 1;
        mValidUnits[1] = pBundle.getString ("scheduleParserSecond");
        mConversionIsMult[1] = true;
        mUnitConversion[1] = 1;
        mValidUnits[2] = pBundle.getString ("scheduleParserSeconds");
        mConversionIsMult[2] = true;
        mUnitConversion[2] = 1;
        // Milliseconds is the only unit that divides, undoing the seconds-to-milliseconds step.
        mValidUnits[3] = pBundle.getString ("scheduleParserMsec");
        mConversionIsMult[3] = false;
        mUnitConversion[3] = 1000;
        mValidUnits[4] = pBundle.getString ("scheduleParserMin");
        mConversionIsMult[4] = true;
        mUnitConversion[4] = 60;
        mValidUnits[5] = pBundle.getString ("scheduleParserMinute");
        mConversionIsMult[5] = true;
        mUnitConversion[5] = 60;
        mValidUnits[6] = pBundle.getString ("scheduleParserMinutes");
        mConversionIsMult[6] = true;
        mUnitConversion[6] = 60;
        mValidUnits[7] = pBundle.getString ("scheduleParserHour");
        mConversionIsMult[7] = true;
        mUnitConversion[7] = 3600;
        mValidUnits[8] = pBundle.getString ("scheduleParserHours");
        mConversionIsMult[8] = true;
        mUnitConversion[8] = 3600;
        mValidUnits[9] = pBundle.getString ("scheduleParserDay");
        mConversionIsMult[9] = true;
        mUnitConversion[9] = 86400;
        mValidUnits[10] = pBundle.getString ("scheduleParserDays");
        mConversionIsMult[10] = true;
        mUnitConversion[10] = 86400;

    } // initUnitOfTimeValues (ResourceBundle)

    //---------------------------------------------
    // getUnitOfTimeIndex:
    //---------------------------------------------
    protected int getUnitOfTimeIndex (String pStr) {

        // Returns -1 if nothing matches. Matching ignores case and the first match wins.
        // initUnitOfTimeValues must run first.
        int result = -1;
        for (int ndx = 0; ndx < VALID_UNITS; ndx++) {
            if (pStr.equalsIgnoreCase (mValidUnits[ndx])) {
                result = ndx;
                break;
            }
        }

        return (result);

    } // getUnitOfTimeIndex (String)

    //---------------------------------------------
    /**
     * Constructor.
     * @param pDelay the number of milliseconds to the next time the task should run.
     */
    public RelativeSchedule(long pDelay) {
        // The delay counts from when this object is built, not from when a scheduler receives it.
        super(System.currentTimeMillis() + pDelay);
    } // RelativeSchedule (long)

} // RelativeSchedule
