/*
 * Holds the bind parameters a connector returns, as five strings with getters and setters and no
 * logic; each field stays null until it is set.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.xml;

/**
 * The bind parameters of a connector (rcs:register reply).
 */
public class Binding {

    private String from;
    private String to;
    private String username;
    /**
     * The password is stored as given, and getPassword returns the same string with no encoding.
     */
    private String password;
    /**
     * Free text from the reply, kept unparsed.
     */
    private String instructions;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }
}
