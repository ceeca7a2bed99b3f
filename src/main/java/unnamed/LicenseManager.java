package unnamed;

import JP.co.obnevio.caddies.jomt.jsystem.EvaluationChecker;

import java.io.File;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * License manager. Holds the license values of each product ("JUDE_Professional", "JUDE_Think"...)
 * and checks the license of the running edition at startup.
 * <p>
 * The "J" edition is the free baseline and starts without a license file. "T" keeps its own key
 * and evaluation scheme (LicenseManager2). Every other edition needs its user license file
 * (LicenseInfo.getLicenseFileName), whose fields are read with getValue.
 */
public class LicenseManager {

    /**
     * Set when the welcome model is to be opened (first start, or the first day of an
     * evaluation). OpenPrjCommand opens that one model without the version check and resets it.
     */
    public static boolean initialized = false;

    /**
     * File name, without extension, of the welcome model next to the default model file.
     */
    public static String welcomeModel = "welcome";

    /**
     * The license fields that are kept for a product.
     */
    private static final String[] LICENSE_FIELDS = {
        "PRODUCT_KIND", "PRODUCT_VERSION", "RELEASE", "USER_LICENSE_NO", "USER_ID",
        "USER_ORGANIZATION", "MANAGER_NAME", "USER_NAME", "USER_KIND", "USER_VERSION",
        "USER_TYPE", "USER_SUPPORT_FROM", "USER_SUPPORT_TO", "USER_RUN_FROM", "USER_RUN_TO",
        "USER_ATTENTION"
    };

    /**
     * The user types a license may have. Evaluation and Publicity licenses run for a period.
     */
    private static final String[] USER_TYPES = {
        "Product", "Upgrade", "Support", "Evaluation", "Publicity"
    };

    private static LicenseManager instance = null;

    /**
     * product name to Properties of its license values.
     */
    private Map products = new HashMap();

    private LicenseManager() {
    }

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * Returns the product name of an edition, as the license values are kept under.
     */
    private static String getProductName(String edition) {
        if (edition.equals("J")) {
            return "JUDE_Community";
        } else if (edition.equals("T")) {
            return "JUDE_Think";
        } else if (edition.equals("P")) {
            return "JUDE_Professional";
        } else if (edition.equals("N")) {
            return "JUDE_Professional_for_MODEREA";
        } else if (edition.equals("B")) {
            return "JUDE_Biz";
        } else if (edition.equals("E")) {
            return "JUDE_Enterprise";
        } else if (edition.equals("Z")) {
            return "ZIPC-SDD@REQ";
        } else if (edition.equals("S")) {
            return "JUDE_Server";
        } else if (edition.equals("ZS")) {
            return "ZIPC-SDD@REQ_Server";
        }
        return null;
    }

    /**
     * Checks the license of the running edition.
     * <p>
     * "J" needs no license. "T" runs the key / evaluation dialogs of LicenseManager2. The other
     * editions read their user license file: it must exist, name a license number and one of the
     * known user types, and today must lie in its run period (which Evaluation and Publicity
     * licenses must have). The values are then kept for the product, and an Evaluation license
     * turns on trial mode.
     *
     * @return false when the license is missing, invalid or expired
     */
    public boolean checkLicense() {
        String edition = ResourceManager.getEdition();
        if (edition.equals("J")) {
            return true;
        }
        if (edition.equals("T")) {
            return LicenseManager2.checkLicense();
        }

        AppContext.userLicenseValid = false;
        String product = getProductName(edition);
        String data = LicenseInfo.getLicenseData();
        if (product == null || data == null) {
            return false;
        }

        String licenseNo = getValue(data, "USER_LICENSE_NO");
        if (licenseNo == null || licenseNo.trim().length() == 0) {
            return false;
        }
        String userType = getValue(data, "USER_TYPE");
        if (!isKnownUserType(userType)) {
            return false;
        }

        String runFrom = getValue(data, "USER_RUN_FROM");
        String runTo = getValue(data, "USER_RUN_TO");
        boolean limited = userType.equals("Evaluation") || userType.equals("Publicity");
        if (limited && (runFrom == null || runTo == null)) {
            return false;
        }
        Date today = parseDate(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        if (runFrom != null) {
            Date from = parseDate(runFrom);
            if (from == null || today.before(from)) {
                return false;
            }
        }
        if (runTo != null) {
            Date to = parseDate(runTo);
            if (to == null) {
                return false;
            }
            if (today.after(to)) {
                AppContext.trialExpired = true;
                return false;
            }
        }

        for (int i = 0; i < LICENSE_FIELDS.length; i++) {
            String value = getValue(data, LICENSE_FIELDS[i]);
            if (value != null) {
                putProperty(product, LICENSE_FIELDS[i], value);
            }
        }
        if (userType.equals("Evaluation")) {
            AppContext.trialMode = true;
        }
        AppContext.userLicenseValid = true;
        return true;
    }

    private static boolean isKnownUserType(String userType) {
        if (userType == null) {
            return false;
        }
        for (int i = 0; i < USER_TYPES.length; i++) {
            if (USER_TYPES[i].equals(userType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses a "yyyy/MM/dd" date, the form LicenseManager2 writes.
     *
     * @return the date, or null when it is not in that form
     */
    private static Date parseDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        sdf.setLenient(false);
        try {
            return sdf.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Sets a license value of a product.
     */
    public synchronized void putProperty(String product, String key, String value) {
        Properties properties = (Properties) products.get(product);
        if (properties == null) {
            properties = new Properties();
            products.put(product, properties);
        }
        properties.setProperty(key, value);
    }

    /**
     * Returns a license value of a product.
     *
     * @return the value, or null when the product or the key has none
     */
    public synchronized String getLicenseValue(String product, String key) {
        if (product == null) {
            return null;
        }
        Properties properties = (Properties) products.get(product);
        if (properties == null) {
            return null;
        }
        return properties.getProperty(key);
    }

    /**
     * Returns the value of one field of license data (the text of a license file): the text of
     * the first element named key.
     *
     * @return the value, or null when the data is null, cannot be read or has no such field
     */
    public String getValue(String licenseData, String key) {
        if (licenseData == null) {
            return null;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Errors only throw; the parser's own handler would print them to standard error.
            builder.setErrorHandler(new DefaultHandler());
            Document document = builder.parse(new InputSource(new StringReader(licenseData)));
            NodeList nodes = document.getElementsByTagName(key);
            if (nodes.getLength() == 0) {
                return null;
            }
            return nodes.item(0).getTextContent().trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether the license file of the running edition holds product information, that is a
     * license has been installed.
     */
    public static boolean hasProductInfo() {
        String data = LicenseInfo.getLicenseData();
        return getInstance().getValue(data, "PRODUCT_KIND") != null;
    }

    /**
     * Returns the user license file of an edition in the config directory, where the license
     * management dialog puts the file the user chooses.
     */
    public static File getLicenseFile(String target) {
        return new File(ResourceManager.getConfigDirectory(), LicenseInfo.getLicenseFileName(target));
    }

    /**
     * Returns the handler that shows the evaluation notice while commands run, in trial mode
     * only.
     *
     * @return the checker, or null when not in trial mode
     */
    public static EvaluationChecker createEvaluationChecker() {
        if (!AppContext.trialMode) {
            return null;
        }
        return new EvaluationChecker();
    }
}
