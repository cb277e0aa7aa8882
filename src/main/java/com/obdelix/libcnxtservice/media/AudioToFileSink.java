/*
 * Records one audio stream into a WAV file and can pass the finished file to the Android media
 * scanner. init must run first because it sets mMediaAPI and mConnection, which the later calls
 * use. onStreamPrepare creates the file and writes a 44-byte header with zero sizes. onStreamStart
 * enables writing, onStreamBuffer appends the raw sample bytes, and the stop path seeks back to
 * fill in the two size fields. The stream callbacks synchronize on mStateLock around the
 * mSinkState machine, while the scanner calls synchronize on the MediaScannerConnection itself.
 */
package com.obdelix.libcnxtservice.media;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obdelix.libcnxtservice.R;
import com.obdelix.libcnxtservice.SmartLog;
import com.obdelix.libcnxtservice.utils.Helper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class implements a media stream sink that writes audio data to a WAV file.
 */

public class AudioToFileSink implements IMediaSink, MediaScannerConnection.MediaScannerConnectionClient {
	private static final String TAG = "AudioToFileSink";
	/**
	 * Resolved once when the class loads; the trailing slash lets it serve as a folder path, and
	 * init can replace it.
	 */
	private static final String DEFAULT_DUMP_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/";
	private static final String SAMPLE_PREFIX = "record";
	private static final String DATE_FORMAT = "yyyyMMddHHmmss";
	public static final String STREAM_NAME_AUDIO = "IN_AUDIO_FILE";
	public static final int STREAM_INDEX_AUDIO = 0;
    public static final String INIT_KEY_DUMP_FILE_PATH = "INIT_KEY_DUMP_FILE_PATH";
    public static final String INIT_KEY_ENABLE_SCAN = "INIT_KEY_ENABLE_SCAN";
    public static final String INIT_KEY_STATIC_FILE_NAME = "INIT_KEY_STATIC_FILE_NAME";

	/**
	 * Index given by init and reported by getId and by the input stream meta; it is -1 until init
	 * runs.
	 */
	private int mId = -1;
	private MediaAPI mMediaAPI;
	/**
	 * Set by connect when an audio stream is accepted, and cleared by disconnectInputStream.
	 */
	private MediaStreamMeta mConnectedStreamMeta = null;
	/**
	 * When false, onStreamBuffer still releases buffers but writes nothing, so the file and
	 * mTotalSize stop growing while the timing goes on.
	 */
	private boolean mEnabled = true;

	/**
	 * Open from a successful prepare until stop; onStreamStart will not enter the started state
	 * unless this is non-null.
	 */
	private RandomAccessFile mWriter = null;
	
	// 0 = stopped, 1 = prepared, 2 = started, 3 = paused, -1 = error
	private int mSinkState = 0;
	private final Object mStateLock = new Object();

	private File mSampleFile = null;
	/**
	 * Count of audio data bytes written since the last prepare; stop writes it as the WAV data
	 * size, and writes it plus 36 as the RIFF size.
	 */
	private int mTotalSize = 0;

	private String mDumpFolderPath = DEFAULT_DUMP_FOLDER_PATH;
	private boolean mIsScanEnabled = false;
    private String mDumpStaticFileName = null;
    private MediaScannerConnection mConnection;
    private onMediaScannerCompleted mScannerCompleteListener = null;

	/**
	 * Recorded milliseconds, added to on every stop and cleared only by reset.
	 */
	private int mSampleLength = 0;
    /**
     * Wall-clock time of the last accepted start, in milliseconds.
     */
    private long mSampleStart = 0;

    public interface onMediaScannerCompleted {
	    void onCompleted(String path, Uri uri);
    }

    /* (non-Javadoc)
     * @see com.obdelix.libcnxtservice.media.IMediaSink#init(int, com.obdelix.libcnxtservice.media.MediaAPI, java.util.Map)
     */
    @Override
    public boolean init(int nIndex, MediaAPI api, Map<String, Object> props) {
        mMediaAPI = api;
        mId = nIndex;
        Context context = api.getContext();
        // Created here but connected lazily: doOnStreamStop calls connect only when scanning is
        // enabled and no connection is open.
        mConnection = new MediaScannerConnection(context, this);


		// Each key is optional, and a missing key keeps the default. A value of the wrong type
		// throws ClassCastException, and props itself must be non-null.
		Object object = props.get(INIT_KEY_DUMP_FILE_PATH);
		if (object != null) {
			mDumpFolderPath = (String) object;
		}

		object = props.get(INIT_KEY_ENABLE_SCAN);
		if (object != null) {
			mIsScanEnabled = (Boolean) object;
		}

		object = props.get(INIT_KEY_STATIC_FILE_NAME);
		if (object != null) {
			mDumpStaticFileName = (String) object;
		}

        return true;
    }

    public void setScannerCompleteListener(onMediaScannerCompleted scannerCompleteListener) {
        mScannerCompleteListener = scannerCompleteListener;
    }

    private Uri addToMediaDB(Context context, File file) {
        SmartLog.d(TAG, "addToMediaDB");

        Uri uri = null;

        Resources resources = context.getResources();
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        long modificationTime = file.lastModified();

        // Adds the stored length to the time since the last start and truncates to whole seconds:
        // 2500 ms stored plus 1200 ms elapsed gives 3700, which becomes 3000.
        long duration = (int)((mSampleLength + (System.currentTimeMillis() - mSampleStart)) / 1000) * 1000L;

        values.put(MediaStore.Audio.Media.TITLE, file.getName().replace(".wav", ""));
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        // MediaStore dates are in seconds, so the millisecond values are divided by 1000.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (now / 1000));
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, (int) (modificationTime / 1000));
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.ARTIST, resources.getString(R.string.audio_db_artist_name));
        values.put(MediaStore.Audio.Media.ALBUM, resources.getString(R.string.audio_db_album_name));

        ContentResolver contentResolver = context.getContentResolver();
        uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        // If the insert fails, a dialog is shown on the given context and no playlist entry or
        // listener call follows.
        if (uri == null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.error_mediadb_new_record)
                    .setPositiveButton(R.string.button_ok, null)
                    .setCancelable(false)
                    .show();
            return null;
        }

        // A missing playlist is created, and the second getPlaylistId call below then picks up its
        // new id.
        int playlistId = getPlaylistId(context, resources);
        if (playlistId == -1) {
            createPlaylist(context, resources, contentResolver);
        }
        // The new row's id is the last path segment of the returned URI; parseInt throws if that
        // segment is not numeric.
        String lastPathSegment = uri.getLastPathSegment();
        Objects.requireNonNull(lastPathSegment);
        int mediaId = Integer.parseInt(lastPathSegment);
        addToPlaylist(contentResolver, mediaId, getPlaylistId(context, resources));

        // Notify media database changed
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        // The listener may be called here and again from onScanCompleted for the same file.
        if (mScannerCompleteListener != null) {
            mScannerCompleteListener.onCompleted(file.getAbsolutePath(), uri);
        }

        return uri;
    }

    /**
     * Returns the _ID of the first playlist whose name matches the playlist-name resource, or -1
     * when nothing matches or the query gives no cursor.
     */
    private int getPlaylistId(Context context, Resources resources) {
        Uri uri = MediaStore.Audio.Playlists.getContentUri("external");
        final String[] ids = new String[]{MediaStore.Audio.Playlists._ID};
        final String[] args = new String[]{resources.getString(R.string.audio_db_playlist_name)};
        Cursor cursor = query(context, uri, ids, args);
		if (null == cursor) {
			SmartLog.d(TAG, "getPlaylistId query returns null");
		}
        int id = -1;
        if (cursor != null) {
            // moveToFirst on an empty cursor leaves it after the last row, so isAfterLast catches
            // the no-match case.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Runs a playlist-name equality query; returns null when there is no resolver or when the
     * provider throws UnsupportedOperationException.
     */
    private Cursor query(Context context, Uri uri, String[] projection, String[] selectionArgs) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            return resolver.query(uri, projection, MediaStore.Audio.Playlists.NAME + "=?", selectionArgs, null);
        } catch (UnsupportedOperationException ex) {
            return null;
        }
    }

    /**
     * Counts the current members with a count(*) projection and appends the audio row. The play
     * order is that count plus the audio id, so 4 members and id 120 give 124.
     */
    private void addToPlaylist(ContentResolver resolver, int audioId, long playListId) {
        String[] cols = new String[]{"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
        Cursor cursor = resolver.query(uri, cols, null, null, null);
        cursor.moveToFirst();
        int size = cursor.getInt(0);
        cursor.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(size + audioId));
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
        resolver.insert(uri, values);
    }

    /**
     * Inserts an empty playlist with the configured name; a failure only shows a dialog, and the
     * caller's next lookup then returns -1.
     */
    private void createPlaylist(Context context, Resources resources, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, resources.getString(R.string.audio_db_playlist_name));
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.getContentUri("external"), values);

        if (uri == null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.error_mediadb_new_record)
                    .setPositiveButton(R.string.button_ok, null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Clears the per-recording counters and the file and returns to the stopped state; the writer
     * and the stream meta are left as they are.
     */
    private void reset() {
		mTotalSize = 0;
        mSampleFile = null;
        mSampleLength = 0;
        mSampleStart = 0;
		mSinkState = 0;
	}

	/* (non-Javadoc)
	 * @see com.obdelix.libcnxtservice.media.IMediaSink#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean bEnabled) {
		mEnabled = bEnabled;
	}

	/* (non-Javadoc)
	 * @see com.obdelix.libcnxtservice.media.IMediaSink#getEnabled()
	 */
	@Override
	public boolean getEnabled() {
		return mEnabled;
	}

	/* (non-Javadoc)
	 * @see com.obdelix.libcnxtservice.media.IMediaSink#release()
	 */
	@Override
	public void release() {
        // Locks the same monitor the scanner callbacks use, so a disconnect cannot interleave with
        // a scan request.
        synchronized (mConnection) {
            if (mConnection.isConnected()) {
                mConnection.disconnect();
            }
        }
        mScannerCompleteListener = null;

	}

	/* (non-Javadoc)
	 * @see com.obdelix.libcnxtservice.media.IMediaSink#getId()
	 */
	@Override
	public int getId() {
		return mId;
	}

	/* (non-Javadoc)
	 * @see com.obdelix.libcnxtservice.media.IMediaSink#getInputStreamMetas()
	 */
	@Override
	public List<MediaStreamMeta> getInputStreamMetas() {
		// Declares a single audio input stream, at index 0, under this sink's id.
		MediaStreamMeta m = new MediaStreamMeta(mId, STREAM_NAME_AUDIO, 0, false, 
				MediaConstants.MediaStreamType.Audio);

		List<MediaStreamMeta> streams = new ArrayList<MediaStreamMeta>(1);
		streams.add(m);
		return streams;
	}

	@Override
    public MediaConstants.MediaObjectType getMediaObjectType() { return MediaConstants.MediaObjectType.Sink; }

	/**
	 * Accepts only audio streams; any other type leaves the current meta untouched and returns
	 * false.
	 */
	public boolean connect(MediaStreamEventArgs args) {
		if (args.mMeta.getMediaStreamType() == MediaConstants.MediaStreamType.Audio) {
			mConnectedStreamMeta = args.mMeta;
			return true;
		}
		return false;
	}

	@Override
	public boolean connectInputStream(MediaStreamEventArgs args) {
		synchronized (mStateLock) {
			// Only a stopped sink accepts a stream, so a new connection cannot replace one that is
			// prepared, started, paused or in error.
			if (mSinkState != 0) {
				return false; // Currently not supports multiple audio streams.
			}
			return connect(args);
		}
	}

	/* (non-Javadoc)
	 * @see com.obdelix.libcnxtservice.media.IMediaSink#disconnectInputStream(int)
	 */
	@Override
	public void disconnectInputStream(int nIndex) {    // TODO: for now ignore the nIndex. Assume a single stream anyway.
		// Runs the full stop path, including patching the header and scanning, before the meta is
		// dropped.
		doOnStreamStop(mConnectedStreamMeta);
		mConnectedStreamMeta = null;
	}

    /* (non-Javadoc)
     * @see com.obdelix.libcnxtservice.media.IMediaSink#onStreamPrepare(com.obdelix.libcnxtservice.media.MediaStreamEventArgs)
     */
    @Override
    public void onStreamPrepare(MediaStreamEventArgs args) {
        synchronized (mStateLock) {
            // Without stream meta nothing changes, not even the reset.
            if (null == args.mMeta) {
                return;
            }

			// The reset comes before the file is created, so a prepare during an active recording
			// drops that recording's counters.
			reset();

			MediaStreamMeta.AudioStreamMeta audioMeta = Helper.getAudioStreamMeta(args.mMeta);
			int sampleRate = audioMeta.mSampleRate;
			int channelConfig = audioMeta.mChannelConfig;
			int audioChannels = audioMeta.mChannelCount;
			int audioFormat = audioMeta.mFormat;
			int bitsPerSample = audioMeta.mBitDepth;

			SmartLog.d(TAG, "mChannelConfig " + channelConfig + ", mChannelCount " + audioChannels +
					", mAudioFormat " + audioFormat + ", mSampleRate" + sampleRate +
					", mMinBufferSize " + audioMeta.mMinBufferSize);

			File dumpFolder = new File(mDumpFolderPath);
			if (!dumpFolder.exists()) {
				dumpFolder.mkdirs();
			}

			try {
                // Without a static name the file is named record plus a yyyyMMddHHmmss timestamp.
                // If that name already exists, createTempFile makes a unique name with the same
                // prefix in the same folder.
                if (mDumpStaticFileName == null) {
                    String time = new SimpleDateFormat(DATE_FORMAT).format(new Date(System.currentTimeMillis()));
                    String dataName = SAMPLE_PREFIX + time;
                    mSampleFile = new File(dumpFolder, dataName + ".wav");
                    if (!mSampleFile.createNewFile()) {
                        mSampleFile = File.createTempFile(SAMPLE_PREFIX, ".wav", dumpFolder);
                    }
                } else {
                    // A static name is used as given, with no extension added; setLength below
                    // empties any earlier content.
                    String dataName = mDumpStaticFileName;
                    mSampleFile = new File(dumpFolder, dataName);
                }
            } catch (IOException e) {
				e.printStackTrace();
				// State -1 leaves the writer null, so a later start is ignored.
				mSinkState = -1;
				return;
			}

            // Write the WAV header; the RIFF and data sizes are filled in when the stream stops.
            try {
                String path = mSampleFile.getAbsolutePath();
                mWriter = new RandomAccessFile(path, "rw");
                mWriter.setLength(0);
                // RandomAccessFile writes big-endian, so numeric fields are byte-reversed to get
                // the little-endian layout WAV uses; the ASCII tags are written as they are.
                mWriter.writeBytes("RIFF");
                // Placeholder for the RIFF size at offset 4, filled in on stop.
                mWriter.writeInt(0);
                mWriter.writeBytes("WAVE");
                mWriter.writeBytes("fmt ");
                // The fmt chunk size of 16 comes next, followed by format 1.
                mWriter.writeInt(Integer.reverseBytes(16));
                mWriter.writeShort(Short.reverseBytes((short) 1));
                mWriter.writeShort(Short.reverseBytes((short) audioChannels));
                mWriter.writeInt(Integer.reverseBytes(sampleRate));
                // Byte rate and block align come from the meta: 44100 Hz, 16 bits and 2 channels
                // give 44100*16*2/8 = 176400 bytes per second and a block of 4 bytes.
                mWriter.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * audioChannels / 8));
                mWriter.writeShort(Short.reverseBytes((short) (audioChannels * bitsPerSample / 8)));
                mWriter.writeShort(Short.reverseBytes((short) bitsPerSample));
                mWriter.writeBytes("data");
                // Placeholder for the data size at offset 40; the header ends at byte 44, where
                // the sample data begins.
                mWriter.writeInt(0);
            } catch (Exception e) {
                if (mWriter != null) {
                    try {
                        mWriter.close();
                    } catch (IOException ignored) {
                    }
                }
                mWriter = null;
                e.printStackTrace();
                mSinkState = -1;
                return;
            }

            // The prepared state and event 193 are reached only when the whole header was written.
            mSinkState = 1;
            mMediaAPI.notifyMediaEventListener(this, 193, 0, 0, null);
        }
    }

    /* (non-Javadoc)
     * @see com.obdelix.libcnxtservice.media.IMediaSink#onStreamStart(com.obdelix.libcnxtservice.media.MediaStreamEventArgs)
     */
    @Override
    public void onStreamStart(MediaStreamEventArgs args) {
        synchronized (mStateLock) {
            // A repeated start is ignored, so mSampleStart is not reset while already recording.
            // A start without an open writer is ignored as well.
            if (mSinkState == 2 || mWriter == null) {
                return;
            }

            mSinkState = 2;
            mMediaAPI.notifyMediaEventListener(this, 194, 0, 0, null);
            // Stop measures the recorded time from this timestamp.
            mSampleStart = System.currentTimeMillis();
        }
    }

    /* (non-Javadoc)
     * @see com.obdelix.libcnxtservice.media.IMediaSink#onStreamPause(com.obdelix.libcnxtservice.media.MediaStreamEventArgs)
     */
    @Override
    public void onStreamPause(MediaStreamEventArgs args) {
        synchronized (mStateLock) {
            // Only a started sink can pause; buffers that arrive while paused are released without
            // being written.
            if (mSinkState == 2) {
                mSinkState = 3;
                mMediaAPI.notifyMediaEventListener(this, 195, 0, 0, null);
                return;
            }
        }
    }

	/* (non-Javadoc)
	 * @see com.obdelix.libcnxtservice.media.IMediaSink#onStreamStop(com.obdelix.libcnxtservice.media.MediaStreamEventArgs)
	 */
	@Override
	public void onStreamStop(MediaStreamEventArgs args) {
		doOnStreamStop(args.mMeta);
	}

    /**
     * Shared by onStreamStop and disconnectInputStream; the meta argument is never read.
     */
    private void doOnStreamStop(MediaStreamMeta mediaStreamMeta) {
        synchronized (mStateLock) {
            if (mSinkState == 0) {
                return; // already stopped
            }

            // Time since the last start is added on every stop that passes the check above,
            // including stops from the paused or error state.
            mSampleLength += (System.currentTimeMillis() - mSampleStart);
            if (mWriter != null) {
                try {
                    // Offsets 4 and 40 are the two placeholders written by prepare; 100 data bytes
                    // give a RIFF size of 136.
                    mWriter.seek(4);
                    mWriter.writeInt(Integer.reverseBytes(36 + mTotalSize));
                    mWriter.seek(40);
                    mWriter.writeInt(Integer.reverseBytes(mTotalSize));
                    mWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        mWriter.close();
                    } catch (IOException ignored) {
                    }
                }
                // Cleared even when patching failed, so later buffers and starts see no open
                // writer.
                mWriter = null;
                // If the connection is up, the file is scanned now. Otherwise connect is
                // requested, and onMediaScannerConnected scans mSampleFile once the connection is
                // made.
                if (mIsScanEnabled) {
                    synchronized (mConnection) {
                        if (mConnection.isConnected()) {
                            mConnection.scanFile(mSampleFile.getPath(), "audio/x-wav");
                        } else {
                            mConnection.connect();
                        }
                    }
                }
            }

            //at the end, raise a stopped event.
            mSinkState = 0;
            // Event 196 is raised for every stop that passes the first check, whether or not a
            // file was open.
            mMediaAPI.notifyMediaEventListener(this, 196, 0, 0, null);
        }
    }

	/* (non-Javadoc)
	 * @see com.obdelix.libcnxtservice.media.IMediaSink#onStreamBuffer(com.obdelix.libcnxtservice.media.MediaBuffer)
	 */
	@Override
	public void onStreamBuffer(MediaBuffer buffer) {
		synchronized (mStateLock) {
			// Only the started state writes, and each buffer gets exactly one decRef, whether it
			// is written, skipped or fails.
			if (mSinkState == 2) {
				try {
					if (mEnabled) {
						mWriter.write(buffer.mData, buffer.mOffset, buffer.mSize);
						mTotalSize += buffer.mSize;
					}
				} catch (IOException e) {
					// The failed buffer is not counted, because mTotalSize grows only after a
					// successful write.
					SmartLog.e(TAG, "onStreamBuffer IOException");
					e.printStackTrace();
				} finally {
					buffer.decRef();
				}
			} else {
				buffer.decRef();
			}
		}
	}

    @Override
    public void onMediaScannerConnected() {
        synchronized (mConnection) {
            // mSampleFile is null after a new prepare's reset or after that prepare fails; in that
            // case nothing is scanned.
            if (mSampleFile != null) {
                mConnection.scanFile(mSampleFile.getPath(), "audio/x-wav");
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Results for other paths are ignored; mSampleFile must be non-null when this runs.
        if (!mSampleFile.getPath().equals(path)) {
            return;
        }

        if (mScannerCompleteListener != null) {
            mScannerCompleteListener.onCompleted(path, uri);
        }

        synchronized (mConnection) {
            // The connection is dropped after each matching scan, so the next stop connects again.
            mConnection.disconnect();
        }
    }
}
