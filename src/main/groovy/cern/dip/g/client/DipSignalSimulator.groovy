/*
 * Simulates DIP signal updates by producing a fresh DipData payload for each update and filling it
 * field by field through a table of insert closures, one for each of the sixteen scalar and array
 * DIP data types. Quality overrides are recorded per publication by overridePublicationQuality and
 * applied to the publication itself each time createSignalPayload runs. Before an override can be
 * stored, a timer task must already be registered for that definition in the inherited
 * m_pubDefToTimerTask map.
 */
package cern.dip.g.client

import cern.dip.DipData
import cern.dip.DipQuality
import cern.dip.g.model.Publication
import cern.dip.g.model.PublicationDefinition
import cern.dip.g.model.PublicationFactory
import cern.dip.g.model.PublicationField
import cern.dip.g.model.contract.ContractFactory
import cern.dip.g.model.impl.dip.publication.DipGPublication

/**
 * This class defines a specialisation of the signal simulator for DIP data types.
 */
class DipSignalSimulator extends SignalSimulator {

    /**
     * A map linking a publication to its dip quality setting.  If the quality is not set then it is not in this map.
     */
    protected Map m_pubToDipQuality = [:]

    /**
     * This is a map of DIP data types to a closure that can add data of that type to an existing DipData object.
     */
    protected Map DIP_DATATYPE_TO_INSERT = [
            (DipData.TYPE_BOOLEAN): {DipData data, String name, value -> data.insert(name, (boolean) value) },
            (DipData.TYPE_BOOLEAN_ARRAY): {DipData data, String name, value -> data.insert(name, (boolean[]) value) },
            (DipData.TYPE_BYTE): {DipData data, String name, value -> data.insert(name, (byte) value) },
            (DipData.TYPE_BYTE_ARRAY): {DipData data, String name, value -> data.insert(name, (byte[]) value) },
            (DipData.TYPE_DOUBLE): {DipData data, String name, value -> data.insert(name, (double) value) },
            (DipData.TYPE_DOUBLE_ARRAY): {DipData data, String name, value -> data.insert(name, (double[]) value) },
            (DipData.TYPE_FLOAT): {DipData data, String name, value -> data.insert(name, (float) value) },
            (DipData.TYPE_FLOAT_ARRAY): {DipData data, String name, value -> data.insert(name, (float[]) value) },
            (DipData.TYPE_INT): {DipData data, String name, value -> data.insert(name, (int) value) },
            (DipData.TYPE_INT_ARRAY): {DipData data, String name, value -> data.insert(name, (int[]) value) },
            (DipData.TYPE_LONG): {DipData data, String name, value -> data.insert(name, (long) value) },
            (DipData.TYPE_LONG_ARRAY): {DipData data, String name, value -> data.insert(name, (long[]) value) },
            (DipData.TYPE_SHORT): {DipData data, String name, value -> data.insert(name, (short) value) },
            (DipData.TYPE_SHORT_ARRAY): {DipData data, String name, value -> data.insert(name, (short[]) value) },
            (DipData.TYPE_STRING): {DipData data, String name, value -> data.insert(name, (String) value) },
            (DipData.TYPE_STRING_ARRAY): {DipData data, String name, value -> data.insert(name, (String[]) value) } ]

    /**
     * Create a new instance.  The given publication factory will be used to generate any objects required for the
     * simulation.
     * @param publicationFactory The publication factory that should be used, not null.
     */
    DipSignalSimulator(PublicationFactory publicationFactory) {
        // Delegates wholly to the superclass; the field initialisers above run as part of
        // construction.
        super(publicationFactory)
    }

    /**
     * Create a new instance.  The given publication factory and contract factory will be used to generate any objects
     * required for the simulation.
     * @param contractFactory The contract factory to use for contract operations, not null.
     * @param publicationFactory The publication factory that should be used, not null.
     */
    DipSignalSimulator(ContractFactory contractFactory, PublicationFactory publicationFactory) {
        super(contractFactory, publicationFactory)
    }

    /**
     * Create a signal payload for sending.  This is called prior to each update being sent and is usually used to
     * marshal the data to the type required to send it.  This method is called each time before a signal is sent.
     * @param pub The publication that the signal is being provided for, not null.
     * @return The payload, not null.
     */
    @Override
    protected createSignalPayload(Publication pub) {

        // A new, empty DipData is created for every update, so no field values carry over between
        // sends; values are added afterwards through addFieldValueToPayload.
        DipData dipData = getPublicationFactory().createDipData()

        // check and see if we have a quality override, and if so apply it
        DipGPublication dipPub = pub
        // The lookup is keyed by the publication object, so only publications previously passed
        // through overridePublicationQuality are touched; all others keep whatever quality they
        // already have.
        if (m_pubToDipQuality.get(dipPub) != null) {
            def dipQuality = m_pubToDipQuality.get(dipPub)
            if (dipQuality != null) {
                // The stored int is matched against the DipQuality constants; a value matching
                // none of the three cases leaves the publication's quality unchanged. Because this
                // runs before every send, an override is reapplied on each update rather than set
                // once.
                switch (dipQuality) {
                    case DipQuality.DIP_QUALITY_BAD:
                        dipPub.setQualityBad('Overridden by DIP signal simulator')
                        break
                    case DipQuality.DIP_QUALITY_UNCERTAIN:
                        dipPub.setQualityUncertain('Overridden by DIP signal simulator')
                        break
                    case DipQuality.DIP_QUALITY_GOOD:
                        dipPub.setQualityGood()
                        break
                }
            }
            else {
                println ' no quality set '
            }
        }

        // The payload goes back without any fields; the caller is expected to add each field value
        // to it afterwards.
        dipData
    }

    /**
     * Implementation of add field value to payload for the DIP types.
     * @param field The field that a value should be generated for, not null.
     * @param payload The payload to add the field value to, not null.
     * @param value The value to add (which may be null).
     */
    @Override
    protected addFieldValueToPayload(PublicationField field, payload, value) {

        // Dispatches on the field's DIP data type. For example, a TYPE_INT field with value 5
        // selects the closure that calls data.insert(name, (int) 5). The field's type must be one
        // of the sixteen keys in the table, because get returns null for any other key.
        return DIP_DATATYPE_TO_INSERT.get(field.getDipDataType()).call(payload, field.name, value)
    }

    /**
     * Override the quality of a particular publication.  This allows the publication updates to have a quality other
     * than good.
     * @param pubDef The publication definition to change the quality for, not null.
     * @param newDipQuality The quality value to set.  It is compared against the DipQuality constants when the
     * payload is created.
     * @throws IllegalStateException If no timer task is registered for the given publication definition
     */
    public void overridePublicationQuality(PublicationDefinition pubDef, int newDipQuality) {

        // find the timer task for this publication
        UpdatePublicationTimerTask task = m_pubDefToTimerTask.get(pubDef)
        // Rejects definitions that have no scheduled timer task before anything is stored, so an
        // override can only exist for a publication that is actually being simulated.
        if (task == null) {
            throw new IllegalStateException('No timer task is registered for this publication definition')
        }

        // Resolves the definition to the publication instance used as the key in
        // createSignalPayload, so the override is found on the next update.
        DipGPublication pub = this.getPublicationFromDefinition(pubDef)
        // Replaces any earlier override for the same publication; the new quality takes effect
        // when the next payload is created.
        m_pubToDipQuality.put(pub, newDipQuality)
    }
}
