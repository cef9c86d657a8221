// Stand-in for AnjLab billing 2.x BillingProcessor (shrunk name je0; p = IBillingHandler,
// q = IPurchasesResponseListener, r = ISkuDetailsResponseListener). It answers unpaid: no listings, nothing
// owned, and a purchase flow that never completes. Only a test's own call to testListing/testPurchase changes that.
package io.nn.neun;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class je0 {
    public interface p { void f(int errorCode, Throwable error); void b(); void g(); void d(String productId, dv9 details); }
    public interface q { void a(); void b(); }
    public interface r { void a(String error); void b(List<alb> details); }

    private static final Map<String, alb> listings = new HashMap<>();
    private static final List<String> ownedProducts = new ArrayList<>();
    private static final List<String> ownedSubscriptions = new ArrayList<>();
    private static je0 current;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final p handler;
    /** Product id of the last purchase/subscribe flow opened. */
    public String lastFlow;

    public je0(Context context, String licenseKey, p handler) {
        this.handler = handler;
        current = this;
    }

    public void c0() {
        main.post(handler::g);
    }

    public void B0() {
        main.removeCallbacksAndMessages(null);
        if (current == this) current = null;
    }

    public void V(String id, r listener) {
        details(id, listener);
    }

    public void Q(String id, r listener) {
        details(id, listener);
    }

    private void details(String id, r listener) {
        List<alb> list = new ArrayList<>();
        synchronized (je0.class) { if (listings.containsKey(id)) list.add(listings.get(id)); }
        main.post(() -> listener.b(list));
    }

    public boolean M0(Activity activity, String id) {
        lastFlow = id;
        return true;
    }

    public boolean y0(Activity activity, String id) {
        lastFlow = id;
        return true;
    }

    public void u0(q listener) {
        main.post(listener::b);
    }

    public List<String> s0() {
        synchronized (je0.class) { return new ArrayList<>(ownedProducts); }
    }

    public List<String> t0() {
        synchronized (je0.class) { return new ArrayList<>(ownedSubscriptions); }
    }

    /** Test hook: back to unpaid (no listings, nothing owned). */
    public static synchronized void testReset() {
        listings.clear();
        ownedProducts.clear();
        ownedSubscriptions.clear();
    }

    /** Test hook: makes a product listed with this price text. */
    public static synchronized void testListing(String id, String priceText) {
        listings.put(id, new alb(priceText));
    }

    /** Test hook: records the product as owned and reports the purchase to the open processor's handler. */
    public static void testPurchase(String id, boolean subscription) {
        synchronized (je0.class) { (subscription ? ownedSubscriptions : ownedProducts).add(id); }
        je0 bp = current;
        if (bp != null) bp.main.post(() -> bp.handler.d(id, new dv9()));
    }
}
