package util.lazy;

import java.io.Serializable;

import support.Checks;

/**
 * Holds either a successful value or a {@link Failure} wrapping a {@link Throwable}.
 */
public abstract class Result implements Serializable {

    /**
     * Holds no members; only the single instance exists, through the private constructor.
     */
    public static final Companion companion = new Companion();

    /**
     * Successes are stored unwrapped and failures as Failure, so a successful value that is itself
     * a Failure reads as a failure.
     */
    public static Object success(Object value) {
        return value;
    }

    // Returns the exception of a failed outcome, or null for a successful one.
    public static final Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }

    // Returns `true` if the value represents a failed outcome.
    public static final boolean isFailure(Object value) {
        return value instanceof Failure;
    }

    public static final class Companion
    {
        private Companion() {
        }
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {

            this.exception = exception;
        }
        @Override
        public boolean equals(Object obj) {
            return obj instanceof Failure && Checks.areEqual(this.exception, ((Failure) obj).exception);
        }
        @Override
        public int hashCode() {
            // Expects a non-null exception, although equals accepts null through Checks.areEqual.
            return exception.hashCode();
        }
        @Override
        public String toString() {
            return "Failure(" + exception + ')';
        }
    }
}
