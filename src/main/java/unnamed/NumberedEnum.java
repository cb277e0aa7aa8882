package unnamed;

/** An enum with a number of its own (TranslationMode). */
public interface NumberedEnum {
    int getNumber();
}
