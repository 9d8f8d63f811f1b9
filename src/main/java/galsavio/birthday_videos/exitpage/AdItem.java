package galsavio.birthday_videos.exitpage;

/**
 * Fields mirror the cached JSON keys; packageName is derived from appLink and not stored.
 */
class AdItem {
	String appName;
	String localUrl;
	String appLink;
	String packageName;
	String iconUrl; // remote icon, used when there is no local copy
	int    version = 0;
}
