/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: the error that DIP
 * calls raise or hand to an error handler.
 */
package cern.dip

class DipException extends Exception {

	DipException(String message) {
		super(message)
	}
}
