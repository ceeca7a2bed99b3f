/*
 * Stand-in for the team server, which is no part of the tree and can't be had: this file is a
 * part of the small working replacement in stubs/teamserver (see TeamServer).
 */
package teamserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the team server's database (the team server is no part of the tree): accounts and
 * groups, projects kept as the project files the clients send, their packages, locks,
 * permissions and history. It lives in memory; given a folder, it is written to
 * {@code teamserver.data} there after every change and read back at the next start, and a backup
 * is a copy of that file in {@code backup/}. Without a folder a backup is a copy kept in memory.
 */
class ServerData implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The administrators' group: its members may log in as administrator. */
    static final String ADMINISTRATORS = "administrators";

    /** The first administrator's account name. */
    static final String ADMINISTRATOR = "administrator";

    /** One account. */
    static class Account implements Serializable {
        private static final long serialVersionUID = 1L;
        String id;
        String name;
        /** The password as the client sends it (PasswordEncryptor.encrypt). */
        String password;
    }

    /** One group of accounts. */
    static class Team implements Serializable {
        private static final long serialVersionUID = 1L;
        String id;
        String name;
        List<String> userIds = new ArrayList<String>();
    }

    /** A package of a project as the stored project file holds it. */
    static class Package implements Serializable {
        private static final long serialVersionUID = 1L;
        String id;
        /** The full name, with the project's name in place of the root model's. */
        String name;
        /** The ids of the package and its owners, "root::...::id". */
        String historyName;
        /** The id of the package that owns it; null for the root. */
        String owner;
        int version;
    }

    /** A lock on a package. */
    static class Held implements Serializable {
        private static final long serialVersionUID = 1L;
        int type;
        /** The id of the account that holds it. */
        String userId;
    }

    /** One model that a check-in changed. */
    static class Change implements Serializable {
        private static final long serialVersionUID = 1L;
        String modelId;
        boolean isPackage;
        /** The id of the package that owns the model. */
        String ownerId;
        /** The history name of the package that owns the model. */
        String ownerHistoryName;
        String ownerName;
        String name;
        String type;
        String version;
        String userName;
        String status;
    }

    /** One check-in. */
    static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        String id;
        String date;
        String userName;
        String description;
        List<Change> changes = new ArrayList<Change>();
    }

    /** One project. */
    static class Project implements Serializable {
        private static final long serialVersionUID = 1L;
        String name;
        String description;
        byte[] file;
        /** The root model's id: permissions on it are the project's. */
        String rootId;
        Map<String, Package> packages = new LinkedHashMap<String, Package>();
        /** Package id to member id to permission type. */
        Map<String, Map<String, Integer>> permissions =
                new LinkedHashMap<String, Map<String, Integer>>();
        Map<String, Held> locks = new LinkedHashMap<String, Held>();
        List<Entry> history = new ArrayList<Entry>();
    }

    Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    Map<String, Team> teams = new LinkedHashMap<String, Team>();
    Map<String, Project> projects = new LinkedHashMap<String, Project>();
    long lastId;

    /** The folder the data is kept in, or null to keep it in memory only. */
    private transient File folder;

    /** The backups made without a folder. */
    private transient List<byte[]> memoryBackups;

    /**
     * Reads the data kept in the folder, or starts with the administrator account and group.
     *
     * @param folder the folder, or null for memory only
     * @param adminPassword the administrator's password (as the client encrypts it) for a new
     *        store; unused when the folder already holds data
     */
    static ServerData open(File folder, String adminPassword) throws IOException {
        ServerData data = null;
        if (folder != null && dataFile(folder).isFile()) {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile(folder)));
            try {
                data = (ServerData) in.readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException(e.getMessage());
            } finally {
                in.close();
            }
        } else {
            if (adminPassword == null) {
                throw new IllegalArgumentException(
                        "a new server needs the administrator's password");
            }
            data = new ServerData();
            Account admin = new Account();
            admin.id = data.nextId();
            admin.name = ADMINISTRATOR;
            admin.password = adminPassword;
            data.accounts.put(admin.id, admin);
            Team administrators = new Team();
            administrators.id = data.nextId();
            administrators.name = ADMINISTRATORS;
            administrators.userIds.add(admin.id);
            data.teams.put(administrators.id, administrators);
        }
        data.folder = folder;
        data.memoryBackups = new ArrayList<byte[]>();
        if (folder != null) {
            folder.mkdirs();
            data.save();
        }
        return data;
    }

    private static File dataFile(File folder) {
        return new File(folder, "teamserver.data");
    }

    String nextId() {
        lastId++;
        return "ts-" + lastId;
    }

    /** Writes the data to the folder, if there is one. */
    synchronized void save() throws IOException {
        if (folder == null) {
            return;
        }
        File temp = new File(folder, "teamserver.data.new");
        FileOutputStream out = new FileOutputStream(temp);
        try {
            out.write(toBytes());
        } finally {
            out.close();
        }
        File target = dataFile(folder);
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }

    private byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(this);
        out.close();
        return bytes.toByteArray();
    }

    /**
     * Copies the data: to {@code backup/teamserver-<time>.data} in the folder, or into memory.
     *
     * @return where the copy went
     */
    synchronized String backUp() throws IOException {
        byte[] copy = toBytes();
        if (folder == null) {
            memoryBackups.add(copy);
            return "memory backup " + memoryBackups.size();
        }
        File dir = new File(folder, "backup");
        dir.mkdirs();
        File file = new File(dir, "teamserver-"
                + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + ".data");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(copy);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    Account findAccountByName(String name) {
        for (Account account : accounts.values()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    Team findTeamByName(String name) {
        for (Team team : teams.values()) {
            if (team.name.equals(name)) {
                return team;
            }
        }
        return null;
    }

    /** The ids of the account and of the groups it belongs to. */
    List<String> memberIdsOf(Account account) {
        List<String> ids = new ArrayList<String>();
        ids.add(account.id);
        for (Team team : teams.values()) {
            if (team.userIds.contains(account.id)) {
                ids.add(team.id);
            }
        }
        return ids;
    }

    boolean isAdministrator(Account account) {
        Team administrators = findTeamByName(ADMINISTRATORS);
        return administrators != null && administrators.userIds.contains(account.id);
    }
}
