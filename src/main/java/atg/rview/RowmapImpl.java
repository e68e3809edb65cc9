package atg.rview;

/**
 * The rowmap a subview template belongs to.
 */
public class RowmapImpl extends Rowmap {
}
