/*
 * Presents a collection of development line repository items as read-only development lines,
 * wrapping each item through the factory only when an iterator reaches it. Size and emptiness come
 * straight from the wrapped collection, while contains, toArray and containsAll each walk a fresh
 * iterator, so every such call wraps all items again. Every mutating method throws
 * UnsupportedOperationException.
 */
package atg.versionmanager.impl.util;

import atg.repository.MutableRepositoryItem;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.DevelopmentLineFactoryRepositoryImpl;
import atg.versionmanager.util.RepositoryItemCollection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A read-only collection of development lines over a collection of development line repository
 * items: each item is wrapped by the factory as it is reached.
 */
public class DevelopmentLineCollection
  implements Collection, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/versionmanager/impl/util/DevelopmentLineCollection.java#2 $$Change: 651448 $";

  protected RepositoryItemCollection m_wrappedCollection;
  protected DevelopmentLineFactoryRepositoryImpl m_factory;

  /**
   * Keeps both references as given; the factory also supplies the version manager used to log wrap
   * failures.
   */
  public DevelopmentLineCollection(RepositoryItemCollection pWrappedCollection,
                                   DevelopmentLineFactoryRepositoryImpl pFactory) {
    m_wrappedCollection = pWrappedCollection;
    m_factory = pFactory;
  }

  /** wraps an item as a line; null (logged) if that fails */
  protected DevelopmentLine wrap(Object pItem) {
    try {
      return m_factory.createLineWrapper((MutableRepositoryItem)pItem);
    }
    catch (VersionException e) {
      if (m_factory.getVersionManager().isLoggingError())
        m_factory.getVersionManager().logError(e);
      return null;
    }
  }

  /**
   * Counts the items, not the successful wraps, so an item whose wrapping failed still counts and
   * shows up as a null element from the iterator and toArray.
   */
  public int size() {
    return m_wrappedCollection.size();
  }

  public boolean isEmpty() {
    return m_wrappedCollection.isEmpty();
  }

  public boolean contains(Object o) {
    // Only a DevelopmentLine can match; the search is linear, asking o.equals of each newly
    // wrapped line.
    if (!(o instanceof DevelopmentLine))
      return false;
    Iterator iter = iterator();
    while (iter.hasNext()) {
      if (o.equals(iter.next()))
        return true;
    }
    return false;
  }

  public Iterator iterator() {
    final Iterator items = m_wrappedCollection.iterator();
    // Each next call wraps the next item afresh; remove is refused so the wrapped collection is
    // never changed through this view.
    return new Iterator() {
      public boolean hasNext() { return items.hasNext(); }
      public Object next() { return wrap(items.next()); }
      public void remove() { throw new UnsupportedOperationException(); }
    };
  }

  public Object[] toArray() {
    return toList().toArray();
  }

  public Object[] toArray(Object[] a) {
    return toList().toArray(a);
  }

  List toList() {
    List list = new ArrayList();
    Iterator iter = iterator();
    while (iter.hasNext())
      list.add(iter.next());
    return list;
  }

  /**
   * An empty c gives true; otherwise each element costs one full pass through contains.
   */
  public boolean containsAll(Collection c) {
    Iterator iter = c.iterator();
    while (iter.hasNext()) {
      if (!contains(iter.next()))
        return false;
    }
    return true;
  }

  public boolean add(Object o) { throw new UnsupportedOperationException(); }
  public boolean remove(Object o) { throw new UnsupportedOperationException(); }
  public boolean addAll(Collection c) { throw new UnsupportedOperationException(); }
  public boolean removeAll(Collection c) { throw new UnsupportedOperationException(); }
  public boolean retainAll(Collection c) { throw new UnsupportedOperationException(); }
  public void clear() { throw new UnsupportedOperationException(); }
}
