/*
 * Copies the six component slots of a callback registry into typed final fields. A slot holding
 * the wrong type throws ClassCastException during construction.
 */
package unnamed;

public final class ComponentBundle {
    public final FirstComponent first;
    public final SecondComponent second;
    public final ThirdComponent third;
    public final FourthComponent fourth;
    public final FifthComponent fifth;
    public final SixthComponent sixth;

    public ComponentBundle(CallbackRegistry callbacks) {
        // References are taken once, so later reassignment of the registry's slots is not
        // reflected here.
        this.first = (FirstComponent) callbacks.first;
        this.second = (SecondComponent) callbacks.second;
        this.third = (ThirdComponent) callbacks.third;
        this.fourth = (FourthComponent) callbacks.fourth;
        this.fifth = (FifthComponent) callbacks.fifth;
        this.sixth = (SixthComponent) callbacks.sixth;
    }
}
