package util.lazy;

/**
 * The single unit value, for results that carry no value.
 */
public final class q_2 {
    public static final q_2 a = new q_2();

    private q_2() {
    }
}
