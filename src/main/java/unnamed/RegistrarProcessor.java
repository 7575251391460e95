package unnamed;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

/** Turns a registrar into the components to register, e.g. wrapping each factory (CloudAccountManager.C). */
public interface RegistrarProcessor {
    List C(ComponentRegistrar registrar);
}
