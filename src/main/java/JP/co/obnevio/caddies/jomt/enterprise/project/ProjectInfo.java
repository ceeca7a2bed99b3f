package JP.co.obnevio.caddies.jomt.enterprise.project;

/**
 * A project on the team server.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class ProjectInfo implements java.io.Serializable {
    private String name;

    /**
     * The bean deserializer needs this constructor. It creates the object and then calls setName.
     */
    public ProjectInfo() {
    }

    /**
     * @return the project name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the project name
     */
    public void setName(String name) {
        this.name = name;
    }
}
