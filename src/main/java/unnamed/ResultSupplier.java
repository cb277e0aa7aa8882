/*
 * A BaseListener that produces a value on demand through invoke.
 */
package unnamed;

public interface ResultSupplier extends BaseListener {

   Object invoke();

}
