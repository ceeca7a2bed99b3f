/*
 * Provides static helpers for mind-map diagrams. They size topic boxes from their icons, image and
 * image style, and pick the template index a topic or edge uses. They also copy the selected
 * template's defaults into a property map, and find and refresh topics after an icon-padding or
 * font setting changes. A static initializer reads three key strokes from resources once, and the
 * key tests compare each KeyEvent against those cached codes and modifiers. Style keys for topics
 * end in a numeric template index, which the find methods compare against each topic's index
 * capped by the template size.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MindMapProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

public class MindMapUtil {

	/**
	 * Cached singleton, filled on first use by getMindMapProperty; loadTemplateDefaults reads this
	 * field directly.
	 */
	private static MindMapProperty mindMapProperty;

	/**
	 * Key code and modifiers of the add-child stroke; they stay -9999 unless the static
	 * initializer parses a stroke.
	 */
	private static int childKeyCode = -9999;

	private static int childModifiers = -9999;
	/**
	 * Key code and modifiers of the add-parent stroke, with the same -9999 default as the child
	 * stroke.
	 */
	private static int parentKeyCode = -9999;

	private static int parentModifiers = -9999;

	/**
	 * Key code and modifiers of the open/close stroke, with the same -9999 default.
	 */
	private static int toggleKeyCode = -9999;

        private static int toggleModifiers = -9999;

	/**
	 * Set at the end of the static initializer; applyDefaults branches on it.
	 */
	private static boolean initialized = false;

        static {
		//add child topic
		String keyStr = "diagramview.popupmenu.create_mm_child_topic.key";
		String key = "";

		// Edition "J" skips the resource lookup. Otherwise the resource text is parsed by
		// KeyStroke.getKeyStroke, and a null stroke leaves the -9999 values in place and prints
		// the text.
		if (!ResourceManager.getEdition().equals("J")) {
			key = ResourceManager.getInstance().getString(keyStr);
		}
		if (key != null) {
			KeyStroke kstroke = KeyStroke.getKeyStroke(key);
			if (kstroke != null) {
				childKeyCode = kstroke.getKeyCode();
				childModifiers = kstroke.getModifiers();
			} else {
				System.out.println("KeyStr = "+key+" is invalid");
			}
		}
		//add parent topic
		keyStr = "diagramview.popupmenu.create_mm_parent_topic.key";
		key = "";
		// Same lookup and parse as for the child stroke, filling the parent fields.
		if (!ResourceManager.getEdition().equals("J")) {
			key = ResourceManager.getInstance().getString(keyStr);
		}
		if (key != null) {
			KeyStroke kstroke = KeyStroke.getKeyStroke(key);
			if (kstroke != null) {
				parentKeyCode = kstroke.getKeyCode();
				parentModifiers = kstroke.getModifiers();
			} else {
				System.out.println("KeyStr = "+key+" is invalid");
			}
		}
		//toggleOpenClose topic
		keyStr = "diagramview.popupmenu.open_close_mm_topic.key";
		key = "";
		// Same lookup and parse again, filling the toggle fields.
		if (!ResourceManager.getEdition().equals("J")) {
			key = ResourceManager.getInstance().getString(keyStr);
		}
		if (key != null) {
			KeyStroke kstroke = KeyStroke.getKeyStroke(key);
			if (kstroke != null) {
				toggleKeyCode = kstroke.getKeyCode();
				toggleModifiers = kstroke.getModifiers();
			} else {
				System.out.println("KeyStr = "+key+" is invalid");
			}
		}
		initialized = true;
	}

	/**
	 * Lazily caches MindMapProperty.getInstance() so later calls reuse one instance.
	 */
	public static MindMapProperty getMindMapProperty(){
		if(mindMapProperty == null){
			mindMapProperty = MindMapProperty.getInstance();
		}
		return mindMapProperty;
	}

	/**
	 * Returns the template level used for styling: a depth-based index for topics, a configured
	 * size for edges, and -1 for any other presentation.
	 */
	public static int getTemplateSize(IUPresentation presentation){
		if(presentation instanceof IMMTopicPresentation){
			UDiagram dia = presentation.getDiagram();
			if(dia == null || dia.getStyleMap() == null){
				// Without a diagram or style map, the index is the topic's depth capped at the
				// template size: depth 5 with a template size of 3 gives 3.
				int index = getDepth((IMMTopicPresentation)presentation);
                                if(index > getMindMapProperty().getTopicTemplateSize()){
                                        index = getMindMapProperty().getTopicTemplateSize();
                                }
                                return index;
			}
			// A diagram-level value wins; otherwise the default stored under "<selected
			// template>.layout.topic.template.size" is used. Integer.parseInt throws
			// NumberFormatException on non-numeric text.
			String str = dia.getStyleMapFromKey("layout.topic.template.size");
			if(str == null){
				return Integer.parseInt(getMindMapProperty().getDefaultString(getMindMapProperty().getSelectedTemplate()+"."+"layout.topic.template.size"));
			}
			return Integer.parseInt(str);
		}else if(presentation instanceof IMMEdgePresentation){
			UDiagram dia = presentation.getDiagram();
			// The diagram of an edge must be a UMindMapDiagram for this cast.
			String str = ((UMindMapDiagram)dia).getStyleMapFromKey("layout.edge.template.size");
			if(str == null){
				return Integer.parseInt(getMindMapProperty().getDefaultString(getMindMapProperty().getSelectedTemplate()+"."+"layout.edge.template.size"));
			}
			return Integer.parseInt(str);
		}
		return -1;
	}

	/**
	 * Counts parent steps up to the root, so the root gives 0 and a grandchild of the root gives
	 * 2. Every parent chain must reach a root.
	 */
	private static int getDepth(IMMTopicPresentation presentation){
		if(presentation.isRoot()){
			return 0;
		}
		int depth = 0;
		IMMTopicPresentation parent = presentation.getParent();
		while(!presentation.isRoot()){
			depth++;
			presentation = parent;
			parent = presentation.getParent();
		}
		return depth;
	}

	/**
	 * Copies each default key of the selected template into props with the "<template>." prefix
	 * removed. For example, with template "t" the key "t.topic.font.0" is stored as
	 * "topic.font.0".
	 */
	public static void loadTemplateDefaults(Map props, UMindMapDiagram dia){
		List temp = getMindMapProperty().getKeies();
		String selectedtemplate = getMindMapProperty().getSelectedTemplate();
		for(int i = 0; i < temp.size(); i++){
			String key = (String)temp.get(i);
			if(key.startsWith(selectedtemplate)){
				String defaultkey = key.substring(selectedtemplate.length()+1, key.length());
				// The field is non-null here because getMindMapProperty() ran at the top of this
				// method.
				props.put(defaultkey, mindMapProperty.getDefaultString(key));
			}
		}
	}

	/**
	 * Always copies template defaults; the extra step that sets use_custom_color to "false" runs
	 * only while initialized is false.
	 */
	public static void applyDefaults(Map props, UMindMapDiagram dia){
		if(initialized){
			loadTemplateDefaults(props, dia);
			return;
		}
		loadTemplateDefaults(props, dia);
		disableCustomColor(props, dia);
	}

	private static void disableCustomColor(Map props, UMindMapDiagram dia){
		props.put("use_custom_color", "false");
	}

	/**
	 * A null diagram gives false; otherwise the type string must equal "MindMap".
	 */
	public static boolean isMindMap(UDiagram dia){
		if(dia == null){
			return false;
		}
		if(dia.getDiagramType().equals("MindMap")){
			return true;
		}
		return false;
	}

	/**
	 * Width follows the image style: "left"/"right" place icons and image beside the text, and
	 * "top"/"bottom" place them in a row. Any other style returns 0.
	 */
	public static double getTopicWidth(IMMTopicPresentation topic){
		double newWidth = 0d;
		String imageStyle = MMTopicUtil.getImageStyle(topic);
		if("left".equals(imageStyle) || "right".equals(imageStyle)){
			newWidth = topic.getMinWidth();
			if (topic.getIcons() != null && topic.getIcons().size() > 0) {
				newWidth += topic.getAllIconsWidth()+MMTopicUtil.getIconPadding(topic);
			}
			if(topic.getImagePresentation() != null){
				newWidth += topic.getImageWidth()+MMTopicUtil.getIconPadding(topic);
			}
		}else if("top".equals(imageStyle) || "bottom".equals(imageStyle)){
			if (topic.getIcons() != null && topic.getIcons().size() > 0
				&& topic.getImagePresentation() != null) {
				// With both icons and an image, the image gets 10 px on each side and the icons
				// add their width plus padding. For example, an image 40 wide with icons 16 wide
				// and padding 2 gives 10+40+10+18 = 78.
				newWidth = (10.0) + topic.getImageWidth()+(10.0)+(topic.getAllIconsWidth() + MMTopicUtil.getIconPadding(topic));
			}else if (topic.getIcons() != null && topic.getIcons().size() > 0
				&& topic.getImagePresentation() == null) {
				newWidth = topic.getMinWidth()+(topic.getAllIconsWidth() + MMTopicUtil.getIconPadding(topic));
			}else if((topic.getIcons() == null || topic.getIcons().size() == 0)
				&& topic.getImagePresentation() != null){
				// With only an image, the width is the image plus 10 px on each side: 40 wide
				// gives 60.
				newWidth = (10.0) + topic.getImageWidth()+(10.0);
			}else{
				newWidth = topic.getMinWidth();
			}
		}
		return newWidth;
	}

	/**
	 * The base height is the larger of the default height and the icon height. A "top" or "bottom"
	 * image stacks below it with padding, and a side image only raises the height to the image
	 * plus 8. For example, with default 20, icons 16 (24 with margins), image 30 and padding 2, a
	 * top image gives 24+32 = 56.
	 */
	public static double getTopicHeight(IMMTopicPresentation topic) {
		double newHeight = Math.max(topic.getDefaultHeight(), getIconsHeight(topic));
		if (topic.getImagePresentation() != null) {
			String imageStyle = MMTopicUtil.getImageStyle(topic);
			if ("top".equals(imageStyle)
					|| "bottom".equals(imageStyle)) {
				newHeight += topic.getImageHeight()+MMTopicUtil.getIconPadding(topic);
			}else{
				newHeight = Math.max(newHeight, 4.0 + topic.getImageHeight() + 4.0);
			}
		}
		return newHeight;
	}

	/**
	 * Icons take their total height plus 4 px above and below; with no icons this contributes 0.
	 */
	private static double getIconsHeight(IMMTopicPresentation topic) {
		if (topic.getIcons() == null || topic.getIcons().isEmpty()) {
			return 0.0;
		}
		return 4.0 + topic.getAllIconsHeight()
				+ 4.0;
	}

	/**
	 * Returns the number after the last dot of an icon-padding key, e.g. "topic.icon.padding.2"
	 * gives 2, or -1 when the key is not about icon padding.
	 */
	private static int parseIconPadding(String key){
		int index = -1;
		if(key.indexOf("topic.icon.padding") == -1){
			return index;
		}
		String sub = key.substring(key.lastIndexOf(".")+1, key.length());
		// A non-numeric suffix makes new Integer throw NumberFormatException.
		index = new Integer(sub).intValue();
		return index;
	}

	private static int parseFontIndex(String key){
		int index = -1;
		// Any key containing "topic.font" passes, since the longer names also contain it.
		if(key.indexOf("topic.font") == -1 &&
			key.indexOf("topic.font.name") == -1 &&
			key.indexOf("topic.font.style") == -1 &&
			key.indexOf("topic.font.size") == -1){
			return index;
		}
		String sub = key.substring(key.lastIndexOf(".")+1, key.length());
		index = new Integer(sub).intValue();
		return index;
	}

	/**
	 * Collects the topics whose template index matches the index at the end of an icon-padding
	 * key; other keys give an empty list.
	 */
	public static List findTopicsWithIconPadding(UMindMapDiagram dia, String key){
		List list = new ArrayList();
		if(key.indexOf("topic.icon.padding") == -1){
			return list;
		}
		int index = parseIconPadding(key);
		for(IUPresentation pres : (List<IUPresentation>)dia.getPresentations()){
			if(pres instanceof IMMTopicPresentation){
				IMMTopicPresentation topic = (IMMTopicPresentation)pres;
				// A topic's index is capped by its template size, so with template size 3 a topic
				// at index 5 matches "topic.icon.padding.3".
				int index2 = Math.min(topic.getTopicIndex(), getTemplateSize(topic));
				if(index == index2 && !list.contains(topic)){
					list.add(topic);
				}
			}
		}
		return list;
	}

	/**
	 * Collects the topics whose capped template index matches the index at the end of a font key,
	 * in the same way as findTopicsWithIconPadding.
	 */
	public static List findTopicsWithFont(UMindMapDiagram dia, String key){
		List list = new ArrayList();
		if(key.indexOf("topic.font") == -1 &&
			key.indexOf("topic.font.name") == -1 &&
			key.indexOf("topic.font.style") == -1 &&
			key.indexOf("topic.font.size") == -1){
			return list;
		}
		int index = parseFontIndex(key);
		for(IUPresentation pres : (List<IUPresentation>)dia.getPresentations()){
			if(pres instanceof IMMTopicPresentation){
				IMMTopicPresentation topic = (IMMTopicPresentation)pres;
				int index2 = Math.min(topic.getTopicIndex(), getTemplateSize(topic));
				if(index == index2 && !list.contains(topic)){
					list.add(topic);
				}
			}
		}
		return list;
	}

	/**
	 * Applies a change in icon width to each listed topic: equal widths leave the topics
	 * untouched; otherwise each topic is marked changed.
	 */
	public static void resizeTopics(List topiclist, double oldWidth, double newWidth){
		for(int i = 0; i<topiclist.size(); i++){
			IMMTopicPresentation topic = (IMMTopicPresentation)topiclist.get(i);
			if(oldWidth == newWidth){
				continue;
			}
			topic.setChanged();
			List iconList = topic.getIcons();
			if(iconList == null){
				iconList = new ArrayList();
			}
			double change = 0.0d;
			// Only topics that have icons grow or shrink; a topic without icons is still marked
			// changed but keeps its size.
			if(!iconList.isEmpty())
				change = newWidth-oldWidth;
			topic.setSize(topic.getWidth() + change, topic.getHeight());
			// Left-side topics also move left by the change so their right edge stays put: old 16,
			// new 20 moves x from 50 to 46 while the width goes from 100 to 104.
			if(topic.getPosition().equals("left")){
				topic.setLocation(new Pnt2d(topic.getLocation().x - change, topic.getLocation().y));
			}
		}
	}

	/**
	 * Re-lays out the listed topics after a font setting changes, skipping every topic when the
	 * font name is non-null and unchanged.
	 */
	public static void refreshFontTopics(List topiclist, String key, String oldFontName, String fontName){
		for(int i = 0; i<topiclist.size(); i++){
			IMMTopicPresentation topic = (IMMTopicPresentation)topiclist.get(i);
			if(fontName != null && fontName.equals(oldFontName)){
				continue;
			}
			// Only name, style and size keys trigger topic.resize().
			if(key.indexOf("topic.font.name") != -1 ||key.indexOf("topic.font.style") != -1 ||key.indexOf("topic.font.size") != -1){
				topic.resize();
			}
		}
	}

	/**
	 * Arrows, Enter and the child and parent strokes count as navigation; the toggle stroke does
	 * not.
	 */
	public static boolean isNavigationKey(KeyEvent e){
		int code = e.getKeyCode();
		if(code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN
			|| code == KeyEvent.VK_RIGHT || code == KeyEvent.VK_LEFT
			|| code == KeyEvent.VK_ENTER || isChildTopicKey(e) || isParentTopicKey(e)){
			return true;
		}
		return false;
	}

	/**
	 * Needs the key code and the full modifier mask to be equal to the configured stroke.
	 */
	public static boolean isChildTopicKey(KeyEvent e){
		if(e.getKeyCode() == childKeyCode
		&& childModifiers == e.getModifiers()){
			return true;
		}
		return false;
	}

        /**
         * Needs an equal key code and at least one modifier bit shared with the configured stroke,
         * unlike isChildTopicKey which compares the whole mask.
         */
        public static boolean isParentTopicKey(KeyEvent e){
		if(e.getKeyCode() == parentKeyCode
		&& (parentModifiers & e.getModifiers()) != 0){
			return true;
		}
		return false;
	}

        /**
         * Uses the same shared-modifier-bit test as isParentTopicKey, for the toggle stroke.
         */
        public static boolean isToggleTopicKey(KeyEvent e){
		if(e.getKeyCode() == toggleKeyCode
		&& (toggleModifiers & e.getModifiers()) != 0){
			return true;
		}
		return false;
	}
}
