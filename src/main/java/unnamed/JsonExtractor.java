/*
 * Maps a key or an entry to a value read from a held JSON object, with the held kind choosing the
 * lookup. Kinds 0 to 7 fetch a nested object or a jobId string by key. Kind 8 turns an entry
 * object into a four-line text summary, and any other kind returns the string form of the raw
 * value under the key. Checked exceptions from the JSON library are rethrown unchanged without
 * being declared.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonExtractor implements FrameHandler {
    public final int kind;
    public final JSONObject json;


    public JsonExtractor(JSONObject json,int kind) {
        this.kind = kind;
        this.json = json;
    }

    @Override
    public final Object apply(Object obj) {
        try {
            switch (this.kind)
            {
                case 0,1:
                    return this.json.getJSONObject((String) obj);
                case 2:
                    // The jobId sits under artifacts and then under the key, so a missing level
                    // throws rather than returning null.
                    return this.json.getJSONObject("artifacts").getJSONObject((String) obj).getString("jobId");
                case 3:
                    return this.json.getJSONObject((String) obj);
                case 4:
                    return this.json.getJSONObject((String) obj);
                case 5:
                    return this.json.getJSONObject((String) obj);
                case 6:
                    return this.json.getJSONObject((String) obj).getString("jobId");
                case 7:
                    return this.json.getJSONObject((String) obj);
                case 8:
                {
                    JSONObject entry = (JSONObject) obj;
                    // A missing media array or mediaIds array is treated as empty, so the summary
                    // still builds with no item names.
                    JSONArray mediaItems = this.json.optJSONArray("media");
                    if (mediaItems == null) {
                        mediaItems = new JSONArray();
                    }

                    JSONArray mediaIds = entry.optJSONArray("mediaIds");
                    if (mediaIds == null) {
                        mediaIds = new JSONArray();
                    }

                    IntSpan idRange = RangeUtils.until(0, mediaIds.length());
                    ArrayList<String> ids = new ArrayList<>(IterableUtils.sizeOrDefault(idRange));
                    IntSpanIterator idIterator = (IntSpanIterator) idRange.iterator();
                    while (idIterator.hasMore) {
                        ids.add(mediaIds.optString(idIterator.nextInt()));
                    }

                    ArrayList<String> libraryItems = new ArrayList<>(IterableUtils.sizeOrDefault(ids));
                    for (String id : ids) {
                        // The whole media list is copied again for each id, and the first item
                        // whose id string matches wins.
                        IntSpan itemRange = RangeUtils.until(0, mediaItems.length());
                        ArrayList<JSONObject> items = new ArrayList<>(IterableUtils.sizeOrDefault(itemRange));
                        IntSpanIterator itemIterator = (IntSpanIterator) itemRange.iterator();
                        while (itemIterator.hasMore) {
                            items.add(mediaItems.getJSONObject(itemIterator.nextInt()));
                        }

                        // First library item whose id matches, or null when it no longer exists
                        JSONObject mediaItem = null;
                        for (JSONObject item : items) {
                            if (Equality.areEqual(item.optString("id"), id)) {
                                mediaItem = item;
                                break;
                            }
                        }

                        // optString yields an empty string, not null, for a missing name, so the
                        // fallback applies only when no item matched.
                        String name = mediaItem != null ? mediaItem.optString("name") : null;
                        if (name == null) {
                            name = "Removed library item";
                        }

                        libraryItems.add(name);
                    }

                    String type = entry.optString("type");
                    String createdAt = entry.optString("createdAt");
                    // Example: ids [a, b] where only a matches an item named Alpha give the third
                    // line "Alpha, Removed library item".
                    return type + " · " + CallerCardController.formatTimestamp(createdAt) + "\n" + entry.optString("title") + "\n" + ListUtils.joinToString(libraryItems, ", ", null, null, null, 62) + "\n" + entry.optString("details");
                }
            }
            {
                // Reached for any kind outside 0 to 8; get throws when the key is absent.
                return this.json.get((String) obj).toString();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
