/*
 * Two-argument function whose behavior is chosen by kind, with payload holding its state. Kind 0
 * collects document relationships that pass path checks from XML start elements into a map of Id
 * to Target. Kind 1 folds coroutine context elements to check that a flow emits from its
 * collector's coroutine. Any other kind finds the next occurrence of any of a set of characters.
 * Each kind casts payload and both arguments to its own types, so a mismatched kind and payload
 * fails with ClassCastException.
 */
package unnamed;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.xml.sax.Attributes;

public final class TwoArgDispatchFunction implements Function2 {
    public final int kind;
    public final Serializable payload;

    public TwoArgDispatchFunction(int i, Serializable serializable) {
        this.kind = i;
        this.payload = serializable;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.payload;
                String str = (String) obj;
                Attributes attributes = (Attributes) obj2;
                str.getClass();
                attributes.getClass();
                // Elements other than Relationship, and relationships with TargetMode External,
                // pass without checks.
                if (!str.equals("Relationship") || Equality.equal(attributes.getValue("TargetMode"), "External")) {
                    return Unit.INSTANCE;
                }
                String value = attributes.getValue("Id");
                // A missing Id or Target throws document_relationship_missing.
                if (value == null) {
                    CheckFailures.error("document_relationship_missing");
                    return null;
                }
                String value2 = attributes.getValue("Target");
                if (value2 == null) {
                    CheckFailures.error("document_relationship_missing");
                    return null;
                } else if (linkedHashMap.containsKey(value) || KotlinTextUtils.containsChar(value2, '\\') || (value2.length() > 0 && RangeUtils.charEquals(value2.charAt(0), '/', false))) {
                    // Duplicate ids, backslashes and absolute targets are refused.
                    MethodCallHandler.throwIllegalArgumentMessage("unsafe_document_relationship");
                    return null;
                } else {
                    // A target such as "media/image1.png" is stored; "../doc.xml" is refused here
                    // for its ".." segment, and "/doc.xml" is refused above for its leading slash.
                    List split = KotlinTextUtils.split(value2, new char[]{'/'}, 6);
                    if (!split.isEmpty()) {
                        Iterator it = split.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (Equality.equal((String) it.next(), "..")) {
                                MethodCallHandler.throwIllegalArgumentMessage("unsafe_document_relationship");
                                return null;
                            }
                        }
                    }
                    // Accepted entries keep document order because the map is a LinkedHashMap.
                    linkedHashMap.put(value, value2);
                    return Unit.INSTANCE;
                }
            }
            case 1: {
                SafeFlowCollector safeFlowCollector = (SafeFlowCollector) this.payload;
                int intValue = (Integer) obj;
                ContextElement element = (ContextElement) obj2;
                // Each element adds 1 when it matches the collector's element under the same key;
                // the Job key is compared by ancestry instead of identity.
                ContextKey key = element.getKey();
                ContextElement collectElement = safeFlowCollector.collectContext.elementFor(key);
                if (key == CloudAccountManager.jobKey) {
                    CoroutineJob collectJob = (CoroutineJob) collectElement;
                    CoroutineJob emissionParent = null;
                    CoroutineJob job = (CoroutineJob) element;
                    // Walk up through scoped coroutines to the nearest job that is not one.
                    while (job != null) {
                        if (job == collectJob || !(job instanceof ScopedCoroutine)) {
                            emissionParent = job;
                            break;
                        }
                        ScopedCoroutine scopedCoroutine = (ScopedCoroutine) job;
                        ParentHandle parentHandle = (ParentHandle) JobFields.parentHandle.get(scopedCoroutine);
                        // A scoped job without a parent handle ends the walk with null, which then
                        // fails the check below unless the collector has no job.
                        if (parentHandle != null) {
                            job = parentHandle.getParent();
                            continue;
                        }
                        job = null;
                    }
                    if (emissionParent != collectJob) {
                        // The message names the job the walk stopped at and the collector's job.
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                + emissionParent + ", expected child of " + collectJob
                                + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                .toString());
                    }
                    // The job key counts only when the collector has a job.
                    if (collectJob != null) {
                        intValue++;
                    }
                } else if (element != collectElement) {
                    // Integer.MIN_VALUE marks a mismatch, and later increments leave the total
                    // negative.
                    intValue = Integer.MIN_VALUE;
                } else {
                    intValue++;
                }
                return intValue;
            }
            default: {
                char[] cArr = (char[]) this.payload;
                CharSequence charSequence = (CharSequence) obj;
                int intValue = ((Integer) obj2).intValue();
                charSequence.getClass();
                // The search starts at the given index and is case-sensitive; for example payload
                // {',', ';'} on "a,b;c" from index 2 gives the pair (3, 1), index and length 1,
                // and no match gives null.
                int indexOfAny = KotlinTextUtils.indexOfAny(charSequence, cArr, intValue, false);
                if (indexOfAny >= 0) {
                    return new Pair(Integer.valueOf(indexOfAny), Integer.valueOf(1));
                }
                return null;
            }
        }
    }
}
