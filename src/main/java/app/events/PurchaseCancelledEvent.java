package app.events;

public final class PurchaseCancelledEvent {
    /**
     * One shared instance, dispatched when the user cancels a purchase.
     */
    public static final PurchaseCancelledEvent INSTANCE = new PurchaseCancelledEvent();
}
