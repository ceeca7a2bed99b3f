package unnamed;

import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;

/**
 * Contract for a project that can be locked: it gives its lock key, project info and models,
 * reports whether it is locked, and makes a lock attempt on given targets.
 */
public interface ProjectLockable {
   String getLockKey();

   ProjectInfo getProjectInfo();

   boolean isLocked();

   ModelInfo[] getModels();

   boolean tryLock(Object[] lockTargets, LockInfo[] lockedInfos);
}
