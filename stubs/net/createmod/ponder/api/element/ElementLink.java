// Stand-in for Ponder's ElementLink: only what More Aero Links calls.
package net.createmod.ponder.api.element;

public class ElementLink<T> {
    private final T element;

    public ElementLink(T element) { this.element = element; }

    public T get() { return element; }
}
