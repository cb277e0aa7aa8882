/*
 * Shared enums and integer codes for the media framework. Event ids are grouped by base (64 for
 * sessions, 128 for sources, 192 for sinks, 256 for streams), so the families do not overlap, and
 * each EVT_MAX is one above its family's highest code. State codes are numbered per class and are
 * not interchangeable: STARTED is 3 in SourceState but 2 in SinkState and StreamState.
 */
package com.obdelix.libcnxtservice.media;

public final class MediaConstants {
    /**
     * Decides which topology list MediaAPI registers a created object in.
     */
    public enum MediaObjectType {
        Session,
        Source,
        Effect,
        Sink
    }

    public enum MediaStreamType {
        Audio,
        Video,
        SubTitle
    }

    /**
     * Keys for stream metadata: the audio keys are nested under Audio, while MinBufferSize and
     * Duration sit at the top level.
     */
    public static class MediaMetaKey {
        public static class Audio {
            public static final String SampleRate = "SampleRate";
            public static final String ChannelConfig = "ChannelConfig";
            public static final String Format = "Format";
        }

        public static final String MinBufferSize = "MinBufferSize";
        public static final String Duration = "Duration";
    }

    /**
     * Unlike its siblings this is an inner class, but its compile-time constants are still read
     * statically, as in MediaConstants.SessionEvent.EVT_STARTED.
     */
    public class SessionEvent {
        public static final int EVT_BASE = 64;
        public static final int EVT_STARTED = EVT_BASE + 2;
        public static final int EVT_PAUSED = EVT_BASE + 3;
        public static final int EVT_STOPED = EVT_BASE + 4;
        public static final int EVT_MSG = EVT_BASE + 5;
        public static final int EVT_MAX = EVT_BASE + 6;
    }

    public static class SourceState {
        public static final int ERROR = -1;
        public static final int IDEL = 0;
        public static final int PREPARED = 1;
        /**
         * Code 2 is skipped in this class.
         */
        public static final int STARTED = 3;
        public static final int PAUSED = 4;
        public static final int ENDED = 5;
    }

    public static class SourceEvent {
        public static final int EVT_BASE = 128;
        public static final int EVT_STATE_CHANGED = EVT_BASE + 1;
        public static final int EVT_MSG = EVT_BASE + 3;
        public static final int EVT_MAX = EVT_BASE + 4;
    }

    public static class StreamState {
        public static final int IDEL = 0;
        public static final int PREPARED = 1;
        public static final int STARTED = 2;
        public static final int PAUSED = 3;
    }

    public static class StreamEvent {
        public static final int EVT_BASE = 256;
        public static final int EVT_STATE_CHANGED = EVT_BASE + 1;
        public static final int EVT_BUFFER = EVT_BASE + 5;
        public static final int EVT_END = EVT_BASE + 6;
        public static final int EVT_MAX = EVT_BASE + 7;
    }

    public static class SinkState {
        public static final int ERROR = -1;
        public static final int IDEL = 0;
        public static final int PREPARED = 1;
        public static final int STARTED = 2;
        public static final int PAUSED = 3;
    }

    /**
     * AudioTrackSink sends EVT_PREPARE, EVT_START, EVT_PAUSE and EVT_STOP on its transitions.
     */
    public static class SinkEvent {
        public static final int EVT_BASE = 192;
        public static final int EVT_PREPARE = EVT_BASE + 1;
        public static final int EVT_START = EVT_BASE + 2;
        public static final int EVT_PAUSE = EVT_BASE + 3;
        public static final int EVT_STOP = EVT_BASE + 4;
        public static final int EVT_MSG = EVT_BASE + 5;
        public static final int EVT_MAX = EVT_BASE + 6;
    }
}
