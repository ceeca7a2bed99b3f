package JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader;

import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Looks at an XMI file before it is read: its text, the model information of its header and
 * what it holds.
 */
public class XMLImporter {

    /** The model information of the file read last, or null when it was no such XMI. */
    public static ModelManageInfo modelManageInfo = null;

    /**
     * What the file read last holds: 0 when it is no XMI written by this program, 1 when it holds
     * the model and the diagrams, 2 when it holds the model alone.
     */
    private static int readFrom = 0;

    private XMLImporter() {
    }

    public static int getReadFrom() {
        return readFrom;
    }

    /**
     * Reads the file as UTF-8 text and looks at it with the JDK's SAX parser; the text is
     * returned whatever it holds, getReadFrom and modelManageInfo tell what was found.
     */
    public static String preRead(File file) throws IOException {
        // Reset first, so a file that fails to parse leaves 0 and null.
        readFrom = 0;
        modelManageInfo = null;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // A byte order mark decoded as UTF-8 stays as a U+FEFF character and would stand before
        // the XML declaration.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        Survey survey = new Survey();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.newSAXParser().parse(new InputSource(new StringReader(text)), survey);
        } catch (SAXException e) {
            return text;
        } catch (ParserConfigurationException e) {
            return text;
        }
        // All three are needed: an XMI root, XMI.content at depth 2, and at least one state with
        // an extenderID.
        if (survey.xmi && survey.content && survey.states) {
            readFrom = survey.diagrams ? 1 : 2;
            ModelManageInfo info = new ModelManageInfo();
            info.setCurrentModelVersion(survey.modelVersion);
            // The maximum is never below the current version: version 5 with maxModelVersion 3
            // gives 5.
            info.setMaxModelVersion(Math.max(survey.modelVersion, survey.maxModelVersion));
            info.setCurrentModelProducer(survey.exporter);
            if (survey.exporterVersion != null) {
                info.addJudeVersionHistory(survey.exporterVersion);
            }
            modelManageInfo = info;
        }
        return text;
    }

    /**
     * What the document holds: an XMI root with XMI.content, elements with their state, diagram
     * presentations in XMI.extensions, and the header's versions.
     */
    private static class Survey extends DefaultHandler {
        boolean xmi = false;
        boolean content = false;
        boolean states = false;
        boolean diagrams = false;
        int modelVersion = 0;
        int maxModelVersion = 0;
        String exporter = null;
        String exporterVersion = null;

        private int depth = 0;
        private int extensionsDepth = -1;
        private StringBuffer text = null;

        public void startElement(String uri, String localName, String qName, Attributes atts) {
            depth++;
            // Depth 1 is the root element.
            if (depth == 1) {
                xmi = qName.equals("XMI");
            } else if (qName.equals("XMI.content") && depth == 2) {
                content = true;
            } else if (qName.equals("XMI.extensions") && depth == 2) {
                extensionsDepth = depth;
            } else if (qName.equals("XMI.extension") && atts.getValue("xmi.extenderID") != null) {
                states = true;
                if (extensionsDepth != -1) {
                    diagrams = true;
                }
            } else if (qName.equals("XMI.model")) {
                // A missing or non-numeric version counts as 0.
                modelVersion = number(atts.getValue("xmi.version"));
                maxModelVersion = number(atts.getValue("maxModelVersion"));
            } else if (qName.equals("XMI.exporter") || qName.equals("XMI.exporterVersion")) {
                // Text is gathered until the end tag; a nested exporter element would start a new
                // buffer.
                text = new StringBuffer();
            }
        }

        public void characters(char[] ch, int start, int length) {
            if (text != null) {
                text.append(ch, start, length);
            }
        }

        public void endElement(String uri, String localName, String qName) {
            if (qName.equals("XMI.exporter")) {
                exporter = text.toString().trim();
                text = null;
            } else if (qName.equals("XMI.exporterVersion")) {
                exporterVersion = text.toString().trim();
                text = null;
            } else if (depth == extensionsDepth) {
                extensionsDepth = -1;
            }
            depth--;
        }

        /**
         * Null or text that does not parse gives 0.
         */
        private static int number(String value) {
            try {
                return value == null ? 0 : Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
