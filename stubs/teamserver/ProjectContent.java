/*
 * Stand-in for the team server, which is no part of the tree and can't be had: this file is a
 * part of the small working replacement in stubs/teamserver (see TeamServer).
 */
package teamserver;

import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ModelDocument;
import unnamed.ModelLabels;

/**
 * Part of the team server's stand-in (the team server is no part of the tree): what the server
 * reads from a project file a client sends. It reads the file with the program's own
 * ModelDocument and lists the packages and the models (the elements a package owns directly),
 * each with a summary of its contents, so that two files of a project can be compared model by
 * model.
 */
class ProjectContent {

    /** A model: an element that a package owns directly. */
    static class Model {
        String id;
        String name;
        /** The resource key of the model's type. */
        String type;
        boolean isPackage;
        String ownerId;
        String ownerName;
        String ownerHistoryName;
        /** The model's name, kind and contents, to tell whether it changed. */
        String summary;
    }

    String rootId;
    /** Package id to its full name, the root model's name replaced by the project's. */
    Map<String, String> packageNames = new LinkedHashMap<String, String>();
    /** Package id to the ids of it and its owners. */
    Map<String, String> packageHistoryNames = new LinkedHashMap<String, String>();
    /** Package id to the id of the package that owns it (none for the root). */
    Map<String, String> packageOwners = new LinkedHashMap<String, String>();
    Map<String, Model> models = new LinkedHashMap<String, Model>();

    /**
     * @param file the bytes of a project file
     * @param projectName the project's name on the server
     * @throws IOException when the bytes are no project file
     */
    static ProjectContent read(byte[] file, String projectName) throws IOException {
        File temp = File.createTempFile("teamserver", ".jude");
        try {
            ProjectContent content = new ProjectContent();
            content.collect(load(file, temp), projectName);
            return content;
        } finally {
            temp.delete();
        }
    }

    /**
     * The project file as the server hands it out: each package carries the version the server
     * gave it, and the changes the client recorded (ModifyHistoryManager, which the file holds)
     * are cleared, as they are checked in.
     *
     * @param file the bytes of a project file the server took
     * @param versions package id to its version on the server
     */
    static byte[] stamp(byte[] file, Map<String, Integer> versions) throws IOException {
        File temp = File.createTempFile("teamserver", ".jude");
        File stamped = new File(temp.getPath() + ".out");
        try {
            ModelDocument doc = load(file, temp);
            for (Iterator it = doc.entityIterator(); it.hasNext();) {
                Object each = it.next();
                if (each instanceof UPackage && versions.containsKey(((UPackage) each).getId())) {
                    ((UPackage) each).setVersion(versions.get(((UPackage) each).getId()));
                }
            }
            ModifyHistoryManager.getManager().clearHistory();
            doc.setDocumentName(stamped.getPath());
            doc.save();
            return Files.readAllBytes(stamped.toPath());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("not saved: " + e);
        } finally {
            temp.delete();
            stamped.delete();
        }
    }

    private static ModelDocument load(byte[] file, File temp) throws IOException {
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(file);
        } finally {
            out.close();
        }
        ModelDocument doc = new ModelDocument();
        doc.setFilterStreams(false);
        try {
            doc.load(temp.getPath());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("not a project file: " + e);
        }
        return doc;
    }

    private void collect(ModelDocument doc, String projectName) {
        UPackage root = (UPackage) doc.getEntry("ProjectModel");
        rootId = root.getId();
        List elements = new ArrayList();
        for (Iterator it = doc.entityIterator(); it.hasNext();) {
            elements.add(it.next());
        }
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object each = it.next();
            if (each instanceof UPackage) {
                UPackage pkg = (UPackage) each;
                packageNames.put(pkg.getId(), nameOf(pkg, root, projectName));
                packageHistoryNames.put(pkg.getId(), pkg.getFullNameForHistory());
                if (pkg.getNamespace() != null) {
                    packageOwners.put(pkg.getId(), pkg.getNamespace().getId());
                }
            }
        }
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object each = it.next();
            if (!(each instanceof UModelElement)) {
                continue;
            }
            UModelElement element = (UModelElement) each;
            if (!(element.getNamespace() instanceof UPackage)) {
                continue;
            }
            UPackage owner = (UPackage) element.getNamespace();
            Model model = new Model();
            model.id = element.getId();
            model.name = element.getNameString();
            model.type = ModelLabels.getObjectLabel(element, true);
            model.isPackage = element instanceof UPackage;
            model.ownerId = owner.getId();
            model.ownerName = nameOf(owner, root, projectName);
            model.ownerHistoryName = owner.getFullNameForHistory();
            StringBuilder summary = new StringBuilder();
            summarize(element, summary, new IdentityHashMap());
            model.summary = summary.toString();
            models.put(model.id, model);
        }
    }

    private static String nameOf(UPackage pkg, UPackage root, String projectName) {
        if (pkg == root) {
            return projectName;
        }
        return projectName + "::" + pkg.getFullName().substring(root.getFullName().length() + 2);
    }

    /**
     * The element's kind and name, its features and the elements it owns (a package's own models
     * apart), and a diagram's presentations.
     */
    private static void summarize(UModelElement element, StringBuilder out, Map seen) {
        if (seen.put(element, element) != null) {
            return;
        }
        out.append(element.getClass().getName()).append(':').append(element.getNameString());
        if (element instanceof UStructuralFeature
                && ((UStructuralFeature) element).getType() != null) {
            out.append(':').append(((UStructuralFeature) element).getType().getNameString());
        }
        out.append('{');
        if (element instanceof UClassifier) {
            summarizeAll(((UClassifier) element).getStructuralFeatures(), out, seen);
            summarizeAll(((UClassifier) element).getBehavioralFeatures(), out, seen);
        }
        if (element instanceof UNamespace && !(element instanceof UPackage)) {
            summarizeAll(((UNamespace) element).getAllOwnedElements(), out, seen);
        }
        if (element instanceof UDiagram && ((UDiagram) element).getPresentations() != null) {
            for (Iterator it = ((UDiagram) element).getPresentations().iterator(); it.hasNext();) {
                out.append(((IUPresentation) it.next()).getId()).append(',');
            }
        }
        out.append('}');
    }

    private static void summarizeAll(List elements, StringBuilder out, Map seen) {
        if (elements == null) {
            return;
        }
        for (Iterator it = elements.iterator(); it.hasNext();) {
            Object each = it.next();
            if (each instanceof UModelElement) {
                summarize((UModelElement) each, out, seen);
            }
        }
    }
}
