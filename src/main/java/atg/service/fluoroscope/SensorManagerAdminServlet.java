package atg.service.fluoroscope;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Admin page for the sensor manager: lists sensors and listeners with checkboxes and applies a
 * submitted selection to the service, each sensor and listener, and the current session data.
 */
public class SensorManagerAdminServlet extends ServiceAdminServlet {
	
	
	//---------------------------------------------------------
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/fluoroscope/SensorManagerAdminServlet.java#2 $$Change: 651448 $";

	public SensorManagerAdminServlet(Object pService, Nucleus pNucleus) {
		super(pService, pNucleus);		
	}	
	
	
	/**
	 * Gets the sensorMgr
	 * 
	 * @return the sensorMgr
	 */
	public SensorManagerService getSensorManager() {
		
		// mService is the service handed to the constructor, and SensorManagerService creates this
		// servlet with itself.
		return ((SensorManagerService)mService);
	}

	
	/** gets the sensor enabled state, considering global settings of sensor manager */
	protected boolean isSensorConsideredEnabled(String pSensorName, DynamoHttpServletRequest pRequest, SensorSessionData pSensorSessionData) {
		
		// Order matters here. A missing or switched-off sensor reads as disabled even when the
		// global flag is on. A true global flag then wins over any session value, and without
		// session data the sensor reads as disabled.
		Sensor sensorFound = getSensorManager().getSensorByName(pSensorName);
		
		if (sensorFound == null) {
			
			if(getSensorManager().isLoggingWarning()) {
			
				getSensorManager().logWarning("Failed to find sensor " + pSensorName);
			}
			
			return(false);
		}
		
		// sensor itself turned off
		if (! sensorFound.isEnabled()) {
			
			return(false);
		}
		
		// for session, enabled is absolute true...
		if(getSensorManager().getGlobalSensorsEnabledForSession()) {
			
			return(true);
		}
		
		// otherwise rely on session data...
		if(pSensorSessionData != null) {
			
			// only an explicit true counts as enabled
			return(Boolean.TRUE.equals(pSensorSessionData.getSensorEnabledForSession(pSensorName)));
		}
		
		// default is disabled
		return(false);
	}

	/** sets the sensor enabled state, considering the global settings and setting sensor and global enabled if needed */
	protected void setSensorConsideredEnabled(String pSensorName, DynamoHttpServletRequest pRequest, SensorSessionData pSensorSessionData, boolean pEnabled) {
		
		// When the global flag is on, the sensor's own switch follows the checkbox both ways. When
		// it is off, the switch is only ever turned on here, never off. So unchecking a sensor for
		// one session leaves its shared switch on, and only the session entry records the off
		// state.
		Sensor sensorFound = getSensorManager().getSensorByName(pSensorName);
		
		if (sensorFound == null) {
			
			if(getSensorManager().isLoggingWarning()) {
			
				getSensorManager().logWarning("Failed to find sensor " + pSensorName);
			}
			
			return;
		}
		
		if(getSensorManager().getGlobalSensorsEnabledForSession()) {
			
			// set global master switch here...so the user knows what settings will be enabled
			if(pEnabled != sensorFound.isEnabled()) {
			
				sensorFound.setEnabled(pEnabled);
			}
		}
		else {
			// if not setting global switch, then turn on local switch if true
			if(pEnabled && !sensorFound.isEnabled()) {
			
				sensorFound.setEnabled(pEnabled);
			}
			
		}// end else not global
		
		// now session data reflects the enabled state...note if it got turned off, the sensor itself may be on still
		if(pSensorSessionData != null) {
			pSensorSessionData.setSensorEnabledForSession(pSensorName, pEnabled);
		}
	}
	
	/** as isSensorConsideredEnabled but for listeners */
	
	protected boolean isListenerConsideredEnabled(String pListenerName, DynamoHttpServletRequest pRequest, SensorSessionData pSensorSessionData) {
		
		// Same order of checks as isSensorConsideredEnabled, using the listener's switch and the
		// session's listener entry.
		SensorListener listenerFound = getSensorManager().getListenerByName(pListenerName);
		
		if (listenerFound == null) {
			
			if(getSensorManager().isLoggingWarning()) {
			
				getSensorManager().logWarning("Failed to find listenerFound " + pListenerName);
			}
			
			return(false);
		}
		
		// listener itself turned off
		if (! listenerFound.isEnabled()) {
			
			return(false);
		}
		
		// for session, enabled is absolute true...
		if(getSensorManager().getGlobalListenersEnabledForSession()) {
			
			return(true);
		}
		
		// otherwise rely on session data...
		if(pSensorSessionData != null) {
			
			// only an explicit true counts as enabled
			return(Boolean.TRUE.equals(pSensorSessionData.getListenerEnabledForSession(pListenerName)));
		}
		
		// default is disabled
		return(false);
	}	

	/** as setSensorConsideredEnabled but for listeners */
	protected void setListenerConsideredEnabled(String pListenerName, DynamoHttpServletRequest pRequest, SensorSessionData pSensorSessionData, boolean pEnabled) {
		
		// Same rules as setSensorConsideredEnabled, applied to the listener's switch and the
		// session's listener entry.
		SensorListener listenerFound = getSensorManager().getListenerByName(pListenerName);
		
		if (listenerFound == null) {
			
			if(getSensorManager().isLoggingWarning()) {
			
				getSensorManager().logWarning("Failed to find listener " + pListenerName);
			}
			
			return;
		}
		
		if(getSensorManager().getGlobalListenersEnabledForSession()) {
			
			// set global master switch here...so the user knows what settings will be enabled
			if(pEnabled != listenerFound.isEnabled()) {
			
				listenerFound.setEnabled(pEnabled);
			}
		}
		else {
			// if not setting global switch, then turn on local switch if true
			if(pEnabled && !listenerFound.isEnabled()) {
			
				listenerFound.setEnabled(pEnabled);
			}
			
		}// end else not global
		
		// now session data reflects the enabled state...note if it got turned off, the listener itself may be on still
		if(pSensorSessionData != null) {
			pSensorSessionData.setListenerEnabledForSession(pListenerName, pEnabled);
		}
	}
	
	/**
	 * Override super class for admin console display
	 * 
	 * @param pRequest
	 * @param pResponse
	 * @param pOut
	 * @throws javax.servlet.ServletException
	 * @throws java.io.IOException
	 */
	@Override
	protected void printAdmin(HttpServletRequest pRequest,
			HttpServletResponse pResponse, ServletOutputStream pOut)
			throws ServletException, IOException {
		
		pOut.println("<P>");

		// sort listeners by name
		SensorListener[] listeners = getSensorManager().getSensorListeners();
		// Sorts the array that getSensorListeners builds with toArray, a fresh copy, so the
		// service's own list order is untouched.
		Arrays.sort(listeners, new SensorListenerByNameComparator());		
		
		// Sensors need no sort, because the map behind this view is a TreeMap keyed by name and
		// its values come in name order.
		Map<String, Sensor> mapSensorByName = getSensorManager().getSensorsByName();		
		
		DynamoHttpServletRequest dynRequest = ServletUtil.getDynamoRequest(pRequest);
		SensorSessionData ssd = getSensorManager().getCurrentSensorSessionData(dynRequest);
		
		
		// The form always posts doUpdate=true through a hidden field. A plain visit only displays
		// the page, while every submit rewrites the state of every sensor and listener.
		if ("true".equals(pRequest.getParameter("doUpdate"))) {
			// update enabled choices...turning on what is checked and off what is not (even if this changes
			// the state of something that is not displayed).
			
			if("true".equalsIgnoreCase(pRequest.getParameter("globalEnabled"))) {
				
				// turn on global and listeners/sensors affected by it
				getSensorManager().setGlobalSensorsAndListenersEnabledForSession(true);
			}
			else {
				getSensorManager().setGlobalSensorsAndListenersEnabledForSession(false);
			}
			
			List<String> sensorNameList;
			
			// set sensor enabled, global has been set above.
			if(pRequest.getParameter("sensor") != null) {
				
				// Checked boxes arrive as repeated "sensor" values. No parameter means nothing was
				// checked, so every sensor is set disabled below.
				sensorNameList = Arrays.asList(pRequest.getParameterValues("sensor"));
			}
			else {
				sensorNameList = new ArrayList<String>(0);
			}
					
			// Loops over all registered sensors rather than the submitted names, so names in the
			// request that match no sensor are ignored.
			for(Sensor sensorCur: mapSensorByName.values()) {
				
				if(! sensorNameList.contains(sensorCur.getName())) {
					
					setSensorConsideredEnabled(sensorCur.getName(), dynRequest, ssd, false);
				}
				else {
					setSensorConsideredEnabled(sensorCur.getName(), dynRequest, ssd, true);
				}
			}
			
			List<String> listenerNameList;
			
			// set listener enabled, global has been set above.
			if(pRequest.getParameter("listener") != null) {
				
				listenerNameList = Arrays.asList(pRequest.getParameterValues("listener"));
			}
			else {
				listenerNameList = new ArrayList<String>(0);
			}
					
			for(SensorListener listenerCur: listeners) {
				
				if(! listenerNameList.contains(listenerCur.getName())) {
					
					setListenerConsideredEnabled(listenerCur.getName(), dynRequest, ssd, false);
				}
				else {
					setListenerConsideredEnabled(listenerCur.getName(), dynRequest, ssd, true);
				}
			}
			
			// now tell them to reconcile in case no sensors on etc.
			for(SensorListener listenerCur: listeners) {
				
				listenerCur.reconcile();
				if(ssd != null) {
					ssd.reconcileForSession(listenerCur, 0);
				}
			}
			
		}// end if update
		
		// Posts back to this same admin page.
		String url = formatServiceName(pRequest.getPathInfo(), pRequest);		
		
		pOut.println("<form action=\"" + ServletUtil.escapeHtmlString(url) + "\" method='POST'>");		
		
		pOut.println("<table boder=0>");
		
		pOut.println("<tr><th>Enabled</th><th>Sensor Name</th></tr>");		

		int rowCount = 0;
		
		for (Sensor sensorCur : mapSensorByName.values()) {
			
			// rowCount++ alternates row classes, starting with "even"; it is reset before the
			// listener table so both tables start alike.
			pOut.print("<tr class=\"" + (((rowCount++ % 2 ) == 0 )? "even" : "odd") + "\"><td>");
			
			pOut.println("<input type='checkbox' name='sensor' " 
					+ (isSensorConsideredEnabled(sensorCur.getName(), dynRequest, ssd) ? " checked='checked' " : "")
				     + "value = '" + sensorCur.getName() + "' " + " /></td>");
			
			
			String strSensorPath = getAbsoluteNameOf(sensorCur);
			
			// With no path the name is printed without a link, and the closing tag is written only
			// when an opening one was.
			String strSensorLinkBegin = (strSensorPath == null) 
										? ""
										: "<a href=\"" + formatServiceName(strSensorPath, pRequest) + "\">";
										
			pOut.println("<td>" + strSensorLinkBegin + sensorCur.getName() 
					+ ("".equals(strSensorLinkBegin) ? "" : "</a>") + "</td></tr>");
		}
		
				
		pOut.println("<tr><th>Enabled</th><th>Listener Name</th></tr>");	
		
		rowCount = 0;
		
		for (SensorListener listenerCur : listeners) {
			
			pOut.print("<tr class=\"" + (((rowCount++ % 2 ) == 0 )? "even" : "odd") + "\"><td>");
			
			pOut.println("<input type='checkbox' name='listener' " 
					+ (isListenerConsideredEnabled(listenerCur.getName(), dynRequest, ssd) ? " checked='checked' " : "")
				     + "value = '" + listenerCur.getName() + "' " + " /></td>");
			
			String strListenerPath = getAbsoluteNameOf(listenerCur);
			
			String strListenerLinkBegin = (strListenerPath == null) 
										? ""
										: "<a href=\"" + formatServiceName(strListenerPath, pRequest) + "\">";
										
			pOut.println("<td>" + strListenerLinkBegin + listenerCur.getName() 
					+ ("".equals(strListenerLinkBegin) ? "" : "</a>") + "</td></tr>");			
		}
		
		pOut.println("</table>");			
		
		pOut.println("<P>");
		// Rendering runs after the update block, so this box shows the global flag as just
		// submitted.
		pOut.println("<input type='checkbox' name='globalEnabled' " 
				+ (getSensorManager().getGlobalSensorsEnabledForSession() ? " checked='checked' " : "")
			     + "value = 'true' " + " />");		
		
		
		pOut.println("Make settings global to all sessions<p>");
		
		pOut.println("<input type='hidden' name='doUpdate' value='true' />");
		pOut.println("<input type='submit' value='Update Enabled' />");

		pOut.println("</form>");		

	}
	
	/** comparator to sort sensor listeners by name */
	class SensorListenerByNameComparator implements Comparator<SensorListener> {

		public int compare(SensorListener pOne, SensorListener pTwo) {
			
            // The same reference, including two nulls, compares equal; a null listener or one with
            // no name sorts first.
            if (pOne == pTwo) {
                return(0);
            }
            else if ((pOne == null) || (pOne.getName() == null)) {
                return(-1);
            }
            else
            {
                if ((pTwo == null) || (pTwo.getName() == null)) {
                    return(1);
                }
                else
                { 
                	return(pOne.getName().compareTo(pTwo.getName()));
                }
            }
		    
		}// end compare		
		
	}// end inner class

	
	
}// end class SensorManagerAdminServlet
