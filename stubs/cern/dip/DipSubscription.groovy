/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: a subscription to a
 * publication name, passing each value to its listener and any exception the listener throws back
 * to the listener's handleException.
 */
package cern.dip

class DipSubscription {

	String name
	DipSubscriptionListener listener

	void requestUpdate() {
		def data = DipFactory.publications[name]?.last
		if (data != null) {
			deliver(data)
		}
	}

	void deliver(DipData data) {
		try {
			listener.handleMessage(this, data)
		} catch (Exception e) {
			listener.handleException(this, e)
		}
	}
}
