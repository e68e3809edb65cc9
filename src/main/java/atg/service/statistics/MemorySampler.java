package atg.service.statistics;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A statistics collection service that records the samples in memory.   A
 * circular buffer is used to store the samples in memory.
 * <P>
 * Use the <code>SampleListSize</code> property to set the size of the
 * sample list.   A larger number of samples will result in more memory
 * being used.
 * 
 */

public class MemorySampler
  extends GenericService
  implements SampleListener
{
  //-----------------------------------------
  /*
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/statistics/MemorySampler.java#2 $$Change: 651448 $";


  //-----------------------------------------
  // member variables
  //-----------------------------------------

  /**
   *holds the value of property sampleListSize.
   */
  int mSampleListSize = 20;

  /**
   *Using the accessor methods lets the sample list size be increased.
   **/
  public void setSampleListSize (int pSampleListSize)  {
    mSampleListSize = pSampleListSize; 
  }
  public int getSampleListSize () {
    return mSampleListSize; 
  }
  
  //-------------------------------------
  int mSampleCount;
  public int getSampleCount () {
    return mSampleCount; 
  }
  
  //--------------------------------------
  SampleEvent[] mSamples;
  /**
   * mHead is the next slot to write and also one past the most recent sample.
   */
  int mHead;           // Next slot to be written
    
  //--------------------------------------
  /**
   * accept sample and store it in the circular buffer.
   */
  public synchronized void acceptSample (SampleEvent pSampleEvent) {
    // This requires doStartService to have allocated mSamples. Once the buffer is full the oldest
    // slot is overwritten. Example: with size 3, after 4 samples mHead is 1, slot 0 holds the
    // newest, and the count stays at 3.
    mSamples[mHead] = pSampleEvent;
    mHead = (mHead + 1) % mSamples.length;        
    if (mSampleCount < mSamples.length)
      mSampleCount++;
  }

  //--------------------------------------
  public synchronized void doStartService () {
    // The list size is read only here, so a changed sampleListSize takes effect on the next start.
    mSamples = new SampleEvent[mSampleListSize];
    mHead = 0;
    mSampleCount = 0;
  }
    
  //--------------------------------------
  /**
   * creates the administration servlet that shows the recorded samples.
   */
  protected Servlet createAdminServlet() 
  {
    class AdminServlet 
      extends ServiceAdminServlet {
      
      public AdminServlet (Object pService) {
        super (pService, MemorySampler.this.getNucleus ());
      }
      
      protected void printAdmin (HttpServletRequest pRequest,
			         HttpServletResponse pResponse,
			         ServletOutputStream pOut) 
        throws ServletException, IOException 
      {
        pOut.println ("<h2>Recorded Samples</h2>");
        pOut.println ("<table border>");
          
        if (mSampleCount > 0) {
          // Column headers come from the most recent event. The layout assumes every event carries
          // the same services and properties in the same order.
          int mostRecent = mHead - 1;
          if (mostRecent < 0)
            mostRecent = mSamples.length - 1;
          SampleEvent l = mSamples[mostRecent];

          if (l != null) {
            pOut.print ("<tr>");
            pOut.print ("<th>Time</th>");
            for (int i = 0; i < l.getSampleCount(); i++) {
              Sample s = l.getSample(i);
              pOut.print ("<th colspan=3>");
              pOut.print (formatServiceLink (s.getServiceName(), pRequest));
              pOut.print (s.getServiceName());
              pOut.print ('.');
              pOut.print (s.getPropertyName());
              pOut.print ("</th>");
            }
            pOut.println ("</tr>");

            pOut.print ("<tr>");
            pOut.print ("<th></th>");
            for (int i = 0; i < l.getSampleCount(); i++)
              pOut.print ("<th>Value</th><th>Delta</th><th>DeltaRate</th>");
            pOut.println ("</tr>");
          }
        }

        // Rows are listed newest first, walking backwards and wrapping from slot 0 to the last
        // slot.
        int ix = mHead - 1;
        if (ix < 0)
          ix = mSamples.length - 1;

        for (int i = 0; i < mSampleCount; i++) {
          pOut.print ("<tr>");

          SampleEvent l = mSamples[ix];
          // An empty slot prints an empty row.
          if (l != null) {
            if (l.getSampleCount() > 0) {
              // The row time is taken from the event's first sample. Events without samples get no
              // time cell.
              Date d = new Date (l.getSample(0).getTimestamp());
              pOut.print ("<th>");
              pOut.print (d.toString());
              pOut.print ("</th>");
            }
            for (int j = 0; j < l.getSampleCount(); j++) {
              Sample s = l.getSample(j);
              pOut.print ("<th>");
              pOut.print (s.getValue().toString());
              pOut.print ("</th><th>");
              pOut.print (s.getDelta());
              pOut.print ("</th><th>");
              pOut.print (s.getDeltaRate());
              pOut.print ("</th>");
            }
          }

          pOut.println ("</tr>");

          if (--ix < 0)
            ix = mSamples.length - 1;
        }

        pOut.println ("</table>");
      }
    }
            
    return new AdminServlet (this);
  }

}

// EOF
