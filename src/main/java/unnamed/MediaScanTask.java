/*
 * Finishes an image-capture flow when the camera activity returns. On RESULT_OK it finds the
 * captured file's URI, asks the media scanner to scan that path and hands the scan outcome to an
 * ImageResultCallback. Any other result code ends the picker with a null result. The two branches
 * differ only in the flag given to the callback: 1 for mode 0 and 0 for every other mode.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanTask implements Runnable {

    public final int mode;
    public final ImagePickerDelegate picker;
    public final int resultCode;

    public MediaScanTask(ImagePickerDelegate imagePickerDelegate, int resultCode, int n) {
        mode = n;
        picker = imagePickerDelegate;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // -1 is Activity.RESULT_OK.
                if (resultCode == -1) {
                    Uri uri = picker.pendingUri;
                    ActivityHolder listenerNotifier = picker.activityHolder;
                    // When the picker holds no pending URI in memory, the URI saved in the
                    // plugin's shared preferences is used instead, or an empty string when none
                    // was saved.
                    if (uri == null) {
                        uri = Uri.parse(((Activity) picker.contextHolder.activity).getSharedPreferences("flutter_image_picker_shared_preference", 0)
                                .getString("flutter_image_picker_pending_image_uri", ""));
                    }
                    ImageResultCallback callback = new ImageResultCallback(picker, 1);
                    String[] paths = new String[]{uri != null ? uri.getPath() : ""};
                    // The callback is wrapped in a MediaScanListener and passed as the scan's
                    // completion listener, so the result is delivered only after the scan
                    // finishes.
                    MediaScannerConnection.scanFile((Activity) listenerNotifier.activity, paths, null, new MediaScanListener(callback));
                } else {
                    picker.finishWithResult(null);
                    return;
                }
                return;

            default:
                if (resultCode == -1) {
                    Uri uri = picker.pendingUri;
                    ActivityHolder listenerNotifier = picker.activityHolder;
                    if (uri == null) {
                        uri = Uri.parse(((Activity) picker.contextHolder.activity).getSharedPreferences("flutter_image_picker_shared_preference", 0)
                                .getString("flutter_image_picker_pending_image_uri", ""));
                    }
                    ImageResultCallback callback = new ImageResultCallback(picker, 0);
                    String[] paths = new String[]{uri != null ? uri.getPath() : ""};
                    MediaScannerConnection.scanFile((Activity) listenerNotifier.activity, paths, null, new MediaScanListener(callback));
                } else {
                    picker.finishWithResult(null);
                    return;
                }
        }
    }
}
