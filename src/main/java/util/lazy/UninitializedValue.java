package util.lazy;

/**
 * Marks a lazy value that has not been computed yet.
 */
final class UninitializedValue {
    static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
