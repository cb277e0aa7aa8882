/*
 * Runs a foreground media-playback service that mirrors Flutter-side player state into a
 * MediaSession and a media-style notification, and sends user transport commands back to Flutter.
 * Intents carrying ACTION_START or ACTION_UPDATE deliver title, artwork, flags and positions;
 * readPlaybackData stores them and may start an artwork load, then the session and notification
 * are rebuilt from those fields. Notification buttons come back as service intents, and session
 * callbacks arrive directly; both go through handleTransportAction, which updates local state and
 * forwards the action over a weakly held MethodChannel. hasStartedForeground decides whether
 * changes are posted with notify or wait for the first startForeground.
 */
package com.cylevia.moondrop.moondrop_app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.IBinder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cylevia.moondrop.moondrop_app.native_.handlers.invokeOnMain
import io.flutter.FlutterInjector
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import unnamed.Log2

/**
 * Every field below is the single source for both the session metadata and the notification, so
 * any change must be followed by updateSessionAndNotification to become visible.
 */
class MediaPlaybackService : Service() {
    /**
     * Blank or missing titles fall back to APP_NAME, so this is never empty after
     * readPlaybackData.
     */
    private var title: String = APP_NAME
    private var subtitle: String = APP_NAME
    private var artworkUrl: String? = null
    private var artworkAsset: String? = null
    private var isPlaying: Boolean = false
    private var isBuffering: Boolean = false
    private var positionMs: Long = 0L
    private var durationMs: Long = 0L
    /**
     * Stays false until startForeground has run and is reset on stop; artwork callbacks check it
     * so they never post a notification before the first foreground start or after stopping.
     */
    private var hasStartedForeground: Boolean = false
    /**
     * Null until the first artwork load finishes; artworkBitmap falls back to the app icon
     * meanwhile.
     */
    private var currentArtworkBitmap: Bitmap? = null
    /**
     * Only the most recent Glide request; callbacks from any other target are ignored by identity
     * comparison.
     */
    private var activeGlideTarget: CustomTarget<Bitmap>? = null
    private lateinit var mediaSession: MediaSession

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        // Session callbacks from system media controls use the same handler as the notification
        // buttons, so both paths change state identically.
        mediaSession = MediaSession(this, MEDIA_SESSION_TAG).apply {
            setCallback(object : MediaSession.Callback() {
                override fun onPlay() = handleTransportAction(ACTION_PLAY)
                override fun onPause() = handleTransportAction(ACTION_PAUSE)
                override fun onSkipToNext() = handleTransportAction(ACTION_NEXT)
                override fun onSkipToPrevious() = handleTransportAction(ACTION_PREVIOUS)
                override fun onStop() = handleTransportAction(ACTION_STOP)
                // Seek is handled here rather than in handleTransportAction because it carries a
                // position; a negative request such as -300 is stored as 0 and that clamped value
                // is what Flutter receives.
                override fun onSeekTo(pos: Long) {
                    positionMs = pos.coerceAtLeast(0L)
                    updateSessionAndNotification()
                    dispatchToFlutter(ACTION_SEEK, positionMs)
                }
            })
            // Tapping the session in system UI opens MainActivity through the same PendingIntent
            // as the notification body.
            setSessionActivity(contentPendingIntent())
            isActive = true
        }
    }

    /**
     * An UPDATE arriving before any START still promotes the service to foreground, so the sender
     * does not need to guarantee ordering.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                readPlaybackData(intent)
                startMediaForeground()
            }
            ACTION_UPDATE -> {
                readPlaybackData(intent)
                if (hasStartedForeground) {
                    updateSessionAndNotification()
                } else {
                    startMediaForeground()
                }
            }
            // Intents from notification buttons land here; their action string is the matched
            // constant, so the non-null assertion holds.
            ACTION_PLAY, ACTION_PAUSE, ACTION_PREVIOUS, ACTION_NEXT, ACTION_STOP -> handleTransportAction(intent.action!!)
            else -> stopPlaybackService()
        }
        // START_NOT_STICKY means the system will not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY
    }

    /**
     * Flutter is told to stop first, so its player state matches the removed notification.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        dispatchToFlutter(ACTION_STOP)
        stopPlaybackService()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Clearing the pending Glide target first stops a late onResourceReady from touching the
     * session after it is released.
     */
    override fun onDestroy() {
        val target = activeGlideTarget
        if (target != null) {
            try { Glide.with(applicationContext).clear(target) } catch (e: Exception) {}
            activeGlideTarget = null
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        mediaSession.isActive = false
        mediaSession.release()
        super.onDestroy()
    }

    /**
     * Missing boolean and long extras keep the current value rather than resetting, so a partial
     * update changes only what it sends; for example an intent with only isPlaying=false leaves
     * position and duration as they were.
     */
    private fun readPlaybackData(intent: Intent) {
        val newUrl = intent.getStringExtra(EXTRA_ARTWORK_URL)
        val newAsset = intent.getStringExtra(EXTRA_ARTWORK_ASSET)
        // Artwork is compared before overwriting so that an update with the same URL and asset
        // does not restart a load.
        val artworkChanged = newUrl != artworkUrl || newAsset != artworkAsset
        artworkUrl = newUrl
        artworkAsset = newAsset
        title = intent.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotBlank() } ?: APP_NAME
        subtitle = intent.getStringExtra(EXTRA_SUBTITLE)?.takeIf { it.isNotBlank() } ?: APP_NAME
        isPlaying = intent.getBooleanExtra(EXTRA_IS_PLAYING, isPlaying)
        isBuffering = intent.getBooleanExtra(EXTRA_IS_BUFFERING, isBuffering)
        positionMs = intent.getLongExtra(EXTRA_POSITION_MS, positionMs).coerceAtLeast(0L)
        durationMs = intent.getLongExtra(EXTRA_DURATION_MS, durationMs).coerceAtLeast(0L)
        // Also reloads when no bitmap exists yet, covering a previous load that was cleared or
        // never completed.
        if (artworkChanged || currentArtworkBitmap == null) {
            loadArtwork(artworkUrl, artworkAsset)
        }
    }

    /**
     * Session state is set before the notification is built because the MediaStyle uses the
     * session token and the metadata should already be current when the notification first
     * appears.
     */
    private fun startMediaForeground() {
        updateMediaSession()
        val notification = buildNotification()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            else -> startForeground(NOTIFICATION_ID, notification)
        }
        // Set only after startForeground succeeds, so later updates switch to notify instead of
        // calling startForeground again.
        hasStartedForeground = true
    }

    /**
     * Resetting the flag first keeps any in-flight artwork callback from re-posting the
     * notification after it is removed.
     */
    private fun stopPlaybackService() {
        hasStartedForeground = false
        // Speed 0 with STATE_STOPPED freezes the reported position at the last known positionMs.
        mediaSession.setPlaybackState(
            PlaybackState.Builder()
                .setState(PlaybackState.STATE_STOPPED, positionMs, 0f)
                .build(),
        )
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Low importance and a null sound keep frequent notification refreshes silent; creating an
     * existing channel again is harmless.
     */
    private fun createNotificationChannel() {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Media playback",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = "MOONDROP media playback controls"
                setSound(null, null)
            },
        )
    }

    /**
     * Buffering takes precedence over playing; with isPlaying=true and isBuffering=true the state
     * is STATE_BUFFERING and the speed 0, so the system clock does not advance the position while
     * buffering.
     */
    private fun updateMediaSession() {
        val state = when {
            isBuffering -> PlaybackState.STATE_BUFFERING
            isPlaying -> PlaybackState.STATE_PLAYING
            else -> PlaybackState.STATE_PAUSED
        }
        mediaSession.setPlaybackState(
            PlaybackState.Builder()
                .setActions(
                    PlaybackState.ACTION_PLAY or
                        PlaybackState.ACTION_PAUSE or
                        PlaybackState.ACTION_PLAY_PAUSE or
                        PlaybackState.ACTION_SKIP_TO_NEXT or
                        PlaybackState.ACTION_SKIP_TO_PREVIOUS or
                        PlaybackState.ACTION_STOP or
                        PlaybackState.ACTION_SEEK_TO,
                )
                .setState(state, positionMs, if (isPlaying && !isBuffering) 1f else 0f)
                .build(),
        )

        val metadataBuilder = MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, title)
            .putString(MediaMetadata.METADATA_KEY_ARTIST, subtitle)
            .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, artworkBitmap)
            .putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, artworkBitmap)

        // Duration is omitted when 0, so an unknown length shows no progress range instead of a
        // zero-length track.
        if (durationMs > 0L) {
            metadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, durationMs)
        }

        mediaSession.setMetadata(metadataBuilder.build())
    }

    private fun buildNotification(): Notification {
        val contentIntent = contentPendingIntent()
        // Only one of Play or Pause is shown, chosen from isPlaying, and it always sits at action
        // index 1.
        val playPauseAction = if (isPlaying) {
            notificationAction(
                icon = android.R.drawable.ic_media_pause,
                title = "Pause",
                action = ACTION_PAUSE,
                requestCode = REQUEST_PAUSE,
            )
        } else {
            notificationAction(
                icon = android.R.drawable.ic_media_play,
                title = "Play",
                action = ACTION_PLAY,
                requestCode = REQUEST_PLAY,
            )
        }

        // setOngoing(isPlaying) lets the user swipe away a paused notification; the delete intent
        // then sends ACTION_STOP to this service.
        val builder = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setLargeIcon(Icon.createWithBitmap(artworkBitmap))
            .setContentTitle(title)
            .setContentText(subtitle)
            .setContentIntent(contentIntent)
            .setDeleteIntent(servicePendingIntent(ACTION_STOP, REQUEST_STOP))
            .setCategory(Notification.CATEGORY_TRANSPORT)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .addAction(
                notificationAction(
                    icon = android.R.drawable.ic_media_previous,
                    title = "Previous",
                    action = ACTION_PREVIOUS,
                    requestCode = REQUEST_PREVIOUS,
                ),
            )
            .addAction(playPauseAction)
            .addAction(
                notificationAction(
                    icon = android.R.drawable.ic_media_next,
                    title = "Next",
                    action = ACTION_NEXT,
                    requestCode = REQUEST_NEXT,
                ),
            )
            .addAction(
                notificationAction(
                    icon = android.R.drawable.ic_menu_close_clear_cancel,
                    title = "Stop",
                    action = ACTION_STOP,
                    requestCode = REQUEST_STOP,
                ),
            )
            .setStyle(Notification.MediaStyle().setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0, 1, 2))

        // Compact view shows the actions at indexes 0, 1 and 2 (previous, play or pause, next);
        // Stop at index 3 appears only in the expanded view.
        return builder.build()
    }

    /**
     * Each button becomes a PendingIntent back to this service with the given action, handled in
     * onStartCommand.
     */
    private fun notificationAction(
        icon: Int,
        title: String,
        action: String,
        requestCode: Int,
    ): Notification.Action {
        return Notification.Action.Builder(
            Icon.createWithResource(this, icon),
            title,
            servicePendingIntent(action, requestCode),
        ).build()
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of stacking a
     * new one.
     */
    private fun contentPendingIntent(): PendingIntent {
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        return PendingIntent.getActivity(
            this,
            REQUEST_CONTENT,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Each action has its own request code, so the PendingIntents stay separate and UPDATE_CURRENT
     * on one does not replace another.
     */
    private fun servicePendingIntent(action: String, requestCode: Int): PendingIntent {
        val intent = Intent(this, MediaPlaybackService::class.java).setAction(action)
        return PendingIntent.getService(
            this,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /**
     * Asset artwork wins over a URL; an asset loads synchronously, a URL loads asynchronously
     * through Glide, and every failure path falls back to the app icon.
     */
    private fun loadArtwork(url: String?, asset: String?) {
        val previousTarget = activeGlideTarget
        // Cancelling the previous request prevents its result from replacing newer artwork.
        if (previousTarget != null) {
            try { Glide.with(applicationContext).clear(previousTarget) } catch (e: Exception) {}
            activeGlideTarget = null
        }
        if (!asset.isNullOrBlank()) {
            val flutterBitmap = loadFlutterAssetBitmap(asset)
            currentArtworkBitmap = flutterBitmap ?: appIconBitmap
            // On the first START this is still false, so the bitmap set here is picked up by
            // startMediaForeground instead of a separate notify.
            if (hasStartedForeground) {
                updateSessionAndNotification()
            }
            return
        }

        if (url.isNullOrBlank()) {
            currentArtworkBitmap = appIconBitmap
            if (hasStartedForeground) {
                updateSessionAndNotification()
            }
            return
        }

        val target = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                // A target that has since been superseded is still called back by Glide; this
                // check drops its result.
                if (activeGlideTarget === this) {
                    // Glide may reuse its bitmap once the target is cleared, so a private copy is kept.
                    currentArtworkBitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false) ?: appIconBitmap
                    if (hasStartedForeground) {
                        updateSessionAndNotification()
                    }
                }
            }

            // Nothing to release here because the bitmap in use is a private copy.
            override fun onLoadCleared(placeholder: Drawable?) = Unit

            override fun onLoadFailed(errorDrawable: Drawable?) {
                if (activeGlideTarget === this) {
                    currentArtworkBitmap = appIconBitmap
                    if (hasStartedForeground) {
                        updateSessionAndNotification()
                    }
                }
            }
        }
        // Assigned before into() so a result delivered immediately already passes the identity
        // check.
        activeGlideTarget = target
        try {
            Glide.with(applicationContext)
                .asBitmap()
                .load(url)
                .into(target)
        } catch (e: Exception) {
            currentArtworkBitmap = appIconBitmap
            if (hasStartedForeground) {
                updateSessionAndNotification()
            }
        }
    }

    /**
     * Tries each candidate path in order and returns the first that opens and decodes; for asset
     * "3.0x/a.png" the order is "3.0x/a.png", its lookup key, "flutter_assets/3.0x/a.png",
     * "a.png", its lookup key, "flutter_assets/a.png", then the two default covers.
     */
    private fun loadFlutterAssetBitmap(asset: String): Bitmap? {
        val candidateAssets = listOfNotNull(
            asset,
            try {
                FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(asset)
            } catch (e: Exception) {
                null
            },
            "flutter_assets/$asset",
            if (asset.startsWith("3.0x/"))
                asset.replace("3.0x/", "")
            else null,
            if (asset.startsWith("3.0x/"))
                try {
                    FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(asset.replace("3.0x/", ""))
                } catch (e: Exception) {
                    null
                }
            else null,
            if (asset.startsWith("3.0x/"))
                "flutter_assets/${asset.replace("3.0x/", "")}"
            else null,
            // Fallback: try default cover
            "flutter_assets/images/3.0x/ic_user_mix_audio_cover.png",
            "flutter_assets/images/ic_user_mix_audio_cover.png",
        ).distinct()

        // A null decode or a thrown exception both fall through to the next candidate; null is
        // returned only when all fail.
        for (candidateAsset in candidateAssets) {
            try {
                assets.open(candidateAsset).use { stream ->
                    BitmapFactory.decodeStream(stream)?.let { return it }
                }
            } catch (e: Exception) {
                // Try the next candidate before falling back to the app icon.
            }
        }

        return null
    }

    /**
     * Built at most once and reused as the fallback for every failed or missing artwork.
     */
    private val appIconBitmap: Bitmap? by lazy {
        createAppIconBitmap()
    }

    private val artworkBitmap: Bitmap?
        get() = currentArtworkBitmap ?: appIconBitmap

    /**
     * Renders the launcher drawable into a bitmap because the session metadata and large icon need
     * a Bitmap rather than a resource.
     */
    private fun createAppIconBitmap(): Bitmap? {
        val drawable = getDrawable(R.mipmap.ic_launcher) ?: run {
            Log2.i("App launcher icon resource is missing")
            return null
        }
        // Used when the drawable reports no intrinsic size; at density 2.75 this gives 264 px, and
        // coerceAtLeast(1) keeps createBitmap from receiving zero.
        val measuredSize = (96f * resources.displayMetrics.density).toInt().coerceAtLeast(1)
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: measuredSize
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: measuredSize
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(bitmap))
        }
    }

    /**
     * Reposting with the same NOTIFICATION_ID replaces the existing notification rather than
     * adding a second one.
     */
    private fun updateSessionAndNotification() {
        updateMediaSession()
        val manager = getSystemService(NotificationManager::class.java)
        manager.notify(NOTIFICATION_ID, buildNotification())
    }

    /**
     * Play and pause update local state and the UI before telling Flutter, so the notification
     * reacts without waiting for a reply; previous and next change nothing locally and are only
     * forwarded.
     */
    private fun handleTransportAction(action: String) {
        when (action) {
            ACTION_PLAY -> {
                isPlaying = true
                isBuffering = false
                updateSessionAndNotification()
                dispatchToFlutter(action)
            }
            ACTION_PAUSE -> {
                isPlaying = false
                isBuffering = false
                updateSessionAndNotification()
                dispatchToFlutter(action)
            }
            // Flutter is notified before the service stops itself, matching onTaskRemoved.
            ACTION_STOP -> {
                dispatchToFlutter(action)
                stopPlaybackService()
            }
            ACTION_PREVIOUS,
            ACTION_NEXT,
            -> dispatchToFlutter(action)
        }
    }

    companion object {
        const val ACTION_START = "com.cylevia.moondrop.action.MEDIA_START"
        const val ACTION_UPDATE = "com.cylevia.moondrop.action.MEDIA_UPDATE"
        /**
         * These strings serve both as intent actions for the notification buttons and as the
         * action value sent to Flutter, so changing one changes the channel contract.
         */
        const val ACTION_PLAY = "play"
        const val ACTION_PAUSE = "pause"
        const val ACTION_NEXT = "next"
        const val ACTION_PREVIOUS = "previous"
        const val ACTION_SEEK = "seek"
        const val ACTION_STOP = "stop"

        /**
         * Extra keys must match those the sender puts on ACTION_START and ACTION_UPDATE intents.
         */
        const val EXTRA_TITLE = "title"
        const val EXTRA_SUBTITLE = "subtitle"
        const val EXTRA_ARTWORK_URL = "artworkUrl"
        const val EXTRA_ARTWORK_ASSET = "artworkAsset"
        const val EXTRA_IS_PLAYING = "isPlaying"
        const val EXTRA_IS_BUFFERING = "isBuffering"
        const val EXTRA_POSITION_MS = "positionMs"
        const val EXTRA_DURATION_MS = "durationMs"

        private const val MEDIA_SESSION_TAG = "MoondropWhiteNoise"
        private const val APP_NAME = "MOONDROP"
        /**
         * Shared by startForeground and notify so both address the same notification.
         */
        private const val NOTIFICATION_ID = 1102
        private const val NOTIFICATION_CHANNEL_ID = "media_playback"
        private const val REQUEST_CONTENT = 0
        private const val REQUEST_PREVIOUS = 1
        private const val REQUEST_PLAY = 2
        private const val REQUEST_PAUSE = 3
        private const val REQUEST_NEXT = 4
        private const val REQUEST_STOP = 5

        /**
         * Held weakly so the static companion does not keep the channel alive; once it is
         * collected, dispatches are silently dropped.
         */
        private var flutterChannel: WeakReference<MethodChannel>? = null

        /**
         * Each call replaces the previously attached channel.
         */
        fun attachFlutterChannel(channel: MethodChannel) {
            flutterChannel = WeakReference(channel)
        }

        /**
         * Sends "mediaPlaybackAction" with a map holding "action" and, only for seeks,
         * "positionMs"; without an attached channel nothing is sent.
         */
        private fun dispatchToFlutter(action: String, positionMs: Long? = null) {
            val args = buildMap<String, Any> {
                put("action", action)
                if (positionMs != null) {
                    put("positionMs", positionMs)
                }
            }
            flutterChannel?.get()?.invokeOnMain("mediaPlaybackAction", args)
        }
    }
}
