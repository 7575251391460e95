/*
 * Static checks for beta update requests and download results. Each reports failure through
 * MethodCallHandler.throwCustomError with a short error code, except the HTTP status check, which
 * throws BetaUpdateException. validateRequest checks the shape of an action's argument map and
 * then checks its id through requireReviewId. The remaining helpers vet single values, response
 * metadata and the headers of a downloaded file.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public abstract class ReviewValidator {

    public static final Set<String> UPDATE_ACTIONS=ArraySets.setOf(new String[]{"prepareBetaUpdate","startBetaUpdate","betaUpdateStatus","cancelBetaUpdate","installBetaUpdate"});
    /**
     * Lowercase hex id in 8-4-4-4-12 groups; uppercase letters do not match.
     */
    public static final SerializablePattern REVIEW_ID_PATTERN =new SerializablePattern("[a-f0-9]{8}(-[a-f0-9]{4}){3}-[a-f0-9]{12}");
    /**
     * 64 lowercase hex characters, the length of a hex SHA-256 digest.
     */
    public static final SerializablePattern SHA256_PATTERN=new SerializablePattern("[a-f0-9]{64}");

    public static void validateRequest(String action, Map<?, ?> arguments) {
        Set<String> commonKeys = ArraySets.setOf(new String[]{"expectedUserId","expectedWorkspaceId","scopeId"});

        Set<String> expectedKeys;
        switch (action)
        {
            case "prepareBetaUpdate":
                expectedKeys=LocalizedText.singletonSet("candidateId");
                break;
            case "startBetaUpdate","installBetaUpdate":
                expectedKeys=ArraySets.setOf(new String[]{"reviewId","confirmed"});
                break;
            case "betaUpdateStatus","cancelBetaUpdate":
                expectedKeys=LocalizedText.singletonSet("reviewId");
                break;
            default:
                // Unknown actions are rejected; the return runs only if the error call returns.
                MethodCallHandler.throwCustomError("invalid_review");
                return;
        }

        // Example: startBetaUpdate needs exactly expectedUserId, expectedWorkspaceId, scopeId,
        // reviewId and confirmed; one extra or one missing key fails the equality test below.
        Set<String> expectedKey=ArraySets.plus(commonKeys,expectedKeys);
        if (!ListUtils.toSet(arguments.keySet()).equals(expectedKey) || !(arguments.get("scopeId") instanceof String))
        {
            MethodCallHandler.throwCustomError("invalid_review");
            return;
        }

        String scope=(String) arguments.get("scopeId");
        // Only start and install carry confirmed, and it must be Boolean.TRUE, so false or the
        // string "true" is rejected.
        if (!SHA256_PATTERN.matches2(scope) || !(arguments.get("expectedUserId") instanceof String) || !(arguments.get("expectedWorkspaceId") instanceof String) || expectedKeys.contains("confirmed") && !Equality.areEqual(arguments.get("confirmed"), Boolean.TRUE)) {
            MethodCallHandler.throwCustomError("invalid_review");
            return;
        } else {
            // The candidateId of prepareBetaUpdate must have the same shape as a review id.
            requireReviewId(arguments.get(action.equals("prepareBetaUpdate") ? "candidateId" : "reviewId"));
        }

    }

    /**
     * Non-strings and strings not matching the id pattern both fail; on success the same string is
     * returned.
     */
    public static String requireReviewId(Object value) {
        String id = value instanceof String ? (String) value : null;
        if (id != null && REVIEW_ID_PATTERN.matches2(id)) {
            return id;
        }
        MethodCallHandler.throwCustomError("invalid_review");
        return null;
    }

    public static Set<String> updateActions() {
        return UPDATE_ACTIONS;
    }

    /** The beta update method names that the bridge routes here (the same as updateActions). */
    public static Set<String> methods() {
        return updateActions();
    }

    public static void verifyDownload(Release release,long contentLength,String etag,String contentType)
    {
        boolean isValid=true;
        boolean condition1=contentLength != release.size;
        // Passes only when the length equals release.size, the ETag is the release's sha256 in
        // double quotes, and the content type, stripped of parameters and whitespace, is the APK
        // MIME type. "application/vnd.android.package-archive; charset=binary" passes, and a null
        // type fails.
        if ((!condition1) && (Equality.areEqual(etag,"\"" + release.sha256 + "\"")) && (Equality.areEqual(contentType != null ? KotlinTextUtils.trim(KotlinTextUtils.substringBefore(contentType,';')).toString() : null,"application/vnd.android.package-archive")));
        else  isValid=false;
        if (!isValid) MethodCallHandler.throwCustomError("verification_failed");
    }

    public static long requireLong(Object value,long min,long max)
    {
        Number number = value instanceof Number ? (Number) value : null;
        if (number != null) {
            long longValue = number.longValue();
            // The doubleValue test rejects fractions: 2.5 gives longValue 2 but doubleValue 2.5,
            // so it fails even when 2 is in range.
            if (min <= longValue && longValue <= max && number.doubleValue() == longValue) {
                return longValue;
            }
            MethodCallHandler.throwCustomError("metadata_unavailable");
            return 0L;
        }
        MethodCallHandler.throwCustomError("metadata_unavailable");
        return 0L;
    }

    public static Map<?, ?> requireMap(Object value)
    {
        Map<?,?> map=value instanceof Map ? (Map<?,?>) value : null;
        if (map != null) {
            return map;
        }
        MethodCallHandler.throwCustomError("metadata_unavailable");
        return null;
    }

    /**
     * Example traces: 200 returns, 401 and 403 give approval_required, 429 gives try_later, 404,
     * 409 and 410 give candidate_unavailable, and 500 gives network_unavailable.
     */
    public static void checkHttpStatus(int code)
    {
        String error;
        label44:
        {
            if (code != 200)
            {
                if (code != 401)
                {
                    if (code == 429)
                    {
                        error = "try_later";
                        break label44;
                    }

                    if (code != 403) {
                        if (code != 404 && code != 409 && code != 410) {
                            error = "network_unavailable";
                            break label44;
                        }
                    }
                    else
                    {
                        error = "approval_required";
                        break label44;
                    }
                }
                else
                {
                    error = "approval_required";
                    break label44;
                }

                // Reached only for 404, 409 and 410.
                error = "candidate_unavailable";
            } else {
                return;
            }
        }

        throw new BetaUpdateException(error);
    }

    public static String requireString(int maxLength,Object value)
    {
        String result = null;
        if (value instanceof String) {
            String string = (String) value;
            int length = string.length();

            boolean valid = true;
            // Empty strings and strings longer than maxLength fail, as do any with a control
            // character such as a newline or tab.
            if (!(1 <= length && length <= maxLength)) {
                valid = false;
            } else {
                int index = 0;
                while (index < string.length()) {
                    if (Character.isISOControl(string.charAt(index))) {
                        valid = false;
                        break;
                    }
                    index++;
                }
            }

            if (valid) {
                result = string;
            }
        }
        if (result != null) {
            return result;
        }
        MethodCallHandler.throwCustomError("metadata_unavailable");
        return null;
    }


}
