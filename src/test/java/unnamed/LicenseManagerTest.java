package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check as Jude.startupGui makes it: edition "J" starts without a licence file, an
 * edition that needs one refuses to start when there is none, and refuses a well-formed licence
 * file that it cannot verify, with the message for an invalid licence; edition "T" refuses a
 * trial whose term has ended, after its message.
 */
public class LicenseManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editionThatNeedsALicenceFileRefusesWithoutOneAndWithAnUnverifiedOne()
            throws Exception {
        String oldHome = System.getProperty("user.home");
        // Licence lookups land in a fresh home folder; the old value is restored in finally.
        System.setProperty("user.home", folder.newFolder("home").getPath());
        ResourceBundle pro = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"jude.edition", "P"}};
            }
        };
        // This is installed before any check so that every message is recorded.
        List<String> messages = recordMessages();
        ConfigProperties jude = ResourceManager.getJudeMessages();
        // With only the default messages, the check passes although the home holds no licence.
        assertTrue(LicenseManager.getInstance().checkLicense());
        // This makes jude.edition "P". The bundle is removed in finally so later code sees the
        // default edition.
        jude.addBundle(pro);
        try {
            File licence = LicenseManager.getLicenseFile("P");
            assertFalse(licence.exists());
            assertFalse(LicenseManager.getInstance().checkLicense());
            // Refusing for a missing licence file shows no message.
            assertTrue(messages.isEmpty());

            // The fresh home has no folders, so the licence file's parents are made first.
            licence.getParentFile().mkdirs();
            FileWriter out = new FileWriter(licence);
            // The file is well-formed but unverified, and it must still be refused.
            out.write("<LICENSE><PRODUCT_KIND>JUDE_Professional</PRODUCT_KIND>"
                + "<USER_LICENSE_NO>12345</USER_LICENSE_NO><USER_TYPE>Product</USER_TYPE>"
                + "<USER_RUN_FROM>2000/01/01</USER_RUN_FROM><USER_RUN_TO>2099/12/31</USER_RUN_TO>"
                + "</LICENSE>");
            out.close();
            assertFalse(LicenseManager.getInstance().checkLicense());
            // The refusal also leaves the shared validity flag false.
            assertFalse(AppContext.userLicenseValid);
            assertEquals("incorrect_user_license.message", messages.get(0));
        } finally {
            jude.bundles.remove(pro);
            System.setProperty("user.home", oldHome);
        }
    }

    /**
     * main starts the program's window and the check shows a dialog; the timeout stops a hang if
     * the dialog is never answered.
     */
    @Test(timeout = 60000)
    public void editionTRefusesATrialWhoseTermHasEndedAfterItsMessage() throws Exception {
        String oldHome = System.getProperty("user.home");
        File home = folder.newFolder("trial");
        new File(home, ".jude").mkdirs();
        // This is written before main so that startup reads it from the redirected home.
        Files.write(new File(home, ".jude/Jude.properties").toPath(),
            "basic.hide_java_vm_vendor_warning=true\n".getBytes("ISO-8859-1"));
        System.setProperty("user.home", home.getPath());
        // the main window, which owns the term dialog
        JP.co.obnevio.caddies.jomt.Jude.main(new String[0]);
        List<String> messages = recordMessages();
        ResourceBundle think = new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"jude.edition", "T"}};
            }
        };
        ConfigProperties jude = ResourceManager.getJudeMessages();
        jude.addBundle(think);
        try {
            // the trial's date file, as its first start wrote it 30 days ago
            String started = new SimpleDateFormat("yyyy/MM/dd")
                .format(new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
            // The dated file has to be saved before the check, and saving must report "".
            assertEquals("", LicenseManager2.saveEvaluation(started));
            // the user chooses "Do evaluation" in the term dialog
            SwingUtilities.invokeAndWait(() -> new Timer(200, e -> {
                for (Window each : Window.getWindows()) {
                    if (each instanceof LicenseDialog && each.isShowing()) {
                        button((LicenseDialog) each, "Do evaluation").doClick();
                    }
                }
            }).start());
            // The initial true means the assertFalse can only pass if the check itself returned
            // false.
            AtomicBoolean starts = new AtomicBoolean(true);
            SwingUtilities.invokeAndWait(() -> starts.set(LicenseManager.getInstance().checkLicense()));
            assertFalse(starts.get());
            // Exactly one message: the term has ended, and nothing else is shown.
            assertEquals(Arrays.asList("no_term_license_evaluation.message"), messages);
        } finally {
            jude.bundles.remove(think);
            // Both licence files are removed so that no saved trial date remains.
            new File(LicenseManager2.licensePath).delete();
            new File(LicenseManager2.userLicensePath).delete();
            System.setProperty("user.home", oldHome);
        }
    }

    /** The keys of the messages the program shows from now on, kept in place of their dialogs. */
    private static List<String> recordMessages() {
        final List<String> messages = new ArrayList<String>();
        // This replaces the shared factory for the rest of the run; it is never put back here.
        AppContext.FigureFactory = new GuiFactoryImpl() {
            public MessageLogger createSelectionModel() {
                return (MessageLogger) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {MessageLogger.class}, (proxy, method, args) -> {
                        // Any call on the logger records its second argument as the key, so every
                        // call must pass a String there.
                        messages.add((String) args[1]);
                        return null;
                    });
            }
        };
        return messages;
    }

    /**
     * This searches depth-first and returns null when no button has the text.
     */
    private static JButton button(Container container, String text) {
        for (Component each : container.getComponents()) {
            if (each instanceof JButton && text.equals(((JButton) each).getText())) {
                return (JButton) each;
            }
            if (each instanceof Container && button((Container) each, text) != null) {
                return button((Container) each, text);
            }
        }
        return null;
    }
}
