/*
 * Turns a broadcast describing a tapped slider or current-track item into navigation. The receiver
 * is built with the hosting BaseActivity, from which it gets a ParserFactory, and it builds one
 * UriContentController that is reused for every broadcast. On each broadcast it switches to that
 * activity's UI thread, logs an optional analytics event and turns missing text extras into empty
 * strings. It then picks a branch by the action_type extra: web variants go through the controller
 * or open a web screen, while audio, video and episode actions build an Intent with extras for a
 * player screen.
 */
package com.mirabex.tunekast3.activities.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mirabex.tunekast3.activities.BaseActivity;
import com.mirabex.tunekast3.activities.EpisodeActivity;
import com.mirabex.tunekast3.activities.SongInfoActivity;
import com.mirabex.tunekast3.activities.VideoActivity;
import com.mirabex.tunekast3.activities.WebContentActivity;
import com.mirabex.tunekast3.activities.WebControlsActivity;
import com.mirabex.tunekast3.activities.WebInfoActivity;
import com.mirabex.tunekast3.activities.YoutubeEpisodeActivity;
import com.mirabex.tunekast3.models.AdInterstitialData;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.parsers.AdInterstitialDataParser;
import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.DownloadsAudioIdGenerator;
import com.axhive.utils.StringUtils;

import roboguice.RoboGuice;

public class SliderOrCurrentMasterBroadcastReceiver extends
		BroadcastReceiver {
	/**
	 * Host activity, used as the Context for every launched Intent and as the source of analytics,
	 * HTTP utils and the handler wrapper.
	 */
	private BaseActivity activity;
	private UriContentController uriContentController;
	private ParserFactory parserFactory;

	public SliderOrCurrentMasterBroadcastReceiver(BaseActivity activity) {
		this.activity = activity;
		// Resolved from the RoboGuice injector of the application context, so parsers come from
		// that injector rather than being constructed here.
		this.parserFactory = RoboGuice.getInjector(activity.getApplicationContext()).getInstance(ParserFactory.class);
		// One controller per receiver, shared by all web branches; each of those branches sets
		// resloverHttp explicitly before calling resloverUrl.
		uriContentController = new UriContentController(true, true, false, WebControlsActivity.class, "content_url", null, null, activity.getMirabexHttpUtils(), activity.getHandlerWrapper());
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// All work, including reading extras and starting activities, runs on the host activity's
		// UI thread, reading the final intent captured by the Runnable.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String action = intent.getStringExtra("action_type"); // action to use for this track
				String actionUrl = intent.getStringExtra("action_url");

				String analyticEvent = intent.getStringExtra("com.mirabex.KBCYFM.EXTRA_ANALYTIC_EVENT");
				// Analytics fire before and independently of the action check, so a broadcast with
				// no action still records its event.
				if (!TextUtils.isEmpty(analyticEvent)) {
					activity.getAnalyticsHelper().event(analyticEvent);
				}

				String additionalName = intent.getStringExtra("LINE_ADDITONAL_NAME");
				// Each optional text extra becomes "" when null or empty, so the later setters and
				// putExtra calls never receive null.
				if (StringUtils.isEmpty(additionalName)) {
					additionalName = "";
				}
				String additionalDesc = intent.getStringExtra("LINE_ADDITONAL_DESCRIPTION");
				if (StringUtils.isEmpty(additionalDesc)) {
					additionalDesc = "";
				}
				// used as the title of the next screen
				String title = intent.getStringExtra("line3");
				if (StringUtils.isEmpty(title)) {
					title = "";
				}
				String podcastUid = intent.getStringExtra("podcast_id");
				if (StringUtils.isEmpty(podcastUid)) {
					podcastUid = "";
				}
				String nextScreenUrl = intent.getStringExtra("next_screen_url");
				if (StringUtils.isEmpty(nextScreenUrl)) {
					nextScreenUrl = "";
				}
				String imgUrl = intent.getStringExtra("img_url");
				if (StringUtils.isEmpty(imgUrl)) {
					imgUrl = "";
				}
				String imgMd5 = intent.getStringExtra("img_md5");
				if (StringUtils.isEmpty(imgMd5)) {
					imgMd5 = "";
				}
				// Both the action and its URL must be non-empty; otherwise, or for an action
				// matching no branch, the broadcast ends after the analytics step without
				// navigating.
				if (StringUtils.isNotEmpty(action)
						&& StringUtils.isNotEmpty(actionUrl)) {
					Intent nxtActivity = new Intent();
					
					// The controller-based web variants differ only in the activity class and
					// extra keys handed to it; web1 and webview take identical paths.
					if (action.equals("web")) {
						uriContentController.resloverHttp(true)
							.webActiviy(WebInfoActivity.class, "content_url")
							.resloverUrl(actionUrl, activity);
					} else if (action.equals("web1")) {
						uriContentController.resloverHttp(true)
						.webActiviy(WebControlsActivity.class, "content_url")
						.resloverUrl(actionUrl, activity);
					} else if (action.equals("webview")) {
						uriContentController.resloverHttp(true)
								.webActiviy(WebControlsActivity.class, "content_url")
								.resloverUrl(actionUrl, activity);
					} else if (action.equals("web2")) {
						uriContentController.resloverHttp(true)
								.setWebActiviy(WebContentActivity.class, "content_url",  "content_title", title)
								.resloverUrl(actionUrl, activity);
					} else if (action.equals("web3")) {
						// web3 turns resloverHttp off and, if resloverUrl returns false, falls
						// back to the system browser.
						uriContentController.resloverHttp(false);
						boolean success = uriContentController.resloverUrl(actionUrl, activity);
						if (!success) {
							if (!actionUrl.startsWith("http://") && !actionUrl.startsWith("https://")) {
								actionUrl = "http://" + actionUrl;
							}
							MirabexAppUtils.openBrowser(activity, actionUrl);	
						}
					} else if(action.equalsIgnoreCase("web4")){
						// Only this action is compared case-insensitively, so WEB4 or Web4 also
						// land here; it skips the controller and opens the web screen directly
						// with the title and URL.
						nxtActivity.setClass(activity, WebControlsActivity.class);
						nxtActivity.setPackage(activity.getPackageName());
						nxtActivity.putExtra("content_title", title);
						nxtActivity.putExtra("content_url", actionUrl);
						MirabexAppUtils.openActivity(activity, WebControlsActivity.class,
								nxtActivity);
					} else if (action.equals("normal")
							|| action.equals("song_info")) {
						nxtActivity.putExtra("nxt_scrn_url", actionUrl);
						nxtActivity.putExtra("nxt_scrn_title", title);
						nxtActivity.setClass(activity,
								SongInfoActivity.class);
						nxtActivity.setPackage(activity.getPackageName());
						MirabexAppUtils.openActivity(activity,
								SongInfoActivity.class, nxtActivity);
					} else if (action.equals("external")) {
						// Hands the URL to whatever app handles ACTION_VIEW for it; if no app
						// handles it, startActivity throws ActivityNotFoundException.
						nxtActivity.setAction(Intent.ACTION_VIEW);
						nxtActivity.setData(Uri.parse(actionUrl));
						activity.startActivity(nxtActivity);
					} else if (action.equals("audio")
							|| action.equals("play_audio")) {

						final String titleSong = intent
								.getStringExtra("line1");
						String artistSong = intent
								.getStringExtra("line2");
						String newSong = intent.getStringExtra("line3");
						artistSong = artistSong != null ? artistSong : "";
						newSong = newSong != null ? newSong : "";

						// line1 maps to the podcast title, line2 to the episode title and line3 to
						// the description, each "" when absent; line3 is the same extra already
						// read as title.
						Episode episode = new Episode();
						episode.setPodcastTitle(titleSong != null ? titleSong : "");
						episode.setEpisodeTitle(artistSong != null ? artistSong : "");
						episode.setEpisodeDescription(newSong != null ? newSong : "");
						episode.setAudioUrl(actionUrl);

						String guid = intent.getStringExtra("item_id");
						// The id is item_id when present, otherwise one generated from the audio
						// URL.
						episode.setId(TextUtils.isEmpty(guid) ? DownloadsAudioIdGenerator.generateIdFrom(actionUrl) : guid);
						
						nxtActivity.setClass(activity, EpisodeActivity.class);
						nxtActivity.setPackage(activity.getPackageName());

						// Image height, width and track name are set to "" because this receiver
						// reads no extras for them.
						DownloadItem item = new DownloadItem();

						item.setPodcastId(podcastUid);
						item.setPodcastUrl(nextScreenUrl);
						item.setEpisode(episode);
						item.setPodcastImgUrl(imgUrl);
						item.setPodcastImgMd5(imgMd5);
						item.setPodcastImgHeight("");
						item.setPodcastImgWidth("");
						item.setPodcastName(additionalName);
						item.setPodcastDescription(additionalDesc);
						item.setTrackName("");

						String podcastPreRollVideoParameters = intent.getStringExtra("EXTRA_PODCAST_PRE_ROLL_VIDEO_PARAMS");
						// Pre-roll video parameters are parsed into AdInterstitialData only when
						// present; otherwise that field is left unset.
						if (!TextUtils.isEmpty(podcastPreRollVideoParameters)) {
							AdInterstitialDataParser parser = (AdInterstitialDataParser) parserFactory.getParser(AdInterstitialData.class);
							item.setAdInterstitialData(parser.parse(podcastPreRollVideoParameters));
						}

						String preRollAudioUrl = intent.getStringExtra("EXTRA_PODCAST_PRE_ROLL_AUDIO_URL");
						item.setPodcastPreRollAudioUrl(preRollAudioUrl);

						// When absent, the pre-roll state defaults to -1 and the interval to 0.
						int preRollState = intent.getIntExtra("EXTRA_PODCAST_PRE_ROLL_STATE", -1);
						item.setPodcastPreRollAudioVideoState(preRollState);

						int interval = intent.getIntExtra("EXTRA_PODCAST_PRE_ROLL_VIDEO_INTERVAL", 0);
						item.setPodcastPreRollVideoPeriod(interval);

						// The whole DownloadItem is sent as one serialized string, keyed by the
						// class's simple name, DownloadItem.
						nxtActivity.putExtra("EXTRA_USE_DOWNLOADS", false);
						nxtActivity.putExtra("EXTRA_DISABLE_NEXT_PREV_EPISODE", true);
						DownloadItemParser parser = (DownloadItemParser) parserFactory.getParser(DownloadItem.class);
						String itmString = parser.serialize(item, null).toString();
						nxtActivity.putExtra(DownloadItem.class.getSimpleName(), itmString);

						MirabexAppUtils.openActivity(activity, EpisodeActivity.class, nxtActivity);
					} else if (action.equals("video")
							|| action.equals("media") 
							|| action.equals("play_video")) {
						nxtActivity.putExtra("finish_on_completion", true);

						// Pre-roll parameters are forwarded as the raw string, unlike the audio
						// branch, which parses them.
						String preRollVideoParameters = intent.getStringExtra("EXTRA_PODCAST_PRE_ROLL_VIDEO_PARAMS");
						if (!TextUtils.isEmpty(preRollVideoParameters)) {
							nxtActivity.putExtra("PREROLL_VIDEO_PARAMETERS", preRollVideoParameters);
						}

						// State and interval are forwarded only when the state extra exists, so
						// the interval is never sent alone; a missing interval then becomes 0.
						if (intent.hasExtra("EXTRA_PODCAST_PRE_ROLL_STATE")) {
							int preRollState = intent.getIntExtra("EXTRA_PODCAST_PRE_ROLL_STATE", -1);
							nxtActivity.putExtra("PREROLL_VIDEO_TYPE", preRollState);

							int interval = intent.getIntExtra("EXTRA_PODCAST_PRE_ROLL_VIDEO_INTERVAL", 0);
							nxtActivity.putExtra("PREROLL_VIDEO_RESET_TIMEOUT", interval);
						}

						nxtActivity.setClass(activity, VideoActivity.class);
						nxtActivity.setPackage(activity.getPackageName());
						MirabexAppUtils.openActivity(activity,
								EpisodeActivity.class, nxtActivity);
					} else if(action.equals("video_episode")) {
						// The action_guid extra, possibly null, becomes the video id; actionUrl
						// only has to be non-empty here and is not forwarded.
						String guid = intent.getStringExtra("action_guid");
						nxtActivity.putExtra("EXTRA_VIDEO_ID", guid);
						nxtActivity.putExtra("EXTRA_NEED_TO_SHOW_AD_VIDEO", true);
						nxtActivity.setClass(activity, YoutubeEpisodeActivity.class);
						nxtActivity.setPackage(activity.getPackageName());
						MirabexAppUtils.openActivity(activity,
								YoutubeEpisodeActivity.class, nxtActivity);
					}

				}
			}
		});
	}
}
