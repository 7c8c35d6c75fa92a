package util.lazy;

/**
 * Represents a value with lazy initialization.
 */
public interface Lazy {
    /**
     * Returns {@code true} if a value for this Lazy instance has already been initialized, and {@code false} otherwise.
     */
    boolean isInitialized();

    /**
     * Gets the lazily initialized value of the current Lazy instance.
     */
    Object getValue();
}
