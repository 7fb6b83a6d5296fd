/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: a named publication
 * that keeps the last value sent and hands it to every subscription to its name.
 */
package cern.dip

class DipPublication {

	String name
	DipData last

	void send(DipData data, DipTimestamp timestamp) {
		last = data.copy()
		DipFactory.subscriptions.findAll { it.name == name }.each { it.deliver(last) }
	}
}
