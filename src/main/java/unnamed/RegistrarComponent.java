package unnamed;

import java.util.Set;

/**
 * Obfuscated name of {@link ComponentSpec}; a..g are the seven constructor values in order (f is
 * the factory).
 */
public final class RegistrarComponent extends ComponentSpec {
    public final String a;
    public final Set b;
    public final Set c;
    public final int d;
    public final int e;
    public final InstanceFactory f;
    public final Set g;

    public RegistrarComponent(String a, Set b, Set c, int d, int e, InstanceFactory f, Set g) {
        super(a, b, c, d, e, f, g);
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
