package androidx.databinding;

/**
 * The component an app's build generates for instance binding adapters, which DataBindingUtil and
 * every ViewDataBinding take. The app's layouts use only static adapters, so it declares no
 * getters, and the default component (DataBindingUtil.getDefaultComponent) stays null.
 */
public interface DataBindingComponent {
}
