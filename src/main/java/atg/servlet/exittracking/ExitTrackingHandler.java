package atg.servlet.exittracking;

/**
 * Rewrites links that leave the site so that following them is recorded
 * (exit tracking).
 */
public interface ExitTrackingHandler
{
  /** Whether the URL is to be tracked */
  public boolean shouldExitTrack(String pURL);

  /** Returns the URL that records the exit and then goes to pURL */
  public String performExitTracking(String pURL);

  /** The name of the parameter that carries the exit URL */
  public String getExitTrackingParameterName();
}
