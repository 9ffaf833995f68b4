/*
 * Bridges the app module lifecycle to the comScore Analytics SDK. initialize stores the context,
 * publisher ID and app name. start registers the publisher configuration and starts the SDK. The
 * pause, resume and UX activity callbacks forward to Analytics only after start has succeeded, and
 * until then they only log. The shared initialized flag enforces that order: initialize clears it,
 * start sets it, and start clears it again if startup throws.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.axhive.logging.LogFactory;
import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import java.util.HashMap;

/**
 * comscore module
 */
public class ComScoreModule extends ApplicationModule implements ComScoreHelper.ComScoreExtention {

	private Context context;

	private boolean initialized;

	private String publisherId;
	private String appName;

	@Override
	public void initialize(Object... objects) {

		// Arguments are positional: a Context, then the publisher ID, then the app name. Fewer
		// than three throw ArrayIndexOutOfBoundsException, and other types throw
		// ClassCastException.
		context = (Context) objects[0];
		MirabexHttpUtils.updateUserAgent(context, null);
		initialized = false;
		publisherId = (String) objects[1];
		appName = (String) objects[2];
		LogFactory.get().i(ComScoreModule.class, "comScore: Initialize");
	}

	@Override
	public void onPause(Context context) {

		super.onPause(context);
		if(initialized) {
			Analytics.notifyExitForeground();
			LogFactory.get().i(ComScoreModule.class, "comScore: Pause");
		} else {
			LogFactory.get().i(ComScoreModule.class, "comScore: ignore onPause, not initialized");
		}
	}

	@Override
	public void onResume(Context context) {

		super.onResume(context);
		if(initialized) {
			Analytics.notifyEnterForeground();
			LogFactory.get().i(ComScoreModule.class, "comScore: resume");
		} else {
			LogFactory.get().i(ComScoreModule.class, "comScore: ignore onResume, not initialized");
		}
	}

	@Override
	public void onUxInactive() {

		if(initialized) {
			Analytics.notifyUxInactive();
			LogFactory.get().i(ComScoreModule.class, "comScore: uxInactive");
		} else {
			LogFactory.get().i(ComScoreModule.class, "comScore: ignore onUxInactive, not initialized");
		}
	}

	@Override
	public void onUxActive() {

		if(initialized) {
			Analytics.notifyUxActive();
			LogFactory.get().i(ComScoreModule.class, "comScore: uxActive");
		} else {
			LogFactory.get().i(ComScoreModule.class, "comScore: ignore onUxActive, not initialized");
		}
	}

	@Override
	public void start(boolean canCount) {

		// Set before the setup work and cleared in the catch, so lifecycle forwarding is enabled
		// only when every configuration step and Analytics.start return normally.
		initialized = true;
		try {
			final HashMap<String, String> persistentLabels = new HashMap<>();
			// The cs_ucfr persistent label carries the consent passed in: canCount true sends "1"
			// and false sends "0".
			persistentLabels.put("cs_ucfr", canCount ? "1" : "0");
			PublisherConfiguration myPublisherConfig = new PublisherConfiguration.Builder()
					.publisherId(publisherId)
					.persistentLabels(persistentLabels)
					.build();
			Analytics.getConfiguration().addClient(myPublisherConfig);
			Analytics.getConfiguration().setApplicationName(appName);
			Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(20501);
			Analytics.getConfiguration().setUsagePropertiesAutoUpdateInterval(60);
			Analytics.start(context);
		} catch (Throwable e) {
			LogFactory.get().e(ComScoreModule.class, "comScore: start fail, error:", e);
			initialized = false;
		}
	}

	@Override
	public String getName() {

		return "ComScore";
	}
}
