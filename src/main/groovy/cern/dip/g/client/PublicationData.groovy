/*
 * Holds a publication's name and its Rate, both kept as plain strings.
 */
package cern.dip.g.client

class PublicationData {
	String 	Rate
	String	name
}
