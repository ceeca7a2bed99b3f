package JP.co.obnevio.caddies.jomt.enterprise.history;

/**
 * One entry of a project's history on the team server: one commit.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class ProjectHistoryInfo implements java.io.Serializable {
    /**
     * Element names follow the property names (uniqueID, date, userName, description). Renaming a
     * getter or setter changes them.
     */
    private String uniqueID;
    /**
     * The date stays the server's text and is never parsed, so sorting by it compares characters.
     */
    private String date;
    private String userName;
    private String description;

    /**
     * The bean deserializer needs this constructor. It creates the object first and then calls the
     * setters.
     */
    public ProjectHistoryInfo() {
    }

    /**
     * @return the id of the entry
     */
    public String getUniqueID() {
        return uniqueID;
    }

    /**
     * @param uniqueID the id of the entry
     */
    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    /**
     * @return the date of the entry
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date of the entry
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the name of the user that made it
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the name of the user that made it
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the comment, lines separated by &lt;BR&gt;
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the comment, lines separated by &lt;BR&gt;
     */
    public void setDescription(String description) {
        this.description = description;
    }
}
