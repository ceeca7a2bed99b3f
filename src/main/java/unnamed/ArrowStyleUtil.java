package unnamed;

import JP.co.obnevio.caddies.golf.util.GolfProperties;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that read and write presentation style entries, stored as string key/value pairs.
 * Numeric getters return -1 when no value resolves.
 */
public class ArrowStyleUtil {
   public static int getLineWidth(HyperlinkHolder element) {
      return getIntStyle(element, "line.width");
   }

   /**
    * Returns -1 when the key resolves to null, so a stored "-1" looks the same as an unset key. A
    * non-integer value makes Integer.valueOf throw NumberFormatException.
    */
   public static int getIntStyle(HyperlinkHolder element, String str) {
      String styleValue = getStyleValue(element, str);
      if (styleValue != null) {
         return Integer.valueOf(styleValue).intValue();
      }
      return -1;
   }
   
   /**
    * Uses the same -1 sentinel as getIntStyle. A non-numeric value throws NumberFormatException.
    */
   public static float getFloatStyle (IUPresentation presentation, String styleString) {
      String styleValue = getStyleValue (presentation, styleString);
      if (styleValue != null) {
         return Float.valueOf (styleValue).floatValue ();
      }
      return -1;
   }
   
   public static double getDoubleStyle (IUPresentation presentation, String styleString) {
      String styleValue =  getStyleValue (presentation, styleString);
      if (styleValue != null) {
         return Double.valueOf (styleValue).doubleValue();
      }
      return -1;
   }

   /**
    * A null holder gives null. The lookup goes through getValueStringWithAuto, unlike getRawStyle,
    * which reads the style map directly with getStyleMapFromKey.
    */
   public static String getStyleValue(HyperlinkHolder a_HyperlinkHolder, String styleMapName){
      if (a_HyperlinkHolder == null) {
         return null;
      }
      return a_HyperlinkHolder.getValueStringWithAuto (styleMapName);
   }

   public static String getArrowType(HyperlinkHolder holder) {
      if(holder == null) {
         return null;
      }
      return holder.getValueStringWithAuto("line.arrow.type");
   }

   public static String getLineType(HyperlinkHolder holder) {
      if(holder == null) {
         return null;
      }
      return holder.getValueStringWithAuto("line.type");
   }

   /**
    * The holder must be non-null; it is dereferenced without a check.
    */
   public static String getErDisplayLevel(HyperlinkHolder holder) {
      return holder.getValueStringWithAuto("er_displaylevel");
   }

   public static void setErDisplayLevel(HyperlinkHolder holder,
                                        String level) {
setStyle(holder, "er_displaylevel" ,level);
   }

   public static void setStyle(HyperlinkHolder a_HyperlinkHolder,
                                String style,
                                String value) {
      a_HyperlinkHolder.addStyleMap(style, value);
   }

   public static void setFillColor(
      HyperlinkHolder holder,
      Paint color) {
      setColorStyle(holder, color, "fill.color");
   }

   /**
    * A null color leaves the style untouched. Otherwise it writes "#" plus three hex parts taken
    * from getRed, getGreen and getBlue, in that order; for example "ff", "00", "80" give "#ff0080".
    * decodeColor parses the value back with Color.decode, so the parts must form a hex RGB string.
    */
   public static void setColorStyle(
      HyperlinkHolder holder,
      Paint color,
      String colorType) {
      if (color == null) {
         return;
      }
      StringBuffer buffer = new StringBuffer();
      buffer.append("#");
      buffer.append(GolfProperties.toHexStringForRGB(color.getRed()));
      buffer.append(GolfProperties.toHexStringForRGB(color.getGreen()));
      buffer.append(GolfProperties.toHexStringForRGB(color.getBlue()));
      String colorText = buffer.toString();
      setStyle(holder, colorType, colorText);
   }

   /**
    * Reads only the raw style map. A null holder or a missing key gives false, and Boolean.valueOf
    * gives true only for "true" (any case).
    */
   public static boolean getBooleanStyle(HyperlinkHolder holder, String colorType) {
      if (holder == null) {
         return false;
      }
      String value = holder.getStyleMapFromKey(colorType);
      if (value == null) {
         return false;
      }
      return Boolean.valueOf(value).booleanValue();
   }

   public static boolean isLineColorInherited(UDiagram diagram) {
      return getBooleanStyle(diagram, "line.color.inheritance");
   }

   public static Color decodeColor(String colorStr) {
      return Color.decode(colorStr);
   }

   /**
    * Reads the raw style map only; a missing key gives null. The holder must be non-null. A
    * malformed value makes Color.decode throw NumberFormatException.
    */
   public static Paint getColorStyle(HyperlinkHolder holder,
                                    String colorType) {
      Paint result = null;
      String colorStr = holder.getStyleMapFromKey(colorType);
      if(colorStr == null){
         return null;
      }
      return ColorSettings.getInstance().getPaint(decodeColor(colorStr));
   }
   /**
    * Same as getColorStyle, but the value is resolved through getValueStringWithAuto instead of
    * the raw map.
    */
   public static Paint getColorValue(HyperlinkHolder holder,
                                    String colorType) {
      String colorStr = holder.getValueStringWithAuto(colorType);
      if(colorStr == null){
         return null;
      }
      return ColorSettings.getInstance().getPaint(decodeColor(colorStr));
   }

   public static void setFontColor(HyperlinkHolder holder, Paint color) {
      setColorStyle(holder, color, "font.color");
   }

   /**
    * The entry is removed before any refresh, so refreshed children see the reset state. Root
    * topics stop right after the removal.
    */
   public static void resetLineColor(IUPresentation holder){
      holder.removeStyleMap("line.color");
      //ルート上のトピック以外で継承がONの時は子要素をすべてquickする。
      if(holder instanceof IMMTopicPresentation &&
      ((IMMTopicPresentation)holder).isRoot()){
         return;
      }
      // The inheritance flag is read from the holder's diagram, not from the holder.
      if (isLineColorInherited(holder.getDiagram())) {
         refreshChildren(holder);
      }
   }

   /**
    * A null color stores nothing, but the inherited-color refresh below still runs.
    */
   public static void setLineColor(IUPresentation holder, Paint color) {
      setColorStyle(holder, color, "line.color");
      //ルート上のトピック以外で継承がONの時は子要素をすべてquickする。
      if(holder instanceof IMMTopicPresentation
      && ((IMMTopicPresentation)holder).isRoot()){
         return;
      }
      if (isLineColorInherited(holder.getDiagram())) {
         refreshChildren(holder);
      }
   }

   /**
    * An edge is replaced by its parent topic, and any holder that is not then a topic is ignored.
    * Only children and edges without their own "line.color" are marked changed, because an
    * explicit color is not taken from the parent.
    */
   public static void refreshChildren(IUPresentation holder) {
      if (holder instanceof IMMEdgePresentation) {
         holder = ((IMMEdgePresentation)holder).getParentTopic();
      }
      if (!(holder instanceof IMMTopicPresentation)) {
         return;
      }
      IMMTopicPresentation topic = (IMMTopicPresentation)holder;
      List children = topic.getAllChildren();
      for (Iterator it = children.iterator(); it.hasNext();) {
         IMMTopicPresentation child = (IMMTopicPresentation)it.next();
         Paint colorTmp = getLineColor(child);
         if(colorTmp == null) {
            child.setChanged();
         }
         IMMEdgePresentation edge = child.getEdge();
         if (edge != null && getLineColor(edge) == null) {
            edge.setChanged();
         }
      }
   }

   /**
    * Each font part falls back to the default JFont. Holders bound by UML notation always get
    * "PLAIN", whatever style is stored. The holder must be non-null, since isBindedByUMLNotation
    * is called on it directly.
    */
   public static JFont createFont(HyperlinkHolder holder){
   	JFont def = TextMetrics.getDefaultJFont();
      String fontName = getStyleValue(holder, "font.name");
      if(fontName == null){
         fontName = def.getFontName();
      }
      String fontStyle = getStyleValue(holder, "font.style");
      if(fontStyle == null){
         fontStyle = def.getFontStyle();
      }
      if(holder.isBindedByUMLNotation()){
         fontStyle = "PLAIN";
      }
      int fontSize = getIntStyle(holder, "font.size");
      if(fontSize == -1 ){
         fontSize = def.getFontSize();
      }
      boolean underline = getBooleanStyle(holder, "font.underlined");
      boolean dated = getBooleanStyle(holder, "font.struckthrough");
      return new JFont(fontName, fontStyle, fontSize, underline, dated);
   }

   /**
    * && binds tighter than ||, so the mind-map diagram test applies only to the UPresentation
    * branch. Any TextPresentation qualifies on its own.
    */
   public static void setFontDiff(HyperlinkHolder holder, JFont font) {
      if(holder instanceof TextPresentation
      || holder instanceof UPresentation
      && ((UPresentation)holder).getDiagram() instanceof UMindMapDiagram){
         //テキストとマインドマップ上の要素の場合のみstylemapへフォントを登録する
         String name = font.getFontName();
         String style = font.getFontStyle();
         String size = String.valueOf(font.getFontSize());
         String underline = String.valueOf(font.isUnderlined());
         String dated = String.valueOf(font.isStruckthrough());
         setStyle(holder,"font.name", name);
         setStyle(holder,"font.style", style);
         setStyle(holder,"font.size", size);
         setStyle(holder,"font.underlined", underline);
         setStyle(holder,"font.struckthrough", dated);
      }

      //けっきょく、フォントを変更すると
      //常にpresentationをリフレッシュするようになる。
      refreshPresentation(holder);
   }

   /**
    * Name, style and size are stored only when they differ from the system default. A name or size
    * equal to the default leaves any earlier entry as it is; a style equal to it removes the entry.
    * Size is also stored only when it is greater than 0.
    */
   public static void setFont(HyperlinkHolder holder, JFont font){
      String name = font.getFontName();
      String style = font.getFontStyle();
      String size = String.valueOf(font.getFontSize());
      String underline = String.valueOf(font.isUnderlined());
      String dated = String.valueOf(font.isStruckthrough());
      if(!name.equals(holder.getDefaultStyleFromSystem("font.name"))){
         setStyle(holder,"font.name", name);
      }
      if(!style.equals(holder.getDefaultStyleFromSystem("font.style"))){
         setStyle(holder,"font.style", style);
      }else{
         // Back to the default style: an italic or bold set earlier no longer applies.
         removeStyle(holder, "font.style");
      }
      if(!size.equals(holder.getDefaultStyleFromSystem("font.size"))
      && Integer.valueOf(size).intValue() > 0){
         setStyle(holder,"font.size", size);
      }
      // Underline is the only part removed when it matches the default. Strikethrough below is
      // always written.
      if(underline.equals(holder.getDefaultStyleFromSystem("font.underlined"))){
         removeStyle(holder, "font.underlined");
      }else{
         setStyle(holder,"font.underlined", underline);
      }
      setStyle(holder,"font.struckthrough", dated);
   }

   /**
    * Labels are resized first. A mind-map topic with auto resize then restarts layout from its
    * position, which assumes its diagram is a UMindMapDiagram. Paths recompute their points, and
    * any other holder is left alone.
    */
   private static void refreshPresentation(HyperlinkHolder holder){
      if(holder instanceof ILabelPresentation){
         ILabelPresentation lab = (ILabelPresentation)holder;
         lab.resize();
         if(lab instanceof IMMTopicPresentation && lab.getAutoResize()){
            IMMTopicPresentation topic = (IMMTopicPresentation)lab;
            if(topic.getDiagram() != null){
               ((UMindMapDiagram)topic.getDiagram()).startLayout(topic.getPosition());
            }
         }
      }else if(holder instanceof IPathPresentation){
         ((IPathPresentation)holder).updatePoints();
      }
   }

   private static void removeStyle(HyperlinkHolder style, String styleType) {
      style.removeStyleMap(styleType);
   }

   public static Paint getFontColor(HyperlinkHolder holder) {
      return getColorStyle(holder, "font.color");
   }
   public static Paint getFontColorValue(HyperlinkHolder holder) {
      return getColorValue(holder, "font.color");
   }

   /**
    * Reads the raw map only and returns -1 when the key is missing. The holder must be non-null.
    */
   public static double getDoubleStyleMap(HyperlinkHolder holder, String styleStr){
      String value = holder.getStyleMapFromKey(styleStr);
      if (value == null) {
         return -1;
      }
      return Double.valueOf(value).doubleValue();
   }

   public static String getRawStyle(HyperlinkHolder holder, String styleStr) {
      if (holder == null) {
         return null;
      }
      return holder.getStyleMapFromKey(styleStr);
   }

   /**
    * A null holder and a missing key both give -1.
    */
   public static int getIntStyleMap(HyperlinkHolder holder, String styleStr) {
      if (holder == null) {
         return -1;
      }
      String value = holder.getStyleMapFromKey(styleStr);
      if (value == null) {
         return -1;
      }

      return Integer.valueOf(value).intValue();
   }

   public static Paint getFillColor(HyperlinkHolder holder) {
      return getColorStyle(holder,"fill.color");
   }
   public static Paint getFillColorValue(HyperlinkHolder holder) {
      return getColorValue(holder,"fill.color");
   }

   public static Paint getLineColor(HyperlinkHolder holder) {
      return getColorStyle(holder, "line.color");
   }
   public static Paint getLineColorValue(HyperlinkHolder holder) {
      return getColorValue(holder, "line.color");
   }

   public static void setLineWidth(HyperlinkHolder holder, int width) {
      setStyle(holder, "line.width", new Integer(width).toString());
   }

   public static final String[] STYLE_KEYS = {
    "text.font",
    "text.color",
    "fill.color",
    "line.color",
    "line.type",
    "line.arrow.type",
    "line.width",
    "line.on-off",
    "attribute.filter_by_visibility",
    "operation.filter_by_visibility",
    "shape",
    "font.struckthrough",
    "font.size",
    "font.name",
    "font.style",
    "font.underlined",
    "font.color",
   };

   public static void setArrowType(HyperlinkHolder holder, String styleString){
      setStyle(holder, "line.arrow.type", styleString);
   }

   public static String getArrowTypeRaw(HyperlinkHolder holder){
      return getRawStyle(holder, "line.arrow.type");
   }

   public static void setLineType(HyperlinkHolder holder,String styleString){
      setStyle(holder, "line.type", styleString);
   }

   public static String getLineTypeRaw(HyperlinkHolder holder){
      return getRawStyle(holder, "line.type");
   }

   public static String getShape(HyperlinkHolder holder) {
      return getStyleValue(holder, "shape");
   }

   /**
    * The filter is a comma-separated list, and listed names are reported as not shown by
    * isAttributeShown. Nothing checks for duplicates. For example "" becomes ",privateattribute",
    * which splits to ["", "privateattribute"].
    */
   public static void addVisibleAttribute(HyperlinkHolder holder, String attributeName){
      String filterStr = getAttributeFilter(holder);
      holder.addStyleMap("attribute.filter_by_visibility", filterStr+ "," + attributeName);
   }

   /**
    * Removes every exact match. Kept entries, including the empty ones from split, are each
    * re-added with a leading comma. For example ",a,b" minus "a" gives ",,b".
    */
   public static void removeVisibleAttribute(HyperlinkHolder holder, String attributeName) {
      String[] filters = getAttributeFilter(holder).split(",");
      if (!containsString(filters, attributeName))
         return;

      String styleBuf = "";
      for (int i = 0; i < filters.length; i ++) {
         if (!filters[i].equals(attributeName)) {
            styleBuf += "," + filters[i];
         }
      }

      holder.addStyleMap("attribute.filter_by_visibility", styleBuf);
   }

   /**
    * Reading has a side effect: a missing key is stored as "" before returning.
    */
   public static String getOperationFilter(HyperlinkHolder holder){
      String filterStr = holder.getStyleMapFromKey("operation.filter_by_visibility");
      if(filterStr == null){
         holder.addStyleMap("operation.filter_by_visibility", "");
         return "";
      }
      return filterStr;
   }

   public static void addVisibleOperation(HyperlinkHolder holder, String attributeName){
      String filterStr = getOperationFilter(holder);
      holder.addStyleMap("operation.filter_by_visibility", filterStr+ "," + attributeName);
   }

   public static void removeVisibleOperation(HyperlinkHolder holder, String attributeName) {
      String[] filters = getOperationFilter(holder).split(",");
      if (!containsString(filters, attributeName))
         return;

      String styleBuf = "";
      for (int i = 0; i < filters.length; i ++) {
         if (!filters[i].equals(attributeName)) {
            styleBuf += "," + filters[i];
         }
      }

      holder.addStyleMap("operation.filter_by_visibility", styleBuf);
   }


   /**
    * A name is shown unless it exactly matches an entry in the filter list. Calling this also
    * creates an empty filter entry when none exists.
    */
   public static boolean isAttributeShown(HyperlinkHolder holder, String attr){
      String filter = getAttributeFilter(holder);
      String[] filters = filter.split(",");
      if(containsString(filters, attr)){
         return false;
      }
      return true;
   }

   public static boolean isOperationShown(HyperlinkHolder holder, String attr){
      String filter = getOperationFilter(holder);
      String[] filters = filter.split(",");
      if(containsString(filters, attr)){
         return false;
      }
      return true;
   }

   public static boolean isPrivateAttributeShown(HyperlinkHolder holder){
      return isAttributeShown(holder, "privateattribute");
   }

   public static boolean isPrivateOperationShown(HyperlinkHolder holder){
      return isOperationShown(holder, "privateoperation");
   }

   public static boolean isProtectedAttributeShown(HyperlinkHolder holder){
      return isAttributeShown(holder, "protectedattribute");
   }

   public static boolean isProtectedOperationShown(HyperlinkHolder holder){
      return isOperationShown(holder, "protectedoperation");
   }

   public static boolean isPackageAttributeShown(HyperlinkHolder holder){
      return isAttributeShown(holder, "packageattribute");
   }

   public static boolean isPackageOperationShown(HyperlinkHolder holder){
      return isOperationShown(holder, "packageoperation");
   }

   public static boolean isPublicAttributeShown(HyperlinkHolder holder){
      return isAttributeShown(holder, "publicattribute");
   }

   public static boolean isPublicOperationShown(HyperlinkHolder holder){
      return isOperationShown(holder, "publicoperation");
   }

   /**
    * Like getOperationFilter, a missing key is written as "" on first read.
    */
   public static String getAttributeFilter(HyperlinkHolder holder){
      String filterStr = holder.getStyleMapFromKey("attribute.filter_by_visibility");
      if(filterStr == null){
         holder.addStyleMap("attribute.filter_by_visibility", "");
         return "";
      }
      return filterStr;
   }

   private static boolean containsString(String[] array, String str){
      for(int i = 0; i < array.length; i++ ){
         if(array[i].equals(str)){
            return true;
         }
      }
      return false;
   }


   /**
    * Uses the raw value. "line" gives 0, "dash1" 1 and "dash2" 2; null or any other value gives 0.
    */
   public static int getLineStyleIndex(HyperlinkHolder holder){
      String lineType = getLineTypeRaw(holder);
      if(lineType == null){
         return 0;
      }
      if(lineType.equals("line")){
         return 0;
      }else if(lineType.equals("dash1")){
         return 1;
      }else if(lineType.equals("dash2")){
         return 2;
      }
      return 0;
   }

   /**
    * Same mapping as getLineStyleIndex, but the value is resolved through getLineType, so a null
    * holder also gives 0.
    */
   public static int getLineTypeIndex(HyperlinkHolder holder){
      String lineType = getLineType(holder);
      if(lineType == null){
         return 0;
      }
      if(lineType.equals("line")){
         return 0;
      }else if(lineType.equals("dash1")){
         return 1;
      }else if(lineType.equals("dash2")){
         return 2;
      }
      return 0;
   }

   /**
    * Gives 1 only for "startarrow" and "botharrow"; null or any other value gives 0.
    */
   public static int getStartArrowFlag(HyperlinkHolder holder){
      int arrow = 0;
      String arrowTypeRaw = getArrowTypeRaw(holder);
      if(arrowTypeRaw == null){
         return arrow;
      }
      if(arrowTypeRaw.equals("noarrow")){
         arrow = 0;
      }
      else if(arrowTypeRaw.equals("endarrow")){
         arrow = 0;
      }
      else if(arrowTypeRaw.equals("startarrow")){
         arrow = 1;
      }
      else if(arrowTypeRaw.equals("botharrow")){
         arrow = 1;
      }
      return arrow;
   }

   /**
    * Gives 1 only for "endarrow" and "botharrow"; null or any other value gives 0.
    */
   public static int getEndArrowFlag(HyperlinkHolder holder){
      int arrow = 0;
      String arrowTypeRaw = getArrowTypeRaw(holder);
      if(arrowTypeRaw == null){
         return arrow;
      }
      if(arrowTypeRaw.equals("noarrow")){
         arrow = 0;
      }
      else if(arrowTypeRaw.equals("botharrow")){
         arrow = 1;
      }
      else if(arrowTypeRaw.equals("endarrow")){
         arrow = 1;
      }
      else if(arrowTypeRaw.equals("startarrow")){
         arrow = 0;
      }
      return arrow;
   }

   /**
    * Returns -1 when no alpha is set.
    */
   public static float getFillAlpha (IUPresentation presentation) {
      return getFloatStyle (presentation, "fill.color.alpha");
   }

   /**
    * Lookup order is diagram, then project, then system. For a TextPresentation a project value is
    * skipped and the system default is used instead. A null element or a UModel goes straight to
    * the built-in font defaults.
    */
   public static String getDefaultStyle(HyperlinkHolder element, String key){
      if(element != null && !(element instanceof UModel)){
         String diagramDefault = element.getDefaultStyleFromDiagram(key);
         if(diagramDefault == null){
            diagramDefault = element.getDefaultStyleFromProject(element.getProject(), key);
            if(diagramDefault == null || element instanceof TextPresentation){
               diagramDefault = element.getDefaultStyleFromSystem(key);
            }
         }
         return diagramDefault;
      }
      return getSystemDefaultStyle(key);
   }

   /**
    * Only "font.style", "font.size" and "font.name" have values here; any other key gives "".
    */
   private static String getSystemDefaultStyle(String key) {
      String value = "";
      if(key.equals("font.style")){
         value = FontConverter.formatFontStyle(TextMetrics.getDefaultFont().getStyle());
      }else if(key.equals("font.size")){
         value = String.valueOf(TextMetrics.getDefaultFont().getSize());
      }else if(key.equals("font.name")){
         value = String.valueOf(TextMetrics.getDefaultFont().getName());
      }
      return value;
   }

}
