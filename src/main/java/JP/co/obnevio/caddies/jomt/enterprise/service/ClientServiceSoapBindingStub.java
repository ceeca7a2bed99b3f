package JP.co.obnevio.caddies.jomt.enterprise.service;

import JP.co.obnevio.caddies.jomt.enterprise.file.NeedReBootException;
import JP.co.obnevio.caddies.jomt.enterprise.group.DuplicateGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.group.Group;
import JP.co.obnevio.caddies.jomt.enterprise.group.NoGroupException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ModelHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.history.NoHistoryException;
import JP.co.obnevio.caddies.jomt.enterprise.history.ProjectHistoryInfo;
import JP.co.obnevio.caddies.jomt.enterprise.lock.HadBeenLockedException;
import JP.co.obnevio.caddies.jomt.enterprise.lock.Lock;
import JP.co.obnevio.caddies.jomt.enterprise.lock.LockInfo;
import JP.co.obnevio.caddies.jomt.enterprise.lock.NoSuchLockException;
import JP.co.obnevio.caddies.jomt.enterprise.member.Member;
import JP.co.obnevio.caddies.jomt.enterprise.member.NoMemberException;
import JP.co.obnevio.caddies.jomt.enterprise.model.DBException;
import JP.co.obnevio.caddies.jomt.enterprise.model.ModelInfo;
import JP.co.obnevio.caddies.jomt.enterprise.model.NoPackageException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.MemberPermission;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoEnoughPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.NoSuchPermissionException;
import JP.co.obnevio.caddies.jomt.enterprise.permission.Permission;
import JP.co.obnevio.caddies.jomt.enterprise.project.DuplicateProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.NoProjectException;
import JP.co.obnevio.caddies.jomt.enterprise.project.ProjectInfo;
import JP.co.obnevio.caddies.jomt.enterprise.session.IllegalSessionException;
import JP.co.obnevio.caddies.jomt.enterprise.user.DuplicateUserException;
import JP.co.obnevio.caddies.jomt.enterprise.user.IllegalAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.NoAccountException;
import JP.co.obnevio.caddies.jomt.enterprise.user.User;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.fromJava.Namespaces;

/**
 * Axis 1 client of ClientService, in the form WSDL2Java gives (RPC/encoded, SOAP 1.1). Each
 * operation is a Call named like the method, with the parameters in0, in1, ... in order.
 * <p>
 * The beans and faults travel under the names Java2WSDL gives them: the namespace
 * http://&lt;package reversed&gt; and the class name, e.g.
 * {http://model.enterprise.jomt.caddies.obnevio.co.JP}ModelInfo; arrays as ArrayOf_&lt;name&gt; in
 * the service namespace. A fault is sent as a detail element with the fault's name and turns into
 * the fault class here, with the server's fault string as its reason.
 */
public class ClientServiceSoapBindingStub extends org.apache.axis.client.Stub
        implements ClientService {

    public static final String NAMESPACE = Namespaces.makeNamespace(ClientService.class.getName());

    /**
     * Each class here gets bean serializers under its xmlType name. Any bean a reply contains,
     * even nested, must be listed or it cannot be read.
     */
    public static final Class[] BEANS = {
        Member.class, User.class, Group.class, ProjectInfo.class, ModelInfo.class, LockInfo.class,
        Lock.class, ProjectHistoryInfo.class, ModelHistoryInfo.class, MemberPermission.class,
        Permission.class,
    };

    /**
     * byte[] is absent because xmlType maps it to base64Binary before the array rule. String[][]
     * and int[][] serve changeMemberPermission.
     */
    public static final Class[] ARRAYS = {
        String[].class, int[].class, String[][].class, int[][].class, User[].class,
        Group[].class, ProjectInfo[].class, ModelInfo[].class, Lock[].class,
        ProjectHistoryInfo[].class, ModelHistoryInfo[].class, MemberPermission[].class,
        Permission[].class,
    };

    /**
     * Each class here is added to every operation and registered with bean serializers. A fault
     * class must be listed to arrive as its own class.
     */
    public static final Class[] FAULTS = {
        NeedReBootException.class, DBException.class, NoPackageException.class,
        NoProjectException.class, DuplicateProjectException.class, NoGroupException.class,
        DuplicateGroupException.class, NoAccountException.class, DuplicateUserException.class,
        IllegalAccountException.class, NoMemberException.class, HadBeenLockedException.class,
        NoSuchLockException.class, NoHistoryException.class, NoEnoughPermissionException.class,
        NoSuchPermissionException.class, IllegalSessionException.class,
    };

    /**
     * Shorthand for the many string parameters in the table below.
     */
    private static final Class S = String.class;

    /** Operation name to its description. */
    private static final Map operations = new HashMap();

    static {
        // Parameter classes follow the interface's order and become in0, in1 and so on: login
        // sends projectId as in0 and modelVersion as in4. The map is filled only here and
        // afterwards only read, so all stubs share it.
        addOperation("login", long.class, new Class[] {S, S, S, S, S});
        addOperation("logout", void.class, new Class[] {});
        addOperation("adminLogin", long.class, new Class[] {S, S, S, S});
        addOperation("adminLogout", void.class, new Class[] {});
        addOperation("repealLogin", boolean.class, new Class[] {S});
        addOperation("isUserLogin", boolean.class, new Class[] {S});
        addOperation("isProjectLogin", boolean.class, new Class[] {S});
        addOperation("checkServerDirectoryAndFile", boolean.class, new Class[] {S});
        addOperation("backUp", void.class, new Class[] {});
        addOperation("getProjectsList", String[].class, new Class[] {});
        addOperation("getProject", ProjectInfo.class, new Class[] {S});
        addOperation("getProjectInfoWithCertificateUser", ProjectInfo[].class, new Class[] {S, S});
        addOperation("removeProject", void.class, new Class[] {S});
        addOperation("addProject", void.class, new Class[] {S, S, byte[].class});
        addOperation("getProjectFile", byte[].class, new Class[] {S});
        addOperation("commitProject", void.class, new Class[] {S, byte[].class});
        addOperation("getAllPackagesInProject", ModelInfo[].class, new Class[] {S});
        addOperation("getModelInfosByUUIds", ModelInfo[].class, new Class[] {String[].class});
        addOperation("getAllLockedModel", ModelInfo[].class, new Class[] {S});
        addOperation("getAllLockedModelId", String[].class, new Class[] {S});
        addOperation("getLockInfo", Lock[].class, new Class[] {});
        // The boolean goes first as in0, and the wrapper boxes it with Boolean.valueOf.
        addOperation("changeModelLockAll", void.class,
                new Class[] {boolean.class, String[].class, int[].class});
        addOperation("getPermissionInfo", Permission[].class, new Class[] {});
        addOperation("changeMemberPermission", void.class,
                new Class[] {S, String[].class, String[][].class, int[][].class});
        addOperation("getMemberById", Member.class, new Class[] {S});
        addOperation("getUserInfo", User[].class, new Class[] {});
        addOperation("addUser", void.class, new Class[] {S, S, S, String[].class});
        addOperation("changeUser", void.class, new Class[] {S, S, S, String[].class});
        addOperation("removeUser", void.class, new Class[] {S});
        addOperation("getGroupsContainUser", String[].class, new Class[] {S});
        addOperation("getGroupInfo", Group[].class, new Class[] {});
        addOperation("addGroup", void.class, new Class[] {S, S, String[].class});
        addOperation("changeGroup", void.class, new Class[] {S, S, String[].class});
        addOperation("removeGroup", void.class, new Class[] {S});
        addOperation("getProjectHistoryInfoSize", int.class, new Class[] {S});
        // startIndex and endIndex travel as in3 and in4, both xsd:int.
        addOperation("getProjectHistoryInfos", ProjectHistoryInfo[].class,
                new Class[] {S, S, S, int.class, int.class});
        addOperation("getModelHistoryInfos", ModelHistoryInfo[].class,
                new Class[] {String[].class, S});
    }

    /**
     * Parameter names are unqualified (in0, in1, ...) and the return element is the name plus
     * "Return", e.g. loginReturn. The two false flags keep the parameters in the body, not in
     * headers.
     */
    private static void addOperation(String name, Class returnClass, Class[] parameterClasses) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        for (int i = 0; i < parameterClasses.length; i++) {
            oper.addParameter(new ParameterDesc(new QName("", "in" + i), ParameterDesc.IN,
                    xmlType(parameterClasses[i]), parameterClasses[i], false, false));
        }
        // A void operation has no return class, so invoke hands back the raw response without
        // conversion.
        if (returnClass == void.class) {
            oper.setReturnType(XMLType.AXIS_VOID);
        } else {
            oper.setReturnType(xmlType(returnClass));
            oper.setReturnClass(returnClass);
            oper.setReturnQName(new QName("", name + "Return"));
        }
        oper.setStyle(Style.RPC);
        oper.setUse(Use.ENCODED);
        // Every fault is known to every operation; the server sends only those the operation
        // declares.
        for (int i = 0; i < FAULTS.length; i++) {
            // A fault's element name and its XML type are the same QName, e.g. DBException in the
            // model package's namespace. Axis matches the detail element against it to pick the
            // class.
            oper.addFault(new FaultDesc(
                    xmlType(FAULTS[i]), FAULTS[i].getName(), xmlType(FAULTS[i]), true));
        }
        operations.put(name, oper);
    }

    /**
     * The XML type of a parameter, return value, bean or fault class.
     */
    public static QName xmlType(Class cls) {
        // Examples: String[] gives ArrayOf_xsd_string in NAMESPACE, String[][] gives
        // ArrayOf_ArrayOf_xsd_string, int[] gives ArrayOf_xsd_int and ModelInfo[] gives
        // ArrayOf_ModelInfo.
        if (cls == String.class) {
            return Constants.XSD_STRING;
        } else if (cls == int.class) {
            return Constants.XSD_INT;
        } else if (cls == long.class) {
            return Constants.XSD_LONG;
        } else if (cls == boolean.class) {
            return Constants.XSD_BOOLEAN;
        } else if (cls == byte[].class) {
            return Constants.XSD_BASE64;
        } else if (cls.isArray()) {
            QName component = xmlType(cls.getComponentType());
            // The xsd_ prefix marks components in the XML Schema namespace. A nested array's
            // component is in NAMESPACE, so it gets only ArrayOf_.
            String prefix = Constants.URI_2001_SCHEMA_XSD.equals(component.getNamespaceURI())
                    ? "ArrayOf_xsd_" : "ArrayOf_";
            return new QName(NAMESPACE, prefix + component.getLocalPart());
        }
        // Beans and faults take the namespace made from their package and the simple class name as
        // local part.
        String className = cls.getName();
        return new QName(Namespaces.makeNamespace(className),
                className.substring(className.lastIndexOf('.') + 1));
    }

    /**
     * These are four parallel lists where index i of each belongs to the same class, and
     * addTypeMapping appends to all four at once. They belong to this stub and are read only by
     * its first call.
     */
    private final Vector cachedSerClasses = new Vector();
    private final Vector cachedSerQNames = new Vector();
    private final Vector cachedSerFactories = new Vector();
    private final Vector cachedDeserFactories = new Vector();

    public ClientServiceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service)
            throws AxisFault {
        // Without a locator the stub uses a Service of its own, and the first call fills that
        // Service's registry.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        // Every call goes to this address, sid included. invoke refuses to run while it is null.
        super.cachedEndpoint = endpointURL;
        for (int i = 0; i < BEANS.length; i++) {
            addTypeMapping(BEANS[i], BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        for (int i = 0; i < FAULTS.length; i++) {
            // Faults get bean factories too, so the detail element fills the fault class.
            addTypeMapping(FAULTS[i], BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        for (int i = 0; i < ARRAYS.length; i++) {
            addTypeMapping(ARRAYS[i], ArraySerializerFactory.class, ArrayDeserializerFactory.class);
        }
    }

    private void addTypeMapping(Class cls, Class serializerFactory, Class deserializerFactory) {
        cachedSerClasses.add(cls);
        cachedSerQNames.add(xmlType(cls));
        cachedSerFactories.add(serializerFactory);
        cachedDeserFactories.add(deserializerFactory);
    }

    /**
     * Each operation gets a new Call that carries the stub's session flag, credentials, address,
     * timeout, port name and properties.
     */
    protected Call createCall() throws RemoteException {
        try {
            Call call = super._createCall();
            if (super.maintainSessionSet) {
                call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                call.setProperty(key, super.cachedProperties.get(key));
            }
            // The type mappings go into the service's registry, so the first call registers them
            // for all later ones.
            synchronized (this) {
                // firstCall() answers true only once per stub and clears its flag, so calling it
                // anywhere else would skip the registration. Under the lock a concurrent second
                // call waits until the first has registered every mapping.
                if (firstCall()) {
                    // The encoding style must be set before the serializers are registered.
                    call.setEncodingStyle(Constants.URI_SOAP11_ENC);
                    for (int i = 0; i < cachedSerFactories.size(); ++i) {
                        call.registerTypeMapping(
                                (Class) cachedSerClasses.get(i),
                                (QName) cachedSerQNames.get(i),
                                (Class) cachedSerFactories.get(i),
                                (Class) cachedDeserFactories.get(i),
                                false);
                    }
                }
            }
            return call;
        } catch (Throwable t) {
            // Any failure, even a runtime one, reaches the caller as an AxisFault with the cause
            // attached.
            throw new AxisFault("Failure trying to get the Call object", t);
        }
    }

    /**
     * Calls the operation and returns its result as the operation's return class. A fault of the
     * server is thrown as its fault class.
     */
    private Object invoke(String name, Object[] arguments) throws RemoteException {
        // This check comes before any Call is made.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        // The name must be one registered in the static block.
        OperationDesc oper = (OperationDesc) operations.get(name);
        Call call = createCall();
        call.setOperation(oper);
        // Sends a SOAPAction header with an empty value, since SOAP 1.1 requires the header
        // itself.
        call.setUseSOAPAction(true);
        call.setSOAPActionURI("");
        call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        // The operation element is qualified with NAMESPACE, e.g. login in the service namespace.
        call.setOperationName(new QName(NAMESPACE, name));
        setRequestHeaders(call);
        setAttachments(call);
        try {
            Object response = call.invoke(arguments);
            // Axis can hand back a RemoteException as the response value instead of throwing it.
            if (response instanceof RemoteException) {
                throw (RemoteException) response;
            }
            // Attachments are read only after a response that is not a fault.
            extractAttachments(call);
            Class returnClass = oper.getReturnClass();
            // A null response is returned as is, which the void operations rely on.
            if (response == null || returnClass == null || returnClass.isInstance(response)) {
                return response;
            }
            // A primitive return class such as long.class never passes isInstance, so login's Long
            // goes through convert too. Arrays that arrive as another array type are copied into
            // the declared one.
            return JavaUtils.convert(response, returnClass);
        } catch (AxisFault axisFaultException) {
            // A fault whose detail was read into one of the FAULTS classes is thrown as that
            // object, so callers can catch DBException and the rest. Any other fault goes out
            // unchanged.
            if (axisFaultException.detail instanceof RemoteException) {
                throw (RemoteException) axisFaultException.detail;
            }
            throw axisFaultException;
        }
    }

    public long login(
            String projectId, String userId, String password, String edition, String modelVersion)
            throws NoAccountException, IllegalAccountException, NoProjectException,
            NoEnoughPermissionException, DBException, NeedReBootException, RemoteException {
        // The xsd:long result comes back as a Long and is unboxed here.
        return ((Long) invoke("login",
                new Object[] {projectId, userId, password, edition, modelVersion})).longValue();
    }

    public void logout()
            throws NeedReBootException, DBException, IllegalSessionException, RemoteException {
        // The session is carried by the sid in the address, so logout sends no arguments.
        invoke("logout", new Object[] {});
    }

    public long adminLogin(String userId, String password, String edition, String modelVersion)
            throws NoAccountException, IllegalAccountException, NoEnoughPermissionException,
            NeedReBootException, RemoteException {
        return ((Long) invoke("adminLogin",
                new Object[] {userId, password, edition, modelVersion})).longValue();
    }

    public void adminLogout() throws RemoteException {
        invoke("adminLogout", new Object[] {});
    }

    public boolean repealLogin(String userId)
            throws NoAccountException, NeedReBootException, DBException, RemoteException {
        return ((Boolean) invoke("repealLogin", new Object[] {userId})).booleanValue();
    }

    public boolean isUserLogin(String userId)
            throws NoAccountException, DBException, NeedReBootException, RemoteException {
        return ((Boolean) invoke("isUserLogin", new Object[] {userId})).booleanValue();
    }

    public boolean isProjectLogin(String projectName) throws NoProjectException, RemoteException {
        return ((Boolean) invoke("isProjectLogin", new Object[] {projectName})).booleanValue();
    }

    public boolean checkServerDirectoryAndFile(String path) throws RemoteException {
        return ((Boolean) invoke("checkServerDirectoryAndFile", new Object[] {path}))
                .booleanValue();
    }

    public void backUp() throws DBException, NeedReBootException, RemoteException {
        invoke("backUp", new Object[] {});
    }

    public String[] getProjectsList() throws NeedReBootException, DBException, RemoteException {
        return (String[]) invoke("getProjectsList", new Object[] {});
    }

    public ProjectInfo getProject(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException {
        return (ProjectInfo) invoke("getProject", new Object[] {projectName});
    }

    public ProjectInfo[] getProjectInfoWithCertificateUser(String userId, String password)
            throws NoAccountException, IllegalAccountException, NoProjectException, DBException,
            NeedReBootException, RemoteException {
        return (ProjectInfo[]) invoke("getProjectInfoWithCertificateUser",
                new Object[] {userId, password});
    }

    public void removeProject(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException {
        invoke("removeProject", new Object[] {projectName});
    }

    public void addProject(String projectName, String description, byte[] projectFile)
            throws DuplicateProjectException, DBException, NeedReBootException, RemoteException {
        invoke("addProject", new Object[] {projectName, description, projectFile});
    }

    public byte[] getProjectFile(String projectName)
            throws NoProjectException, DBException, NeedReBootException, RemoteException {
        // The base64Binary reply is decoded into the byte array.
        return (byte[]) invoke("getProjectFile", new Object[] {projectName});
    }

    public void commitProject(String comment, byte[] projectFile)
            throws HadBeenLockedException, NoEnoughPermissionException, DBException,
            NeedReBootException, RemoteException {
        invoke("commitProject", new Object[] {comment, projectFile});
    }

    public ModelInfo[] getAllPackagesInProject(String projectName)
            throws NoProjectException, RemoteException {
        return (ModelInfo[]) invoke("getAllPackagesInProject", new Object[] {projectName});
    }

    public ModelInfo[] getModelInfosByUUIds(String[] ids) throws RemoteException {
        return (ModelInfo[]) invoke("getModelInfosByUUIds", new Object[] {ids});
    }

    public ModelInfo[] getAllLockedModel(String userId) throws RemoteException {
        return (ModelInfo[]) invoke("getAllLockedModel", new Object[] {userId});
    }

    public String[] getAllLockedModelId(String projectId)
            throws NoProjectException, DBException, NeedReBootException, RemoteException {
        return (String[]) invoke("getAllLockedModelId", new Object[] {projectId});
    }

    public Lock[] getLockInfo() throws RemoteException {
        return (Lock[]) invoke("getLockInfo", new Object[] {});
    }

    public void changeModelLockAll(boolean all, String[] modelIds, int[] readWriteModes)
            throws HadBeenLockedException, NoSuchLockException, DBException,
            NoEnoughPermissionException, NeedReBootException, RemoteException {
        // The arrays travel as ArrayOf_xsd_string and ArrayOf_xsd_int. modelIds and readWriteModes
        // pair by index.
        invoke("changeModelLockAll",
                new Object[] {Boolean.valueOf(all), modelIds, readWriteModes});
    }

    public Permission[] getPermissionInfo() throws RemoteException {
        return (Permission[]) invoke("getPermissionInfo", new Object[] {});
    }

    public void changeMemberPermission(
            String projectName, String[] modelIds, String[][] memberIds, int[][] permissionTypes)
            throws NoMemberException, NoProjectException, NoPackageException,
            NoSuchPermissionException, DBException, NeedReBootException, RemoteException {
        // The outer index of memberIds and permissionTypes matches modelIds. They travel as
        // ArrayOf_ArrayOf_xsd_string and ArrayOf_ArrayOf_xsd_int.
        invoke("changeMemberPermission",
                new Object[] {projectName, modelIds, memberIds, permissionTypes});
    }

    public Member getMemberById(String id)
            throws NoMemberException, DBException, NeedReBootException, RemoteException {
        return (Member) invoke("getMemberById", new Object[] {id});
    }

    public User[] getUserInfo() throws RemoteException {
        return (User[]) invoke("getUserInfo", new Object[] {});
    }

    public void addUser(String id, String userName, String password, String[] groupIds)
            throws NoGroupException, DuplicateUserException, DBException, NeedReBootException,
            RemoteException {
        invoke("addUser", new Object[] {id, userName, password, groupIds});
    }

    public void changeUser(String id, String userName, String password, String[] groupIds)
            throws NoAccountException, NoGroupException, DuplicateUserException, DBException,
            NeedReBootException, RemoteException {
        invoke("changeUser", new Object[] {id, userName, password, groupIds});
    }

    public void removeUser(String id)
            throws NoAccountException, DBException, NeedReBootException, RemoteException {
        invoke("removeUser", new Object[] {id});
    }

    public String[] getGroupsContainUser(String userId) throws NoAccountException, RemoteException {
        return (String[]) invoke("getGroupsContainUser", new Object[] {userId});
    }

    public Group[] getGroupInfo() throws RemoteException {
        return (Group[]) invoke("getGroupInfo", new Object[] {});
    }

    public void addGroup(String id, String groupName, String[] userIds)
            throws NoAccountException, DuplicateUserException, DuplicateGroupException,
            DBException, NeedReBootException, RemoteException {
        invoke("addGroup", new Object[] {id, groupName, userIds});
    }

    public void changeGroup(String id, String groupName, String[] userIds)
            throws NoAccountException, NoGroupException, DuplicateUserException,
            DuplicateGroupException, DBException, NeedReBootException, RemoteException {
        invoke("changeGroup", new Object[] {id, groupName, userIds});
    }

    public void removeGroup(String id)
            throws NoGroupException, DBException, NeedReBootException, RemoteException {
        invoke("removeGroup", new Object[] {id});
    }

    public int getProjectHistoryInfoSize(String projectId)
            throws NoProjectException, NoHistoryException, DBException, NeedReBootException,
            RemoteException {
        // The xsd:int reply comes back as an Integer and is unboxed.
        return ((Integer) invoke("getProjectHistoryInfoSize", new Object[] {projectId}))
                .intValue();
    }

    public ProjectHistoryInfo[] getProjectHistoryInfos(
            String projectId, String userName, String ecuName, int startIndex, int endIndex)
            throws NoProjectException, NoHistoryException, DBException, NeedReBootException,
            RemoteException {
        // The indices are boxed because Call.invoke takes objects.
        return (ProjectHistoryInfo[]) invoke("getProjectHistoryInfos", new Object[] {
                projectId, userName, ecuName, Integer.valueOf(startIndex),
                Integer.valueOf(endIndex)});
    }

    public ModelHistoryInfo[] getModelHistoryInfos(String[] fullNames, String uniqueID)
            throws NoHistoryException, DBException, NeedReBootException, RemoteException {
        return (ModelHistoryInfo[]) invoke("getModelHistoryInfos",
                new Object[] {fullNames, uniqueID});
    }
}
