package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Keeps other program instances from opening the project file this one has open. The lock is an
 * operating-system lock on a companion file next to the project file (the project path followed
 * by ".lock"), so the project file itself stays free for saving. One project is locked at a time.
 */
public class ProjectLockManager {

    private static final String LOCK_SUFFIX = ".lock";

    private static ProjectLockManager instance = null;

    /** Canonical path of the project file this instance holds the lock for, or null. */
    private String lockedPath = null;

    /**
     * Stays open while the lock is held; closing it would release fileLock too.
     */
    private RandomAccessFile lockStream = null;

    private FileLock fileLock = null;

    private ProjectLockManager() {
    }

    public static synchronized ProjectLockManager getInstance() {
        if (instance == null) {
            instance = new ProjectLockManager();
        }
        return instance;
    }

    /**
     * Returns true when another program holds the lock of the project file at path. The lock this
     * instance holds itself does not count. When the file is free and lock is true, this instance
     * takes its lock and gives up the one it held before.
     */
    public synchronized boolean isLocked(String path, boolean lock) {
        String canonical = canonicalPath(path);
        // Paths are compared in canonical form, so two spellings of the same file match. The lock
        // already held here stays as it is, even when lock is true.
        if (canonical.equals(lockedPath)) {
            return false;
        }
        File lockFile = new File(canonical + LOCK_SUFFIX);
        RandomAccessFile stream = null;
        FileLock acquired = null;
        try {
            if (lockFile.getParentFile() != null && !lockFile.getParentFile().exists()) {
                // A file in a missing directory cannot be held by anybody.
                return false;
            }
            stream = new RandomAccessFile(lockFile, "rw");
            FileChannel channel = stream.getChannel();
            // tryLock returns null when another program holds the lock;
            // OverlappingFileLockException means a channel in this JVM already holds it.
            acquired = channel.tryLock();
        } catch (OverlappingFileLockException e) {
            closeQuietly(stream);
            return true;
        } catch (IOException e) {
            // A lock file that cannot be written (read-only media) locks nothing.
            closeQuietly(stream);
            return false;
        }
        if (acquired == null) {
            closeQuietly(stream);
            return true;
        }
        if (lock) {
            // The old lock is given up only after the new one is taken, so a project that turns
            // out locked leaves the current lock in place.
            unlock();
            lockedPath = canonical;
            lockStream = stream;
            fileLock = acquired;
        } else {
            // A probe only: the lock and its file are removed at once.
            release(acquired, stream, lockFile);
        }
        return false;
    }

    /**
     * Gives up the lock this instance holds, if any, and removes its lock file.
     */
    public synchronized void unlock() {
        if (lockedPath == null) {
            return;
        }
        release(fileLock, lockStream, new File(lockedPath + LOCK_SUFFIX));
        lockedPath = null;
        lockStream = null;
        fileLock = null;
    }

    private static void release(FileLock lock, RandomAccessFile stream, File lockFile) {
        try {
            lock.release();
        } catch (IOException e) {
            // The lock goes away with the stream below.
        }
        closeQuietly(stream);
        lockFile.delete();
    }

    private static void closeQuietly(RandomAccessFile stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // Nothing more can be done for a stream that fails to close.
        }
    }

    private static String canonicalPath(String path) {
        File file = new File(path);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the absolute path when the canonical one cannot be resolved.
            return file.getAbsolutePath();
        }
    }
}
