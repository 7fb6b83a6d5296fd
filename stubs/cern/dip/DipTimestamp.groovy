/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: the timestamp handed
 * to DipPublication.send; nothing reads it.
 */
package cern.dip

class DipTimestamp {
}
