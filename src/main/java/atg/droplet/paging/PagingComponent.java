package atg.droplet.paging;

import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * {@link atg.droplet.paging.PagingComponent PagingComponent} is a form handler 
 * component that provides paging mechanism for classes implementing 
 * {@link atg.droplet.paging.PageableFormHandler PageableFormHandler} interface. 
 * It does not store the current state of pagination as it automatically takes it
 * from the PaginableFormHandler component. When a page is opened, the page
 * number set on this component is passed to the pageableFormHandler's
 * gotoPage() method.
 * <p>
 * This form-handler's paging logic is based on the default behavior of a 
 * <code>PageableFormHandler</code> implementation, whose behavior is to manage 
 * all paging of the element collection. PagingComponent delegates all paging 
 * tasks (such as paging up or down respectively through a collection of search 
 * results) to the <code>PageableFormHandler</code> implementation.
 * 
 **/
public class PagingComponent extends GenericFormHandler {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/paging/PagingComponent.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------------------------------------
  // INSTANCE VARIABLE(S)
  //-----------------------------------------------------------------------------------------------

  /**
   * The pageable element that uses this paging component
   **/
  private PageableFormHandler mPageableFormHandler;

  /**
   * When the number whom this component sets conflicts with the pageable form handler number we
   * need to set an additional number. Otherwise this value should be kept at 0.
   **/
  private int mPageOffset;

  /**
   * the item offset
   **/
  private int mItemOffset;

  /**
   * The current page number.
   **/
  private int mCurrentPageNumber;

  //-----------------------------------------------------------------------------------------------
  // METHODS
  //-----------------------------------------------------------------------------------------------

  /**
   * Returns the current page number of the PageableFormHandler component plus
   * the page offset.
   *
   * @return value of the page number
   **/
  public int getCurrentPageNumber() {
    // Shown page is the handler's zero-based page plus the offset; with offset 1, handler page 0
    // shows as 1.
    return getPageableFormHandler().getCurrentPageNumber() + getPageOffset();
  }

  /**
   * Sets current page number. The <code>pCurrentPageNumber</code> is a number to which
   * this component will try to change the pageableFormHandler's current page index.
   * @param pCurrentPageNumber current page number
   **/
  public void setCurrentPageNumber (int pCurrentPageNumber) {
    // Only stored; it takes effect when handleOpenPage runs and is not what getCurrentPageNumber
    // returns.
    mCurrentPageNumber = pCurrentPageNumber;
  }

  /**
   * Gets the <code>offset</code> page number.
   *
   * @return the value of the offset page number
   **/
  public int getPageOffset () {
    return mPageOffset;
  }

  /**
   * Sets the page offset. It is added to the page number of the pageableFormHandler,
   * which always counts from 0, and subtracted from the current page number before it
   * is passed to the pageableFormHandler. For example, set it to 1 to number pages from 1.
   * @param pFirstPageOffset the page offset
   **/
  public void setPageOffset (int pFirstPageOffset) {
    mPageOffset = pFirstPageOffset;
  }

  /**
   * Every time we call the {@link #getFirstItemNumber getFirstItemNumber()}
   * method, this integer value is added to the result. This value is useful
   * if we want to show different numbers to the user and to the application.
   *
   * @return the value of the offset
   **/
  public int getItemOffset () {
    return mItemOffset;
  }

  /**
   * Sets the item offset, to understand more about usage of this property see
   * {@link #getItemOffset() }.
   *
   * @param pItemOffset the offset value
   **/
  public void setItemOffset (int pItemOffset) {
    mItemOffset = pItemOffset;
  }

  /**
   * @return a paging methods implementation object for the component
   **/
  public PageableFormHandler getPageableFormHandler() {
    // Every paging method dereferences this handler, so it must be set before any of them is
    // called.
    return mPageableFormHandler;
  }

  public void setPageableFormHandler (PageableFormHandler pPageableFormHandler) {
    mPageableFormHandler = pPageableFormHandler;
  }

  /**
   * Opens the page set by {@link #setCurrentPageNumber(int)}. The page offset is
   * subtracted from it and the result is kept between 0 and
   * {@link #getLastPageNumber getLastPageNumber()} before it is passed to the
   * pageableFormHandler's gotoPage() method.
   *
   * @param pRequest the request object
   * @param pResponse the response object
   * @return the return value
   * @throws IOException if an error occurred
   * @throws ServletException if an error occurred
   **/
  public boolean handleOpenPage (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws IOException, ServletException {
    // Converts the shown number back to the handler's numbering; offset 1 and requested page 3
    // give page 2.
    int searchPage = mCurrentPageNumber - getPageOffset();

    // Out-of-range requests are clamped rather than rejected, so gotoPage never receives a
    // negative number.
    if (searchPage < 0) {
      searchPage = 0;
    } else if (searchPage > getLastPageNumber()) {
      searchPage = getLastPageNumber();
    }

    return getPageableFormHandler().gotoPage(pRequest, pResponse, searchPage);
  }

  /**
   * @return the last page number
   */
  protected int getLastPageNumber () {
    // With no items this is 0, so handleOpenPage then passes page 0.
    return Math.max(getPagesCount() - 1, 0);
  }

  /**
   * @return the number of pages in the component
   **/
  public int getPagesCount () {
    int totalItems = getPageableFormHandler().getTotalItemsCount();
    int pageSize = getPageableFormHandler().getPageSize();
    int pagesCount = 0;

    // A page size of zero yields zero pages instead of a division by zero.
    if (pageSize != 0) {
      pagesCount = totalItems / pageSize;

      // Rounds up so a partial last page counts; 25 items with size 10 give 2 plus 1, that is 3
      // pages.
      if ((totalItems % pageSize) > 0) {
        pagesCount++;
      }
    }

    return pagesCount;
  }

  /**
   * @return the Total Items Count
   **/
  public int getTotalItemsCount () {
    return getPageableFormHandler().getTotalItemsCount();
  }

  /**
   * Computes the index of the first item on the current page from the
   * pageableFormHandler's page number and page size.
   *
   * @return first item number on the current page
   **/
  private int firstItemFromPageableFormHandler () {
    // Zero-based index of the page's first item; page 2 with size 10 gives 20.
    return getPageableFormHandler().getCurrentPageNumber() *  getPageableFormHandler().getPageSize();
  }

  /**
   * First item number on the current page.
   *
   * @return the value of the first item number on the current page
   **/
  public int getFirstItemNumber () {
    // The item offset is added only here; offset 1 turns 20 into 21.
    return firstItemFromPageableFormHandler() + getItemOffset();
  }

  /**
   * Last item number on the current page.
   *
   * @return the value of the last item number on the current page
   **/
  public int getLastItemNumber () {
    // The item offset is not added here; page 2, size 10, 7 items give 27, so with offset 1 the
    // pair 21 and 27 reads as a one-based inclusive range.
    return firstItemFromPageableFormHandler() + getPageableFormHandler().getCurrentSearchItemsCount();
  }
}
