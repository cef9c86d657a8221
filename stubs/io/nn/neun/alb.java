// Stand-in for AnjLab billing 2.x SkuDetails (shrunk name alb; o = priceText).
package io.nn.neun;

public class alb {
    public final String o;

    public alb(String priceText) {
        o = priceText;
    }
}
