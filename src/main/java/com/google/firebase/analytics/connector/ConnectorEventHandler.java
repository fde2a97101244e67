/*
 * Singleton event-bus handler that passes every event it gets to
 * AnalyticsConnectorImpl.handleEventDroppedByEventBus, with no filtering and no state of its own.
 */
package com.google.firebase.analytics.connector;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

final class ConnectorEventHandler implements EventHandler {
  static final ConnectorEventHandler INSTANCE = new ConnectorEventHandler();

  private ConnectorEventHandler() {}

  @Override
  public final void handle(Event dropped) {
    AnalyticsConnectorImpl.handleEventDroppedByEventBus(dropped);
  }
}
