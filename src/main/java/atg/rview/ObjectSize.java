package atg.rview;

/** placeholder */
public class ObjectSize {
}
