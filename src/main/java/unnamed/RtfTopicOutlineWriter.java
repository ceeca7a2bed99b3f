package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.rtf.RTFWriter;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes mind-map topics as an outline: each topic whose parent is not among the given
 * presentations starts a tree, and every topic is followed by its children one level deeper.
 * Presentations that are no topics are left out.
 */
public class RtfTopicOutlineWriter {

    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * The outline as plain text, one topic a line, each level indented by a tab.
     */
    public String toPlainText(IUPresentation[] presentations) {
        StringBuffer sb = new StringBuffer();
        List roots = rootTopics(presentations);
        for (int i = 0; i < roots.size(); i++) {
            appendPlain(sb, (IMMTopicPresentation) roots.get(i), 0);
        }
        return sb.toString();
    }

    /**
     * The outline as an RTF document, one paragraph a topic, indented by its level.
     */
    public String toRtf(IUPresentation[] presentations) {
        StringBuffer sb = new StringBuffer();
        // ANSI header using code page 1252, with Arial as font f0 at size 20 half-points (10 pt).
        sb.append("{\\rtf1\\ansi\\ansicpg1252\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}\\f0\\fs20");
        sb.append(lineSeparator);
        List roots = rootTopics(presentations);
        for (int i = 0; i < roots.size(); i++) {
            appendRtf(sb, (IMMTopicPresentation) roots.get(i), 0);
        }
        sb.append("}");
        sb.append(lineSeparator);
        return sb.toString();
    }

    private List rootTopics(IUPresentation[] presentations) {
        // contains compares with equals and scans the whole list for each topic.
        List all = Arrays.asList(presentations);
        List roots = new ArrayList();
        for (int i = 0; i < presentations.length; i++) {
            if (presentations[i] instanceof IMMTopicPresentation) {
                IMMTopicPresentation topic = (IMMTopicPresentation) presentations[i];
                // A topic whose parent is among the presentations is written only under that
                // parent. Children are written whether or not they are among the presentations.
                if (topic.getParent() == null || !all.contains(topic.getParent())) {
                    roots.add(topic);
                }
            }
        }
        return roots;
    }

    private void appendPlain(StringBuffer sb, IMMTopicPresentation topic, int level) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        // Line breaks in a label become spaces, so each topic stays on one line.
        sb.append(topic.getLabel().replace('\n', ' ').replace('\r', ' '));
        sb.append(lineSeparator);
        List children = topic.getChildren();
        // A null child list marks a leaf.
        for (int i = 0; children != null && i < children.size(); i++) {
            appendPlain(sb, (IMMTopicPresentation) children.get(i), level + 1);
        }
    }

    private void appendRtf(StringBuffer sb, IMMTopicPresentation topic, int level) {
        // The \li indent is in twips: 360 per level, so level 2 indents 720 (half an inch).
        sb.append("\\pard\\li").append(360 * level);
        if (level == 0) {
            // Root topics are bold at 14 pt; deeper topics are 10 pt with a bullet and a tab.
            sb.append("\\b\\fs28 ");
        } else {
            sb.append("\\fs20 \\bullet\\tab ");
        }
        sb.append(RTFWriter.escape(topic.getLabel()));
        // \b0 ends the bold opened for a root.
        sb.append(level == 0 ? "\\b0\\par" : "\\par");
        sb.append(lineSeparator);
        List children = topic.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            appendRtf(sb, (IMMTopicPresentation) children.get(i), level + 1);
        }
    }
}
