package savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * An observer for the {@link Lifecycle.Event#ON_START} and {@link
 * Lifecycle.Event#ON_STOP} events on behalf of a {@link SavedStateRegistry}.
 */
public final class SavedStateLifecycleObserver implements LifecycleEventObserver {
  /**
   * The registry this observer acts for; it is fixed for the observer's lifetime.
   */
  public final SavedStateRegistry owner;

  /**
   * Constructs a {@link SavedStateLifecycleObserver} for an owner.
   *
   * @param owner A {@link SavedStateRegistry} to observe.
   */
  public SavedStateLifecycleObserver(SavedStateRegistry owner) {
    this.owner = owner;
  }

  @Override
  public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    if (event == Lifecycle.Event.ON_START) {
      // The registry keeps no state to update when started.
    } else if (event == Lifecycle.Event.ON_STOP) {
      // The registry keeps no state to update when stopped.
    }
  }
}
