/*
 * Reports DIP publication errors by printing the publication and the exception message to standard
 * output, without rethrowing or recovering.
 */
package cern.dip.g.client

import cern.dip.DipException
import cern.dip.DipPublication
import cern.dip.DipPublicationErrorHandler

class PubHandler implements DipPublicationErrorHandler {

	void handleException (DipPublication publication, DipException ex) {
		println ("Publication error : " + publication +" \n Message :"+ ex.getMessage())
	}
}
