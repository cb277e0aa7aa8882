/*
 * Immutable parcelable record that holds two tokens, a token type, a scope, a session id and two
 * contact records. writeToParcel writes them as fields numbered 1 to 7 inside one block opened
 * with begin and closed with end. CREATOR rebuilds instances when they are read back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountCredentials extends ParcelBase {
    public static final Parcelable.Creator<AccountCredentials> CREATOR = new IndexedCreator(17);
    public final String accessToken;
    public final String refreshToken;
    public final String tokenType;
    public final String scope;
    public final String sessionId;
    public final ContactInfo primaryContact;
    public final ContactInfo secondaryContact;

    public AccountCredentials(String accessToken, String refreshToken, String tokenType, String scope, String sessionId, ContactInfo primaryContact, ContactInfo secondaryContact) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.scope = scope;
        this.sessionId = sessionId;
        this.primaryContact = primaryContact;
        this.secondaryContact = secondaryContact;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // begin returns the start position that end needs to close the block, so every field write
        // must come between the two calls. The field numbers 1 to 7 are the written identifiers,
        // and renumbering any of them changes the layout.
        int start = ParcelWriter.begin(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.accessToken);
        ParcelWriter.writeString(parcel, 2, this.refreshToken);
        ParcelWriter.writeString(parcel, 3, this.tokenType);
        ParcelWriter.writeString(parcel, 4, this.scope);
        ParcelWriter.writeString(parcel, 5, this.sessionId);
        // The incoming flags are passed on to both nested contact parcelables.
        ParcelWriter.writeParcelable(parcel, 6, this.primaryContact, flags);
        ParcelWriter.writeParcelable(parcel, 7, this.secondaryContact, flags);
        ParcelWriter.end(parcel, start);
    }
}
