/*
 * Immutable value describing one beta release candidate. It covers the candidate id and revision,
 * the app metadata, the downloadable variant with its size and SHA-256, and the notes.
 * getDownloadPath builds the API path from the id and the variant. toParameterMap exposes every
 * field plus two fixed entries. equals, hashCode and toString all cover the same twelve fields.
 */
package unnamed;

import java.util.Map;

public final class Release {
    public final String candidateId;
    public final long revision;
    public final String title, version; public final long versionCode;
    public final int minSdk; public final String packageName, signerSha256, variant;
    public final long size; public final String sha256, releaseNotes;
    /**
     * Arguments follow the field declaration order; equals and hashCode call methods on every
     * String field, so none may be null.
     */
    public Release(String c, long r, String ti, String v, long vc, int min, String p, String s, String va, long sz, String h, String n) { candidateId=c; revision=r; title=ti; version=v; versionCode=vc; minSdk=min; packageName=p; signerSha256=s; variant=va; size=sz; sha256=h; releaseNotes=n; }

    /**
     * For example, candidateId "c1" with variant "arm64" gives
     * /api/v1/beta/candidates/c1/downloads/arm64.
     */
    public final String getDownloadPath() { return "/api/v1/beta/candidates/" + candidateId + "/downloads/" + variant; }
    /**
     * revision is published under the key candidateVersion. Every map also gets distribution
     * "direct" and privateBeta true, whatever the fields hold.
     */
    public final Map toParameterMap() { return MapUtils.mapOf(new Pair[] { new Pair("candidateId", candidateId), new Pair("candidateVersion", revision), new Pair("title", title), new Pair("version", version), new Pair("versionCode", versionCode), new Pair("minSdk", minSdk), new Pair("packageName", packageName), new Pair("signerSha256", signerSha256), new Pair("variant", variant), new Pair("size", size), new Pair("sha256", sha256), new Pair("releaseNotes", releaseNotes), new Pair("distribution", "direct"), new Pair("privateBeta", Boolean.TRUE) }); }
    public final boolean equals(Object o) { return this == o || (o instanceof Release && candidateId.equals(((Release) o).candidateId) && revision == ((Release) o).revision && title.equals(((Release) o).title) && version.equals(((Release) o).version) && versionCode == ((Release) o).versionCode && minSdk == ((Release) o).minSdk && packageName.equals(((Release) o).packageName) && signerSha256.equals(((Release) o).signerSha256) && variant.equals(((Release) o).variant) && size == ((Release) o).size && sha256.equals(((Release) o).sha256) && releaseNotes.equals(((Release) o).releaseNotes)); }
    public final int hashCode() {
        // Fields are folded in declaration order, multiplying the running value by 31 between
        // them; hashWith takes the String fields with the same multiplier, and releaseNotes is
        // added last with no final multiply.
        int result = candidateId.hashCode() * 31;
        result = DataClassSupport.hashWith(DataClassSupport.hashWith((Long.hashCode(revision) + result) * 31, 31, title), 31, version);
        result = (Long.hashCode(versionCode) + result) * 31;
        result = DataClassSupport.hashWith(DataClassSupport.hashWith(DataClassSupport.hashWith((Integer.hashCode(minSdk) + result) * 31, 31, packageName), 31, signerSha256), 31, variant);
        result = DataClassSupport.hashWith((Long.hashCode(size) + result) * 31, 31, sha256);
        return releaseNotes.hashCode() + result;
    }
    public final String toString() {
        // The id is labelled "id", not candidateId; appendAll writes its pieces in the order
        // given, so the text reads field by field.
        StringBuilder builder = new StringBuilder("Release(id=");
        builder.append(candidateId);
        builder.append(", revision=");
        builder.append(revision);
        DataClassSupport.appendAll(builder, ", title=", title, ", version=", version);
        builder.append(", versionCode=");
        builder.append(versionCode);
        builder.append(", minSdk=");
        builder.append(minSdk);
        builder.append(", packageName=");
        builder.append(packageName);
        builder.append(", signerSha256=");
        DataClassSupport.appendAll(builder, signerSha256, ", variant=", variant, ", size=");
        return builder.append(size).append(", sha256=").append(sha256).append(", releaseNotes=").append(releaseNotes).append(")").toString();
    }
}
