package unnamed;

public @interface FieldOptions {
    int id();

    DefaultOption strategy() default DefaultOption.DEFAULT;
}
