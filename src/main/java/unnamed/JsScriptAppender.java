/*
 * Appends the JavaScript bridge's util variable name to the builder, followed by the given call
 * text.
 */
package unnamed;

import com.pichillilorenzo.flutter_inappwebview_android.plugin_scripts_js.JavaScriptBridgeJS;

public abstract class JsScriptAppender {

    public static void appendUtilCall(StringBuilder builder, String utilCall) {
        builder.append(JavaScriptBridgeJS.JAVASCRIPT_UTIL_VAR_NAME());
        builder.append(utilCall);
    }

}
