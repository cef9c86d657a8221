// Stand-in for the androidx.databinding runtime (not served by Maven Central): the base class of the
// generated bindings, holding the root view and inflating mapper layouts through the data-binding mapper.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding {
  private static final DataBinderMapper MAPPER = new DataBinderMapperImpl();
  private final View root;

  /**
   * Keeps only the root. The library constructor also stores the component and allocates the
   * local-field observers.
   */
  protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    this.root = root;
  }

  public View getRoot() {
    return root;
  }

  /** Inflates a layout and has the mapper make its binding from the inflated root. */
  @SuppressWarnings("unchecked")
  protected static <T extends ViewDataBinding> T inflateInternal(
      LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent, Object component) {
    View view = inflater.inflate(layoutId, parent, attachToParent);
    if (attachToParent) view = parent.getChildAt(parent.getChildCount() - 1);
    return (T) MAPPER.getDataBinder((DataBindingComponent) component, view, layoutId);
  }
}
