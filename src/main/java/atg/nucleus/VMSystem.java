/*
 * Exposes JVM memory figures, garbage collection, finalization and shutdown as service methods. It
 * also builds an admin servlet whose page first runs the one operation named by the op request
 * parameter, then shows a menu linking to every operation. The operation pages print memory
 * counts, the sorted system properties, and the thread-group tree walked down from the root group.
 * Menu labels come from the NucleusResources bundle, which is loaded lazily into a shared static
 * field on the first lookup.
 */
package atg.nucleus;

import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This component provides a set of functions that interface
 * with a Java VM run by the Nucleus.
 *
 *
 * @beaninfo
 *    description: An administration component that provides utilities for the VM.
 *    displayName: VMSystem
 **/

public class VMSystem extends GenericService {
  //-------------------------------------
  /** Class version string */
    
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/VMSystem.java#2 $$Change: 651448 $";

  /**
   * Stays null until the first getResource call loads it, and is then shared by every instance.
   */
  static ResourceBundle sResourceBundle;

  /**
   * Looks up a localized label by key in the bundle for the licensed default locale; for example,
   * "GC_OPERATION" gives the text of the gc link.
   */
  static String getResource(String pResourceName) {
    if (sResourceBundle == null)
      sResourceBundle = ResourceBundle.getBundle("atg.nucleus.NucleusResources", LangLicense.getLicensedDefault());
    if (sResourceBundle == null)
      return pResourceName;
    return sResourceBundle.getString(pResourceName);
  }

  /**
   * Returns the currently free memory for the Java VM
   * @beaninfo
   *    description: Free memory available in bytes.
   **/
  public long getFreeMemory(){
    // Bytes free within the heap the VM has currently reserved, not the most it could grow to.
    return Runtime.getRuntime().freeMemory();
  }

  /**
   * Returns the currently total memory for the Java VM
   * @beaninfo
   *    description: Total memory in the VM in bytes.
   **/
  public long getTotalMemory() {
    // The heap size currently reserved, which can change as the VM grows or shrinks it.
    return Runtime.getRuntime().totalMemory();
  }

  /**
   * Runs the Java VM's garbage collector.
   **/
  public void gc(){
    // Only asks the VM to collect; the collector decides how much, if anything, is reclaimed.
    Runtime.getRuntime().gc();
  };


  /**
   * Runs any object finalizers that are pending.
   **/
  public void runFinalization(){
    Runtime.getRuntime().runFinalization();
  };


  /**
   * Stops the running JVM
   **/
  public void stopVM(){
    // Ends the whole process with status 0, which stops every component and thread in this VM, not
    // just this service.
    System.exit(0);
  };


  /**
   * Create the admin servlet dynamically
   */
  protected Servlet createAdminServlet() {
    // Declared as a local class so its constructor can reach the enclosing VMSystem through
    // VMSystem.this to get the Nucleus.
    class AdminServlet extends ServiceAdminServlet {
      public AdminServlet(Object pService) {
        super(pService, VMSystem.this.getNucleus());
      }
      protected void printAdmin(HttpServletRequest pRequest,
                                HttpServletResponse pResponse,
                                ServletOutputStream pOut)
        throws ServletException, IOException
      {
        // The link base is this service's formatted name from the request path, escaped before it
        // goes into the href attributes of the menu.
        String url = escape(formatServiceName(pRequest.getPathInfo(), pRequest));
        String op = pRequest.getParameter("op");
        // At most one operation runs per request, and its output appears above the menu. A missing
        // or unknown op runs none, so only the menu is shown. The "exit" op ends the VM before any
        // menu is written.
        if ("gc".equals(op))
          performGC(pRequest, pResponse, pOut);
        else if ("finalize".equals(op))
          performFinalize(pRequest, pResponse, pOut);
        else if ("showMemoryInfo".equals(op))
          performShowMemoryInfo(pRequest, pResponse, pOut);
        else if ("listProperties".equals(op))
          performListProperties(pRequest, pResponse, pOut);
        else if ("listThreadGroups".equals(op))
          performListThreadGroups(pRequest, pResponse, pOut);
        else if ("listThreads".equals(op))
          performListThreads(pRequest, pResponse, pOut);
        else if ("exit".equals(op))
          System.exit(0);
     
        pOut.println("<h2>"+VMSystem.getResource("VM_OPERATIONS")+"</h2>");
        pOut.println("<ul>");
        pOut.println("<li><a href=\""+url+"?op=gc\">"+VMSystem.getResource("GC_OPERATION")+"</a>");
        pOut.println("<li><a href=\""+url+"?op=finalize\">"+VMSystem.getResource("RUN_FINALIZATION")+"</a>");
        pOut.println("<li><a href=\""+url+"?op=showMemoryInfo\">"+VMSystem.getResource("SHOW_MEMORY")+"</a>");
        pOut.println("<li><a href=\""+url+"?op=listProperties\">"+VMSystem.getResource("LIST_PROPERTIES")+"</a>");
        pOut.println("<li><a href=\""+url+"?op=listThreadGroups\">"+VMSystem.getResource("LIST_THREADGROUPS")+"</a>");
        pOut.println("<li><a href=\""+url+"?op=listThreads\">"+VMSystem.getResource("LIST_THREADS")+"</a>");
        pOut.println("<li><a href=\""+url+"?op=exit\">"+VMSystem.getResource("STOP_VM")+"</a>");
        pOut.println("</ul>");
      }

      void performGC(HttpServletRequest pRequest,
                     HttpServletResponse pResponse,
                     ServletOutputStream pOut)
        throws ServletException, IOException 
      {
        Runtime r = Runtime.getRuntime();
        // Free memory is sampled on each side of the collection, and Memory Reclaimed is after
        // minus before: 40 MB free before and 70 MB after shows 30 MB, and the figure goes
        // negative if other threads allocate in between.
        long membefore = r.freeMemory();
        r.gc();
        long memafter = r.freeMemory();
        pOut.println("<h2>Garbage Collection</h2>");
        pOut.println("<table border>");
        pOut.println("<tr class=\"even\"><td>Free Memory Before</td><td>" +
                           membefore+"</td></tr>");
        pOut.println("<tr class=\"odd\"><td>Free Memory After</td><td>" +
                           memafter+"</td></tr>");
        pOut.println("<tr class=\"even\"><td>Memory Reclaimed</td><td>" +
                           (memafter - membefore)+"</td></tr>");
        pOut.println("</table>");

      }

      void performFinalize(HttpServletRequest pRequest,
                     HttpServletResponse pResponse,
                     ServletOutputStream pOut)
        throws ServletException, IOException 
      {
        Runtime r = Runtime.getRuntime();
        long membefore = r.freeMemory();
        // Uses the same before/after bracketing as performGC, but around runFinalization instead
        // of a collection.
        r.runFinalization();
        long memafter = r.freeMemory();
        pOut.println("<h2>Running finalizations</h2>");
        pOut.println("<table border>");
        pOut.println("<tr class=\"even\"><td>Free Memory Before</td><td>" +
                           membefore+"</td></tr>");
        pOut.println("<tr class=\"odd\"><td>Free Memory After</td><td>" +
                           memafter+"</td></tr>");
        pOut.println("<tr class=\"even\"><td>Memory Reclaimed</td><td>" +
                           (memafter - membefore)+"</td></tr>");
        pOut.println("</table>");

      }

      void performShowMemoryInfo(HttpServletRequest pRequest,
                     HttpServletResponse pResponse,
                     ServletOutputStream pOut)
        throws ServletException, IOException 
      {
        Runtime r = Runtime.getRuntime();
        pOut.println("<h2>Current Memory Information</h2>");
        pOut.println("<table border>");
        pOut.println("<tr class=\"even\"><td>Free Memory</td><td>" +
                           r.freeMemory()+"</td></tr>");
        pOut.println("<tr class=\"odd\"><td>Total Memory</td><td>" +
                           r.totalMemory()+"</td></tr>");
        pOut.println("</table>");
      }

      void performListProperties(HttpServletRequest pRequest,
                                 HttpServletResponse pResponse,
                                 ServletOutputStream pOut)
        throws ServletException, IOException 
      {
        pOut.println("<h2>System Properties</h2>");
        pOut.println("<table border>");
        pOut.println("<tr><th>Property Name</th><th>Property Value</th></tr>");
        Properties p = System.getProperties();
        // The key array is sized from the property count, filled from the key set, and sorted so
        // the rows appear in alphabetical order.
        int size = p.size();
        String keys[] = new String[size];
        p.keySet().toArray(keys);
        Arrays.sort(keys);
        for (int i = 0; i < size; ++i) {
          String key = keys[i];
          String value = p.getProperty(key);
          // Rows alternate between the even and odd classes by index, starting with even for the
          // first sorted key.
          pOut.println("<tr class=\""+(i%2==0? "even" : "odd") + "\"><td>" + key + 
                     "</td><td>" + value + "</td></tr>");
        }
        pOut.println("</table>");
      } 

      void performListThreadGroups(HttpServletRequest pRequest,
                                 HttpServletResponse pResponse,
                                 ServletOutputStream pOut)
        throws ServletException, IOException 
      {
        pOut.println("<h2>Thread Groups</h2>");
        // Starts from the root group so the tree covers every group in the VM, not only the
        // current thread's.
        ThreadGroup tg = getRootThreadGroup();
        pOut.println("<ul>");
        listThreadGroup(tg, pOut);
        pOut.println("</ul>");
      }

      void performListThreads(HttpServletRequest pRequest,
                                 HttpServletResponse pResponse,
                                 ServletOutputStream pOut)
        throws ServletException, IOException 
      {
        pOut.println("<h2>Threads</h2>");
        ThreadGroup tg = getRootThreadGroup();
        pOut.println("<ul>");
        listThreads(tg, pOut);
        pOut.println("</ul>");
      }

      /**
       * Climbs the parent links from the current thread's group until getParent returns null; that
       * top group is the root.
       */
      ThreadGroup getRootThreadGroup() {
        Thread t = Thread.currentThread();
        ThreadGroup tg = t.getThreadGroup();
        for (;;) {
          ThreadGroup parent = tg.getParent();
          if (parent == null)
            break;
          tg = parent;
        }
        return tg;
      }

      void listThreadGroup(ThreadGroup pGroup, ServletOutputStream pOut)
        throws IOException 
      {
        // The header shows the group's name, its estimated active thread count and its maximum
        // priority, and adds the daemon and destroyed flags only when they are set.
        pOut.print("<li><b>" + pGroup.getName() + "</b>");
        pOut.print("  (activeCount: " + pGroup.activeCount() 
                        + "  maxPriority: " + pGroup.getMaxPriority());
        if (pGroup.isDaemon())
          pOut.print("  daemon");
        if (pGroup.isDestroyed())
          pOut.print("  destroyed");
        pOut.println(")");

        pOut.println("<ul>");
        // activeGroupCount is only an estimate, so the loop runs to the count that enumerate
        // actually stored. With recurse false, only direct subgroups are listed at this level;
        // deeper groups come from the recursive call, each nested in its own list.
        int count = pGroup.activeGroupCount();
        ThreadGroup tg[] = new ThreadGroup [count];
        count = pGroup.enumerate(tg, false);
        for (int i = 0; i < count; ++i)
          listThreadGroup(tg[i], pOut);

        pOut.println("</ul>");
      }

      void listThreads(ThreadGroup pGroup, ServletOutputStream pOut)
        throws IOException 
      {
        pOut.print("<li>ThreadGroup <b>" + pGroup.getName() + "</b>");
        pOut.print("  (activeCount: " + pGroup.activeCount() 
                        + "  maxPriority: " + pGroup.getMaxPriority());
        if (pGroup.isDaemon())
          pOut.print("  daemon");
        if (pGroup.isDestroyed())
          pOut.print("  destroyed");
        pOut.println(")");

        pOut.println("<ul>");
        // Uses the same pattern for threads: the array is sized from activeCount, the loop bound
        // is what enumerate filled, and only direct members are taken, so each thread is printed
        // once, under its own group.
        int count = pGroup.activeCount();
        Thread th[] = new Thread [count];
        count = pGroup.enumerate(th, false);
        for (int i = 0; i < count; ++i) {
          Thread t = th[i];
          // Each thread line gives its name and priority, and adds alive, daemon or interrupted
          // only when that flag is true.
          pOut.print("<li>Thread <b>" + t.getName() + "</b>");
          pOut.print("  (priority: " + t.getPriority());
          if (t.isAlive())
            pOut.print("  alive");
          if (t.isDaemon())
            pOut.print("  daemon");
          if (t.isInterrupted())
            pOut.print("  interrupted");
          pOut.println(")");
        }

        // After the group's own threads, recurses into each direct subgroup, nesting its list
        // inside this one.
        count = pGroup.activeGroupCount();
        ThreadGroup tg[] = new ThreadGroup [count];
        count = pGroup.enumerate(tg, false);
        for (int i = 0; i < count; ++i)
          listThreads(tg[i], pOut);

        pOut.println("</ul>");
      }
    }
    // Each call builds a new servlet instance bound to this service.
    return new AdminServlet(this);
  }
}
