package com.ixravio.security.enterprise.jaas.internal.credentials;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DomainImpersonationTicket {
    private final QualifiedUser user;
    private final UserCredentials userCredentials;

    public DomainImpersonationTicket(final QualifiedUser user, final UserCredentials userCredentials) {
        UserCredentials _userCredentials = userCredentials;
        
        if (user == null)
            throw new NullPointerException();
        
        if (_userCredentials == null)
            _userCredentials = UserCredentials.EMPTY;
        
        this.user = user;
        this.userCredentials = _userCredentials;
    }

    /**
     * Returns the expected size of this {@code DomainImpersonationTicket} when its binary
     * representation is written using {@link #writeEncoded(OutputStream)}.
     * 
     * @return The expected size of this {@code DomainImpersonationTicket} when its binary
     *         representation is written using {@link #writeEncoded(OutputStream)}.
     */
    public abstract int getEncodedSize();

    /**
     * Returns the {@code QualifiedUser} represented by this {@code DomainImpersonationTicket}.
     * 
     * @return The {@code QualifiedUser} represented by this {@code DomainImpersonationTicket}.
     */
    public final QualifiedUser getImpersonatedUser() {
        return this.user;
    }

    @Override
    public String toString() {
        return "Impersonation Ticket for " + this.user;
    }

    public abstract void writeEncoded(OutputStream out) throws IOException;
    
    public final UserCredentials getUserCredentials() {
        return userCredentials;
    }
}
