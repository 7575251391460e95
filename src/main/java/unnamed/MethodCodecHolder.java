package unnamed;

/** The standard method codec of Flutter channels under another name (MethodCallCodec.INSTANCE). */
public final class MethodCodecHolder {
    public static final MethodCallCodec e = MethodCallCodec.INSTANCE;
}
