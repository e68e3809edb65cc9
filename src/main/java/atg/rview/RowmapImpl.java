package atg.rview;

/** placeholder */
public class RowmapImpl {
}
