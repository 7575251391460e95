// Stands in for the release server at updates.example: /api/v1/release and its package, and the private beta list /api/v1/beta with its candidate downloads, serving what stubs/release publishes.
package unnamed;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the packages that the build makes from the manifests in stubs/release (RELEASE_APK,
 * BETA_APK) with the description in release.json. Size, SHA-256 and the download URL are worked
 * out from the package's bytes, the version from its manifest, and signerSha256 from signer.pem,
 * the certificate the packages are published as signed with. The beta list is answered to the
 * cloud.json user whose Bearer token it gets (401 for another token); only an approved beta
 * application sees the candidate and may download it (403 otherwise).
 */
public final class ReleaseServer {
    public static final File RELEASE_APK = new File("target/release/release.apk");
    public static final File BETA_APK = new File("target/release/beta.apk");
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    public final CloudApiServer cloud;

    public ReleaseServer(CloudApiServer cloud) {
        this.cloud = cloud;
    }

    /** The DER bytes of the release signer's certificate (stubs/release/signer.pem). */
    public static byte[] signerCertificate() {
        try {
            String pem = new String(Files.readAllBytes(new File("stubs/release/signer.pem").toPath()), StandardCharsets.US_ASCII);
            String base64 = pem.substring(pem.indexOf("-----BEGIN CERTIFICATE-----") + 27, pem.indexOf("-----END CERTIFICATE-----"));
            return BaseEncoding.base64().decode(base64.replaceAll("\\s", ""));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/release/signer.pem could not be read", e);
        }
    }

    public static String sha256(byte[] bytes) throws Exception {
        return BaseEncoding.base16().lowerCase().encode(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    public static JSONObject read(String path) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    /** An attribute of the manifest a package was made from. */
    public static String manifest(String manifest, String attribute) throws Exception {
        String text = new String(Files.readAllBytes(new File(manifest).toPath()), StandardCharsets.UTF_8);
        Matcher value = Pattern.compile("\\s" + attribute + "=\"([^\"]*)\"").matcher(text);
        if (!value.find()) {
            throw new IllegalStateException(manifest + " has no " + attribute);
        }
        return value.group(1);
    }

    public void answer(ServerStandIns.Exchange exchange) throws Exception {
        if (!exchange.method.equals("GET")) {
            exchange.error(405, "method_not_allowed");
            return;
        }
        JSONObject published = read("stubs/release/release.json");
        if (exchange.path.equals("/api/v1/release")) {
            byte[] apk = Files.readAllBytes(RELEASE_APK.toPath());
            String manifest = "stubs/release/AndroidManifest.xml";
            exchange.json(200, new JSONObject()
                    .put("packageName", manifest(manifest, "package"))
                    .put("version", manifest(manifest, "android:versionName"))
                    .put("versionCode", Long.parseLong(manifest(manifest, "android:versionCode")))
                    .put("minSdk", Integer.parseInt(manifest(manifest, "android:minSdkVersion")))
                    .put("signerSha256", sha256(signerCertificate()))
                    .put("size", apk.length)
                    .put("sha256", sha256(apk))
                    .put("url", "https://updates.example/releases/" + sha256(apk) + ".apk")
                    .put("releaseNotes", published.getString("releaseNotes")));
            return;
        }
        if (exchange.path.startsWith("/releases/")) {
            byte[] apk = Files.readAllBytes(RELEASE_APK.toPath());
            if (exchange.path.equals("/releases/" + sha256(apk) + ".apk")) {
                exchange.answer(200, APK_TYPE, apk);
            } else {
                exchange.error(404, "not_found");
            }
            return;
        }
        JSONObject user = cloud.userOf(exchange.bearer());
        if (user == null) {
            exchange.error(401, "unauthorized");
            return;
        }
        JSONObject beta = published.getJSONObject("beta");
        JSONObject candidate = beta.getJSONObject("candidate");
        JSONObject application = user.optJSONObject("beta");
        boolean approved = application != null && application.getString("status").equals("approved");
        String download = "https://updates.example/api/v1/beta/candidates/" + candidate.getString("id") + "/downloads/universal";
        byte[] apk = Files.readAllBytes(BETA_APK.toPath());
        if (exchange.path.equals("/api/v1/beta")) {
            JSONArray candidates = new JSONArray();
            if (approved) {
                String manifest = "stubs/release/beta/AndroidManifest.xml";
                candidates.put(new JSONObject()
                        .put("id", candidate.getString("id"))
                        .put("status", "testing")
                        .put("distribution", new JSONObject().put("channel", "direct").put("privateApk", true))
                        .put("packageName", manifest(manifest, "package"))
                        .put("signerSha256", sha256(signerCertificate()))
                        .put("versionCode", Long.parseLong(manifest(manifest, "android:versionCode")))
                        .put("minSdk", Integer.parseInt(manifest(manifest, "android:minSdkVersion")))
                        .put("versionName", manifest(manifest, "android:versionName"))
                        .put("version", candidate.getInt("version"))
                        .put("title", candidate.getString("title"))
                        .put("releaseNotes", candidate.getString("releaseNotes"))
                        .put("downloadMetadata", new JSONObject().put("universal", new JSONObject().put("sha256", sha256(apk)).put("size", apk.length)))
                        .put("downloads", new JSONObject().put("universal", download)));
            }
            exchange.json(200, new JSONObject()
                    .put("actorId", user.getString("id"))
                    .put("application", application == null ? new JSONObject().put("status", "none") : new JSONObject()
                            .put("status", application.getString("status"))
                            .put("playAccountEmail", user.getString("email"))
                            .put("consentVersion", application.getString("consentVersion")))
                    .put("consent", new JSONObject().put("version", beta.getString("consentVersion")))
                    .put("candidates", candidates));
        } else if (exchange.url.toString().equals(download)) {
            if (!approved) {
                exchange.error(403, "forbidden");
                return;
            }
            exchange.answer(200, APK_TYPE, apk);
            exchange.responseHeaders.put("etag", "\"" + sha256(apk) + "\"");
        } else {
            exchange.error(404, "not_found");
        }
    }
}
