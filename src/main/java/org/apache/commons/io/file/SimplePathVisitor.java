package org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.util.Objects;

import org.apache.commons.io.build.AbstractSupplier;
import org.apache.commons.io.function.IOBiFunction;

/**
 * Like {@link SimpleFileVisitor} but for {@link Path}.
 */
public abstract class SimplePathVisitor extends SimpleFileVisitor<Path> implements PathVisitor {

    /**
     * Builds instances of {@link SimplePathVisitor}.
     */
    public abstract static class AbstractBuilder<T, B extends AbstractSupplier<T, B>> extends AbstractSupplier<T, B> {

        /**
         * Null means the visitor falls back to SimpleFileVisitor's behaviour; see the builder
         * constructor.
         */
        private IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction;

        /**
         * Gets the visitFileFailedFunction.
         * @return the visitFileFailedFunction or null.
         */
        public IOBiFunction<Path, IOException, FileVisitResult> getVisitFileFailedFunction() {
            return visitFileFailedFunction;
        }

        /**
         * Returns this builder for chaining; passing null restores the default behaviour.
         */
        public B setVisitFileFailedFunction(final IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction) {
            this.visitFileFailedFunction = visitFileFailedFunction;
            return asThis();
        }
    }

    private final IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction;

    /**
     * Constructs a new instance.
     */
    public SimplePathVisitor() {
        // The default defers to SimpleFileVisitor.visitFileFailed, which rethrows exc, so one
        // unreadable file ends the walk.
        this.visitFileFailedFunction = (path, exc) -> super.visitFileFailed(path, exc);
    }

    /**
     * Constructs a new instance.
     *
     * @param builder With settings.
     */
    public SimplePathVisitor(final AbstractBuilder<?, ?> builder) {
        // A builder without a function gets the same rethrowing default instead of failing.
        this.visitFileFailedFunction = builder.visitFileFailedFunction != null ? builder.visitFileFailedFunction : (path, exc) -> super.visitFileFailed(path, exc);
    }

    /**
     * Constructs a new instance.
     *
     * @param visitFileFailedFunction Called when {@link #visitFileFailed(Path, IOException)} is invoked.
     */
    public SimplePathVisitor(final IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction) {
        // Unlike the builder route, null is rejected here with a NullPointerException naming the
        // parameter.
        this.visitFileFailedFunction = Objects.requireNonNull(visitFileFailedFunction, "visitFileFailedFunction");
    }

    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException {
        // The function's result steers the walk, and any IOException it throws ends it.
        return visitFileFailedFunction.apply(file, exc);
    }

}
