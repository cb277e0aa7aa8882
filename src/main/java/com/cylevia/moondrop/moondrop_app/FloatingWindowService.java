/*
 * Runs a foreground service that shows a full-width overlay panel at the bottom of the screen,
 * filled with the device name, address and image URL from the start intent. onCreate posts the
 * notification that foreground mode needs and gets the window manager. Each start command then
 * calls showFloatingWindow, which builds and adds the panel only while floatingView is null, so
 * later starts leave an open panel as it is. The panel grows in by animating scaleY about a bottom
 * pivot, and its image is loaded through Glide. A downward drag on the handle, the close button
 * and the connect button all end in closeFloatingWindow, which shrinks the panel, removes it and
 * stops the service; connect first brings MainActivity forward and sends the device details to
 * Dart.
 */
package com.cylevia.moondrop.moondrop_app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.util.Util;

import io.flutter.plugin.common.MethodChannel;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import unnamed.KeyErrors;

public class FloatingWindowService extends Service {
    /**
     * Set once in onCreate; both adding and removing the panel go through it.
     */
    private WindowManager windowManager;
    /**
     * Non-null from inflation until the view is removed or adding fails; showFloatingWindow checks
     * it so that a later start never adds a second overlay.
     */
    private View floatingView;
    private static final String CHANNEL_ID = "floating_window_channel";
    private static final String TAG = "FloatingWindowService";
    /**
     * Raw screen Y saved on ACTION_DOWN over the drag handle and kept between events, so that
     * ACTION_UP can measure how far the finger travelled.
     */
    private float initialTouchY;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("フローティングウィンドウサービス")
                .setContentText("バックグラウンドで実行中")
                .build();
        // Must come after createNotificationChannel, because a notification posted to a channel
        // that does not exist is rejected; 1 is the notification's ID for this service.
        startForeground(1, notification);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a panel that is still attached when the service is destroyed some other way;
        // after closeFloatingWindow has removed the view, the field is already null and this is
        // skipped.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, in which case all three values are null; the
        // text views then keep their layout text and Glide gets a null model.
        String deviceName = intent != null ? intent.getStringExtra("deviceName") : null;
        String address = intent != null ? intent.getStringExtra("address") : null;
        String imgUrl = intent != null ? intent.getStringExtra("imgUrl") : null;
        showFloatingWindow(deviceName, address, imgUrl);
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Creating a channel whose ID already exists keeps the existing one, so running this on
        // every onCreate does not duplicate it.
        NotificationChannel serviceChannel = new NotificationChannel(
                CHANNEL_ID,
                "Floating Window Service",
                NotificationManager.IMPORTANCE_LOW
        );
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private void showFloatingWindow(String deviceName, String address, String imgUrl) {
        System.out.println("showFloatingWindow:imgUrl = " + imgUrl);
        if (floatingView == null) {
            // フローティングウィンドウのレイアウトを作成
            FrameLayout container = new FrameLayout(this);
            // Inflating against a throwaway FrameLayout with attachToRoot false resolves the
            // root's layout attributes but leaves the view without a parent, which addView
            // requires.
            floatingView = LayoutInflater.from(this).inflate(R.layout.floating_window, container, false);
            
            // Full width, content height, an application overlay window; FLAG_NOT_FOCUSABLE leaves
            // key input with the app underneath, and FLAG_NOT_TOUCH_MODAL passes touches outside
            // the panel to the windows behind it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
            
            // 画面の下部に配置
            params.gravity = Gravity.BOTTOM;
            // x and y are offsets from the gravity edge, so 0 and 0 keep the panel flush with the
            // bottom of the screen.
            params.x = 0;
            params.y = 0;
            
            // 初期状態では非表示（スケールを0にする）
            floatingView.setScaleY(0f);
            // レイアウト完了後にピボットを設定
            floatingView.post(this::applyPivot);
            
            // If adding fails, the error is logged, the view is dropped and the service stops
            // itself.
            try {
                // Adding a TYPE_APPLICATION_OVERLAY window without the draw-over-other-apps
                // permission throws, which sends control to the catch below.
                windowManager.addView(floatingView, params);
                Log.d(TAG, "Floating window added successfully");
            } catch (Exception e) {
                Log.e(TAG, "Error adding floating window", e);
                floatingView = null;
                stopSelf();
                return;
            }

            // スケールサイズを1.0にして表示（縦方向）
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(floatingView, "scaleY", 0f, 1f);
            // 300 ms from scale 0 to 1; with the pivot at the bottom edge, the panel grows upward.
            scaleAnimator.setDuration(300);
            scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnimator.start();

            // デバイス情報を設定
            TextView deviceNameText = floatingView.findViewById(R.id.device_name_text);
            // If the layout lacks the view or the intent lacks the extra, the layout's own text
            // stays.
            if (deviceNameText != null && deviceName != null) {
                deviceNameText.setText(deviceName);
            }

            TextView deviceAddressText = floatingView.findViewById(R.id.device_address_text);
            if (deviceAddressText != null && address != null) {
                deviceAddressText.setText(address);
            }

            // デバイス画像を設定
            ImageView deviceImage = floatingView.findViewById(R.id.device_image);
            if (deviceImage != null) {
                RequestManager requestManager = Glide.with(this);
                RequestBuilder<Drawable> request = requestManager.as(Drawable.class)
                        .load(imgUrl)
                        .placeholder(R.mipmap.ic_placeholder_w)
                        .error(R.mipmap.ic_placeholder_w);
                // Throws unless this runs on the main thread; onStartCommand runs there, and
                // into() below must also be called there.
                Util.assertMainThread();
                // ImageViewのスケールタイプに合わせた変換を選択
                BaseRequestOptions<?> options;
                // A transform is chosen only when the request sets none of its own. clone() keeps
                // the base request's own options unchanged. FIT_XY maps to center-inside, and
                // scale types without a case leave the options as they are.
                if (!request.isTransformationSet() && deviceImage.getScaleType() != null) {
                    switch (deviceImage.getScaleType()) {
                        case CENTER_CROP:
                            options = request.clone().optionalCenterCrop();
                            break;
                        case CENTER_INSIDE:
                            options = request.clone().optionalCenterInside();
                            break;
                        case FIT_CENTER:
                        case FIT_START:
                        case FIT_END:
                            options = request.clone().optionalFitCenter();
                            break;
                        case FIT_XY:
                            options = request.clone().optionalCenterInside();
                            break;
                        default:
                            options = request;
                            break;
                    }
                } else {
                    options = request;
                }
                // Fixed to Drawable to match as(Drawable.class) above, so the
                // DrawableImageViewTarget branch is the one taken.
                Class transcodeClass = Drawable.class;
                ImageViewTarget target;
                // Bitmap and Drawable results get different targets. Any other transcode class
                // throws, which also skips the drag, close and connect listeners below.
                if (Bitmap.class.equals(transcodeClass)) {
                    target = new BitmapImageViewTarget(deviceImage);
                } else {
                    if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                        throw new IllegalArgumentException("Unhandled class: " + transcodeClass + ", try .as*(Class).transcode(ResourceTranscoder)");
                    }
                    target = new DrawableImageViewTarget(deviceImage);
                }
                // apply merges the chosen transform into the request, and into starts the load:
                // the placeholder shows first, the same image stands in on error, and the target
                // sets the result on deviceImage.
                request.apply(options).into(target);
            }

            // ドラッグ可能なパネルのタッチリスナーを設定
            View dragHandleContainer = floatingView.findViewById(R.id.drag_handle_container);
            if (dragHandleContainer != null) {
                // handleDragEvent returns true on ACTION_DOWN, which is what keeps the matching
                // ACTION_UP coming to this listener.
                dragHandleContainer.setOnTouchListener((view, event) -> handleDragEvent(view, event));
            }

            // 閉じるボタンのクリックリスナーを設定
            View closeButton = floatingView.findViewById(R.id.close_button);
            if (closeButton != null) {
                closeButton.setOnClickListener(this::handleCloseClick);
            }

            // Connectボタンのクリックリスナーを設定
            View connectButton = floatingView.findViewById(R.id.connect_button);
            if (connectButton != null) {
                // The channel is read once, when the panel is built, and the click lambda keeps
                // that instance.
                MethodChannel _methodChannel = MethodChannelSingleton.getMethodChannel();
                connectButton.setOnClickListener(v -> {
                    // アプリを前面に表示
                    Intent intent = new Intent(FloatingWindowService.this, MainActivity.class);
                    // Needed because startActivity is called from a Service context and not from
                    // an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    
                    // deviceName and address are the values captured from the showFloatingWindow
                    // call that built this panel; the two keys differ, so the loop puts two
                    // entries.
                    Map.Entry<String, String>[] entries = new Map.Entry[]{
                            new AbstractMap.SimpleEntry<>("deviceName", deviceName),
                            new AbstractMap.SimpleEntry<>("address", address)
                    };
                    Map<String, Object> result = new HashMap<>(2);
                    for (Map.Entry<String, String> entry : entries) {
                        String key = entry.getKey();
                        // A null deviceName or address is sent to Dart as null.
                        Objects.requireNonNull(key);
                        String value = entry.getValue();
                        if (result.put(key, value) != null) {
                            KeyErrors.duplicateKey(key, "duplicate key: ");
                            return;
                        }
                    }
                    // Sends an unmodifiable map to the Dart goConnectDevice handler without
                    // waiting for a reply, then closes the panel, which also stops the service.
                    _methodChannel.invokeMethod("goConnectDevice", Collections.unmodifiableMap(result));
                    closeFloatingWindow();
                });
            }
        }
    }

    /**
     * Reacts only to press and release, comparing their raw Y positions. Example: down at 900 and
     * up at 1150 gives 250, which is over 200 and closes the panel; up at 1050 gives 150, which
     * leaves it open. Upward drags give a negative delta and never close it.
     */
    private boolean handleDragEvent(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouchY = event.getRawY();
                return true;

            case MotionEvent.ACTION_UP:
                // Called on every release, drags included, so accessibility services see the touch
                // as a click.
                view.performClick();
                float deltaY = event.getRawY() - initialTouchY;
                
                // 下向きに200px以上ドラッグしたら閉じる
                if (deltaY > 200) {
                    closeFloatingWindow();
                }
                return true;

            // Returning false for moves and other actions leaves them to the view's default
            // handling; the panel does not follow the finger.
            default:
                return false;
        }
    }

    private void handleCloseClick(View v) {
        closeFloatingWindow();
    }

    /**
     * Each call while the view is set starts a separate 300 ms shrink with its own end listener;
     * the null check inside the listener makes any later listener skip the removal.
     */
    private void closeFloatingWindow() {
        if (floatingView != null) {
            // 閉じるアニメーション（下向きにスライダウン）
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(floatingView, "scaleY", 1f, 0f);
            scaleAnimator.setDuration(300);
            scaleAnimator.setInterpolator(new DecelerateInterpolator());
            
            scaleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        if (floatingView != null) {
                            // removeViewImmediate detaches the view synchronously, so it is gone
                            // before stopSelf runs, and onDestroy then finds the field null.
                            windowManager.removeViewImmediate(floatingView);
                            floatingView = null;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error removing floating window", e);
                    }
                    // Runs even when removal threw, so the service stops in either case.
                    stopSelf();
                }
            });
            
            scaleAnimator.start();
        }
    }

    private void applyPivot() {
        // Posted so that it runs after layout, when the size is known. A pivot at the bottom
        // centre makes both scaleY animations grow from, and shrink toward, the bottom edge; for
        // example, a 1080 by 400 panel gets the pivot (540, 400).
        floatingView.setPivotY(floatingView.getHeight());
        floatingView.setPivotX(floatingView.getWidth() / 2f);
    }
}
