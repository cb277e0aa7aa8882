/*
 * Bridges captcha client outcomes back into a MiscHandler. One object serves as both the success
 * and the failure listener, and it forwards each result unchanged to static MiscHandler methods
 * together with the handler it was built with.
 */
package unnamed;

import com.alicom.gtcaptcha4.AlicomCaptcha4Client;
import com.cylevia.moondrop.moondrop_app.native_.handlers.MiscHandler;

public final class CaptchaCallback implements AlicomCaptcha4Client.OnSuccessListener, AlicomCaptcha4Client.OnFailureListener {
    public final MiscHandler handler;

    public CaptchaCallback(MiscHandler handler) {
        this.handler = handler;
    }

    @Override // com.alicom.gtcaptcha4.AlicomCaptcha4Client.OnFailureListener
    public void onFailure(String str) {
        MiscHandler.onCaptchaFailure(this.handler, str);
    }

    @Override // com.alicom.gtcaptcha4.AlicomCaptcha4Client.OnSuccessListener
    public void onSuccess(boolean z, String str) {
        MiscHandler.onCaptchaResult(this.handler, z, str);
    }
}
