/*
 * Stand-in for the ObjectSpace JGL interface com.objectspace.jgl.BinaryPredicate
 * (used by atg.repository.content.OrderedComparator). Only the member its
 * user implements.
 */
package com.objectspace.jgl;

import java.io.Serializable;

/**
 * A predicate over two objects, such as an ordering used when sorting.
 */
public interface BinaryPredicate extends Serializable {

  /**
   * Returns the predicate's result for the two objects.
   */
  boolean execute(Object pFirst, Object pSecond);
}
