package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.Calendar;
import java.util.regex.Matcher;

/**
 * This class provides and controls header/footer functionality.
 */
public class HeaderFooter {

    /**
     * All state is static, so every caller shares one configuration. Each array holds the left,
     * centre and right entries in indexes 0, 1 and 2.
     */
    private static String[] headers = new String[3];
    private static String[] footers = new String[3];

    /**
     * Substituted for &<TotalPage>.
     */
    private static int totalPages;

    private static boolean enabled = true;
    private static boolean showHeader = true;
    private static boolean showFooter = true;
    private static boolean showRuler = true;

    /**
     * Must be set while logoEnabled is true, because getLogoSize, measureWidth and containsLogo
     * dereference it without a null check.
     */
    private static ImageData logo;

    private static double lineSpacing;

    /**
     * Zero makes &<PageMatrix> always "(1,1)". Any other value derives the position from
     * pageNumber and pagesPerRow.
     */
    private static int pageMatrix;
    private static int pagesPerRow;
    private static int labelWidth;
    private static int labelHeight;
    private static int pageNumber;

    private static String diagramName = "";
    private static String diagramType = "";

    /**
     * Creates a new HeaderFooter object.
     */
    public HeaderFooter() {
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to it show up in printed
     * output. It needs at least three non-null entries.
     */
    public static void setFooters(String[] FooterString) {

        footers = FooterString;
    }

    public static void setHeaders(String[] HeaderString) {

        headers = HeaderString;
    }

    public static void setLogo(ImageData bim) {

        logo = bim;
    }

    public static void setTotalPages(int PageCount) {

        totalPages = PageCount;
    }

    public static String[] getFooters() {

        return footers;
    }

    public static String[] getHeaders() {

        return headers;
    }

    /**
     * The left entry starts 5 units from the left edge, the centre entry is centred on w, and the
     * right entry ends 5 units before the right edge. The text baseline is 4 units above the
     * bottom, and logos are drawn from one cell height above the bottom.
     */
    public static void printFooter(DiagramGraphics g, double originX,
            double originY, double w,
            double h, Font font, double cellHeight) {

        double logoBoxH = originY + h - cellHeight;
        double textBaseY = originY + h - 4;

        printText(g, originX + 5, textBaseY, logoBoxH, footers[0]);
        // Width is measured on the expanded text, because placeholders such as &<Date> change the
        // length that is drawn.
        printText(g,
                originX + (w / 2)
                        - (measureWidth(font, expandPlaceholders(footers[1])) / 2),
                textBaseY, logoBoxH, footers[1]);
        printText(g,
                originX + w - measureWidth(font, expandPlaceholders(footers[2])) -
                        5,
                textBaseY, logoBoxH, footers[2]);
    }

    /**
     * The left header starts at originX with no margin, while the other two are placed against
     * pageLeftX and pageWidth. Logos are drawn from 6 units above topLineY.
     */
    public static void printHeader(DiagramGraphics g,
            double pageLeftX, double pageWidth,
            Font font, double originX,
            double topLineY) {

        printText(g, originX, topLineY, topLineY - 6, headers[0]);
        printText(g,
                pageLeftX + (pageWidth / 2)
                        - (measureWidth(font, expandPlaceholders(headers[1])) / 2),
                topLineY, topLineY - 6, headers[1]);
        printText(g,
                pageLeftX + pageWidth - measureWidth(font, expandPlaceholders(headers[2])) -
                        5,
                topLineY, topLineY - 6, headers[2]);
    }


    /**
     * Return logo's image size.
     * <ul>
     * <li> If the size of an image is over 100 x 75, the method converts the size as below.<br> Decide the conversion rate in the following sequence.
     * <ul>
     * <li> If the width ratio to 100 is over 1 and not smaller than the height ratio to 75, width becomes 100 and height is divided by the width ratio. </li>
     * <li> If the height ratio to 75 is over 1 and larger than the width ratio, height becomes 75 and width is divided by the height ratio. </li>
     * </ul>
     * </li>
     * <li> Do not extend it if the size of an original image is not larger than 100 x 75. </li>
     * </ul>
     * @return return logo's image size (0 x 0 if the image width or height is negative)
     */
    public static Dimension getLogoSize() {

        // Fits the logo into 100 by 75 and keeps its aspect ratio. For example, 200x100 gives
        // ratios 2 and 1.33, so 100x50. 80x150 gives 0.8 and 2, so 40x75. 200x150 ties and takes
        // the width branch, giving 100x75.
        double outLogoWidth = logo.getWidth();
        double outLogoHeight = logo.getHeight();

        if (outLogoWidth < 0 || outLogoHeight < 0) {
            return new Dimension(0, 0);
        }

        double widthConversionRatio = outLogoWidth / 100;
        double heightConversionRatio = outLogoHeight / 75;

        if (widthConversionRatio > 1 && widthConversionRatio >= heightConversionRatio) {
            outLogoWidth = 100;
            // The scaled side is truncated, not rounded.
            outLogoHeight = (int) (outLogoHeight / widthConversionRatio);
        } else if (heightConversionRatio > 1 && widthConversionRatio < heightConversionRatio) {
            outLogoWidth = (int) (outLogoWidth / heightConversionRatio);
            outLogoHeight = 75;
        }

        return new Dimension((int) outLogoWidth, (int) outLogoHeight);
    }


    /**
     * Check logo exist
     */
    public static boolean containsLogo(String[] strings) {

        // logoEnabled is tested first, so a disabled logo never dereferences logo. strings needs
        // at least three entries.
        if (logoEnabled && logo.getType() == 8 &&
                (strings[0].indexOf("&<Logo>") != -1 ||
                        strings[1].indexOf("&<Logo>") != -1 ||
                        strings[2].indexOf("&<Logo>") != -1)) {
            return true;
        }
        return false;
    }

    /**
     * Returns headers/footers width
     * @param str - headers/footers with placeholders
     * @return dObj - width
     */
    public static double measureWidth(Font font, String str) {

        double dObj = 0.0;
        // Text between markers is measured piece by piece, and each marker adds one fitted logo
        // width.
        String[] strings = str.split("&<Logo>");
        int logoCount = countLogoMarkers(str);
        int nonEmptyCount = 0;
        for (int i = 0; i < strings.length; i++) {
            if (!strings[i].equals("")) {
                nonEmptyCount++;
            }
        }
        for (int j = 0; j < strings.length; j++) {
            dObj += TextMetrics.measure(font, strings[j]);
        }
        return dObj + (getLogoSize().getWidth() * logoCount) + (0.0 * (logoCount + nonEmptyCount - 1));
    }

    public static int countLogoMarkers(String str) {

        String sub = str;
        int count = 0;
        // The search restarts one character after each match. Markers cannot overlap, so every
        // occurrence is counted: "a&<Logo>b&<Logo>" gives 2.
        while (sub.indexOf("&<Logo>") != -1) {
            count++;
            sub = sub.substring(sub.indexOf("&<Logo>") + 1);
        }
        return count;
    }

    public static double printLogo(DiagramGraphics g, double x, double baseY) {
        // With the print preference on, the logo uses the size fitted by getLogoSize; otherwise it
        // uses half its natural size. Either way x advances by the drawn width plus a 3-unit gap.
        // x is returned unchanged when nothing is drawn.
        if (logo != null && logo.getType() == 8) {
            if (AppContext.viewPreferences.getBooleanWithDefault("basic.print.print_config")) {
                Dimension size = getLogoSize();
                g.drawImage(logo.getImage(), (int) x, (int) baseY, (int) size.getWidth(), (int) size.getHeight(), null);
                x += size.getWidth() + 3;
            } else {
                g.drawImage(logo.getImage(), (int) x, (int) baseY, (int) (logo.getWidth() * 0.5), (int) (logo.getHeight() * 0.5), null);
                x += logo.getWidth() * 0.5 + 3;
            }
        }

        return x;
    }

    /**
     * Empty entries draw nothing. Placeholders are expanded first. The text is then cut at each
     * &<Logo> in turn, drawing text, a 3-unit gap and then the logo. With logos disabled, markers
     * print as literal text.
     */
    public static void printText(DiagramGraphics g, double x, double textBaseY, double logoBoxH, String str) {
        if (!str.equals("")) {
            String expanded = expandPlaceholders(str);
            if (logoEnabled) {
                // A limit of 2 splits at the first marker only, so the rest is handled on the next
                // pass.
                String[] strings = expanded.split("&<Logo>", 2);
                for (; strings.length == 2; strings = expanded.split("&<Logo>", 2)) {
                    if (!strings[0].equals("")) {
                        g.drawString(strings[0], (int) x, (int) textBaseY);
                        x += TextMetrics.measure(g.getFont(), strings[0]) + 3.0;
                    }
                    x = printLogo(g, x, logoBoxH);
                    expanded = strings[1];
                }
            }
            if (!expanded.equals("")) {
                g.drawString(expanded, (int) x, (int) textBaseY);
            }
        }
    }

    /**
     * Replaces '&<...>' placeholders in the argument string with text.
     * @param str - headers/footers with placeholders
     * @return str - headers/footers with placeholders replaced by text
     */
    public static String expandPlaceholders(String str) {

        // A pattern like "&<Page>" cannot match inside "&<PageMatrix>", because '>' must follow
        // directly, so the replacement order does not matter.
        String date = getCurrentDate();
        String time = getCurrentTime();

        String projectName = getDocumentName();
        // Keeps only the last path segment. For example, "/work/model.xyz" becomes "model" once
        // getDocumentName has dropped the extension.
        int idx = projectName.lastIndexOf(File.separator);
        projectName = (idx < 0) ? projectName : projectName.substring(idx + 1);

        // quoteReplacement keeps '$' or '\' in names from being read as group references. Date,
        // time and page numbers hold no such characters.
        str = str.replaceAll("&<Project>", Matcher.quoteReplacement(projectName));
        str = str.replaceAll("&<Diagram>", Matcher.quoteReplacement(diagramName));
        str = str.replaceAll("&<DiagramType>", Matcher.quoteReplacement(diagramType));
        str = str.replaceAll("&<Date>", date);
        str = str.replaceAll("&<Time>", time);
        str = str.replaceAll("&<Page>",
                Integer.toString(pageNumber));

        str = str.replaceAll("&<PageMatrix>", getPageMatrixText());
        str = str.replaceAll("&<TotalPage>",
                Integer.toString(totalPages));
        return str;
    }

    private static String getPageMatrixText() {
        String matrixText = "";
        // Page numbers are 1-based. With 3 pages per row, page 5 is "(2,2)". A zero pagesPerRow
        // yields an empty string instead of dividing by zero.
        if (pageMatrix == 0) {
            matrixText = "(1,1)";
        } else if (pagesPerRow != 0) {
            int columnIndex = ((pageNumber - 1) % pagesPerRow) + 1;
            int rowIndex = ((pageNumber - 1) / pagesPerRow) + 1;
            matrixText = new StringBuffer().append("(").append(columnIndex).append(",").append(rowIndex).append(")").toString();
        }
        return matrixText;
    }

    public static String getDocumentName() {
        String docName = AppContext.recentHistory.getCurrentProject().doc.getDocumentName();
        // Drops everything from the last dot on. A name with no dot is returned whole.
        int idx = docName.lastIndexOf(".");
        docName = (idx == -1) ? docName : docName.substring(0, idx);
        return docName;
    }

    /**
     * Returns current date as yyyy/MM/dd.
     * @return str - current date
     */
    public static String getCurrentDate() {

        Calendar cal = Calendar.getInstance();
        String year =
                Integer.toString(cal.get(Calendar.YEAR));
        String month =
                Integer.toString(cal.get(Calendar.MONTH) + 1);
        String date =
                Integer.toString(cal.get(Calendar.DATE));
        String sep = "/";
        String str = year + sep + padTwoDigits(month)
                + sep + padTwoDigits(date);

        return str;
    }

    /**
     * Returns current time as HH:mm:ss.
     * @return str - current time
     */
    public static String getCurrentTime() {

        Calendar cal = Calendar.getInstance();
        String hour =
                Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
        String minute =
                Integer.toString(cal.get(Calendar.MINUTE));
        String second =
                Integer.toString(cal.get(Calendar.SECOND));
        String sep = ":";
        String str = padTwoDigits(hour) + sep + padTwoDigits(minute)
                + sep + padTwoDigits(second);

        return str;
    }

    /**
     * Pad a one-digit number with a zero.
     * @param num - the number (one or two digits)
     * @return num - same number, but padded with a zero if necessary
     */
    public static String padTwoDigits(String num) {

        // Only one-character strings are padded: "7" becomes "07", while "12" is unchanged.
        if (num.length() == 1) {
            return "0" + num;
        }
        return num;
    }

    /**
     * Sets the current page number.
     * @param pageNo - the page number
     */
    public static void setPageNumber(int pageNo) {

        pageNumber = pageNo;
    }

    /**
     * Sets diagram name for placeholder purpose.
     * @param name - diagram name
     */
    public static void setDiagramName(String name) {
        diagramName = name;
    }

    /**
     * Sets diagram type for placeholder purpose.
     * @param type - diagram type
     */
    public static void setDiagramType(String type) {
        diagramType = type;
    }

    /**
     * Returns if header/footer is enabled.
     * @return true if header/footer is enabled
     */
    public static boolean isEnabled() {

        return enabled;
    }

    /**
     * Sets header/footer enabled/disabled.
     */
    public static void setEnabled(boolean on) {

        enabled = on;
    }

    public static void setShowHeader(boolean showHeader) {

        HeaderFooter.showHeader = showHeader;
    }

    public static boolean isShowHeader() {

        return showHeader;
    }

    public static void setShowFooter(boolean showFooter) {

        HeaderFooter.showFooter = showFooter;
    }

    public static double getLogoHeight() {

        // Rounded up so that layout heights are whole units.
        return Math.ceil(getLogoSize().getHeight());
    }

    /**
     * Return the height of the header.
     * @return the height of the header.
     */
    public static double getHeaderHeight() {

        // The header is at least 14 units tall. A taller fitted logo in any header entry raises
        // that height.
        double height = 14.0;
        if (containsLogo(getHeaders())) {
            height = Math.max(height, getLogoHeight());
        }
        return Math.ceil(height);
    }

    /**
     * Return the height of the footer.
     * @return the height of the footer.
     */
    public static double getFooterHeight() {

        // The footer minimum is 10 units, raised the same way by a logo in any footer entry.
        double height = 10.0;

        if (containsLogo(getFooters())) {
            height = Math.max(height, getLogoHeight());
        }
        return Math.ceil(height);
    }

    public static double getLineSpacing() {
        return lineSpacing;
    }

    public static void setLineSpacing(double lineSpacing) {
        HeaderFooter.lineSpacing = lineSpacing;
    }

    public static int getPageMatrix() {
        return pageMatrix;
    }

    public static void setPageMatrix(int ordering) {
        HeaderFooter.pageMatrix = ordering;
    }

    public static int getPagesPerRow() {
        return pagesPerRow;
    }

    public static int getLabelWidth() {
        return labelWidth;
    }

    public static void setPagesPerRow(int n) {
        HeaderFooter.pagesPerRow = n;
    }

    public static void setLabelWidth(int width) {
        HeaderFooter.labelWidth = width;
    }

    public static int getLabelHeight() {
        return labelHeight;
    }

    public static void setLabelHeight(int height) {
        HeaderFooter.labelHeight = height;
    }

    /**
     * @param showRuler 罫線を表示する場合に true
     * */
    public static void setShowRuler(boolean showRuler) {
        HeaderFooter.showRuler = showRuler;
    }

    /**
     * @return 罫線表示の場合に  true を返す（default）
     */
    public static boolean isShowRuler() {
        return showRuler;
    }

    private static boolean logoEnabled = true;

    /**
     * @param logoEnabled The logoEnabled to set.
     */
    public static void setLogoEnabled(boolean logoEnabled) {
        HeaderFooter.logoEnabled = logoEnabled;
    }

}
