// Stand-in for AppleSkin's EventHandler (an event listener): only what this mod calls.
package squeek.appleskin.api.handler;

@FunctionalInterface
public interface EventHandler<T> {
    void interact(T event);
}
