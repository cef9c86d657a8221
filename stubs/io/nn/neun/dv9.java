// Stand-in for AnjLab billing 2.x PurchaseInfo (shrunk name dv9); the app reads no member of it.
package io.nn.neun;

public class dv9 {
}
