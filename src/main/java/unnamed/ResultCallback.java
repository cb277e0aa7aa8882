/*
 * Callback that receives a ResultEvent through onResult.
 */
package unnamed;

public interface ResultCallback {
   void onResult(ResultEvent event);
}
