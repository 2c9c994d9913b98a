package binding;

/**
 * A session that binds player controllers to its PlayerBindingListener objects.
 */
public interface PlayerBindingHost {
}
