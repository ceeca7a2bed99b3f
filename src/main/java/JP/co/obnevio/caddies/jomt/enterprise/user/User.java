package JP.co.obnevio.caddies.jomt.enterprise.user;

import JP.co.obnevio.caddies.jomt.enterprise.member.Member;

/**
 * A user account of the team server.
 * A bean of the ClientService protocol (see ClientServiceSoapBindingStub).
 */
public class User extends Member {
    /**
     * Held exactly as set, null until setPassword is called, and carried alongside the inherited
     * Member fields.
     */
    private String password;

    public User() {
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
