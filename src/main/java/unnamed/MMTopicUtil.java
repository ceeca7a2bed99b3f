/*
 * Reads mind-map styles for topic, edge, boundary and link presentations through the inherited
 * style helpers, and resolves their colors. Color lookup goes through findColor. It tries the
 * presentation's own color style first, then, for line colors, an optional walk up the topic and
 * edge chain. After that it tries the mind-map diagram's style map, keyed by element kind, name
 * and topic index, and last the selected template's default. Other helpers mark child topics
 * changed, propagate boundary visibility to ancestors and seed a holder with default font entries.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Color;
import java.util.Iterator;

public class MMTopicUtil extends ArrowStyleUtil {
    public static String getShapeStyle(HyperlinkHolder target) {
        return getStyleValue(target, "shape");
    }

    public static void markChildrenChanged(IUPresentation storage) {
        if (!(storage instanceof IMMTopicPresentation) && !(storage instanceof IMMEdgePresentation)) {
            return;
        }

        // An edge is replaced by its parent topic, so passing a topic or its edge marks the same
        // set of descendants.
        if (storage instanceof IMMEdgePresentation) {
            storage = ((IMMEdgePresentation) storage).getParentTopic();
        }

        if (!(storage instanceof IMMTopicPresentation)) {
            return;
        }

        IMMTopicPresentation topicPres = (IMMTopicPresentation) storage;

        for (Iterator e = topicPres.getAllChildren().iterator(); e.hasNext();) {
            IMMTopicPresentation child = (IMMTopicPresentation) e.next();

            // Only children and edges with no image style are marked changed; this method does not
            // call notifyObservers.
            if (getImageStyle(child) == null) {
                child.setChanged();
            }

            IMMEdgePresentation edge = child.getEdge();

            if (getImageStyle(edge) == null) {
                edge.setChanged();
            }
        }
    }

    public static Paint getLineColor(IUPresentation target) {
        return findColor(target, "line.color");
    }

    public static double getControlPoint1Ratio(IUPresentation target) {
        return getDoubleStyle(target, "control_point1.ratio");
    }

    public static double getControlPoint2Ratio(IUPresentation target) {
        return getDoubleStyle(target, "control_point2.ratio");
    }

    public static Paint getFillColor(IUPresentation target) {
        return findColor(target, "fill.color");
    }

    public static double getHorizontalSpace(IUPresentation target) {
        return getDoubleStyle(target, "space.horizontal");
    }

    public static double getIconPadding(IUPresentation target) {
        return getDoubleStyle(target, "icon.padding");
    }

    public static double getVerticalSpace(IUPresentation target) {
        return getDoubleStyle(target, "space.vertical");
    }

    public static Paint getFontColor(IUPresentation target) {
        return findColor(target, "font.color");
    }

    public static String getConnectionType(IUPresentation target) {
        return getStyleValue(target, "connection_type");
    }

    public static String getGrowthDirection(IUPresentation target) {
        // When this view preference is on, every presentation grows to the right regardless of its
        // own style.
        if (AppContext.viewPreferences.getBooleanWithDefault("mindmap.add_topic_same_side")) {
            return "right";
        }

        return getStyleValue(target, "growth_direction");
    }

    public static String getImageStyle(IUPresentation target) {
        return getStyleValue(target, "image.style");
    }

    public static void putStyleMap(UDiagram diagram, String key, String value) {
        // Calls for other diagram kinds are ignored.
        if (diagram instanceof UMindMapDiagram) {
            diagram.addStyleMap(key, value);
        }
    }

    private static java.awt.Color resolveColor(IUPresentation target, String name) {
        // No diagram means there is no style map to read, so findColor falls back to the template
        // default.
        if (target.getDiagram() == null) {
            return null;
        }

        int templateSize = MindMapUtil.getTemplateSize(target);
        String key = null;

        if (target instanceof IMMTopicPresentation) {
            int index = ((IMMTopicPresentation) target).getTopicIndex();

            // Topics whose index is at most the template size read their own per-index key. Deeper
            // topics first use their own color style and otherwise share the entry for the
            // template size. For example, with a template size of 3, index 5 and name fill.color,
            // the key is topic.fill.color.3.
            if ((index < templateSize) || (index == templateSize)) {
                key = "topic." + name + "." + index;
            } else {
                Paint sty = getColorStyle(target, name);

                if (sty != null) {
                    return sty.getColor();
                }

                key = "topic." + name + "." + templateSize;
            }
        } else if (target instanceof IMMEdgePresentation) {
            int index = ((IMMEdgePresentation) target).getTopicIndex();

            // Edges follow the same index rule as topics, with the edge. prefix.
            if ((index < templateSize) || (index == templateSize)) {
                key = "edge." + name + "." + index;
            } else {
                Paint localStyle = getColorStyle(target, name);

                if (localStyle != null) {
                    return localStyle.getColor();
                }

                key = new StringBuffer().append("edge.").append(name).append(".").append(templateSize).toString();
            }
        } else if (target instanceof IMMBoundaryPresentation) {
            // Boundaries and links have one key per style name with no index; any other
            // presentation kind leaves the key null.
            key = new StringBuffer().append("boundary.").append(name).toString();
        } else if (target instanceof IMMLinkPresentation) {
            key = new StringBuffer().append("link.").append(name).toString();
        }

        // The diagram must be a UMindMapDiagram for this cast to succeed.
        String val = ((UMindMapDiagram) target.getDiagram()).getStyleMapFromKey(key);

        return (val == null) ? null : decodeColor(val);
    }

    private static java.awt.Color findDefaultColor(IUPresentation target, String name) {
        // The key joins the selected template name and the presentation's diagram style key for
        // the name, so each template keeps its own defaults.
        String key = new StringBuffer().append(MindMapUtil.getMindMapProperty().getSelectedTemplate()).append(".")
                                       .append(target.getStyleKeyForDiagram(name)).toString();

        String defaultStyle = MindMapUtil.getMindMapProperty().getDefaultString(key);

        return (defaultStyle == null) ? null : decodeColor(defaultStyle);
    }

    public static boolean isBoundaryVisible(IMMTopicPresentation target) {
        // A topic without a boundary reports false.
        return (target.getBoundary() != null) ? target.getBoundary().isVisible() : false;
    }

    public static void setBoundaryVisible(IMMTopicPresentation target, boolean visible) {
        if (target.getBoundary() != null) {
            target.getBoundary().setVisible(visible);
        }

        // Each ancestor with a visible boundary is marked changed and notified at once; ancestors
        // with a hidden boundary or none are left alone.
        for (Iterator e = target.getAllParents().iterator(); e.hasNext();) {
            IMMTopicPresentation parent = (IMMTopicPresentation) e.next();

            if (isBoundaryVisible(parent)) {
                parent.setChanged();
                parent.notifyObservers();
            }
        }
    }

    /**
     * Resolution order: own style; then, for line.color on a non-root topic or an edge with line color
     * inheritance on, the inherited color; then the diagram style map; then the template default.
     */
    private static Paint findColor(IUPresentation presentation, String colorName) {
        Paint color = getColorStyle(presentation, colorName);

        if (color == null) {
            if (colorName.equals("line.color")) {
                // The topic check uses the concrete MMTopicPresentation class and excludes the
                // root, so a root topic's line color is never inherited.
                boolean isTopic = (presentation instanceof MMTopicPresentation) &&
                    !((MMTopicPresentation) presentation).isRoot();
                boolean isEdge = presentation instanceof MMEdgePresentation;

                if (isTopic || isEdge) {
                    boolean enabled = isLineColorInherited(presentation.getDiagram());

                    // Edges with topic index 1 skip inheritance and resolve from the style map
                    // like any other color.
                    boolean isChild = (presentation instanceof IMMEdgePresentation) &&
                        (((IMMEdgePresentation) presentation).getTopicIndex() == 1);

                    if (!isChild && enabled) {
                        return findInheritedColor(presentation, colorName);
                    }
                }
            }

            Color sty = resolveColor(presentation, colorName);

            // When the style map has no entry, the template default color is converted instead;
            // findDefaultColor returns null when the template has no entry either.
            return (sty == null) ? ColorSettings.getInstance().toPaint(findDefaultColor(presentation, colorName))
                                 : ColorSettings.getInstance().toPaint(sty);
        } else {
            return color;
        }
    }

    /**
     * Walks upward, alternating between a topic's edge and an edge's parent topic, and returns the
     * first own color style found. Take a non-root topic T with edge E under parent topic P: E's
     * style is checked, then P's, then P's edge, and so on. When the walk reaches a root topic, or
     * an edge whose parent topic is the root, that element is resolved with findColor.
     */
    private static Paint findInheritedColor(IUPresentation target, String name) {
        IUPresentation parent = null;

        if (target instanceof IMMTopicPresentation) {
            IMMTopicPresentation topic = (IMMTopicPresentation) target;

            if (topic.isRoot()) {
                return findColor(target, name);
            } else {
                parent = ((IMMTopicPresentation) target).getEdge();
            }
        } else if (target instanceof IMMEdgePresentation) {
            // The edge is cast to the concrete MMEdgePresentation, and its parent topic is then
            // cast to a topic presentation.
            parent = ((MMEdgePresentation) target).getParentTopic();

            if (((IMMTopicPresentation) parent).isRoot()) {
                return findColor(target, name);
            }
        }

        Paint color = getColorStyle(parent, name);

        if (color != null) {
            return color;
        }

        return findInheritedColor(parent, name);
    }

    /**
     * Font defaults that applyDefaultFontStyles writes for each of the three topic levels.
     */
    private static String defaultFontName = "Dialog";
    private static String defaultFontStyle = "PLAIN";
    private static int defaultFontSize = 12;

    public static void applyDefaultFontStyles(HyperlinkHolder target) {
        String name = defaultFontName;
        String style = defaultFontStyle;
        int size = defaultFontSize;

        // Levels 0, 1 and 2 get the same font name, style and size; the size is stored as text, so
        // 12 becomes "12".
        target.addStyleMap("topic.font.name.0", name);
        target.addStyleMap("topic.font.style.0", style);
        target.addStyleMap("topic.font.size.0", String.valueOf(size));
        target.addStyleMap("topic.font.name.1", name);
        target.addStyleMap("topic.font.style.1", style);
        target.addStyleMap("topic.font.size.1", String.valueOf(size));
        target.addStyleMap("topic.font.name.2", name);
        target.addStyleMap("topic.font.style.2", style);
        target.addStyleMap("topic.font.size.2", String.valueOf(size));
        // Custom colors and line color inheritance are both stored as off.
        target.addStyleMap("use_custom_color", "false");
        target.addStyleMap("line.color.inheritance", "false");
    }
}
