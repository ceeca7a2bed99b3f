package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The user license file of each edition: its name and, for the running edition, its content.
 * Jude.copyLicenseFiles moves the same files from the home directory into the config directory.
 */
public class LicenseInfo {

    /**
     * Returns the name of the user license file of an edition, or null for an edition that has
     * none.
     *
     * @param target edition (J, T, P, N, B, E, Z, S, ZS)
     * @return file name
     */
    public static String getLicenseFileName(String target) {
        // target must not be null, since equals is called on it.
        if (target.equals("J")) {
            return "JUDE_License_User_Community.xml";
        } else if (target.equals("T")) {
            // This edition's file is a dot file, not an XML file.
            return ".jtep";
        } else if (target.equals("B")) {
            return "JUDE_License_User_Biz.xml";
        } else if (target.equals("P")) {
            return "JUDE_License_User_Professional.xml";
        } else if (target.equals("N")) {
            return "JUDE_License_User_Professional_for_MODEREA.xml";
        } else if (target.equals("E")) {
            return "JUDE_License_User_Enterprise.xml";
        } else if (target.equals("S")) {
            return "JUDE_License_User_Server.xml";
        } else if (target.equals("Z")) {
            return "ZIPC-SDD@REQ_License_User_Client.xml";
        } else if (target.equals("ZS")) {
            return "ZIPC-SDD@REQ_License_User_Server.xml";
        }
        // Any other string gives null, including "" and lower-case edition letters.
        return null;
    }

    /**
     * The license file of the running edition: the copy in the config directory first, then the
     * one next to the default model file (the two places the choose_license message names).
     *
     * @return the file, or null when neither exists
     */
    public static File findLicenseFile() {
        // An edition without a file name has no license file to look for.
        String name = getLicenseFileName(ResourceManager.getEdition());
        if (name == null) {
            return null;
        }
        File file = new File(ResourceManager.getConfigDirectory(), name);
        // isFile rejects a directory of that name, so the search goes on to the second place.
        if (file.isFile()) {
            return file;
        }
        // Joined by plain concatenation, so the path must end with a separator: "/m/" and "a.xml"
        // give "/m/a.xml".
        file = new File(IconLoader.getDefaultModelFilePath() + name);
        if (file.isFile()) {
            return file;
        }
        return null;
    }

    /**
     * Returns the text of the running edition's license file (UTF-8), which
     * LicenseManager.getValue reads field by field.
     *
     * @return license data, or null when there is no license file or it cannot be read
     */
    public static String getLicenseData() {
        File file = findLicenseFile();
        if (file == null) {
            return null;
        }
        // The stream is closed in finally on success and on error alike. A close failure is
        // ignored because the data is already read or discarded.
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[4096];
            int n = 0;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever the platform charset is. Malformed bytes are replaced, not
            // thrown.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read error gives null, the same as a missing file, so callers cannot tell the two
            // apart.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // do nothing.
                }
            }
        }
    }
}
