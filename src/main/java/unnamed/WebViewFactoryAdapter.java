/*
 * Multi-role adapter whose kind and untyped delegate decide which method is meaningful. It can act
 * as a WebView provider factory forwarding to a support-library boundary object, as a PDF opener
 * over a content Uri, as a listener that detaches a registration on result, or as an acceptor that
 * sends a request to a bound service in a Binder parcel. Each role casts delegate to the type it
 * expects, so an instance works only through the role its constructor set up.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.webkit.WebView;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.FileNotFoundException;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public final class WebViewFactoryAdapter implements PdfDocumentSource, WebViewFactoryProvider, Acceptor, RemoteAcceptor,
        TaskListener, ResultListener {

    /**
     * Read only by accept, where 5 selects the primary transaction and every other value the
     * secondary one.
     */
    public final int kind;
    public Object delegate;

    /**
     * kind 3 routes accept to the secondary transaction path.
     */
    public WebViewFactoryAdapter(PendingCall delegate) {
        kind = 3;
        int version = ClientVersion.value;
        this.delegate = delegate;
    }

    public WebViewFactoryAdapter(Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * kind 5 makes accept send the primary request; client is not stored.
     */
    public WebViewFactoryAdapter(ApiClient client, PrimaryRequest delegate) {
        kind = 5;
        this.delegate = delegate;
    }

    /**
     * Leaves delegate null, so it must be assigned before any delegate-based method is called.
     */
    public WebViewFactoryAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Object result) {
        // active is cleared and the listener read under the registration's lock, so they change
        // together. The removal runs after the lock is released, and only when a listener was
        // recorded.
        ListenerRegistration registration = ((RegistrationOwner) delegate).registration;
        ListenerKey key;
        synchronized (registration) {
            registration.active = false;
            key = (ListenerKey) ((ListenerHolder) registration.holder).listener;
        }
        if (key != null) {
            ((ApiClient) registration.client).removeListener(key, 2441);
        }
    }

    @Override
    public void accept(Object client, Object completion) {
        switch (kind) {
            case 5:
                {
                    // Primary path: the parcel holds the interface token, a result binder wrapping
                    // task, the request and a null binder, sent as one-way transaction 2. task
                    // reaches the service side only inside that binder.
                    com.google.android.gms.common.internal.a gmsClient = (PrimaryServiceClient) client;
                    TaskCompletion task = (TaskCompletion) completion;
                    PrimaryResultBinder binder = new PrimaryResultBinder(1, task);
                    ServiceProxy proxy = (PrimaryServiceProxy) gmsClient.p();
                    PrimaryRequest request = (PrimaryRequest) this.delegate;
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInterfaceToken(proxy.descriptor);
                    int version = PrimaryParcels.version;
                    parcel.writeStrongBinder(binder);
                    PrimaryParcels.writeParcelable(parcel, request);
                    parcel.writeStrongBinder(null);
                    proxy.transactOneway(parcel, 2);
                    return;
                }
            default:
                {
                    // Secondary path: the proxy supplies the parcel, then the request, a result
                    // binder and a null string are written in that order and sent as transaction
                    // 63, which must match the order the service reads.
                    TaskCompletion task = (TaskCompletion) completion;
                    com.google.android.gms.common.internal.a gmsClient = (SecondaryServiceClient) client;
                    SecondaryRequest request = (SecondaryRequest) this.delegate;
                    ServiceProxy proxy = (SecondaryServiceProxy) gmsClient.p();
                    SecondaryResultBinder binder = new SecondaryResultBinder(0, task);
                    Parcel parcel = proxy.obtainParcel();
                    SecondaryParcels.writeParcelable(parcel, request);
                    parcel.writeStrongBinder(binder);
                    parcel.writeString(null);
                    proxy.transact(parcel, 63);
                    return;
                }
        }
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView view) {
        // castToSuppLibClass wraps the raw object from the boundary factory as the requested
        // boundary interface; getProxyController, getStatics and getWebkitToCompatConverter do the
        // same.
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) delegate).createWebView(view));
    }

    @Override
    public String[] supportedFeatures() {
        // Feature names are returned as the delegate gives them, with no wrapping.
        return ((WebViewProviderFactoryBoundaryInterface) delegate).getSupportedFeatures();
    }

    @Override
    public ProxyControllerBoundaryInterface getProxyController() {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(ProxyControllerBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) delegate).getProxyController());
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) delegate).getStatics());
    }

    @Override
    public WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebkitToCompatConverterBoundaryInterface.class,
                ((WebViewProviderFactoryBoundaryInterface) delegate).getWebkitToCompatConverter());
    }

    @Override
    public PdfDocument openDocument(Context context, PdfiumCore core, String password) throws FileNotFoundException {
        // delegate must be a Uri, opened read-only through the content resolver;
        // FileNotFoundException propagates if it cannot be opened, and the descriptor and password
        // are passed on to core.h.
        return core.h(context.getContentResolver().openFileDescriptor((Uri) delegate, "r"), password);
    }
}
