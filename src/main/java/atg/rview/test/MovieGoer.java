package atg.rview.test;

import atg.rview.RelationalView;

/** a person with a view of favorite snacks, for the cascade select tests of RviewTest1 */
public class MovieGoer extends Person {
  RelationalView mFavoriteSnacks;
  public MovieGoer() {}
  public MovieGoer(int pId, String pName, int pAge) { super(pId, pName, pAge); }
  public RelationalView getFavoriteSnacks() { return mFavoriteSnacks; }
  public void setFavoriteSnacks(RelationalView pFavoriteSnacks) { mFavoriteSnacks = pFavoriteSnacks; }
}
