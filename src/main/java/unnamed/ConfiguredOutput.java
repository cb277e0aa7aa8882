/*
 * Immutable value tying a stream id to a deferrable surface and an output graph, with value
 * equality and a readable string form.
 */
package unnamed;

public final class ConfiguredOutput {
    public final int streamId;

    public final SurfaceHandle deferrableSurface;

    public final OutputGraph graph;

    public ConfiguredOutput(int streamId, SurfaceHandle deferrableSurface,
                            OutputGraph graph) {
        // Null check: a null surface throws NullPointerException here instead of later in
        // hashCode.
        deferrableSurface.getClass();
        this.streamId = streamId;
        this.deferrableSurface = deferrableSurface;
        this.graph = graph;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfiguredOutput)) {
            return false;
        }
        ConfiguredOutput configuredOutput = (ConfiguredOutput) other;
        // The surface is compared through EqualityUtils.equal, while the graph must be the same
        // instance.
        return this.streamId == configuredOutput.streamId && EqualityUtils.equal(this.deferrableSurface, configuredOutput.deferrableSurface) && this.graph == configuredOutput.graph;
    }

    @Override
    public final int hashCode() {
        int h = Integer.hashCode(this.streamId);
        h = h * 31 + this.deferrableSurface.hashCode();
        // The graph is not null-checked in the constructor, yet a null graph throws here. Example:
        // streamId 1 gives h = 1, then 31 + surfaceHash, then that times 31 plus graphHash.
        h = h * 31 + this.graph.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        // The stream id is rendered through StreamIds.format rather than as a bare int.
        return "ConfiguredOutput(streamId=" + StreamIds.format(streamId) + ", deferrableSurface=" + deferrableSurface + ", graph=" + graph + ')';
    }
}
