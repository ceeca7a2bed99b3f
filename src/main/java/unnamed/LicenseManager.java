package unnamed;

import JP.co.obnevio.caddies.jomt.jsystem.EvaluationChecker;

import java.io.File;
import java.io.StringReader;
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
 * (LicenseInfo.getLicenseFileName), whose fields are read with getValue for display; the
 * verification of such a file is not in this program, so checkLicense refuses it.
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

    private static LicenseManager instance = null;

    /**
     * product name to Properties of its license values.
     */
    private Map products = new HashMap();

    private LicenseManager() {
    }

    /**
     * Synchronized so that two threads never create two instances.
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * Checks the license of the running edition.
     * <p>
     * "J" needs no license. "T" runs the key / evaluation dialogs of LicenseManager2. The other
     * editions need a user license file issued for the user; the verification of those files is
     * not part of this program, so no file can be shown to be valid and every one is refused.
     * A license file that is present is reported as invalid before the start ends.
     *
     * @return false for every edition but "J" and a "T" that passes its own check
     */
    public boolean checkLicense() {
        String edition = ResourceManager.getEdition();
        // The edition must not be null, since equals is called on it.
        if (edition.equals("J")) {
            return true;
        }
        if (edition.equals("T")) {
            return LicenseManager2.checkLicense();
        }

        // Marked invalid for every edition but J and T, before any message is shown.
        AppContext.userLicenseValid = false;
        // The message appears only when a license file is found and readable; without one the
        // start is refused silently.
        if (LicenseInfo.getLicenseData() != null) {
            MessageView.showError("app", "incorrect_user_license.message");
        }
        return false;
    }

    /**
     * Sets a license value of a product.
     */
    public synchronized void putProperty(String product, String key, String value) {
        // The product's Properties is created on first use. A later value for the same key
        // replaces the earlier one.
        Properties properties = (Properties) products.get(product);
        if (properties == null) {
            properties = new Properties();
            products.put(product, properties);
        }
        // Properties rejects a null key or value with a NullPointerException.
        properties.setProperty(key, value);
    }

    /**
     * Returns a license value of a product.
     *
     * @return the value, or null when the product or the key has none
     */
    public synchronized String getLicenseValue(String product, String key) {
        // A null product always gives null, even if putProperty stored values under a null
        // product.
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
            // Each call gets its own builder; a DocumentBuilder is not shared between threads.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Errors only throw; the parser's own handler would print them to standard error.
            builder.setErrorHandler(new DefaultHandler());
            // The XML is parsed from the already decoded string, so an encoding declaration in it
            // does not change the text.
            Document document = builder.parse(new InputSource(new StringReader(licenseData)));
            // Matches elements by tag name at any depth; when there are several, only the first
            // counts.
            NodeList nodes = document.getElementsByTagName(key);
            if (nodes.getLength() == 0) {
                return null;
            }
            // Surrounding whitespace is trimmed; an empty element gives an empty string, not null.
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
        // No license file gives null data and so false.
        return getInstance().getValue(data, "PRODUCT_KIND") != null;
    }

    /**
     * Returns the user license file of an edition in the config directory, where the license
     * management dialog puts the file the user chooses.
     */
    public static File getLicenseFile(String target) {
        // For an edition without a file name the child name is null, and new File throws
        // NullPointerException.
        return new File(ResourceManager.getConfigDirectory(), LicenseInfo.getLicenseFileName(target));
    }

    /**
     * Returns the handler that shows the evaluation notice while commands run, in trial mode
     * only.
     *
     * @return the checker, or null when not in trial mode
     */
    public static EvaluationChecker createEvaluationChecker() {
        // A new checker is made on each call in trial mode.
        if (!AppContext.trialMode) {
            return null;
        }
        return new EvaluationChecker();
    }
}
