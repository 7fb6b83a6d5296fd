/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: told of a
 * subscription's connection, values and errors.
 */
package cern.dip

interface DipSubscriptionListener {

	void connected(DipSubscription subscription)

	void disconnected(DipSubscription subscription, String reason)

	void handleException(DipSubscription subscription, Exception ex)

	void handleMessage(DipSubscription subscription, DipData message)
}
