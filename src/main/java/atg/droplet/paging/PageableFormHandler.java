package atg.droplet.paging;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/** 
 * {@link atg.droplet.paging.PageableFormHandler PageableFormHandler} interface 
 * is designed for the {@link atg.droplet.paging.PagingComponent PagingComponent} 
 * and contains paging methods necessary for implementation of general pagination 
 * objects. Components that need to provide paging feature with 
 * {@link atg.droplet.paging.PagingComponent PagingComponent} may implement this 
 * interface.
 *
 **/
public interface PageableFormHandler {
  /**
   * Interface fields are implicitly static and final, so implementors share this constant. Page
   * numbers in this contract start at zero; PagingComponent keeps the number it passes to gotoPage
   * at zero or above, and treats a page size of zero as zero pages, so a non-positive size yields
   * no usable paging.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/paging/PageableFormHandler.java#2 $$Change: 651448 $";

  /**
   * This method should return the number of the curent page starting from zero. 
   **/
  public int getCurrentPageNumber();

  /**
   * This method should change the number of the current page that is kept in the 
   * persistent state of the handler. It is called by
   * {@link atg.droplet.paging.PagingComponent PagingComponent} to open a page.
   * 
   * @param pRequest - DynamoHttpServletRequest request 
   * @param pResponse - DynamoHttpServletResponse response 
   * @param pNewPageNumber - new page number
   * @returns true if the page was successfully changed or false otherwise
   **/
  public boolean gotoPage (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, int pNewPageNumber)
    throws ServletException, IOException;

  /**
   * This method should return the total size of the collection of items to be paged
   * @returns the total number of items the paging is done on
   **/
  public int getTotalItemsCount ();

  /**
   * This method should get the size of the page to be used by {@link atg.droplet.paging.PagingComponent PagingComponent}. The returned 
   * value should be greater than zero.
   * @returns the size of the page
   **/
  public int getPageSize();
  
  /**
   * This method returns the size of the set of elements on the current page.  
   * @returns the size of the current search collection
   */
  public int getCurrentSearchItemsCount();
}
