package unnamed;

/** Adds items to a MenuHost's menu. */
public interface MenuProvider {
}
