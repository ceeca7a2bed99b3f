/*
 * Decides whether the application may start, using a stored license key, a key the user types in,
 * or a 20-day evaluation that begins on first use. Instance methods decode a 20-character key into
 * product code, type, subtype, quantity and serial number after a checksum test, and
 * checkLicenseKey turns that into one of the result strings. Static methods drive the dialogs and
 * keep two copies of each gzip-compressed UTF-8 file: one beside the default model file and one in
 * the config directory. Whichever copy is found is copied over the other. checkLicense is the
 * entry point; its outcome is also recorded in AppContext flags and LicenseManager properties.
 */
package unnamed;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * License manager.
 */
public class LicenseManager2 {

    /**
     * The .jtep pair holds the evaluation start date for normal builds; getLicensePath and
     * getBetaLicensePath pick between this pair and the .jtbp pair.
     */
    public static String userLicensePath          = ResourceManager.getConfigDirectory() + File.separator + ".jtep";
    public static String licensePath              = IconLoader.getDefaultModelFilePath() + ".jtep";
    public static String userBetaLicensePath      = ResourceManager.getConfigDirectory() + File.separator + ".jtbp";
    public static String betaLicensePath          = IconLoader.getDefaultModelFilePath() + ".jtbp";
    /**
     * saveLicense writes entered keys (organization, user name, key) to this pair, and
     * loadStoredLicense reads them back from it.
     */
    private static String userEvaluationPath      = ResourceManager.getConfigDirectory() + File.separator + ".jtls";
    private static String evaluationPath          = IconLoader.getDefaultModelFilePath() + ".jtls";

    /**
     * checkLicenseKey compares the decoded product code and the decoded type against these two
     * values.
     */
    private static String expectedProductCode     = "JT";
    private static int expectedVersion            = 1;

    /**
     * Results returned by checkLicenseKey; callers compare them with equals, so the four strings
     * must stay distinct.
     */
    public static String resultValid              = "TRUE";
    public static String resultInvalid            = "FALSE";
    public static String resultProductCodeError   = "ERR_PCODE";
    public static String resultVersionError       = "ERR_VER";

    /**
     * parseKey replaces every key character after the first two with its index here, so each
     * carries a value from 0 to 31; a character not in the table becomes 0xFFFF after the char
     * cast.
     */
    private static char[] keyAlphabet = {
        'Q', 'A', '2', '3', '4', '5', '6', '7',
        '8', '9', '@', 'B', 'C', 'D', 'E', 'F',
        'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P',
        'R', 'S', 'T', 'V', 'W', 'X', 'Y', 'Z'
    };

    /**
     * Set only through range-checked setters, which ignore out-of-range values and keep the
     * previous value.
     */
    private String productCode;
    private int type;
    private int subtype;
    private int quantity;
    private int serialNumber;

    /**
     * Key positions 4 to 19, 16 in all, carry the checksum and number bits; positions 0 to 3 hold
     * product code, type and subtype.
     */
    public final int keyLength = 20;
    public final int blockCount = 16;

    public LicenseManager2() {
        productCode = "";
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String code) {
        // Throws StringIndexOutOfBoundsException for codes shorter than two characters; a code
        // whose first two characters are not uppercase ASCII letters leaves the field unchanged,
        // and longer codes are cut to two.
        if ((code.charAt(0) < 'A' || code.charAt(0) > 'Z') || (code.charAt(1) < 'A' || code.charAt(1) > 'Z')) {
          return;
        }
        productCode = code.substring(0, 2);
    }

    public int getType() {
        return type;
    }

    public void setType(int i) {
        // The range 0 to 31 matches the value one key character can carry.
        if (i < 0 || i > 31) {
          return;
        }
        type = i;
    }

    public void setSubtype(int i) {
        if (i < 0 || i > 31) {
          return;
        }
        subtype = i;
    }

    public void setQuantity(int i) {
        // At most seven decimal digits, the same width parseKey takes with % 10000000.
        if (i < 0 || i > 9999999) {
          return;
        }
        quantity = i;
    }

    public void setSerialNumber(int i) {
        // At most eight decimal digits, matching the % 100000000 in parseKey.
        if (i < 0 || i > 99999999) {
          return;
        }
        serialNumber = i;
    }

    private int indexOfChar(int c) {
        // Returns -1 for a character missing from the table.
        String s = new String(keyAlphabet);
        return s.indexOf(c);
    }

    private long computeChecksum(char[] temp) {
        // Rolling base-137 polynomial over all 20 values; long overflow simply wraps.
        long l = 0L;
        for (int i = 0; i < keyLength; i++) {
            l = l * 137L + temp[i];
        }

        long l1 = 0x7fffffffffffffffL;
        // Clearing the sign bit keeps the remainder non-negative, so the result lies in 0 to
        // 999982.
        l &= l1;
        long l2 = 999983L;
        l %= l2;
        return l;
    }

    // Key position (after the four header characters) that carries the given bit.
    private int bitPosition(int i) {
        // For example, i = 17 gives 4 + 1 = 5, and i = 79 gives 4 + 15 = 19.
        return 4 + i % blockCount;
    }

    public boolean parseKey(String key) {
        // Returns false for a wrong length or a checksum mismatch; otherwise stores the decoded
        // fields through the setters and returns true.
        if (key.length() != keyLength) {
          return false;
        }
        char[] temp = new char[keyLength];
        for (int i = 0; i < keyLength; i++) {
            // The first two characters stay as raw letters because they are the product code.
            temp[i] = i >= 2 ? (char) indexOfChar(key.charAt(i)) : key.charAt(i);
        }

        long l = 0L;
        // i runs from 79 down to 64, so position 19 is read first and position 4 last; each
        // position gives up its lowest bit to a 16-bit value. The shift removes that bit, so the
        // checksum below covers only the remaining bits.
        int k = 5 * blockCount;
        for (int i = k; --i >= k - blockCount; ) {
            int j = bitPosition(i);
            l = l << 1 | temp[j] & 1;
            temp[j] >>>= 1;
        }

        if (l != computeChecksum(temp)) {
          return false;
        }
        // Values that fail a setter's range check, such as a 0xFFFF from an unknown character,
        // leave that field at its default.
        String pc = (new String(temp)).substring(0, 2);
        setProductCode(pc);
        setType(temp[2]);
        setSubtype(temp[3]);

        l = 0L;
        // i runs from 59 down to 0 and wraps over the 16 positions, taking 60 further bits with
        // the most significant first, starting at position 15. Positions 4 to 15 are read four
        // times here and 16 to 19 three times.
        k = 60;
        for (int i = k; --i >= 0; ) {
            int j = bitPosition(i);
            l = l << 1 | temp[j] & 1;
            temp[j] >>>= 1;
        }

        // For example, l = 1234567812345678 gives serial 12345678 and quantity 12345678 % 10000000
        // = 2345678.
        setSerialNumber((int) (l % 100000000L));
        setQuantity((int) (l / 100000000L % 10000000L));
        return true;
    }

    /**
     * License check.
     *
     * return true once a stored license, a newly entered license key or an
     * evaluation license within its term is in place, false for an expired evaluation license;
     * exits if the evaluation license cannot be written.
     */
    public static boolean checkLicense() {
        if (LicenseManager2.loadStoredLicense()) {
            return true;
        }
        // 4 is neither 1 nor 2, so the term dialog is shown at least once; any other answer shows
        // it again.
        int result = 4;
        while (result != 2 && result != 1) {
            result = LicenseManager2.showTermDialog();
            if (result == 2) {
                // 2: the user chose to enter a license key
                while (result == 2) {
                    // Null means the dialog was cancelled or debug mode is on; result then becomes
                    // 4 and the term dialog returns.
                    String[] cstring = LicenseManager2.showKeyInputDialog();
                    if (cstring != null) {
                        String p0 = cstring[0];
                        String p1 = cstring[1];
                        String p2 = cstring[2];
                        // An empty key field also sends the user back to the term dialog.
                        if (!p2.equals("")) {
                            // A rejected key keeps result at 2, so the key dialog opens again
                            // after isAcceptedKey shows its error.
                            if (!LicenseManager2.isAcceptedKey(p2)) {
                                continue;
                            }
                            MessageView.showQuestion("app", "buy_license.message");
                            // Stored as three lines (organization, user name, key), the order
                            // readLicenseLines expects.
                            String licenese = p0 + System.getProperty("line.separator") + p1 + System.getProperty("line.separator") + p2;
                            String re = LicenseManager2.saveLicense(licenese);
                            // An empty string from saveLicense means the write succeeded.
                            if (re.equals("")) {
                                LicenseManager.getInstance().putProperty("JUDE_Think", "USER_ORGANIZATION", p0);
                                LicenseManager.getInstance().putProperty("JUDE_Think", "USER_NAME", p1);
                                LicenseManager.getInstance().putProperty("JUDE_Think", "USER_TYPE", "Product");
                                return true;
                            }
                            // After a failed write the key dialog is shown again.
                            LicenseManager2.showWriteError();
                            continue;
                        }
                        result = 4;
                        continue;
                    }
                    result = 4;
                }
                continue;
            }
            if (result == 1) {
                // 1: the user chose to start the evaluation; an expired one ends the start
                if (LicenseManager2.restoreLicense()) {
                    return !AppContext.trialExpired;
                }
                // First evaluation: today's date is recorded, and the shown expiry is 20 days
                // later.
                String today = LicenseManager2.todayString();
                String result2 = LicenseManager2.saveEvaluation(today);
                if (result2.equals("")) {
                    AppContext.trialMode = true;
                    LicenseManager.getInstance().putProperty("JUDE_Think", "USER_TYPE", "Evaluation");
                    String[] parg = new String[] { LicenseManager2.expiryDateString(today) };
                    MessageView.showQuestionWithArgs("app", "license_evaluation_term_first.message", parg);
                    LicenseManager.initialized = true;
                    return true;
                }
                LicenseManager2.showWriteError();
                // The application stops when the evaluation start date cannot be recorded.
                System.exit(1);
            }
        }
        return true;
    }

    private static String todayString() {
        // The yyyy/MM/dd form puts year, month and day at the fixed offsets that parseDate and
        // computeExpiry read.
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(today);
    }

    private static GregorianCalendar parseDate(String date) {
        // A shorter string throws StringIndexOutOfBoundsException and non-digits throw
        // NumberFormatException.
        int year = Integer.parseInt(date.substring(0, 4));
        // Minus one because Calendar months start at 0.
        int month = Integer.parseInt(date.substring(5, 7)) - 1;
        int day = Integer.parseInt(date.substring(8, 10));
        return new GregorianCalendar(year, month, day);
    }

    private static GregorianCalendar todayCalendar() {
        // Built from the date alone, with all time fields zero, so equals comparisons against
        // parseDate results work.
        return parseDate(todayString());
    }

    private static GregorianCalendar computeExpiry(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7)) - 1;
        int day = Integer.parseInt(date.substring(8, 10));
        // Starting from todayCalendar keeps the time fields zero; set only replaces year, month
        // and day.
        GregorianCalendar expiry = todayCalendar();
        expiry.set(year, month, day);
        // The add rolls over month and year ends.
        expiry.add(Calendar.DAY_OF_MONTH, 20);
        return expiry;
    }

    public static String expiryDateString(String date) {
        GregorianCalendar expiry = computeExpiry(date);
        Date expiration = expiry.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(expiration);
    }

    public static boolean loadStoredLicense() {
        // The copy beside the model file is checked first. The user copy is checked only when that
        // file is absent, so a present but invalid first copy returns false without looking
        // further. A valid copy is mirrored onto the other location.
        String evaluationLicensePath = LicenseManager2.evaluationPath;
        String evaluationUserLicensePath = LicenseManager2.userEvaluationPath;
        if (LicenseManager2.fileExists(evaluationLicensePath)) {
            boolean evaluationIsValid = LicenseManager2.isValidLicenseFile(evaluationLicensePath);
            if (evaluationIsValid) {
                LicenseManager2.copyFile(new File(evaluationLicensePath),
                    new File(evaluationUserLicensePath));
            }
            return evaluationIsValid;
        }
        if (LicenseManager2.fileExists(evaluationUserLicensePath)) {
            boolean evaluationUserIsValid = LicenseManager2.isValidLicenseFile(evaluationUserLicensePath);
            if (evaluationUserIsValid) {
                LicenseManager2.copyFile(new File(evaluationUserLicensePath),
                    new File(evaluationLicensePath));
            }
            return evaluationUserIsValid;
        }
        return false;
    }

    public static boolean fileExists(String licensePath) {
        File f = new File(licensePath);
        return f.exists();
    }

    public static boolean isValidLicenseFile(String licensePath) {
        // An unreadable file gives false with no message. Every other failure shows the error
        // matching the result string, and a valid key records organization, user name and product
        // type as properties.
        boolean status = false;
        String[] content = LicenseManager2.readLicenseLines(licensePath);
        if (content == null) {
            return status;
        }

        String organization = content[0];
        String userName = content[1];
        String licenseStr = content[2];
        String result = LicenseManager2.checkLicenseKey(licenseStr);
        if (result.equals(LicenseManager2.resultValid)) {
            status = true;
            LicenseManager.getInstance().putProperty("JUDE_Think", "USER_ORGANIZATION", organization);
            LicenseManager.getInstance().putProperty("JUDE_Think", "USER_NAME", userName);
            LicenseManager.getInstance().putProperty("JUDE_Think", "USER_TYPE", "Product");
            return status;
        }

        if (result.equals(LicenseManager2.resultInvalid)) {
            MessageView.showError("app", "incorrect_user_license_again.message");
            return status;
        } else if (result.equals(LicenseManager2.resultProductCodeError)) {
            MessageView.showError("app", "error_license_again_prpduct_code.message");
            return status;
        } else if (result.equals(LicenseManager2.resultVersionError)) {
            MessageView.showError("app", "error_license_again_version.message");
            return status;
        }
        return status;
    }

    public static String[] readLicenseLines(String licensePath) {
        // Keeps the first three non-empty lines; lines that are missing stay empty strings. Any
        // exception, such as a missing file or data that is not gzip, yields null.
        String[] lines = new String[3];
        String organization = "";
        String userName = "";
        String license = "";
        BufferedReader reader = null;
        InputStream in;
        try {
            int n = 0;
            String line;
            in = new GZIPInputStream(new FileInputStream(licensePath));
            reader = new BufferedReader(new InputStreamReader(in,
                    "UTF-8"));
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    switch (n) {
                    case 0:
                        organization = line;
                        break;
                    case 1:
                        userName = line;
                        break;
                    case 2:
                        license = line;
                        break;
                    default:
                        // Do nothing.
                        break;
                    }
                    n++;
                }
            }
            reader.close();
        } catch (Exception e) {
            return null;
        }
        lines[0] = organization;
        lines[1] = userName;
        lines[2] = license;
        return lines;
    }

    public static String readLastLine(String licensePath) {
        // Returns the last non-empty line, an empty string when there is none, or null when
        // reading fails.
        String lastLine = "";
        BufferedReader reader = null;
        InputStream in;
        try {
            String line;
            in = new GZIPInputStream(new FileInputStream(licensePath));
            reader = new BufferedReader(new InputStreamReader(in,
                    "UTF-8"));
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    lastLine = line;
                }
            }
            reader.close();
            return lastLine;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Show the license dialog.
     *
     * @return user choice
     */
    public static int showTermDialog() {
        // Debug mode skips the dialog and returns 5. Otherwise the dialog's choice is returned,
        // where checkLicense treats 1 as starting the evaluation and 2 as entering a key.
        if (AppContext.isDebugMode()) {
            return 5;
        }
        ElementKey windowHolder = (ElementKey) AppContext.sessionManager
            .getProjectPane().getWrapper();
        Frame frame = (Frame)windowHolder.getComponent();
        LicenseDialog dialog = new LicenseDialog(frame);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        return dialog.getChoice();
    }

    public static String[] showKeyInputDialog() {
        // On success the array holds organization, user name and key at indices 0 to 2.
        if (AppContext.isDebugMode()) {
            return null;
        }
        ElementKey windowHolder = (ElementKey) AppContext.sessionManager
            .getProjectPane().getWrapper();
        Frame frame = (Frame)windowHolder.getComponent();
        LicenseKeyDialog dialog = new LicenseKeyDialog(frame);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
        // Choice 2 in this dialog counts as cancel.
        if (dialog.getChoice() == 2) {
            return null;
        }
        return dialog.getInput();
    }

    public static String checkLicenseKey(String licenseStr) {
        // Checks run in order: the key must parse, then the product code must match, then the type
        // must equal expectedVersion; the first failure decides the result.
        LicenseManager2 manager = new LicenseManager2();
        if (manager.parseKey(licenseStr)) {
            if (!manager.getProductCode().equals(expectedProductCode)) {
                return resultProductCodeError;
            } else if (manager.getType() != expectedVersion) {
                return resultVersionError;
            }
            return resultValid;
        }
        return resultInvalid;
    }

    public static String saveLicense(String license) {
        // The copy to the user location happens only after a successful write, and its result is
        // ignored.
        String message = LicenseManager2.writeGzipText(evaluationPath, license);
        if (message.equals("")) {
            LicenseManager2.copyFile(new File(evaluationPath),
                new File(userEvaluationPath));
        }
        return message;
    }

    public static String writeGzipText(String evaluationPath, String license) {
        Writer writer = null;
        try {
            // The file is created or truncated as soon as the stream opens.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new GZIPOutputStream(new FileOutputStream(evaluationPath)),
                    "UTF-8"));
            writer.write(license);
        } catch (Throwable t) {
            // Returns the message of the exception, which may itself be null.
            return t.getMessage();
        } finally {
            if (writer != null) {
                try {
                    // Closing also finishes the gzip data; a failure here is reported through the
                    // returned message, replacing the success value.
                    writer.close();
                } catch (IOException e) {
                    return e.getMessage();
                }
            }
        }
        return "";
    }

    public static String getLicensePath() {
        String jbf = "Beta";
        // Any version string containing "Beta" selects the beta file.
        if (VersionInfo.getVersion().indexOf(jbf) == -1) {
            // For normal build.
            return licensePath;
        } else {
            // For Beta build.
            return betaLicensePath;
        }
    }

    public static String getBetaLicensePath() {
        String jbf = "Beta";
        // Returns the config-directory copy for the current build kind, the partner of
        // getLicensePath.
        if (VersionInfo.getVersion().indexOf(jbf) == -1) {
            // For normal build.
            return userLicensePath;
        } else {
            // For Beta build.
            return userBetaLicensePath;
        }
    }

    /**
     * Returns true whenever an evaluation file is found, even if its term has expired.
     * startEvaluation then sets trialExpired instead, and checkLicense refuses the start.
     */
    public static boolean restoreLicense() {
        String jbf = "Beta";
        // For each build kind, the copy beside the model file is checked before the
        // config-directory copy; the one found overwrites the other before its date is checked.
        if (VersionInfo.getVersion().indexOf(jbf) == -1) {
            if (LicenseManager2.fileExists(licensePath)) {
                LicenseManager2.copyFile(new File(licensePath),
                    new File(userLicensePath));
                LicenseManager2.startEvaluation(licensePath);
                return true;
            }
            if (LicenseManager2.fileExists(userLicensePath)) {
                LicenseManager2.copyFile(new File(userLicensePath),
                    new File(licensePath));
                LicenseManager2.startEvaluation(userLicensePath);
                return true;
            }
            return false;
        } else {
            if (LicenseManager2.fileExists(betaLicensePath)) {
                LicenseManager2.copyFile(new File(betaLicensePath),
                    new File(userBetaLicensePath));
                LicenseManager2.startEvaluation(betaLicensePath);
                return true;
            }
            if (LicenseManager2.fileExists(userBetaLicensePath)) {
                LicenseManager2.copyFile(new File(userBetaLicensePath),
                    new File(betaLicensePath));
                LicenseManager2.startEvaluation(userBetaLicensePath);
                return true;
            }
            return false;
        }
    }

    public static void startEvaluation(String licensePath) {
        // Both branches mark the user type as Evaluation; only the expired branch sets
        // trialExpired.
        String date = LicenseManager2.readLastLine(licensePath);
        if (LicenseManager2.isWithinTerm(date)) {
            AppContext.trialMode = true;
            LicenseManager.getInstance().putProperty("JUDE_Think", "USER_TYPE", "Evaluation");
            MessageView.showMessageWithArgs("app",
                "license_evaluation_term_first.message",
                new String[] { LicenseManager2.expiryDateString(date) });
        } else {
            AppContext.trialExpired = true;
            LicenseManager.getInstance().putProperty("JUDE_Think", "USER_TYPE", "Evaluation");
            MessageView.showError("app", "no_term_license_evaluation.message");
        }
    }

    /**
     * Return true if today is in the period started at the specified date and
     * lasting 20 days.
     *
     * @return true if today is within the evaluation term
     */
    public static boolean isWithinTerm(String date) {
        // The term includes both ends: with start day S, every day from S through S + 20 counts. A
        // start date in the future is outside the term.
        GregorianCalendar today = todayCalendar();
        GregorianCalendar startDate = parseDate(date);
        GregorianCalendar endDate = computeExpiry(date);
        if (startDate.equals(today)) { return true; }
        if (endDate.equals(today)) { return true; }
        if (startDate.before(today) && today.before(endDate)) {
            return true;
        }
        return false;
    }

    public static String saveEvaluation(String date) {
        // The date is written beside the model file for the current build kind, then copied to the
        // matching config-directory file.
        String message = LicenseManager2.writeGzipText(LicenseManager2.getLicensePath(),
            date);
        if (message.equals("")) {
            LicenseManager2.copyFile(new File(LicenseManager2.getLicensePath()),
                new File(LicenseManager2.getBetaLicensePath()));
        }
        return message;
    }

    /**
     * Prompt for a license key and save it.
     */
    public static void promptForLicense() {
        int result = 4;
        // A cancelled dialog or an empty key returns at once, and a rejected key reopens the
        // dialog. Once a key is accepted, result becomes 2, so a failed write shows its error and
        // ends the loop after one attempt.
        while (result != 2 && result != 1) {
            String[] cstring = LicenseManager2.showKeyInputDialog();
            if (cstring == null) {
                return;
            }
            String p0 = cstring[0];
            String p1 = cstring[1];
            String p2 = cstring[2];
            if (p2.equals("")) {
                return;
            }
            if (!LicenseManager2.isAcceptedKey(p2)) {
                continue;
            }
            result = 2;
            MessageView.showQuestion("app", "buy_license.message");
            String licenese = p0 + System.getProperty("line.separator") + p1 + System.getProperty("line.separator") + p2;
            String re = LicenseManager2.saveLicense(licenese);
            if (re.equals("")) {
                LicenseManager.getInstance().putProperty("JUDE_Think", "USER_ORGANIZATION", p0);
                LicenseManager.getInstance().putProperty("JUDE_Think", "USER_NAME", p1);
                LicenseManager.getInstance().putProperty("JUDE_Think", "USER_TYPE", "Product");
                return;
            }
            LicenseManager2.showWriteError();
        }
    }

    public static void showWriteError() {
        MessageView.showBugReport("app", "fail_write_license.message");
    }

    private static boolean isAcceptedKey(String licenseStr) {
        // Any result other than the two named error codes gets the generic incorrect-key message.
        String result = LicenseManager2.checkLicenseKey(licenseStr);
        if (result.equals(LicenseManager2.resultValid)) {
            return true;
        }
        if (result.equals(LicenseManager2.resultProductCodeError)) {
            MessageView.showError("app", "error_license_again_prpduct_code.message");
        } else if (result.equals(LicenseManager2.resultVersionError)) {
            MessageView.showError("app", "error_license_again_version.message");
        } else {
            MessageView.showError("app", "incorrect_user_license_again.message");
        }
        return false;
    }

    public static boolean copyFile(File src, File dst) {
        // Copies byte by byte through buffered streams. The destination is opened before the
        // source, so a missing source still creates or truncates the destination. Returns false on
        // failure, and errors while closing are ignored.
        BufferedOutputStream writer = null;
        BufferedInputStream reader = null;
        try {
            writer = new BufferedOutputStream(new FileOutputStream(dst));
            reader = new BufferedInputStream(new FileInputStream(src));
            int buffer = reader.read();
            while (buffer != -1) {
                writer.write(buffer);
                buffer = reader.read();
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // do nothing.
            }
        }
        return true;
    }

}
