package unnamed;

import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

/**
 * プロジェクト API のサブシステムの実装です。パッケージとして扱います。<br>
 */
public class SubsystemAdapter extends PackageAdapter {

    /**
     * Holds the same object passed to the superclass, typed as a subsystem.
     */
    public USubsystem subsystem = null;

    public SubsystemAdapter(USubsystem subsystem) {
        super(subsystem);
        this.subsystem = subsystem;
    }
}
