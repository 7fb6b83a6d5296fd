/*
 * Turns a DipData publication into a stream of SAX events, so an XML consumer such as a schema
 * validator can check it without any XML text being written. parse opens a publication root and
 * asks extractDipDataValue for each tag's value through the type-keyed closure map. It then uses
 * isPrimitiveArray to decide whether to send the value as text or as a run of el children. The
 * events go through the XMLFilterImpl callbacks, which pass them to whatever content handler was
 * set before parse runs. main shows the whole chain: sample data, the inline schema compiled into
 * a validator handler, and the logged errors printed at the end.
 */
package cern.dip.g.client

import cern.dip.Dip
import cern.dip.DipData
import cern.dip.DipFactory

import java.math.BigDecimal

import javax.xml.XMLConstants
import javax.xml.transform.stream.StreamSource
import javax.xml.validation.SchemaFactory

import org.xml.sax.SAXException
import org.xml.sax.helpers.AttributesImpl
import org.xml.sax.helpers.XMLFilterImpl

class GroovyDipDataSAXFilter extends XMLFilterImpl  {

	/**
	 * Empty attribute set shared by the publication root; each child element gets its own fresh
	 * set.
	 */
	AttributesImpl attribs = new AttributesImpl()
	/**
	 * Namespace passed when the root is closed; the root is opened with an empty namespace, so
	 * keeping this empty keeps the start and end events paired.
	 */
	String namespaceURI = ''

	/**
	 * The schema has no target namespace and wraps the sixteen fields in xsd:all, so each field
	 * must appear exactly once, in any order. This frees parse from the order getTags returns.
	 * Each array type is a sequence of zero or more nillable el elements.
	 */
	static String s_xsd = '''
		<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" elementFormDefault="qualified">
		  <xsd:element name="publication">
            <xsd:complexType>
              <xsd:all>
                  <xsd:element name="boolField" type="xsd:boolean"/>
                  <xsd:element name="stringField" type="xsd:string"/>
                  <xsd:element name="intField" type="xsd:int"/>
                  <xsd:element name="byteField" type="xsd:byte"/>
                  <xsd:element name="longField" type="xsd:long"/>
                  <xsd:element name="shortField" type="xsd:short"/>
                  <xsd:element name="floatField" type="xsd:float"/>
                  <xsd:element name="doubleField" type="xsd:double"/>
                  <xsd:element name="stringArrayField" type="stringArray"/>
                  <xsd:element name="intArrayField" type="intArray"/>
                  <xsd:element name="byteArrayField" type="byteArray"/>
                  <xsd:element name="booleanArrayField" type="booleanArray"/>
                  <xsd:element name="floatArrayField" type="floatArray"/>
                  <xsd:element name="doubleArrayField" type="doubleArray"/>
                  <xsd:element name="longArrayField" type="longArray"/>
                  <xsd:element name="shortArrayField" type="shortArray"/>
               </xsd:all>
            </xsd:complexType>
		  </xsd:element>
			<xsd:complexType name="stringArray">
			  <xsd:sequence><xsd:element type="xsd:string" name="el" nillable="true" maxOccurs="unbounded" minOccurs="0"/></xsd:sequence>
			</xsd:complexType>
			<xsd:complexType name="intArray">
			  <xsd:sequence><xsd:element name="el" nillable="true" maxOccurs="unbounded" minOccurs="0" type="xsd:int"/></xsd:sequence>
			</xsd:complexType>
			<xsd:complexType name="booleanArray">
			  <xsd:sequence><xsd:element name="el" nillable="true" maxOccurs="unbounded" minOccurs="0" type="xsd:boolean"/></xsd:sequence>
			</xsd:complexType>
			<xsd:complexType name="floatArray">
			  <xsd:sequence><xsd:element name="el" nillable="true" maxOccurs="unbounded" minOccurs="0" type="xsd:float"/></xsd:sequence>
			</xsd:complexType>
			<xsd:complexType name="doubleArray">
			  <xsd:sequence><xsd:element name="el" nillable="true" maxOccurs="unbounded" minOccurs="0" type="xsd:double"/></xsd:sequence>
			</xsd:complexType>
			<xsd:complexType name="shortArray">
			  <xsd:sequence><xsd:element name="el" nillable="true" maxOccurs="unbounded" minOccurs="0" type="xsd:short"/></xsd:sequence>
			</xsd:complexType>
			<xsd:complexType name="byteArray">
			  <xsd:sequence><xsd:element name="el" nillable="true" maxOccurs="unbounded" minOccurs="0" type="xsd:byte"/></xsd:sequence>
			</xsd:complexType>
			<xsd:complexType name="longArray">
			  <xsd:sequence><xsd:element name="el" nillable="true" maxOccurs="unbounded" minOccurs="0" type="xsd:long"/></xsd:sequence>
			</xsd:complexType>
		</xsd:schema>
		'''

	// DIP value type code -> closure extracting a field of that type
	private def DIP_EXTRACTOR_MAP = [
			(new Integer(DipData.TYPE_BOOLEAN))		     : { DipData data, String s -> data.extractBoolean(s) },
			(new Integer(DipData.TYPE_BOOLEAN_ARRAY))    : { DipData data, String s -> data.extractBooleanArray(s) },
			(new Integer(DipData.TYPE_BYTE))		     : { DipData data, String s -> data.extractByte(s) },
			(new Integer(DipData.TYPE_BYTE_ARRAY))	     : { DipData data, String s -> data.extractByteArray(s) },
			(new Integer(DipData.TYPE_DOUBLE))		     : { DipData data, String s -> data.extractDouble(s) },
			(new Integer(DipData.TYPE_DOUBLE_ARRAY))     : { DipData data, String s -> data.extractDoubleArray(s) },
			(new Integer(DipData.TYPE_FLOAT))		     : { DipData data, String s -> data.extractFloat(s) },
			(new Integer(DipData.TYPE_FLOAT_ARRAY))      : { DipData data, String s -> data.extractFloatArray(s) },
			(new Integer(DipData.TYPE_INT))			     : { DipData data, String s -> data.extractInt(s) },
			(new Integer(DipData.TYPE_INT_ARRAY))		 : { DipData data, String s -> data.extractIntArray(s) },
			(new Integer(DipData.TYPE_LONG))		     : { DipData data, String s -> data.extractLong(s) },
			(new Integer(DipData.TYPE_LONG_ARRAY))		 : { DipData data, String s -> data.extractLongArray(s) },
			(new Integer(DipData.TYPE_SHORT))		     : { DipData data, String s -> data.extractShort(s) },
			(new Integer(DipData.TYPE_SHORT_ARRAY))      : { DipData data, String s -> data.extractShortArray(s) },
			(new Integer(DipData.TYPE_STRING))		     : { DipData data, String s -> data.extractString(s) },
			(new Integer(DipData.TYPE_STRING_ARRAY))     : { DipData data, String s -> data.extractStringArray(s) }
	]

	/**
	 * Emits one complete document per call: startDocument, the root, one element per tag, then
	 * endDocument, a balanced order a validator needs. For an int array tag holding 12, 13, 14 the
	 * events describe <intArrayField><el>12</el><el>13</el><el>14</el></intArrayField>, and a
	 * scalar true gives <boolField>true</boolField>. A tag with no extractor aborts the run with
	 * UnsupportedOperationException after the root has been opened.
	 */
	void parse(DipData data) throws SAXException {
		startDocument()
		startElement('', 'publication', 'publication', attribs)
		String[] fields = data.getTags()
		fields.each { fieldName ->
			startElement('', fieldName, fieldName, new AttributesImpl())
			def value = extractDipDataValue(data, fieldName)
			if(isPrimitiveArray(value)) {
				String[] ss = value
				for(int i = 0; i < ss.length; i++) {
					startElement('', 'el', 'el', new AttributesImpl())
					// Each array element is sent as its own text through toString.
					String v = ss[i].toString()
					characters(v.toCharArray(), 0, v.length())
					endElement('', 'el', 'el')
				}
			} else {
				// A scalar is sent as a single characters call holding its whole toString text.
				characters(value.toString().toCharArray(), 0, value.toString().length())
			}

			endElement('', fieldName, fieldName)
		}
		endElement(namespaceURI, 'publication', 'publication')

		endDocument()
	}

	/**
	 * Boxes the int type code so it can be looked up in the Integer-keyed map; the matching
	 * closure calls the typed extract method. A code with no entry raises
	 * UnsupportedOperationException naming the code and this class.
	 */
	protected Object extractDipDataValue(DipData d, String fieldName) {
		def o = new Integer(d.getValueType(fieldName))
		Closure extractionClosure = DIP_EXTRACTOR_MAP.get(o)
		if (extractionClosure != null) {
			return extractionClosure(d, fieldName)
		}

		throw new UnsupportedOperationException("DIP Value type " + o + " is not supported by " + getClass().getName())
	}

	/**
	 * Covers the String array and the seven primitive array types; any other value, including
	 * null, counts as a scalar.
	 */
	protected boolean isPrimitiveArray(def value) {
		return (
			value instanceof String[] ||
			value instanceof boolean[] ||
			value instanceof byte[] ||
			value instanceof int[] ||
			value instanceof short[] ||
			value instanceof long[] ||
			value instanceof double[] ||
			value instanceof float[]
		)
	}

	/**
	 * Builds sample DipData holding all sixteen schema fields locally, then validates the
	 * generated events against s_xsd.
	 */
	static void main(String[] args) throws Exception {
		DipFactory df = Dip.create('TestServer1')
		df.setDNSNode('localhost')
		DipData dipData = df.createDipData()
		dipData.insert('boolField', Boolean.TRUE)
		dipData.insert('floatField', new Float(12.05f))
		dipData.insert('doubleField', new BigDecimal('12.05'))
		dipData.insert('shortField', new Integer(12))
		dipData.insert('longField', new Long(12))
		dipData.insert('byteField', new Long(12))
		dipData.insert('intField', new Integer(12))
		dipData.insert('stringField', 'my field value')
		dipData.insert('intArrayField', ([new Integer(12), new Integer(13), new Integer(14)] as int[]))
		dipData.insert('stringArrayField', (['my', 'string', 'array'] as String[]))
		dipData.insert('booleanArrayField', ([Boolean.TRUE, Boolean.FALSE, Boolean.FALSE] as boolean[]))
		dipData.insert('shortArrayField', ([new Integer(12), new Integer(13), new Integer(14)] as short[]))
		dipData.insert('longArrayField', ([new Long(12), new Long(13), new Long(14)] as long[]))
		dipData.insert('floatArrayField', ([new Float(12.4f), new Float(13.1f), new Float(14.1f)] as float[]))
		dipData.insert('doubleArrayField', ([new BigDecimal('12.4'), new BigDecimal('13.1'), new BigDecimal('14.1')] as double[]))
		dipData.insert('byteArrayField', ([(byte) 12, (byte) 13, (byte) 14] as byte[]))

		try {
			def reader = new GroovyDipDataSAXFilter()
			// Compiles the schema from the inline string; its validator handler is wrapped by
			// DipErrorHandler, which also serves as its error handler.
			def factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
			def schema = factory.newSchema(new StreamSource(new StringReader(s_xsd)))
			def vh = schema.newValidatorHandler()
			def handler = new DipErrorHandler(vh)
			vh.setErrorHandler(handler)
			// Must be set before parse, since XMLFilterImpl passes events on only to a content
			// handler that has been set.
			reader.setContentHandler(handler)
			reader.parse(dipData)

			// Errors the handler collected are printed only after the whole document has been
			// sent.
			handler.m_loggedErrors.each {
				println it
			}

		} catch(Exception e) {
			// Any failure, from schema compilation through parsing, is printed rather than
			// rethrown.
			e.printStackTrace()
			System.out.println(e)
		}
	}
}
