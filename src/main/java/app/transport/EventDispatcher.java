/*
 * Contract for handing a delivery event and its target to scheduling, with the outcome reported
 * through the callback.
 */
package app.transport;

import delivery.DeliveryEvent;
import delivery.DeliveryTarget;

import reporting.ScheduleCallback;

public interface EventDispatcher {
    void dispatch(ScheduleCallback callback, DeliveryEvent event, DeliveryTarget transportName);
}
