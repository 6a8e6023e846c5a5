/*
 * Holds the invitation_link value that Gson reads from or writes to JSON, exposed through a plain
 * getter and setter pair.
 */
package io.calrerex.messenger.models.generatlinkrequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("invitation_link")
    @Expose
    private String invitationLink;

    public String getInvitationLink() {
        return invitationLink;
    }

    public void setInvitationLink(String invitationLink) {
        this.invitationLink = invitationLink;
    }

}
