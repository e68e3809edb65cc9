package atg.core.util;

/**
 * The Doubly-LinkedList element interface. Implementations should
 * maintain a linked list of elements as well as a reference if
 * desired to the data.
 */
public interface LLElement {
  /**
   * The setters return an LLElement, but this interface leaves open which element that is.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/LLElement.java#2 $$Change: 651448 $";

  /**
   * Get the next element in the list.
   */
  LLElement nextElement();

  /**
   * Set the next element in the list.
   */
  LLElement setNextElement(LLElement pNext);

  /**
   * Get the previous element in the list.
   */
  LLElement previousElement();

  /**
   * Set the previous element in the list.
   */
  LLElement setPreviousElement(LLElement pPrevious);
}
