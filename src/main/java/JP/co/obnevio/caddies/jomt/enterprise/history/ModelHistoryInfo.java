package JP.co.obnevio.caddies.jomt.enterprise.history;

/**
 * One model changed by a project history entry.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class ModelHistoryInfo implements java.io.Serializable {
    /**
     * The XML elements follow the getter and setter names, such as modelParent. Renaming a pair
     * breaks reading the server's reply.
     */
    private String modelParent;
    private String modelName;
    private String modelType;
    private String modelVersion;
    private String userName;
    private String status;

    /**
     * The bean deserializer builds the object through this public no-argument constructor and then
     * calls the setters.
     */
    public ModelHistoryInfo() {
    }

    /**
     * @return the owner of the model
     */
    public String getModelParent() {
        return modelParent;
    }

    /**
     * @param modelParent the owner of the model
     */
    public void setModelParent(String modelParent) {
        this.modelParent = modelParent;
    }

    /**
     * @return the model name
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * @param modelName the model name
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * @return the resource key of the model type
     */
    public String getModelType() {
        return modelType;
    }

    /**
     * @param modelType the resource key of the model type
     */
    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    /**
     * @return the model version, "0" when it has none
     */
    public String getModelVersion() {
        return modelVersion;
    }

    /**
     * @param modelVersion the model version, "0" when it has none
     */
    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    /**
     * @return the name of the user that changed it
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the name of the user that changed it
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the change: "ADD", "REMOVE" or "MODIFY"
     */
    public String getStatus() {
        // Holds the server's text as sent. Nothing here checks it against the three values, so
        // compare it with equals.
        return status;
    }

    /**
     * @param status the change: "ADD", "REMOVE" or "MODIFY"
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
