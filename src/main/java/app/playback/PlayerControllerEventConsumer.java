package app.playback;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Subscribes a {@link PlayerController} to an update stream; kind is the {@link EventConsumer}
 * type.
 */
public final class PlayerControllerEventConsumer implements Consumer<Object> {

    public final EventConsumer consumer;

    public PlayerControllerEventConsumer(PlayerController player, int kind) {
        this.consumer = new EventConsumer(player, kind);
    }

    @Override
    public void accept(Object event) {
        consumer.accept(event);
    }
}
