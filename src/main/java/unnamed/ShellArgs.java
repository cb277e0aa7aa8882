package unnamed;

import java.util.HashSet;
import java.util.Set;

/** The engine's start flags (FlutterShellArgs' role), as a host activity picks them. */
public final class ShellArgs {
    public Set<String> args = new HashSet<>();
}
