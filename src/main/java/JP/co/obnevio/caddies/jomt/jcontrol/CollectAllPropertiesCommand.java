/*
 * Writes the application's message bundles into one properties file in the current working
 * directory. execute writes a commented header, then, for each bundle in a fixed order, a section
 * banner followed by that bundle's entries; the mind map and ER sections are left out when the
 * edition is "J". writeBundle sorts each bundle's keys with sortedStrings, keeps only label,
 * tooltip, title and message keys, and turns multi-line values into one escaped line using
 * splitLines. The bundles are static fields fetched once when the class is initialised and shared
 * by every instance.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCommand;
import unnamed.ConfigProperties;
import unnamed.ResourceManager;

/**
 * プロパティファイルを書き出すコマンドクラスです。
 */
public class CollectAllPropertiesCommand extends BaseCommand {

    /**
     * Platform line separator, appended to every line written, so the file uses the host's line
     * endings rather than a fixed "\n".
     */
    private static final String lineSeparator =
        System.getProperty("line.separator");

    /**
     * Besides filling its own section, this bundle supplies the product label and version that
     * writeHeader puts into the file header.
     */
    private static ConfigProperties judeProperties =
        ResourceManager.getJudeMessages();
    private static ConfigProperties managementViewProperties =
        ResourceManager.getManagementWindowMessages();
    private static ConfigProperties projectViewProperties =
        ResourceManager.getProjectViewMessages();
    private static ConfigProperties diagramEditorProperties =
        ResourceManager.getDiagramEditorMessages();
    private static ConfigProperties ucLimitationProperties =
        ResourceManager.getUCLimitationMessages();
    private static ConfigProperties mindmapProperties =
        ResourceManager.getMindmapMessages();
    private static ConfigProperties collaborationProperties =
        ResourceManager.getCollaborationMessages();
    private static ConfigProperties ucDescriptionProperties =
        ResourceManager.getUCDescriptionMessages();
    private static ConfigProperties appMessageProperties =
        ResourceManager.getAppMessages();
    private static ConfigProperties umlMessageProperties =
        ResourceManager.getUmlMessages();
    private static ConfigProperties erMessageProperties =
        ResourceManager.getErMessages();

    /**
     * プロパティファイルを書き出します。
     */
    public void execute() {

        System.out.println("CollectAllPropertiesCommand: start");

        // A relative name, so the file is created or overwritten in the process's working
        // directory.
        File file = new File("jude-gui.properties");

        try {
            OutputStream os = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(os);

            writeHeader(writer);

            writeSectionHeader(writer, "JudeProp");
            writeBundle(writer, judeProperties);

            writeSectionHeader(writer, "ManagementViewProp");
            writeBundle(writer, managementViewProperties);

            writeSectionHeader(writer, "ProjectViewProp");
            writeBundle(writer, projectViewProperties);

            writeSectionHeader(writer, "DiagramEditorProp");
            writeBundle(writer, diagramEditorProperties);

            writeSectionHeader(writer, "UCLimitationProp");
            writeBundle(writer, ucLimitationProperties);

            // getEdition must not return null here; with edition "J" the mind map section is
            // omitted entirely, banner included.
            if (!ResourceManager.getEdition().equals("J")) {
                writeSectionHeader(writer, "MindmapProp");
                writeBundle(writer, mindmapProperties);
            }

            writeSectionHeader(writer, "CollaborationProp");
            writeBundle(writer, collaborationProperties);

            writeSectionHeader(writer, "UcDescriptionProp");
            writeBundle(writer, ucDescriptionProperties);

            writeSectionHeader(writer, "AppMessageProp");
            writeBundle(writer, appMessageProperties);

            writeSectionHeader(writer, "UmlMessageProp");
            writeBundle(writer, umlMessageProperties);

            if (!ResourceManager.getEdition().equals("J")) {
                writeSectionHeader(writer, "ERMessageProrp");
                writeBundle(writer, erMessageProperties);
            }

            // Closing the underlying stream is enough here because writeSectionHeader and
            // writeBundle flush the writer after each banner and each entry.
            os.close();
            System.out
                .println("CollectAllPropertiesCommand: end - jude-gui.properites has been created under the project.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a fixed block of '#' comment lines, which properties readers ignore; only the version
     * line varies, built as label + " " + version from the first bundle, and the block ends with a
     * blank line.
     */
    private void writeHeader(OutputStreamWriter writer) throws IOException {
        String label =
            judeProperties.getString("product.label");
        String version =
            judeProperties.getString("product.version");

        writer.write(
            "##########################################################"
                + lineSeparator);
        writer.write("#jude-gui_en.properties" + lineSeparator);
        writer.write("#" + lineSeparator);
        writer.write(
            "#properties.jude.version="
                + label
                + " "
                + version
                + lineSeparator);
        writer.write("#properties.version=en 1.0" + lineSeparator);
        writer.write(
            "#properties.translator=Example Translators, Inc."
                + lineSeparator);
        writer.write(
            "#properties.mail=xxxx-xxxx@translators.example"
                + lineSeparator);
        writer.write("#properties.comment=English properties" + lineSeparator);
        writer.write(
            "##########################################################"
                + lineSeparator
                + lineSeparator);
    }

    /**
     * Writes "key = value" for keys ending in .label, .tooltip, .title or .message, in ascending
     * key order; other keys are skipped. The written list is new on each call, so it only stops a
     * key repeated within the same bundle, and a key present in two bundles is written in both
     * sections.
     */
    private void writeBundle(OutputStreamWriter writer, ConfigProperties bundle)
        throws IOException {

        List written = new ArrayList();

        String[] sortedKeys = sortedStrings(bundle.getKeys2());
        for (int i = 0; i < sortedKeys.length; i++) {
            String key = sortedKeys[i];
            if (key.endsWith(".label")
                || key.endsWith(".tooltip")
                || key.endsWith(".title")
                || key.endsWith(".message")
                || key.endsWith(".message")) {

                if (written.contains(key)) {
                    continue;
                }

                writer.write(key + " = ");
                String body = (String) bundle.getObject(key);
                // A value with line breaks is written as one line with each break replaced by the
                // two characters backslash and n. Example: "a\nb\nc" splits into [a, b, c]; j=0
                // writes "a\", j=1 writes "nb\", j=2 writes "nc" plus the separator, giving
                // a\nb\nc. A trailing break, as in "a\n", gives [a, ""] and the line ends with \n.
                if (body.indexOf("\n") != -1) {
                    List splited = splitLines(body, new ArrayList());
                    for (int j = 0; j < splited.size(); j++) {
                        if (j == 0) {
                            writer.write((String) splited.get(j));
                            writer.write("\\");
                        } else if (j == splited.size() - 1) {
                            writer.write("n");
                            writer.write((String) splited.get(j) + lineSeparator);
                        } else {
                            writer.write("n");
                            writer.write((String) splited.get(j));
                            writer.write("\\");
                        }
                    }
                } else {
                    writer.write(body + lineSeparator);
                }

                // Flushing per entry means every entry written before a later failure has already
                // been handed to the stream.
                writer.flush();
                written.add(key);
            }
        }
    }

    /**
     * Splits on "\n" only, recursing once per break and appending each piece to buffer, which is
     * the list returned; a "\r" before a break stays in its piece. A string without breaks yields
     * a one-element list.
     */
    private List splitLines(String source, List buffer) {
        int p = source.indexOf("\n");
        if (p != -1) {
            buffer.add(source.substring(0, p));
            return splitLines(source.substring(p + 1), buffer);
        } else {
            buffer.add(source);
            return buffer;
        }
    }

    /**
     * Copies the list into an array and sorts it ascending by String.compareTo with a quadratic
     * exchange sort: each position i ends up with the smallest remaining key by swapping whenever
     * a later one compares lower. Example: [b.title, a.label] swaps once to [a.label, b.title]. An
     * empty list gives an empty array.
     */
    private String[] sortedStrings(List strings) {
        String[] array = new String[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            array[i] = (String) strings.get(i);
        }
        for (int i = 0; i < array.length - 1; i++) {
            for (int j = i + 1; j < array.length; j++) {
                if (array[i].compareTo(array[j]) > 0) {
                    String temp = array[i];
                    array[i] = array[j];
                    array[j] = temp;
                }
            }
        }
        return array;
    }

    /**
     * Writes a blank line, then the section name between two '#' rule lines, and flushes.
     */
    private void writeSectionHeader(OutputStreamWriter writer, String comment)
        throws IOException {
        StringBuffer header = new StringBuffer();
        header.append(lineSeparator);
        header.append("#####################################");
        header.append(lineSeparator);
        header.append("#" + comment);
        header.append(lineSeparator);
        header.append("#####################################");
        header.append(lineSeparator);
        writer.write(new String(header));
        writer.flush();
    }

}
