package unnamed;

/**
 * Each array is in ascending order. SHARED_ATTRS reuses ids from APP_ATTRS and MIXED_ATTRS.
 */
public abstract class AttrIds {
    public static final int[] APP_ATTRS = {2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719};
    public static final int[] MIXED_ATTRS = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968710, 2130968720, 2130968721, 2130968722, 2130968874};
    public static final int[] SHARED_ATTRS = {2130968718, 2130968719, 2130968721};
    /** Attributes of a provider font-family element. */
    public static final int[] attrGroupA = APP_ATTRS;
    /** Attributes of a font element. */
    public static final int[] attrGroupB = MIXED_ATTRS;
    /** Attributes of a fallback element. */
    public static final int[] attrGroupC = SHARED_ATTRS;
}
