package l0;

/**
 * A function of two arguments.
 */
public interface p_2 {
   Object k(Object first, Object second);
}
