package atg.rview;

/** placeholder */
public class TypeInfoMap {
}
