/*
 * Builds a request for one account's profile, sends it over an XMPP connection, and copies the
 * parsed reply into a Profile that the caller supplied. sendMessage stores the ID returned by
 * XmppManager as this message's ID. processResponse acts only on a reply whose packet ID equals
 * that ID, so the message must be sent before replies are handled. A "result" reply fills the
 * profile and reports success. A reply with the same ID and another type, or a null packet,
 * reports a server error, and replies with any other ID get no callback.
 */
package com.ralrovik.ums.utils.transport.im.xmpp.msg;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppPacketListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class RequestFriendProfileMessage extends XmppMessage {

    /**
     * Account whose profile is requested; sendMessage passes it to XmppManager.
     */
    private String account;
    /**
     * Target object set by the caller. processResponse writes into it field by field instead of
     * replacing it, so it has to be set before a reply arrives, and the caller's own reference
     * then sees the new values.
     */
    private Profile profile;
    /**
     * Action type sent with every listener callback from this message.
     */
    ActionHandlerListener.ActionTypes action = ActionHandlerListener.ActionTypes.IM_GET_PROFILE;
    private ActionHandlerListener listener = null;

    public RequestFriendProfileMessage(ActionHandlerListener listener) {
        this.listener = listener;
        // Records the creation time in milliseconds.
        setTime(System.currentTimeMillis());
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.REQUEST_FRIEND_PROFILE;
    }

    @Override
    public void sendMessage(XMPPConnection conn) {
        // The returned value becomes the ID that processResponse matches against the reply's
        // packet ID.
        setId(XmppManager.getInstance().xmppSendRequestFriendProfile(conn, account));
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void processResponse(Packet packet) {
        if (packet != null) {
            // The packet is expected to be an IQ; any other Packet type makes this cast throw
            // ClassCastException.
            IQ response = (IQ) packet;
            // The IQ type is compared by its string form, so only a type whose toString is
            // "result" counts as success.
            if(response != null && response.getPacketID().equals(getId()) && response.getType().toString().equals("result")) {
                LogUtil.i("XmppManager", "get friend profile success");
                // The reply is parsed into a temporary Profile first, and nothing is copied when
                // parsing returns null.
                Profile tmpProfile = XmppPacketListener.getInstance().parserPrefile(response);
                if (tmpProfile != null) {
                    profile.setJid(tmpProfile.getJid());
                    profile.setFrom(tmpProfile.getFrom());
                    profile.setTo(tmpProfile.getTo());
                    profile.setNICKNAME(tmpProfile.getNICKNAME());
                    profile.setFIRSTNAME(tmpProfile.getFIRSTNAME());
                    profile.setLASTNAME(tmpProfile.getLASTNAME());
                    profile.setBIRTHDAY(tmpProfile.getBIRTHDAY());
                    
                    profile.setMIDDLENAME(tmpProfile.getMIDDLENAME());
                    profile.setCOUNTRY(tmpProfile.getCOUNTRY());
                    profile.setCITY(tmpProfile.getCITY());
                    profile.setEMAIL(tmpProfile.getEMAIL());
                    profile.setBIRTHDATE(tmpProfile.getBIRTHDATE());
                    profile.setFN(tmpProfile.getFN());
                    profile.setN(tmpProfile.getN());
                    profile.setGENDER(tmpProfile.getGENDER());
                    profile.setBDAY(tmpProfile.getBDAY());
                    profile.setJABBERID(tmpProfile.getJABBERID());
                    profile.setURL(tmpProfile.getURL());
                    profile.setADR(tmpProfile.getADR());  
                    profile.setUID(tmpProfile.getUID());
                    profile.setAimId(tmpProfile.getAimId());
                    profile.setFirstName(tmpProfile.getFirstName());
                    profile.setLastName(tmpProfile.getLastName());
                    profile.setGENDER(tmpProfile.getGENDER());
                    
                    profile.setFriendlyName(tmpProfile.getFriendlyName());
                    profile.setURL(tmpProfile.getURL());
                    profile.setAbout(tmpProfile.getAbout());
                
                    // AIM birthdays come in seconds; stored in milliseconds
                    if (tmpProfile.getAimId() != null && tmpProfile.getBIRTHDAY() != null) {
                        // Example: "1000000000" becomes "1000000000000". A non-numeric value
                        // is kept as sent.
                        try {
                            long timesec = Long.parseLong(tmpProfile.getBIRTHDAY()) * 1000;
                            String birth = String.valueOf(timesec);
                            profile.setBIRTHDAY(birth);
                        } catch (NumberFormatException e) {
                            profile.setBIRTHDAY(tmpProfile.getBIRTHDAY());
                        }
                    }
                    else
                        profile.setBIRTHDAY(tmpProfile.getBIRTHDAY());
                    
                    profile.setState(tmpProfile.getState());
                    
                    // Country is lower-cased only when the parsed profile has an AIM id, so "US"
                    // becomes "us". Otherwise it is copied as received, including null.
                    if (tmpProfile.getAimId() != null && tmpProfile.getCOUNTRY() != null) {
                        profile.setCOUNTRY(tmpProfile.getCOUNTRY().toLowerCase());  
                    }
                    else
                        profile.setCOUNTRY(tmpProfile.getCOUNTRY());
                    
                    profile.setCITY(tmpProfile.getCITY());
                    profile.setEMAIL(tmpProfile.getEMAIL());
                    profile.setChildren(tmpProfile.getChildren());
                    profile.setReligion(tmpProfile.getReligion());
                    profile.setSexualOrientation(tmpProfile.getSexualOrientation());
                    profile.setSmoking(tmpProfile.getSmoking());
                    profile.setHairColor(tmpProfile.getHairColor());
                    profile.setTz(tmpProfile.getTz());
                    profile.setOnline(tmpProfile.getOnline());
                    profile.setPhoto(tmpProfile.getPhoto());
                    profile.setUserType(tmpProfile.getUserType());
                    profile.setWebAware(tmpProfile.getWebAware());
                    profile.setAuthRequired(tmpProfile.getAuthRequired());
                }
                // Success is reported even when parsing gave no profile. The callback carries no
                // payload, so the caller reads the result through getProfile.
                listener.actionSuccess(action, null);
            }else if(response != null && response.getPacketID().equals(getId()) && !response.getType().toString().equals("result")){
                LogUtil.i("XmppManager", "get friend profile failed");
                listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        } else {
            // A null packet counts as failure, but it is reported only when a listener was given.
            if (listener != null) {
                LogUtil.i("XmppManager", "get friend profile failed");
                listener.actionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        }
    }
}
