package JP.co.obnevio.caddies.jomt.enterprise.group;

import JP.co.obnevio.caddies.jomt.enterprise.member.Member;

/**
 * A user group of the team server.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class Group extends Member {
    /**
     * Null until setUsers is called. The array is stored and returned as it is.
     */
    private String[] users;

    public Group() {
    }

    /**
     * @return the ids of the users in the group
     */
    public String[] getUsers() {
        return users;
    }

    /**
     * @param users the ids of the users in the group
     */
    public void setUsers(String[] users) {
        this.users = users;
    }
}
