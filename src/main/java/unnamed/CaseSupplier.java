package unnamed;

import java.math.BigInteger;

/**
 * Lazy value of a SemanticVersion (kind 4): major, minor and patch packed into one number, 32 bits
 * each, so that versions compare by major, then minor, then patch.
 */
public final class CaseSupplier implements Task {
    public final int kind;
    public final Object target;

    public CaseSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object run() {
        SemanticVersion version = (SemanticVersion) this.target;
        return BigInteger.valueOf(version.major).shiftLeft(32)
                .or(BigInteger.valueOf(version.minor)).shiftLeft(32)
                .or(BigInteger.valueOf(version.patch));
    }
}
