package atg.apache.commons.collections;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.OrderedIterator;

/**
 * Defines an iterator that operates over a <code>Map</code>
 * in a specific order but can also be traversed forwards and backwards.
 * <p>
 * This interface allows iteration through a map in a traversal order
 * that may be different from other traversal orders.
 */
public interface OrderedMapIterator extends MapIterator, OrderedIterator {

    /**
     * Checks to see if there are more elements before the
     * current position.
     *
     * @return <code>true</code> if there are more elements
     */
    boolean hasPrevious();

    /**
     * Moves to the previous element before the current position.
     * 
     * @return the previous key in the iteration
     * @throws NoSuchElementException if there is no previous element
     */
    Object previous();

}
