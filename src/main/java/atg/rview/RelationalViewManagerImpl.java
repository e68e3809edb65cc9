package atg.rview;

/** placeholder */
public class RelationalViewManagerImpl {
}
