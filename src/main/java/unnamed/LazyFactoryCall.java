/*
 * Defers one of four calls until invoke runs, chosen by the integer given at construction. The
 * three stored objects are cast to whatever parameter types the chosen call needs. Types 0 and 1
 * and the fallback forward directly to static helpers. Type 2 instead reads scope state to derive
 * a mode number and custom mode, then hands both to a resolver.
 */
package unnamed;

import android.util.Log;

import com.cylevia.moondrop.moondrop_app.native_.handlers.UsbDeviceHandler;
import com.cylevia.moondrop.moondrop_app.native_.handlers.UtilsHandler;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.koin.core.instance.ScopedInstanceFactory;

public final class LazyFactoryCall implements ResultSupplier {
    /**
     * Selects the branch in invoke; any value other than 0, 1 or 2 runs the UtilsHandler fallback.
     */
    public final int type;
    public final Object argument;
    public final Object extra;
    public final Object target;

    /**
     * Parameter order differs from field order: the first parameter becomes target and the last
     * becomes type.
     */
    public LazyFactoryCall(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.target = obj;
        this.argument = obj2;
        this.extra = obj3;
    }

    @Override
    public Object invoke() {
        switch (this.type) {
            case 0: {
                return ScopedInstanceFactory.c((ScopedInstanceFactory)this.target, (String)this.argument, this.extra);
            }
            case 1: {
                return UsbDeviceHandler.runStartSpvUpgrade((UsbDeviceHandler)this.target, (String)this.argument, (MethodChannel.Result)this.extra);
            }
            case 2: {
                final ScopeState scopeState=(ScopeState) this.target;
                ModeResolver modeResolver=(ModeResolver) this.argument;
                ModeRequest modeRequest=(ModeRequest) this.extra;
                // The custom mode is read only when the provider reports custom enabled; otherwise
                // derivedMode stays null and mode stays 0.
                boolean enabled =((ModeProvider) scopeState.modeProvider.getValue()).isCustomEnabled();
                int mode=0;
               CustomMode derivedModeRaw=enabled ? ((CustomMode) scopeState.customMode.getValue()) :null;
                CustomMode derivedMode=derivedModeRaw;
                // Mode mapping: no custom mode gives 0, id 1 gives 1, id 0 gives 0, and any other
                // id passes through, so id 4 gives mode 4.
                if (derivedMode!=null) {
                   int id = derivedMode.id;
                    mode=1;
                    if (id != 1) {
                        if (id == 0) {
                           mode=0;
                        } else {
                            if ((id == 0) || (id == 1)) {
                                Log.e("CXCP", "Custom operating mode " + id + " conflicts with standard modes");
                                Log2.trace("kotlin.Unit");
                                return null;
                            }
                            mode=id;
                        }
                    }
                }
               // Both maps are fetched through getValue at call time; the third argument is always
               // false and the fifth always null.
               return modeResolver.resolve(mode, derivedMode,false,modeRequest,null,(Map) scopeState.firstMap.getValue(), (Map) scopeState.secondMap.getValue());
            }
        }
        return UtilsHandler.saveImageInBackground((UtilsHandler)this.target, (String)this.argument, (MethodChannel.Result)this.extra);
    }
}
