/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: told of errors in a
 * publication.
 */
package cern.dip

interface DipPublicationErrorHandler {

	void handleException(DipPublication publication, DipException ex)
}
