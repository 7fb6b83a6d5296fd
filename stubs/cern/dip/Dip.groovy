/*
 * Stand-in for the DIP library (package cern.dip), which no registry serves: the entry point that
 * hands out a factory. Everything it creates lives inside this JVM.
 */
package cern.dip

class Dip {

	static DipFactory create(String name) {
		new DipFactory()
	}
}
