package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.axhive.logging.LogFactory;
import com.onesignal.OneSignal;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalModule extends ApplicationModule implements OneSignalHelper.OneSignalExtension {

	/**
	 * Default tag set, all enabled, sent on first start or when the server returns no tags.
	 */
	private static final String[] tagNames = {"breaking_news", "weather", "events", "guests", "giveaways", "contests", "offers"};
	/**
	 * Static map shared by all instances; each initialize overwrites the titles from resources.
	 */
	private static final HashMap<String, String> tagKeyValues = new HashMap<>();

	private Context context;
	private ArrayList<SimpleEntry<String, Boolean>> tags = new ArrayList<SimpleEntry<String, Boolean>>();
	private volatile boolean wasInitialized = false;

	/* Module implementation. */

	@Override
	public void initialize(Object... objects) {

		context = (Context) objects[0];

		tagKeyValues.put("breaking_news", context.getString(R.string.one_signal_breaking_news));
		tagKeyValues.put("weather", context.getString(R.string.one_signal_weather));
		tagKeyValues.put("events", context.getString(R.string.one_signal_events));
		tagKeyValues.put("guests", context.getString(R.string.one_signal_guests));
		tagKeyValues.put("giveaways", context.getString(R.string.one_signal_giveaways));
		tagKeyValues.put("contests", context.getString(R.string.one_signal_contests));
		tagKeyValues.put("offers", context.getString(R.string.one_signal_offers));

		OneSignal.setLogLevel(OneSignal.LOG_LEVEL.INFO, OneSignal.LOG_LEVEL.NONE);
		OneSignal.startInit(context).init();

		LogFactory.get().i(OneSignalModule.class, "request tags");
		// Tags arrive asynchronously; wasInitialized stays false until this callback runs, and
		// callers must not send tags before then or they would overwrite stored values.
		OneSignal.getTags(new OneSignal.GetTagsHandler() {
			@Override
			public void tagsAvailable(JSONObject tags) {

				LogFactory.get().i(OneSignalModule.class, "receive tags");

				// On first start, stored server tags are ignored and replaced with the defaults.
				if(!StationLoaderHelper.isFirstStart(context) && tags != null && tags.length() > 0) {
					jsonToTags(tags);
				} else {
					OneSignalModule.this.tags.clear();
					for(String tagName : tagNames) {
						OneSignalModule.this.tags.add(new SimpleEntry<>(tagName, true));
					}

					sendTags();
				}
				// Set last, so a caller that sees it sees the whole tag list.
				wasInitialized = true;
			}
		});
	}

	@Override
	public String getName() {

		return "OneSignal";
	}

	//region Helpers
	/*
	 *   Helpers.
	 */
	private void jsonToTags(JSONObject json) {

		if(tags == null) {
			tags = new ArrayList<>();
		} else {
			tags.clear();
		}

		final Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			final String key = keys.next();
			// Non-integer values map to -1 and are skipped; only 1 means enabled, so any other
			// number is read as disabled.
			final int value = json.optInt(key, -1);
			if(value != -1) {
				tags.add(new SimpleEntry<>(key, value == 1));
			}
		}
	}

	private JSONObject tagsToJson() {

		JSONObject json = new JSONObject();

		for(SimpleEntry<String, Boolean> tag : tags) {
			try {
				// Tags are sent as 1 or 0, matching what jsonToTags reads back.
				json.put(tag.getKey(), tag.getValue() ? 1 : 0);
			} catch (JSONException e) {
				LogFactory.get().e(OneSignalModule.class, "Fail to put tag to json = " + tag.toString(), e);
			}
		}

		return json;
	}

	//endregion

	//region Helper methods
	/*
	 *   Helper methods.
	 */
	@Override
	public ArrayList<SimpleEntry<String, Boolean>> getTags() {

		// Returns the live list, so changes made by callers are what sendTags later sends.
		return tags;	
	}

	@Override
	public String titleForKey(String key) {

		return tagKeyValues.get(key);
	}

	/**
	 * Returns if module is initialized with data from OneSignal and can be used for
	 * operations with settings.
	 * If returns false, you should never send new tags with sendTags method,
	 * because they will change existing value on OneSignal server.
	 * @return true - can be used, false - wait for module initializing to finish.
	 */
	@Override
	public boolean wasInitialized() {

		return	wasInitialized;
	}

	@Override
	public void sendTags() {

		OneSignal.sendTags(tagsToJson());
	}

	//endregion
}
