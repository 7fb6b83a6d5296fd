/*
 * On each timer run, fetches the parent simulator's publication for the stored definition, fills a
 * new payload with every defined field, and sends it to the server; a missing publication raises
 * IllegalStateException.
 */
package cern.dip.g.client

import cern.dip.g.model.Publication
import cern.dip.g.model.PublicationDefinition
import cern.dip.g.model.PublicationField

class UpdatePublicationTimerTask extends TimerTask {

	SignalSimulator m_parent
	PublicationDefinition m_publicationDef

	UpdatePublicationTimerTask(SignalSimulator parent,
			PublicationDefinition publicationDef) {

		m_parent = parent
		m_publicationDef = publicationDef
	}

	/**
	 * Builds a payload with the fields defined in m_publicationDef and sends it
	 * to the server through the matching publication.
	 */
	@Override
	public void run() {
		Publication pub = m_parent.getPublicationFromDefinition(m_publicationDef)
		// An exception escaping a TimerTask ends the java.util.Timer thread, so later scheduled
		// tasks on that timer stop.
		if (pub == null) {
			throw new IllegalStateException("No publication is registered for the definition "
					+ m_publicationDef.name)
		}

		def payload = m_parent.createSignalPayload(pub)
		m_publicationDef.fields.each { PublicationField field ->
			m_parent.addFieldValueToPayload(field, payload, 1)
		}
		pub.updateOnServer(payload)
	}
}
