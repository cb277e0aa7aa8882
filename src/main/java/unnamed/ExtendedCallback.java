/*
 * Interface that extends BaseObserver and adds no methods of its own.
 */
package unnamed;

public interface ExtendedCallback extends BaseObserver {

}
