package atg.servlet;

import atg.repository.RepositoryItem;

/**
 *
 *
 * <p>This is a per-thread context for the servlet request, response
 * and user profile.  
 *
 *
 */
class ServletThreadContext
{
  //-------------------------------------
  // M e m b e r s
  //-------------------------------------

  //-------------------------------------
  DynamoHttpServletRequest  mRequest;
  DynamoHttpServletResponse mResponse;
  /**
   * Fields are unsynchronized; each instance belongs to a single thread.
   */
  RepositoryItem mUserProfile;
  

  //-------------------------------------
  // c o n s t r u c t o r s
  //-------------------------------------

  //-------------------------------------
  /**
   * basic constructor
   */
  public ServletThreadContext()
  {
  }

  //-------------------------------------
  // m e t h o d s
  //-------------------------------------

  public DynamoHttpServletRequest setRequest( DynamoHttpServletRequest pReq )
  {
    // Returns the previous request so a caller that binds a new one can put the old one back when
    // it is done, which lets bindings nest.
    DynamoHttpServletRequest old = mRequest;
    mRequest = pReq;
    return old;
  }
  
  public DynamoHttpServletRequest getRequest()
  {
    return mRequest;
  }
  
  public DynamoHttpServletResponse setResponse( DynamoHttpServletResponse pResponse )
  {
    // Same contract as setRequest: the old response is returned for restoring.
    DynamoHttpServletResponse old = mResponse;
    mResponse = pResponse;
    return old;
  }
  
  public DynamoHttpServletResponse getResponse()
  {
    return mResponse;
  }
  
  //-------------------------------------
  /** 
   * setUserProfile method call
   * 
   * The setUserProfile method call sets the current User Profile for this
   * thread.
   * 
   * @param pUserProfile RepositoryItem
   * @return the previously bound user profile
   */
  public RepositoryItem setUserProfile( RepositoryItem pUserProfile )
  {
    // Same contract as setRequest: the old profile is returned for restoring.
    RepositoryItem old = mUserProfile;
    mUserProfile = pUserProfile;
    return old;
  }

  //-------------------------------------
  /** 
   * getUserProfile method call
   * 
   * The getUserProfile method call returns the user profile bound to 
   * this thread.
   *
   * @return the state of the User Profile
   */
  public RepositoryItem getUserProfile()
  {
    return mUserProfile;
  }
}
