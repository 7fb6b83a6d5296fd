/*
 * Checks that GroovyDipDataSAXFilter turns a DipData into SAX events that its own schema s_xsd can
 * judge, by running main, by validating a bad record and by recording the raw events. The validate
 * helper wraps a ValidatorHandler built from s_xsd in a DipErrorHandler, which is both the
 * reader's content handler and the validator's error handler, and returns the messages that
 * handler logged.
 */
package cern.dip.g.client

import cern.dip.DipData

import javax.xml.XMLConstants
import javax.xml.transform.stream.StreamSource
import javax.xml.validation.SchemaFactory

import org.junit.Test
import org.xml.sax.ContentHandler

class GroovyDipDataSAXFilterTest {

	/** Validates the data as main does and returns the errors DipErrorHandler collected. */
	private static List<String> validate(DipData data) {
		def schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(new StreamSource(new StringReader(GroovyDipDataSAXFilter.s_xsd)))
		def vh = schema.newValidatorHandler()
		def handler = new DipErrorHandler(vh)
		vh.setErrorHandler(handler)
		def reader = new GroovyDipDataSAXFilter()
		reader.setContentHandler(handler)
		reader.parse(data)
		handler.m_loggedErrors
	}

	@Test
	void mainValidatesItsSampleWithoutErrors() {
		def out = new ByteArrayOutputStream()
		def old = System.out
		// Autoflush is on, and the finally below puts the real stream back even if main throws, so
		// later tests still print normally.
		System.out = new PrintStream(out, true)
		try {
			GroovyDipDataSAXFilter.main()
		} finally {
			System.out = old
		}
		assert out.toString() == ''
	}

	@Test
	void invalidAndMissingFieldsAreReportedUnderTheFieldName() {
		def data = new DipData()
		// An int of 300 is stored under byteField, and the schema must reject it; the first error
		// quotes '300'.
		data.insert('byteField', 300)
		def errors = validate(data)
		assert errors.size() == 3
		// Every message is reported under the field name, with the schema's cvc- code left out.
		assert errors.every { it.startsWith('byteField contains invalid data : ') && !it.contains('cvc-') }
		assert errors[0].contains("'300'")
		assert errors[2].contains("'publication' is not complete")
	}

	@Test
	void arraysBecomeElChildrenAndScalarsText() {
		def data = new DipData()
		data.insert('boolField', true)
		data.insert('intArrayField', [12, 13] as int[])
		data.insert('booleanArrayField', [false] as boolean[])
		data.insert('doubleArrayField', [1.5d] as double[])
		data.insert('stringArrayField', [] as String[])
		def xml = new StringBuilder()
		def reader = new GroovyDipDataSAXFilter()
		// Groovy's map coercion makes every unlisted ContentHandler method throw, so the test also
		// fails if the filter calls any other callback.
		reader.setContentHandler([
				startDocument: {}, endDocument: {},
				startElement : { uri, name, qName, atts -> xml << "<$name>" },
				endElement   : { uri, name, qName -> xml << "</$name>" },
				characters   : { char[] ch, int start, int length -> xml << new String(ch, start, length) }
		] as ContentHandler)
		reader.parse(data)
		assert xml.toString() == '<publication><boolField>true</boolField>' +
				'<intArrayField><el>12</el><el>13</el></intArrayField>' +
				'<booleanArrayField><el>false</el></booleanArrayField>' +
				'<doubleArrayField><el>1.5</el></doubleArrayField>' +
				'<stringArrayField></stringArrayField></publication>'
	}
}
