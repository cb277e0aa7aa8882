package unnamed;

/** Where an image is picked from. */
public enum ImageSource {
    GALLERY,
    CAMERA
}
