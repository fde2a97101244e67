package com.altero.pugpig.ui;

import com.altero.pugpig.util.Selectors;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that sends actions: targets register a method name for a set of control events (bit
 * masks; 2 is "value changed"), and the control calls it with itself as the sender.
 */
public interface Control {
    void addActionForControlEvents(Object target, String selector, int controlEvents);

    void removeActionForControlEvents(Object target, String selector, int controlEvents);

    void sendActionsForControlEvents(int controlEvents);

    /**
     * Keeps a control's targets and dispatches its events by method name.
     */
    class EventManager {
        private static final class Action {
            final Object target;
            final String selector;
            int events;

            Action(Object target, String selector, int events) {
                this.target = target;
                this.selector = selector;
                this.events = events;
            }
        }

        private final Object owner;
        private final List<Action> actions = new ArrayList<>();

        public EventManager(Object owner) {
            this.owner = owner;
        }

        public void addActionForControlEvents(Object target, String selector, int controlEvents) {
            for (Action a : actions) {
                if (a.target == target && a.selector.equals(selector)) {
                    a.events |= controlEvents;
                    return;
                }
            }
            actions.add(new Action(target, selector, controlEvents));
        }

        /**
         * A null selector removes every action of the target for those events.
         */
        public void removeActionForControlEvents(Object target, String selector, int controlEvents) {
            for (int i = actions.size() - 1; i >= 0; i--) {
                Action a = actions.get(i);
                if (a.target == target && (selector == null || a.selector.equals(selector))) {
                    a.events &= ~controlEvents;
                    if (a.events == 0) actions.remove(i);
                }
            }
        }

        public void sendActionsForControlEvents(int controlEvents) {
            sendActionsForControlEvents(controlEvents, owner);
        }

        public void sendActionsForControlEvents(int controlEvents, Object sender) {
            for (Action a : new ArrayList<>(actions)) {
                if ((a.events & controlEvents) != 0) {
                    Selectors.perform(a.target, a.selector, sender);
                }
            }
        }
    }
}
