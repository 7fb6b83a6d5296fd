/*
 * Simulates the publications of contract versions. Each publication definition of an activated
 * contract gets a Publication from the factory and its own repeating task on one shared
 * java.util.Timer. Contracts come either as XML text, which the contract factory parses, or as a
 * ready list. Activation fills the maps that link contracts, definitions, publications and timer
 * tasks, which later calls look up. Subclasses decide how a payload is built and filled with field
 * values.
 */
package cern.dip.g.client

import cern.dip.g.model.Publication
import cern.dip.g.model.PublicationDefinition
import cern.dip.g.model.PublicationFactory
import cern.dip.g.model.PublicationField
import cern.dip.g.model.constraints.ConstraintOnHeartBeat
import cern.dip.g.model.constraints.datatype.dip.ConstraintOnDataType
import cern.dip.g.model.contract.ContractFactory
import cern.dip.g.model.contract.ContractVersion

import org.apache.commons.collections.MultiHashMap

/**
 * Base class for simulating the publications of contracts.
 */
abstract class SignalSimulator {

	ContractFactory m_contractFactory
	PublicationFactory m_publicationFactory

	/**
	 * A MultiHashMap keeps every publication put under the same contract key, so one contract maps
	 * to all of its publications.
	 */
	MultiHashMap m_contractToPublications = new MultiHashMap()
	MultiHashMap m_timerToPublications = new MultiHashMap()
	Map<PublicationDefinition, Publication> m_pubDefToPublication = new HashMap<PublicationDefinition, Publication>()

	Timer m_publicationTimer = new Timer()
	/**
	 * Keeps each definition's current task so that overrideUpdateRate can find and cancel it.
	 */
	Map<PublicationDefinition, UpdatePublicationTimerTask> m_pubDefToTimerTask = new HashMap<PublicationDefinition, UpdatePublicationTimerTask>()

	protected abstract def createSignalPayload( Publication publication)
	protected abstract def addFieldValueToPayload(PublicationField field, def signalPayload, def value)

	protected SignalSimulator() {
	}

	protected SignalSimulator(PublicationFactory pf) {
		m_publicationFactory = pf
	}

	protected SignalSimulator( ContractFactory cf, PublicationFactory pf) {
		m_contractFactory = cf
		m_publicationFactory = pf
	}

	public PublicationFactory getPublicationFactory() {
		return m_publicationFactory
	}

	public void simulateContracts( String contractXml) {
		// Only the two-argument constructor sets m_contractFactory; after the other constructors
		// this call has no factory to use.
		List<ContractVersion> contracts = m_contractFactory.loadContractsFromXmlText( contractXml)
		simulateContracts(contracts)
	}

	public void simulateContracts( List<ContractVersion> contracts) {
		contracts.each {
			activateContract(it)
		}
	}

	public void activateContract( ContractVersion version) {
		version.publicationDefinitions.each { publicationDef ->
			ConstraintOnDataType constraintOnDataType = version.constraints.find {
				it instanceof ConstraintOnDataType && it.publicationDefinition == publicationDef
			}
			ConstraintOnHeartBeat beat = version.constraints.find {
				it instanceof ConstraintOnHeartBeat && it.publicationDefinition == publicationDef
			}
			Publication publication = m_publicationFactory.createPublication(publicationDef)
			m_pubDefToPublication.put(publicationDef, publication)
			m_contractToPublications.put(version, publication)

			//now create a timer per publication: the rate of this timer depends on whether there is a constraint on the defined rate
			Long rate = 1000
			// Without a heartbeat constraint the task runs every 1000 ms. A heartbeat rate of 500
			// gives a run every 500 ms.
			if ( beat != null) {
				rate = beat.getRate()
			}

			createAndRegisterPublicationUpdateTimer(publicationDef, rate)
		}
	}

	protected void createAndRegisterPublicationUpdateTimer( PublicationDefinition publicationDef, long updateRate) {
		TimerTask tt = new UpdatePublicationTimerTask(this, publicationDef)
		m_pubDefToTimerTask.put(publicationDef, tt)
		// A delay of 0 makes the first run immediate. java.util.Timer rejects a period of zero or
		// less with IllegalArgumentException.
		m_publicationTimer.schedule(tt, 0, updateRate)
	}

	public void overrideUpdateRate( PublicationDefinition pubDef, long newUpdateRate) {
		UpdatePublicationTimerTask task = m_pubDefToTimerTask.get(pubDef)
		if ( task == null) {
			throw new IllegalStateException("No timer task is registered for this publication definition")
		}
		//cancel this timer and start a new one with the given rate
		task.cancel()
		createAndRegisterPublicationUpdateTimer( pubDef, newUpdateRate)

	}

	Publication getPublicationFromDefinition( PublicationDefinition pubDef) {
		return m_pubDefToPublication.get(pubDef)
	}

	public void deactivateContract( ContractVersion contract) {
		contract.publicationDefinitions.each { pubDef ->
			stopPublicationForDefinition(pubDef)
		}
		m_contractToPublications.remove(contract)
	}

	public void stopPublicationForDefinition( PublicationDefinition pubDef) {
		Publication pub = getPublicationFromDefinition(pubDef)
		m_pubDefToTimerTask.remove(pubDef)?.cancel()
		// Definitions that were never activated have no publication, so the call does nothing for
		// them.
		if ( pub != null) {
			m_publicationFactory.removePublication(pub)
			m_pubDefToPublication.remove(pubDef)
		}
	}

}
