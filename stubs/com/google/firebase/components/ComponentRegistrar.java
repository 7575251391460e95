// Stand-in for Firebase's component registrar interface: a library lists its components here.
package com.google.firebase.components;

import java.util.List;

/** getComponents returns the library's components ({@code unnamed.RegistrarComponent} values). */
public interface ComponentRegistrar {
    List getComponents();
}
