/*
 * Exposes a CortexIntrospectorImpl as a Nucleus service. Lookup and registration pass straight to
 * one private introspector instance, and the admin servlet shows that instance's cache as an HTML
 * table.
 */
package atg.cortex;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CortexIntrospectorService 
	extends GenericService 
	implements CortexIntrospector {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/CortexIntrospectorService.java#2 $$Change: 651448 $";
	/**
	 * Every lookup and registration goes through this one instance, so its cache lasts as long as
	 * the service.
	 */
	CortexIntrospectorImpl mIntrospector = new CortexIntrospectorImpl();
	public CortexIntrospectorService() {
		super();}
	public Cortex getCortex(Class pClass) {
		return mIntrospector.getCortex(pClass);}
	public void registerCortex(Class pClass, Cortex pCortex) {
		mIntrospector.registerCortex(pClass, pCortex);}
	protected Servlet createAdminServlet() {
		// A local inner class, so printAdmin can reach the enclosing service's introspector and
		// Nucleus through CortexIntrospectorService.this.
		class AdminServlet extends ServiceAdminServlet {
			public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/cortex/CortexIntrospectorService.java#2 $$Change: 651448 $";
			public AdminServlet(Object pService) {
				super(pService, CortexIntrospectorService.this.getNucleus());}
			protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) throws
				ServletException,
				IOException {
				pOut.println("<h2>Cached Cortex Objects</h2>");
				pOut.println("<table border>");
				pOut.println("<tr><th>Class</th><th>Cortex</th></tr>");
				// Each row pairs a cached class with the Cortex stored for it, and both are
				// rendered through formatObject with the current request.
				Dictionary d = CortexIntrospectorService.this.mIntrospector.getCache();
				Enumeration e = d.keys();
				while (e.hasMoreElements()) {
					Class cl = (Class) e.nextElement();
					Cortex c = (Cortex) d.get(cl);
					pOut.print("<tr><td>");
					pOut.print(formatObject(cl, pRequest));
					pOut.print("</td><td>");
					pOut.print(formatObject(c, pRequest));
					pOut.println("</td></tr>");}
				pOut.println("</table>");}}
		return new AdminServlet(this);}}
