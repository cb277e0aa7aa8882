package unnamed;

/** An open camera (RequestClose). */
public interface CameraHandle {
}
