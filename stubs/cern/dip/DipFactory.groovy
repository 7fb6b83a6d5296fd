/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: creates data,
 * publications and subscriptions, and keeps the publications and subscriptions of the whole JVM so
 * that a publication reaches every subscription to its name.
 */
package cern.dip

class DipFactory {

	/** Live publications of this JVM, by name. */
	static final Map<String, DipPublication> publications = [:]
	/** Live subscriptions of this JVM. */
	static final List<DipSubscription> subscriptions = []

	String DNSNode

	DipData createDipData() {
		new DipData()
	}

	DipPublication createDipPublication(String name, DipPublicationErrorHandler handler) {
		def publication = new DipPublication(name: name)
		if (publications.containsKey(name)) {
			handler.handleException(publication, new DipException("Publication ${name} already exists"))
		} else {
			publications[name] = publication
		}
		publication
	}

	DipSubscription createDipSubscription(String name, DipSubscriptionListener listener) {
		def subscription = new DipSubscription(name: name, listener: listener)
		subscriptions << subscription
		if (publications.containsKey(name)) {
			listener.connected(subscription)
			subscription.requestUpdate()
		} else {
			listener.disconnected(subscription, "No publication named ${name}")
		}
		subscription
	}

	void destroyDipSubscription(DipSubscription subscription) {
		subscriptions.remove(subscription)
	}
}
