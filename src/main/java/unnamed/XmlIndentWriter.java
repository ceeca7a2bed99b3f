/*
 * Pretty-prints SAX events written by XmlFilterWriter. Each start tag below the root goes on a new
 * CRLF line, indented by indentSize spaces per level. A state stack records whether each open
 * element got child elements, and only then does its end tag get its own indented line.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlIndentWriter extends XmlFilterWriter {

	public XmlIndentWriter() throws UnsupportedEncodingException {
		super();
	}
	public XmlIndentWriter(XMLReader reader) throws UnsupportedEncodingException {
		super(reader);
	}
	public XmlIndentWriter(Writer writer) throws UnsupportedEncodingException {
		super(writer);
	}

	public void setIndentSize(int indentSize) {
		this.indentSize = indentSize;
	}

	public void reset() {
		depth = 0;
		lastState = STATE_NONE;
		stateStack = new Stack();
		super.reset();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// This BLOCK is popped into lastState when the element ends, telling the parent it had a
		// child element.
		stateStack.push(STATE_BLOCK);
		lastState = STATE_NONE;

		if (depth > 0) {
			writeRaw("\r\n");
		}

		if (useLabelAttributes) {
			String name = getNameOrLabel(atts);
			if (name != null && name.length() > 0) {
				writeIndent();
				writeLabel(name);
				if (depth > 0) {
					writeRaw("\r\n");
				}
			}
		}
		// writeIndent writes through characters, which sets lastState to TEXT, so an empty element
		// keeps its end tag on the same line.
		writeIndent();

		super.startElement(namespaceURI, localName, qName, atts);
		depth++;
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		depth--;
		// Only when the last thing inside was a closed child does the end tag go on a new indented
		// line; after text it follows directly.
		if (lastState == STATE_BLOCK) {
			writeRaw("\r\n");
			writeIndent();
		}

		super.endElement(namespaceURI, localName, qName);
		lastState = stateStack.pop();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		lastState = STATE_TEXT;
		super.characters(ch, start, length);
	}

	private boolean useLabelAttributes = false;

	private String getNameOrLabel(Attributes atts) {
		String label = null;
		for (int i = 0; i < atts.getLength(); i++) {
			// A non-empty name attribute wins, matched on local name ignoring case; label is the
			// fallback.
			if (atts.getLocalName(i).equalsIgnoreCase("name")) {
				label = atts.getValue(i);
				break;
			}
		}
		if (label == null || label.length() == 0) {
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equalsIgnoreCase("label")) {
					label = atts.getValue(i);
					break;
				}
			}
		}
		return label;
	}

	private void writeIndent() throws SAXException {
		if (indentSize > 0 && depth > 0) {
			int x = indentSize * depth;
			// Long indents are written in chunks of the 30-space buffer: indentSize 4 at depth 10
			// gives 40, written as 30 and then 10.
			if (x < spaces.length) {
				characters(spaces, 0, x);
			} else {
				while (x > 0) {
					characters(spaces, 0, (x < spaces.length) ? x
							: spaces.length);
					x -= spaces.length;
				}
			}
		}
	}

	private char spaces[] = "                              ".toCharArray();

	private static final Object STATE_NONE = new Object();
	private static final Object STATE_BLOCK = new Object();
	private static final Object STATE_TEXT = new Object();

	private Object lastState = STATE_NONE;
	private Stack stateStack = new Stack();
	private int indentSize = 0;
	private int depth = 0;
}
