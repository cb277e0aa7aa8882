/*
 * Declares a single accessor that hands out a BaseListener delegate.
 */
package unnamed;

public interface FunctionDelegateProvider {

   BaseListener getFunctionDelegate();

}
