package ads.display;

/**
 * Fills the injected fields of an existing object.
 */
public interface MemberInjector<T> {
    void inject(T instance);
}
