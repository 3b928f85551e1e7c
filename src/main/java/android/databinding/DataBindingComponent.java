package android.databinding;

/**
 * The app's bindings use only static binding adapters, so no component getter is needed.
 */
public interface DataBindingComponent {
}
