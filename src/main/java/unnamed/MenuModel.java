package unnamed;

/** A menu that an ActionListener checks and follows. */
public interface MenuModel {
}
