package JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader;

/**
 * Makes the reader for an XMI file: with its diagrams when the file holds them
 * (XMLImporter.getReadFrom() is 1), or the model alone.
 */
public class XMIReaderFactory {

    private XMIReaderFactory() {
    }

    /**
     * Each call makes a new reader, so no ids are shared between files.
     */
    public static XMIReader getDiagramReader(boolean withDiagrams) {
        return new XMIReader(withDiagrams);
    }
}
