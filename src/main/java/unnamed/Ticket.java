package unnamed;

/**
 * What the media viewer may show: the library path (or, for a shared preview, the file name), the
 * account key it was opened under, its kind, display name, size and modification time, when it
 * was issued (elapsedRealtime) and the share handle of a preview. id is the path and issuedAt the
 * issue time, under the names the viewer uses.
 */
public final class Ticket implements MediaTicket {
    public final String path;
    public final String id;
    public final long issuedAt;
    public final String scope;
    public final String kind;
    public final String name;
    public final long size;
    public final long modified;
    public final long created;
    public final String sharedHandle;

    public Ticket(String path, String scope, String kind, String name, long size, long modified, long created, String sharedHandle) {
        // path and name must not be null. The other strings are not checked here.
        path.getClass();
        name.getClass();
        this.path = path;
        this.id = path;
        this.issuedAt = created;
        this.scope = scope;
        this.kind = kind;
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.created = created;
        this.sharedHandle = sharedHandle;
    }

	@Override
    public final boolean equals(Object ticket) {
        if (this == ticket) {
            return true;
        }
        if (!(ticket instanceof Ticket)) return false;
        Ticket other = (Ticket)ticket;
        if (!Equality.areEqual(this.path, other.path)) return false;
        if (!this.scope.equals(other.scope)) return false;
        if (!this.kind.equals(other.kind)) return false;
        if (!Equality.areEqual(this.name, other.name)) return false;
        if (this.size != other.size) return false;
        if (this.modified != other.modified) return false;
        if (this.created != other.created) return false;
        if (!Equality.areEqual(this.sharedHandle, other.sharedHandle)) return false;
        return true;
    }

	@Override
    public final int hashCode() {
        // The hash is built in 31-multiplier steps. Each step multiplies the running value by 31
        // and adds the next field's hash, in the same field order as equals.
        int n = StringFormat.mixHash(StringFormat.mixHash(StringFormat.mixHash(this.path.hashCode() * 31, 31, this.scope), 31, this.kind), 31, this.name);
        int n2 = (Long.hashCode(this.size) + n) * 31;
        int n3 = (Long.hashCode(this.modified) + n2) * 31;
        int n4 = (Long.hashCode(this.created) + n3) * 31;
        String string2 = this.sharedHandle;
        // A null sharedHandle contributes 0, so two tickets that differ only by a null handle
        // still hash consistently.
        return n4 + (string2 == null ? 0 : string2.hashCode());
    }

	@Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Ticket(path=");
        stringBuilder.append(this.path);
        stringBuilder.append(", scope=");
        stringBuilder.append(this.scope);
        stringBuilder.append(", kind=");
        StringFormat.appendAll(stringBuilder, this.kind, ", name=", this.name, ", size=");
        stringBuilder.append(this.size);
        stringBuilder.append(", modified=");
        stringBuilder.append(this.modified);
        stringBuilder.append(", created=");
        stringBuilder.append(this.created);
        stringBuilder.append(", sharedHandle=");
        stringBuilder.append(this.sharedHandle);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
