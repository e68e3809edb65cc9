package atg.rview;

/** placeholder */
public class RelationalViewImpl {
}
