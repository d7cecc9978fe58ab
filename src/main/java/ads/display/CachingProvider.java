package ads.display;

/**
 * Wraps a provider so that its instance is made once, on the first get(), and then shared.
 */
public final class CachingProvider<T> implements InstanceProvider<T> {
    private final InstanceProvider<T> provider;
    private volatile T instance;

    private CachingProvider(InstanceProvider<T> provider) {
        this.provider = provider;
    }

    public static <T> InstanceProvider<T> create(InstanceProvider<T> provider) {
        return new CachingProvider<>(provider);
    }

    @Override
    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = provider.get();
                }
            }
        }
        return instance;
    }
}
