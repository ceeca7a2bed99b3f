package unnamed;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A SAX filter that writes the events it receives as UTF-8 XML text. A start tag stays open until
 * the next output, so an element with no content is written as an empty tag.
 */
public class XmlFilterWriter extends XMLFilterImpl {

	/**
	 * This is set only by the constructors; the filter never closes it.
	 */
	private Writer output;

	private boolean tagOpen = false;

	/**
	 * Writes to standard output.
	 */
	public XmlFilterWriter() throws UnsupportedEncodingException {
		// The XML declaration written by startDocument names UTF-8, so the writer is made with
		// that encoding.
		this(new OutputStreamWriter(System.out, "UTF-8"));
	}

	/**
	 * Filters the events of the given reader and writes them to standard output.
	 */
	public XmlFilterWriter(XMLReader reader) throws UnsupportedEncodingException {
		super(reader);
		output = new OutputStreamWriter(System.out, "UTF-8");
	}

	/**
	 * The declaration always says UTF-8, whatever encoding this writer uses.
	 */
	public XmlFilterWriter(Writer writer) throws UnsupportedEncodingException {
		output = writer;
	}

	/**
	 * Forgets an open start tag, so the writer can start a new document.
	 */
	public void reset() {
		tagOpen = false;
	}

	public void flush() throws IOException {
		output.flush();
	}

	public void startDocument() throws SAXException {
		// An open tag left from an earlier document is forgotten without its ">" being written.
		reset();
		// The declaration is followed by CRLF.
		writeRaw("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		// A pending start tag gets its ">" before the flush. The writer is flushed but left open
		// for its owner.
		closeTag();
		super.endDocument();
		try {
			flush();
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}

	public void startElement(String name) throws SAXException {
		// For example, startElement("a") writes "<a" with no attributes.
		startElement("", name, name, new AttributesImpl());
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// A parent's start tag is closed with ">" before the child's "<" is written.
		closeTag();
		write("<");
		write(elementName(localName, qName));
		for (int i = 0; i < atts.getLength(); i++) {
			// Attribute names use the qName when it is non-empty, as element names do.
			addAttribute(elementName(atts.getLocalName(i), atts.getQName(i)),
					atts.getValue(i));
		}
		// Set after the attributes, so the tag can still take addAttribute or end as an empty tag.
		tagOpen = true;
		// The event goes on to the next handler only after the text is written.
		super.startElement(namespaceURI, localName, qName, atts);
	}

	/**
	 * Writes a child element named name that holds value as its text.
	 */
	public void writeAttribute(String name, String value) throws SAXException {
		startElement(name);
		// For example, ("name", "A&B") writes <name>A&amp;B</name>. An empty value still closes
		// the start tag, giving <name></name> instead of <name/>.
		characters(value.toCharArray(), 0, value.length());
		endElement(name);
	}

	/**
	 * Adds an attribute to the start tag written last; it must follow startElement directly.
	 */
	public void addAttribute(String name, String value) throws SAXException {
		write(" ");
		write(name);
		write("=\"");
		writeEscaped(value.toCharArray(), 0, value.length(), true);
		write("\"");
	}

	public void endElement(String name) throws SAXException {
		endElement("", name, name);
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// A start followed directly by an end writes "<a/>".
		if (tagOpen) {
			write("/>");
			tagOpen = false;
		} else {
			write("</");
			write(elementName(localName, qName));
			write(">");
		}
		super.endElement(namespaceURI, localName, qName);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Even a zero-length chunk closes the start tag, so the end tag is then written in full.
		closeTag();
		writeEscaped(ch, start, length, false);
		super.characters(ch, start, length);
	}

	/**
	 * Writes the text as it is, without escaping.
	 */
	public void writeRaw(String text) throws SAXException {
		closeTag();
		write(text);
	}

	/**
	 * Writes the label as an XML comment.
	 */
	public void writeLabel(String label) throws SAXException {
		// XML comments must not contain "--". Each "-" followed by "-" gets a space: "a---b"
		// becomes "a- - -b".
		writeRaw("<!-- " + label.replaceAll("-(?=-)", "- ") + " -->");
	}

	private void closeTag() throws SAXException {
		if (tagOpen) {
			write(">");
			tagOpen = false;
		}
	}

	private String elementName(String localName, String qName) {
		// An empty qName falls back to localName; if both are empty, the name is empty.
		if (qName != null && qName.length() > 0) {
			return qName;
		}
		return localName;
	}

	private void writeEscaped(char[] ch, int start, int length, boolean inAttribute)
			throws SAXException {
		// length is only the starting size; escapes grow the buffer.
		StringBuffer buffer = new StringBuffer(length);
		for (int i = start; i < start + length; i++) {
			char c = ch[i];
			switch (c) {
				case '&':
					buffer.append("&amp;");
					break;
				case '<':
					buffer.append("&lt;");
					break;
				case '>':
					buffer.append("&gt;");
					break;
				case '"':
					// Attribute values are enclosed in double quotes, so a quote is escaped only
					// there.
					buffer.append(inAttribute ? "&quot;" : "\"");
					break;
				case '\r':
					// Inside attributes, CR, LF and tab are written as character references,
					// because XML readers turn them into spaces when normalising attribute values.
					buffer.append(inAttribute ? "&#13;" : "\r");
					break;
				case '\n':
					buffer.append(inAttribute ? "&#10;" : "\n");
					break;
				case '\t':
					buffer.append(inAttribute ? "&#9;" : "\t");
					break;
				default:
					buffer.append(c);
			}
		}
		write(buffer.toString());
	}

	private void write(String text) throws SAXException {
		try {
			output.write(text);
		} catch (IOException e) {
			// The IOException is wrapped so every SAX method can report it through SAXException.
			throw new SAXException(e);
		}
	}
}
