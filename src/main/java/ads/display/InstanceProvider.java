package ads.display;

/**
 * Provides an instance of the SDK's object graph.
 */
public interface InstanceProvider<T> {
    T get();
}
