package com.pelbetia.callassistant;

import checks.Preconditions;
import helpers.StringHelper;

/**
 * One call decision waiting on the user. Every field except shown is fixed at construction.
 */
public final class PendingDecision {
    public final String clientAction;
    public final long createdAt;
    public final String decisionId;
    public final String number;
    public final NativeCredentials session;
    public final String scene;
    /**
     * shown is the only mutable field, and it is part of equals and hashCode. Changing it while an
     * instance sits in a hash-based collection makes that entry unreachable.
     */
    public boolean shown;

    public PendingDecision(NativeCredentials session, String number, String scene, String decisionId, String clientAction, long createdAt) {
        // Only number is checked for null. equals and hashCode dereference session, scene,
        // decisionId and clientAction, so a null in any of those throws there.
        Preconditions.checkNotNullParameter(number, "number");
        this.session = session;
        this.number = number;
        this.scene = scene;
        this.decisionId = decisionId;
        this.clientAction = clientAction;
        this.createdAt = createdAt;
        this.shown = false;
    }

    /**
     * Compares all seven fields, including shown. The state checks in NotifyUserAction compare by
     * reference, not with this method.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof PendingDecision) && this.session.equals(((PendingDecision) obj).session) && Preconditions.areEqual(this.number, ((PendingDecision) obj).number) && this.scene.equals(((PendingDecision) obj).scene) && this.decisionId.equals(((PendingDecision) obj).decisionId) && this.clientAction.equals(((PendingDecision) obj).clientAction) && this.createdAt == ((PendingDecision) obj).createdAt && this.shown == ((PendingDecision) obj).shown;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.shown) + ((Long.hashCode(this.createdAt) + StringHelper.hashCombine(StringHelper.hashCombine(StringHelper.hashCombine(StringHelper.hashCombine(this.session.hashCode() * 31, 31, this.number), 31, this.scene), 31, this.decisionId), 31, this.clientAction)) * 31);
    }

    @Override
    public final String toString() {
        NativeCredentials session = this.session;
        String number = this.number;
        String scene = this.scene;
        String decisionId = this.decisionId;
        String clientAction = this.clientAction;
        long createdAt = this.createdAt;
        boolean shown = this.shown;
        StringBuilder sb = new StringBuilder("Pending(session=");
        sb.append(session);
        sb.append(", number=");
        sb.append(number);
        sb.append(", scene=");
        sb.append(scene);
        sb.append(", decisionId=");
        sb.append(decisionId);
        sb.append(", clientAction=");
        sb.append(clientAction);
        sb.append(", createdAt=");
        sb.append(createdAt);
        sb.append(", shown=");
        sb.append(shown);
        sb.append(")");
        return sb.toString();
    }
}
