/*
 * Chains one or more item iterators and returns each underlying GSAItem wrapped as a repository
 * version item bound to the given development line. When that line is a Workspace not yet checked
 * in, each item is wrapped as a working version item instead. Every hasNext and next call pushes
 * the line onto WorkingContext and pops it in a finally block, so the line is in effect while the
 * iterators advance and the items are built. The index only moves forward, past exhausted
 * iterators.
 */
package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.util.Iterator;

/**
 * A VersionIterator iterates over one or more iterators of version items,
 * returning each item wrapped as a repository version item for the given
 * development line.
 */

public class VersionIterator
  implements Iterator
{
  //-------------------------------------
  // constants
  //-------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/version/VersionIterator.java#2 $$Change: 651448 $";

  //-------------------------------------
  // instance members
  //-------------------------------------

  private DevelopmentLine mDevline;
  /**
   * Never null, as both constructors check, but may be empty, in which case hasNext returns false.
   */
  private Iterator[] mVersionItems;
  /**
   * Fixed at construction; a null line or any line that is not a Workspace leaves it false.
   */
  private boolean mIsWorkingVersions = false;
  private int mIndex = 0;

  //-------------------------------------
  // constructors
  //-------------------------------------

  public VersionIterator(Iterator pVersionItems, DevelopmentLine pLine)
  {
    if (pVersionItems == null)
    {
      throw new IllegalArgumentException("attempt to construct VersionIterator will null set");
    }

    mVersionItems = new Iterator[] { pVersionItems };
    mDevline = pLine;

    if (pLine instanceof Workspace)
    {
      if (!((Workspace) pLine).isCheckedIn())
      {
        mIsWorkingVersions = true;
      }
    }
  }

  public VersionIterator(Iterator[] pVersionItems, DevelopmentLine pLine)
  {
    if (pVersionItems == null)
    {
      throw new IllegalArgumentException("attempt to construct VersionIterator will null set");
    }

    mVersionItems = pVersionItems;
    mDevline = pLine;

    if (pLine instanceof Workspace)
    {
      if (!((Workspace) pLine).isCheckedIn())
      {
        mIsWorkingVersions = true;
      }
    }
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  public boolean hasNext()
  {
    push();
    try
    {

      if (getCurrentIterator() == null)
      {
        return false;
      }

      // check all iterators, until we find a next one we
      // can use
      while (!getCurrentIterator().hasNext() && mIndex + 1 < mVersionItems.length)
      {
        mIndex++;
      }

      return getCurrentIterator().hasNext();
    }
    finally
    {
      pop();
    }

  }

  public Object next()
  {
    // This hasNext call also moves mIndex onto the next non-empty iterator, with its own push and
    // pop finished before this method pushes again.
    if (!hasNext())
    {
      throw new IllegalArgumentException("no more version items");
    }

    push();
    try
    {

      GSAItem version = (GSAItem) getCurrentIterator().next();
      VersionItemDescriptor descriptor =
        ((GSAItemDescriptor) version.getItemDescriptor()).getVersionDescriptorWrapper();

      if (mIsWorkingVersions)
      {
        // The cast holds because mIsWorkingVersions is set only when mDevline is a Workspace.
        return VersionRepository.createRepositoryWorkingVersionItem(null, version, descriptor, (Workspace) mDevline);
      }

      return VersionRepository.createRepositoryVersionItem(null, version, descriptor, mDevline);
    }
    finally
    {
      pop();
    }

  }

  public void remove()
  {
    throw new UnsupportedOperationException("Method remove() not yet supported.");
  }

  //-------------------------------------

  private Iterator getCurrentIterator()
  {
    if (mVersionItems.length == 0)
    {
      return null;
    }

    return mVersionItems[mIndex];
  }

  private void push()
  {
    // A null line is neither pushed nor popped, so the WorkingContext stack stays balanced.
    if (mDevline != null)
    {
      WorkingContext.pushDevelopmentLine(mDevline);
    }
  }

  private void pop()
  {
    if (mDevline != null)
    {
      WorkingContext.popDevelopmentLine();
    }
  }
}
