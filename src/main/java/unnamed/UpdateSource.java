/*
 * Two possible sources of an update: Fota or the file system.
 */
package unnamed;

public enum UpdateSource {
    Fota,
    FileSystem

}
