/*
 * Forwards every SAX parse event to a wrapped ValidatorHandler while tracking the most recent
 * element opened after the first "publication" element, so that validation errors can name that
 * field. startDocument resets the per-document state, startElement updates the field name before
 * forwarding, and error appends a formatted message to a list held by this object.
 */
package cern.dip.g.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.validation.ValidatorHandler;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class DipErrorHandler extends DefaultHandler {

  ValidatorHandler m_vh; // delegate

  /**
   * Local name of the last element started after the publication began; null until then, so an
   * earlier error is prefixed "null".
   */
  String m_lastFieldName;

  boolean m_startedPublication;

  /**
   * Created anew in each startDocument, so startDocument must run before error and earlier
   * messages are dropped per document.
   */
  List<String> m_loggedErrors;

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    m_vh.characters(ch, start, length);
  }

  @Override
  public void endDocument() throws SAXException {
    m_vh.endDocument();
  }

  @Override
  public void endElement(String uri, String localName, String name) throws SAXException {
    m_vh.endElement(uri, localName, name);
  }

  @Override
  public void endPrefixMapping(String prefix) throws SAXException {
    m_vh.endPrefixMapping(prefix);
  }

  @Override
  public boolean equals(Object obj) {
    return m_vh.equals(obj);
  }

  public ContentHandler getContentHandler() {
    return m_vh.getContentHandler();
  }

  public ErrorHandler getErrorHandler() {
    return m_vh.getErrorHandler();
  }

  @Override
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    m_vh.ignorableWhitespace(ch, start, length);
  }

  @Override
  public void processingInstruction(String target, String data) throws SAXException {
    m_vh.processingInstruction(target, data);
  }

  public void setContentHandler(ContentHandler receiver) {
    m_vh.setContentHandler(receiver);
  }

  @Override
  public void setDocumentLocator(Locator locator) {
    m_vh.setDocumentLocator(locator);
  }

  public void setErrorHandler(ErrorHandler errorHandler) {
    m_vh.setErrorHandler(errorHandler);
  }

  @Override
  public void skippedEntity(String name) throws SAXException {
    m_vh.skippedEntity(name);
  }

  @Override
  public void startPrefixMapping(String prefix, String uri) throws SAXException {
    m_vh.startPrefixMapping(prefix, uri);
  }

  public DipErrorHandler(ValidatorHandler vh) {
    m_vh = vh;
  }

  @Override
  public void startDocument() throws SAXException {
    m_startedPublication = false;
    m_loggedErrors = new ArrayList<String>();
    m_vh.startDocument();
  }

  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    // Only the first "publication" element sets the flag; every later element, even another
    // "publication", becomes the last field name, while elements before it are ignored.
    if (!m_startedPublication && localName.equals("publication")) {
      m_startedPublication = true;
    }
    else {
      if (m_startedPublication) {
        m_lastFieldName = localName;
      }
    }
    // Forwarded after the name update, so an error raised while validating this element reports
    // this element's name.
    m_vh.startElement(namespaceURI, localName, qName, atts);
  }

  @Override
  public void error(SAXParseException e) {
    // For a field "temp" and a message "cvc-x: bad value", the entry is "temp contains invalid
    // data :  bad value"; with no colon, indexOf gives -1 and the whole message is kept.
    String msg = e.getMessage();
    // keep only the text after the first colon of the validator message
    m_loggedErrors.add(m_lastFieldName + " contains invalid data : " + msg.substring(msg.indexOf(':') + 1));
  }

}
