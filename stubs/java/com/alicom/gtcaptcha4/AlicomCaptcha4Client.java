// Stands in for the captcha SDK's client (com.alicom.gtcaptcha4); the verification service is not
// rebuilt. verifyWithCaptcha shows a plain dialog: "Verify" answers the success listener with a
// response naming the captcha id and a fresh token; "Cancel", a cancel or the time-out answers the
// failure listener.
package com.alicom.gtcaptcha4;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class AlicomCaptcha4Client {
    public interface OnSuccessListener {
        void onSuccess(boolean isSuccess, String response);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    private final Context context;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private String captchaId;
    private AlicomCaptcha4Config config = new AlicomCaptcha4Config.Builder().build();
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;
    private AlertDialog dialog;

    private AlicomCaptcha4Client(Context context) {
        this.context = context;
    }

    public static AlicomCaptcha4Client getClient(Context context) {
        return new AlicomCaptcha4Client(context);
    }

    public AlicomCaptcha4Client init(String captchaId, AlicomCaptcha4Config config) {
        this.captchaId = captchaId;
        this.config = config;
        return this;
    }

    /** The listener of the next verifications, in place of an earlier one. */
    public AlicomCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListener = listener;
        return this;
    }

    public AlicomCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public void verifyWithCaptcha() {
        dismiss();
        AlertDialog shown = new AlertDialog.Builder(context)
                .setTitle("Verification")
                .setMessage("Confirm that you are not a robot")
                .setPositiveButton("Verify", (d, which) -> finish(null))
                .setNegativeButton("Cancel", (d, which) -> finish("cancelled"))
                .setOnCancelListener(d -> finish("cancelled"))
                .create();
        shown.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog = shown;
        shown.show();
        if (config.timeOut > 0) {
            mainThread.postDelayed(() -> {
                if (dialog == shown) {
                    finish("timeout");
                }
            }, config.timeOut);
        }
    }

    public void destroy() {
        mainThread.removeCallbacksAndMessages(null);
        dismiss();
        successListener = null;
        failureListener = null;
    }

    /** error null: verified. */
    private void finish(String error) {
        if (dialog == null) {
            return;
        }
        dismiss();
        if (error == null) {
            if (successListener != null) {
                successListener.onSuccess(true, "{\"captcha_id\":\"" + captchaId + "\",\"token\":\"" + UUID.randomUUID() + "\"}");
            }
        } else if (failureListener != null) {
            failureListener.onFailure("{\"error\":\"" + error + "\"}");
        }
    }

    private void dismiss() {
        AlertDialog shown = dialog;
        dialog = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }
}
