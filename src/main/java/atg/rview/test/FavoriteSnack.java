package atg.rview.test;

import atg.rview.RelationalView;

/** a snack a movie goer likes: the movie goer's id, the snack name, and the view of the snack */
public class FavoriteSnack {
  int mMovieGoerId;
  String mSnackName;
  RelationalView mSnack;
  public FavoriteSnack() {}
  public FavoriteSnack(String pSnackName) { mSnackName = pSnackName; }
  public int getMovieGoerId() { return mMovieGoerId; }
  public void setMovieGoerId(int pMovieGoerId) { mMovieGoerId = pMovieGoerId; }
  public String getSnackName() { return mSnackName; }
  public void setSnackName(String pSnackName) { mSnackName = pSnackName; }
  public RelationalView getSnack() { return mSnack; }
  public void setSnack(RelationalView pSnack) { mSnack = pSnack; }
  public String toString() { return "FavoriteSnack(" + mMovieGoerId + ", " + mSnackName + ")"; }
}
