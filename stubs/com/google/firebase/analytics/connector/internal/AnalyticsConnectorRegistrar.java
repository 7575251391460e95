// Stand-in for Firebase Analytics' connector registrar: the connector is the on-device measurement tracker; nothing is sent.
package com.google.firebase.analytics.connector.internal;

import android.content.Context;

import com.google.firebase.components.ComponentRegistrar;

import java.util.Collections;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.AppMeasurementRuntime;
import unnamed.ComponentProvider;
import unnamed.Dependency;
import unnamed.RemoteFlag;
import unnamed.ScopeKey;
import unnamed.RegistrarComponent;

/**
 * Registers one component, the analytics connector, keyed by AnalyticsTracker and built by a
 * RemoteFlag factory, which calls zza. It needs the Context component.
 */
public final class AnalyticsConnectorRegistrar implements ComponentRegistrar {
    @Override
    public List getComponents() {
        RegistrarComponent connector = new RegistrarComponent("analytics-connector", Collections.singleton(ScopeKey.of(AnalyticsTracker.class)),
                Collections.singleton(Dependency.required(Context.class)), 0, 0, new RemoteFlag(0), Collections.emptySet());
        return Collections.singletonList(connector);
    }

    /** The tracker of the process's measurement runtime; the events it records stay on the device. */
    public static Object zza(ComponentProvider container) {
        Context context = (Context) container.get(Context.class);
        return AppMeasurementRuntime.getInstance(context).tracker;
    }
}
