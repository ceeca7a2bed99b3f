package JP.co.obnevio.caddies.jomt.rtf;

import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.jomt.jcontrol.JudeToPngForPreviewCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import unnamed.AppContext;
import unnamed.ProgressTracker;
import unnamed.RtfTopicOutlineWriter;

/**
 * Writes an RTF document: either the packages chosen for the export (RtfUtil), each with its
 * diagrams as pictures and its classes with their attributes and operations, or the topics of a
 * mind map as an outline. The page size, orientation and margins are those of the RTF page
 * setting; the page header names the reference elements, the footer numbers the pages.
 */
public class RTFWriter {

    private static final String lineSeparator = System.getProperty("line.separator");

    /** Twips in a millimetre. */
    private static final double TWIPS_PER_MM = 1440.0 / 25.4;

    private Writer out;

    private ProgressTracker progress = new ProgressTracker();

    /** The width of the text on the page, in twips. */
    private int textWidth;

    /**
     * @throws FileNotFoundException when the file cannot be written
     */
    public RTFWriter(File file) throws FileNotFoundException {
        // everything written is escaped to 7-bit characters
        try {
            // US-ASCII is enough only because escape writes every character above 0x7F as a
            // Unicode escape, so all model text must pass through escape.
            out = new OutputStreamWriter(new FileOutputStream(file), "US-ASCII");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports US-ASCII, so this should not happen.
            throw new IllegalStateException(e.toString());
        }
    }

    public void setProgress(ProgressTracker progress) {
        this.progress = progress;
    }

    /**
     * Writes the topics of the mind map as an outline, the central topic first.
     */
    public void writeMindmap(UMindMapDiagram diagram) throws IOException, CancelException {
        // Both write methods close the stream, even on cancel, so a writer serves one document
        // only.
        try {
            progress.checkCancelled();
            progress.appendMessage(diagram.getNameString() + lineSeparator);
            IUPresentation[] topics = diagram.getRoot() == null
                ? new IUPresentation[0] : new IUPresentation[] { diagram.getRoot() };
            out.write(new RtfTopicOutlineWriter().toRtf(topics));
        } finally {
            out.close();
        }
    }

    /**
     * Writes the packages chosen for the export, in their order.
     */
    public void writeInfos() throws IOException, CancelException {
        try {
            List packages = RtfUtil.getSelectedPackages();
            // The header is built from the reference elements as they stand now, so
            // setUpReferenceElement must be called before writeInfos.
            beginDocument();
            for (int i = 0; i < packages.size(); i++) {
                // Progress 0 to 90 before each package; with 3 packages it reads 0, 30, 60. An
                // empty list never enters the loop, so there is no division by zero.
                progress.setProgress(90 * i / packages.size());
                UPackage aPackage = (UPackage) packages.get(i);
                progress.appendMessage(aPackage.getNameString() + lineSeparator);
                RTFBasicElement element = RTFElementFactory.getRTFElement(aPackage, null);
                if (element != null) {
                    element.write(this);
                }
            }
            // Closes the group opened by "{\rtf1" in beginDocument.
            out.write("}" + lineSeparator);
        } finally {
            out.close();
        }
    }

    private void beginDocument() throws IOException {
        // Points times 20 give twips; the default 595.28 by 841.89 points is A4, 11906 by 16838
        // twips.
        double paperWidth = setting("rtf.print.paper.width", 595.2755905511812) * 20;
        double paperHeight = setting("rtf.print.paper.height", 841.8897637795276) * 20;
        // java.awt.print.PageFormat.LANDSCAPE is 0
        boolean landscape = setting("rtf.print.orientation", 1) == 0;
        // The default orientation 1 is portrait; landscape swaps width and height and adds
        // \landscape.
        if (landscape) {
            double width = paperWidth;
            paperWidth = paperHeight;
            paperHeight = width;
        }
        int left = (int) Math.round(setting("rtf.print.margin.left", 20) * TWIPS_PER_MM);
        int right = (int) Math.round(setting("rtf.print.margin.right", 20) * TWIPS_PER_MM);
        int top = (int) Math.round(setting("rtf.print.margin.top", 20) * TWIPS_PER_MM);
        int bottom = (int) Math.round(setting("rtf.print.margin.buttom", 20) * TWIPS_PER_MM);
        // writeDiagram scales pictures by this, so beginDocument must run first. A4 portrait with
        // 20 mm margins gives 11906 - 1134 - 1134 = 9638.
        textWidth = (int) Math.round(paperWidth) - left - right;

        StringBuffer sb = new StringBuffer();
        sb.append("{\\rtf1\\ansi\\ansicpg1252\\deff0").append(lineSeparator);
        sb.append("{\\fonttbl{\\f0\\fswiss Arial;}{\\f1\\fmodern Courier New;}}").append(lineSeparator);
        sb.append("{\\stylesheet{\\s0\\f0\\fs20 Normal;}");
        // Styles s1 to s4 must match the style numbers that writeHeading uses, which are capped at
        // 4.
        for (int level = 1; level <= 4; level++) {
            sb.append("{\\s").append(level).append("\\sbasedon0\\snext0\\b\\f0\\fs").append(headingSize(level));
            sb.append(" heading ").append(level).append(";}");
        }
        sb.append("}").append(lineSeparator);
        List references = RTFElementFactory.getReferenceElements();
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < references.size(); i++) {
            if (i > 0) {
                names.append(", ");
            }
            names.append(((UModelElement) references.get(i)).getNameString());
        }
        // The title and the header both list the reference element names, joined by ", ".
        sb.append("{\\info{\\title ").append(escape(names.toString())).append("}}").append(lineSeparator);
        sb.append("\\paperw").append(Math.round(paperWidth)).append("\\paperh").append(Math.round(paperHeight));
        sb.append("\\margl").append(left).append("\\margr").append(right);
        sb.append("\\margt").append(top).append("\\margb").append(bottom);
        if (landscape) {
            sb.append("\\landscape");
        }
        sb.append(lineSeparator);
        sb.append("{\\header\\pard\\qr\\f0\\fs16 ").append(escape(names.toString())).append("\\par}");
        sb.append(lineSeparator);
        sb.append("{\\footer\\pard\\qc\\f0\\fs16 \\chpgn\\par}").append(lineSeparator);
        out.write(sb.toString());
    }

    private static double setting(String key, double defaultValue) {
        if (AppContext.viewPreferences == null) {
            return defaultValue;
        }
        // Zero is kept as a real value: a 0 mm margin, or orientation 0 for landscape.
        double value = AppContext.viewPreferences.getDoubleWithDefault(key);
        // a missing or unreadable setting reads as -1
        return value < 0 ? defaultValue : value;
    }

    private static int headingSize(int level) {
        // In half points: level 1 gives 32 (16 pt), 2 gives 28, 3 gives 24, and 4 or deeper gives
        // 22.
        return Math.max(22, 36 - 4 * level);
    }

    /**
     * A heading of the level (1 the highest).
     */
    public void writeHeading(int level, String text) throws IOException {
        // Levels deeper than 4 share the look of level 4.
        int style = Math.min(level, 4);
        // \keepn keeps the heading on the same page as the next paragraph; \b0 ends the bold.
        out.write("\\pard\\s" + style + "\\sb240\\sa120\\keepn\\b\\f0\\fs" + headingSize(style) + " "
            + escape(text) + "\\b0\\par" + lineSeparator);
    }

    /**
     * A paragraph of body text; nothing for an empty text.
     */
    public void writeParagraph(String text) throws IOException {
        if (text == null || text.length() == 0) {
            return;
        }
        out.write("\\pard\\s0\\sa120\\f0\\fs20 " + escape(text) + "\\par" + lineSeparator);
    }

    /**
     * An indented line in a fixed-width font, with its note under it.
     */
    public void writeListItem(String text, String note) throws IOException {
        // The item is indented 360 twips (a quarter inch) and its note 720 twips, in a 9 pt font.
        out.write("\\pard\\s0\\li360\\f1\\fs20 " + escape(text) + "\\par" + lineSeparator);
        if (note != null && note.length() > 0) {
            out.write("\\pard\\s0\\li720\\sa60\\f0\\fs18 " + escape(note) + "\\par" + lineSeparator);
        }
    }

    /**
     * The diagram as a PNG picture, as wide as the text at most.
     */
    public void writeDiagram(final UDiagram diagram) throws IOException {
        // A one-element array because the anonymous Runnable cannot assign to a local variable.
        final BufferedImage[] image = new BufferedImage[1];
        Runnable render = new Runnable() {
            public void run() {
                JudeToPngForPreviewCommand command = new JudeToPngForPreviewCommand();
                List diagrams = new ArrayList();
                diagrams.add(diagram);
                command.setDiagrams(diagrams);
                command.export();
                image[0] = command.getPreviewImage();
            }
        };
        // The diagram is rendered on the event dispatch thread; invokeAndWait throws an Error if
        // called on that thread, so it runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            render.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(render);
            } catch (InterruptedException e) {
                throw new IOException(e.toString());
            } catch (InvocationTargetException e) {
                throw new IOException(e.getTargetException().toString());
            }
        }
        // A diagram with no image is skipped without a picture.
        if (image[0] == null) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image[0], "png", png);
        int width = image[0].getWidth();
        int height = image[0].getHeight();
        // a pixel is 15 twips at 96 dpi
        double goal = Math.min(1.0, (double) textWidth / (width * 15));
        StringBuffer sb = new StringBuffer();
        sb.append("\\pard\\s0\\qc\\sa120{\\pict\\pngblip\\picw").append(width).append("\\pich").append(height);
        sb.append("\\picwgoal").append(Math.round(width * 15 * goal));
        sb.append("\\pichgoal").append(Math.round(height * 15 * goal)).append(lineSeparator);
        byte[] bytes = png.toByteArray();
        for (int i = 0; i < bytes.length; i++) {
            // Two hex digits per byte, and the mask drops the sign bits; a line break every 64
            // bytes, that is 128 hex characters.
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(bytes[i] & 0xF, 16));
            if (i % 64 == 63) {
                sb.append(lineSeparator);
            }
        }
        sb.append("}\\par").append(lineSeparator);
        out.write(sb.toString());
    }

    /**
     * The text as RTF characters: the RTF special characters escaped, line breaks and tabs as
     * control words and characters beyond 7 bits as Unicode escapes.
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' || ch == '{' || ch == '}') {
                sb.append('\\').append(ch);
            } else if (ch == '\n') {
                sb.append("\\line ");
            } else if (ch == '\t') {
                sb.append("\\tab ");
            } else if (ch == '\r') {
                // \r is dropped, so a CRLF line end gives a single \line.
                continue;
            } else if (ch < 0x80) {
                sb.append(ch);
            } else {
                sb.append("\\u").append((int) (short) ch).append('?');
            }
        }
        return sb.toString();
    }
}
