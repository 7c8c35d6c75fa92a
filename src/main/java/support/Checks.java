/*
 * areEqual is true when both are null or first.equals(second) holds.
 */
package support;

/**
 * Null-safe comparisons.
 */
public abstract class Checks {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
