// Stands in for the captcha SDK's settings (com.alicom.gtcaptcha4): the language, the time the
// user has to answer, and whether a touch outside the dialog cancels it.
package com.alicom.gtcaptcha4;

public final class AlicomCaptcha4Config {
    final String language;
    final int timeOut;
    final boolean canceledOnTouchOutside;

    private AlicomCaptcha4Config(Builder builder) {
        language = builder.language;
        timeOut = builder.timeOut;
        canceledOnTouchOutside = builder.canceledOnTouchOutside;
    }

    public static final class Builder {
        private String language;
        private int timeOut;
        private boolean canceledOnTouchOutside;

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /** Milliseconds; 0 waits without end. */
        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AlicomCaptcha4Config build() {
            return new AlicomCaptcha4Config(this);
        }
    }
}
