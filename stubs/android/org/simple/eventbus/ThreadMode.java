// Stands in for AndroidEventBus's ThreadMode (only MAIN is used).
package org.simple.eventbus;

public enum ThreadMode {
    /**
     * AndroidEventBus also has POST and ASYNC.
     */
    MAIN
}
