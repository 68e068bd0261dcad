package unique.packagename.dialer.widget;

/**
 * Listener interface for {@link ControlledEditText} events.
 */
public interface EditTextListener {
}
