// Stand-in for HP SIM's SOAP credential bean (com.hp.mx.soap.v5_1.server.MxpiCredential): the user name and
// password SIM keeps for a management agent (the "agent" lines of the SIM data file, see MxpiMain).
package com.hp.mx.soap.v5_1.server;

public class MxpiCredential {

    private String username;
    private String password;

    MxpiCredential(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() { return username; }
    public String getPassword() { return password; }
}
