package unnamed;

public @interface FieldOptions {
    int id();

    EncodingType strategy() default EncodingType.DEFAULT;
}
