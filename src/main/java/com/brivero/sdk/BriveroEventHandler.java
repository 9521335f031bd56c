package com.brivero.sdk;

/**
 * Register implementations with BriveroRadio.addEventHandler and detach them with
 * removeEventHandler.
 */
public interface BriveroEventHandler {
	/**
	 * Called when an event occurs that a handler is registered for 
	 * @param event The event that occurred
	 * @return True if the event was handled, otherwise false
	 */
	public boolean onBriveroEvent(BriveroEvent event);
}
