/*
 * Logs DIP subscription callbacks to standard output, printing fixed text for connect and
 * disconnect events, the exception message on errors, and each update's integer field1.
 */
package cern.dip.g.client

import cern.dip.DipData
import cern.dip.DipSubscription
import cern.dip.DipSubscriptionListener

class SubListener implements DipSubscriptionListener {


	public void connected(DipSubscription subscription) {
		System.out.println('connected')
	}

	/**
	 * The reason argument is not printed.
	 */
	public void disconnected(DipSubscription subscription, String reason) {
		System.out.println('disconnected')
	}

	public void handleException(DipSubscription subscription, Exception ex) {
		// Only the message is shown, without the stack trace.
		System.out.println("handleException : " +ex.getMessage())
	}

	public void handleMessage(DipSubscription subscription, DipData message) {
		System.out.println("handleMessage : " + message.extractInt("field1"))
	}

}
