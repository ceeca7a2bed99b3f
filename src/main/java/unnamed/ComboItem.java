/*
 * Value holder pairing a name with a display label and an optional icon; toString returns the
 * label, so anything that shows items by their string form displays the label rather than the
 * name.
 */
package unnamed;

import javax.swing.Icon;

public class ComboItem {
    private String name;
    private String label;
    private Icon icon;
    private final MindmapPropertyPanel owner;

    public ComboItem(MindmapPropertyPanel minmappropertypanel, String s, String s1) {
        owner = minmappropertypanel;
        name = s;
        label = s1;
    }

    public void setIcon(Icon icon1) {
        icon = icon1;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String toString() {
        return label;
    }
}
