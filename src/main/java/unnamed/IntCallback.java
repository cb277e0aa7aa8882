/*
 * Abstract callback that receives one int value through onProgress.
 */
package unnamed;

public abstract class IntCallback {
    public abstract void onProgress(int value);
}
