package unnamed;

/** The shared configuration that DefaultsHolder looks up once. */
public final class Config {
    private static final Config INSTANCE = new Config();

    public static Config getInstance() {
        return INSTANCE;
    }
}
