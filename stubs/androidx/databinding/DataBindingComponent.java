// Stand-in for the androidx.databinding runtime: the component handed to bindings (no adapters here).
package androidx.databinding;

public interface DataBindingComponent {}
