/*
 * Prepares app-wide state at process start: the assistant runtime receives the application context
 * first, then analytics collection is enabled.
 */
package com.belnolia.belnolia_crm;

import android.app.Application;

import unnamed.AnalyticsConsentManager;
import unnamed.AssistantRuntime;

public final class CrmApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AssistantRuntime.INSTANCE.initContext(this);
		AnalyticsConsentManager.INSTANCE.enableCollection(this);
	}

}
