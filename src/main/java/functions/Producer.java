package functions;

/**
 * A function of no arguments.
 */
public interface Producer {
    Object invoke();
}
