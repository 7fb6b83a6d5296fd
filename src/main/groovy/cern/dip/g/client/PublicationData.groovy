/*
 * Holds a publication's name and its rate, both kept as plain strings.
 */
package cern.dip.g.client

class PublicationData {
	String 	rate
	String	name
}
