/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: the time a value is
 * sent, taken when it is created.
 */
package cern.dip

class DipTimestamp {

	final long time = System.currentTimeMillis()
}
