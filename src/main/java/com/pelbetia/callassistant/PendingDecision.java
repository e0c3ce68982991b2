/*
 * Holds one server decision for an incoming call: its session, number, scene, decision id, client
 * action, route decision and creation time, plus a mutable shown flag. It provides value equality,
 * a matching hash and a readable toString that cover every field.
 */
package com.pelbetia.callassistant;

import kotlin.jvm.internal.Intrinsics;

public final class PendingDecision {
    public final String clientAction;
    /** The server's route decision, such as "user_answer_directly"; may be null. */
    public final String routeDecision;
    public final long createdAt;
    public final String decisionId;
    public final String number;
    public final NativeCredentials session;
    public final String scene;
    /**
     * shown is the only mutable field and takes part in equals and hashCode, so changing it alters
     * the hash of an object already stored in a hash-based collection.
     */
    public boolean shown;

    public PendingDecision(NativeCredentials session, String number, String scene, String decisionId, String clientAction, String routeDecision, long createdAt) {
        // Only number is null-checked here. decisionId can still be null, which NotifyUserAction
        // checks for before claiming a call.
        Intrinsics.checkNotNullParameter(number, "number");
        this.session = session;
        this.number = number;
        this.scene = scene;
        this.decisionId = decisionId;
        this.clientAction = clientAction;
        this.routeDecision = routeDecision;
        this.createdAt = createdAt;
        this.shown = false;
    }

    /**
     * Compares all eight fields, including shown. The state checks in NotifyUserAction compare by
     * reference, not with this method.
     */
    @Override
    public final boolean equals(Object obj) {
        // The same reference returns true without comparing any field. number and routeDecision
        // are compared with the null-tolerant areEqual.
        if (this != obj) {
            return (obj instanceof PendingDecision) && this.session.equals(((PendingDecision) obj).session) && Intrinsics.areEqual(this.number, ((PendingDecision) obj).number) && this.scene.equals(((PendingDecision) obj).scene) && this.decisionId.equals(((PendingDecision) obj).decisionId) && this.clientAction.equals(((PendingDecision) obj).clientAction) && Intrinsics.areEqual(this.routeDecision, ((PendingDecision) obj).routeDecision) && this.createdAt == ((PendingDecision) obj).createdAt && this.shown == ((PendingDecision) obj).shown;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from the session hash and folds in the five strings with multiplier 31, counting
        // null as 0. createdAt and shown are folded in last the same way.
        int hash = this.session.hashCode();
        for (String field : new String[]{this.number, this.scene, this.decisionId, this.clientAction, this.routeDecision}) {
            hash = hash * 31 + (field == null ? 0 : field.hashCode());
        }
        return Boolean.hashCode(this.shown) + ((Long.hashCode(this.createdAt) + hash * 31) * 31);
    }

    @Override
    public final String toString() {
        // The output begins with "Pending(" rather than the class name, and null fields print as
        // "null".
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
        sb.append(", routeDecision=");
        sb.append(routeDecision);
        sb.append(", createdAt=");
        sb.append(createdAt);
        sb.append(", shown=");
        sb.append(shown);
        sb.append(")");
        return sb.toString();
    }
}
