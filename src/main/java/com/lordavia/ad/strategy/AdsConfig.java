/*
 * Holds the ad configuration: placements with their display strategies, app ids, the networks
 * allowed for analysis, and an update cycle. getSampleAdConfiguration builds a fixed default for
 * ten positions, each with a "normal" strategy and one display whose type comes from the position
 * name. updateStrategyDisplay and addStrategyDisplay replace a placement's displays from a compact
 * key:value string. string2AdDisplays turns that string into AdDisplay objects through Gson.
 */
package com.lordavia.ad.strategy;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AdsConfig {
	private String     packageName;
	private AdUpdateCycle updateCycle;
	private List<AdPlacement> ads;
	private List<AdAppId>     adAppIds;
	private List<String> analysisAds;
	/**
	 * True only for configurations built by getSampleAdConfiguration; the class has no setter for
	 * it.
	 */
	private boolean sample;
	private int maxFeedCount;

	public static AdsConfig getSampleAdConfiguration(String packageName) {
		AdsConfig config = new AdsConfig();
		config.setPackageName(packageName);
		AdUpdateCycle cycle = new AdUpdateCycle();
		cycle.setUnit("hour");
		// The sample refreshes every 24 hours, while the fallback in getUpdateCycle is written as
		// 1 day.
		cycle.setValue(24);
		config.setUpdateCycle(cycle);
		List<AdPlacement> ads = new ArrayList<>();
		String[] positions = new String[]{"splash", "main_banner", "reward", "exit_menu", "setting_page", "item_list",
			"interstitial", "float_button", "preview_banner", "editor_banner"};
		for (String position : positions) {
			AdPlacement placement = new AdPlacement();
			placement.setPosition(position);
			AdStrategy strategy = new AdStrategy();
			strategy.setName("normal");

			strategy.setDisplay(getAdDisplay(position));
			placement.setStrategy(strategy);
			"main_banner".equals(position);
			ads.add(placement);
		}
		config.setAds(ads);
		config.sample = true;
		return config;
	}

	private static List<AdDisplay> getAdDisplay(String position) {
		List<AdDisplay> displayList  = new ArrayList<>();
		AdDisplay       display      = new AdDisplay();
		String          adType;
		// The order of the checks settles overlaps. "preview_banner" contains "banner" and becomes
		// banner, "item_list" and "exit_menu" give native_small, and "setting_page" gives
		// native_big. Every sample position matches some branch.
		if (position.contains("splash")) {
			adType = "splash";
		} else if (position.contains("banner")) {
			adType = "banner";
		} else if (position.contains("list")) {
			adType = "native_small";
		} else if (position.contains("setting")) {
			adType = "native_big";
		} else if (position.contains("exit")) {
			adType = "native_small";
		} else if (position.contains("interstitial")) {
			adType = "interstitial";
		} else if (position.contains("float")) {
			adType = "float_button";
		} else if (position.contains("reward")) {
			adType = "reward";
		} else {
			adType = null;
		}
		// only set when a known type matched
		if (adType != null) {
			display.setAdType(adType);
		}
		// Only the float_button position gets its own ad name; every other position gets "*".
		if (position.equalsIgnoreCase("float_button")) {
			display.setAdName("tuia");
		} else {
			display.setAdName("*");
		}
		displayList.add(display);
		return displayList;
	}

	public String getPackageName() { return packageName; }

	public void setPackageName(String packageName) { this.packageName = packageName; }

	public AdUpdateCycle getUpdateCycle() {
		// Lazily defaults to one day when no cycle was set, and stores it so later calls return
		// the same object.
		if (updateCycle == null) {
			updateCycle = new AdUpdateCycle();
			updateCycle.setUnit("day");
			updateCycle.setValue(1);
		}
		return updateCycle;
	}

	public void setUpdateCycle(AdUpdateCycle updateCycle) { this.updateCycle = updateCycle; }

	public List<AdPlacement> getAds() { return ads; }

	public void setAds(List<AdPlacement> ads) { this.ads = ads; }

	public List<AdAppId> getAdAppIds() { return adAppIds; }

	public void setAdAppIds(List<AdAppId> adAppIds) { this.adAppIds = adAppIds; }

	public boolean canAnalysisAd(String network) {
		if (analysisAds != null) {
			// A null list allows no network.
			return analysisAds.contains(network);
		}
		return false;
	}

	public boolean isSample() { return sample; }

	public int getMaxFeedCount() { return maxFeedCount; }

	public void updateStrategyDisplay(String position, String configString) {
		AdStrategy strategy = findAdStrategy(position);
		// An unknown position is ignored here, whereas addStrategyDisplay creates it.
		if (strategy == null) {
			return;
		}
		List<AdDisplay> adDisplays = string2AdDisplays(configString);
		// An empty parse result keeps the old displays rather than clearing them.
		if (adDisplays.size() > 0) {
			strategy.setDisplay(adDisplays);
		}
	}

	private AdStrategy findAdStrategy(String position) {
		if (ads != null && ads.size() > 0) {
			for (AdPlacement placement : ads) {
				// The first placement whose position matches exactly, case included, wins.
				if (placement.getPosition().equals(position)) {
					return placement.getStrategy();
				}
			}
		}
		return null;
	}

	/**
	 * Each ';'-separated entry is a comma list of key:value pairs, rebuilt as one JSON object.
	 * "rate" and "useTopMost" values are written unquoted; all others are quoted. For example,
	 * "adType:banner,rate:50" becomes {"adType":"banner","rate":50}. Values cannot contain ',' or
	 * ';'. Entries that Gson fails to parse, and empty entries or entries with a pair that has no
	 * ':', are skipped.
	 */
	private List<AdDisplay> string2AdDisplays(String configString) {
		List<AdDisplay> displays    = new ArrayList<>();
		String[]        displayStrings = configString.split(";");
		entries:
		for (String displayString : displayStrings) {
			String[]      kvs       = displayString.split(",");
			StringBuilder sb        = new StringBuilder();
			int           pairCount = kvs.length;
			sb.append("{");
			int pairIndex = 0;
			for (String kvString : kvs) {
				int    colonIndex  = kvString.indexOf(":");
				// continue entries drops the whole entry, not just the pair, so
				// "adType:banner,bad" yields no display.
				if (colonIndex < 0) continue entries;
				String key      = kvString.substring(0, colonIndex);
				String value    = kvString.substring(colonIndex + 1);
				String quote = "\"";
				sb.append(quote + key + quote + ":");
				// Unquoted values enter the JSON as they are, so rate:50 parses as a number and
				// useTopMost:true as a boolean.
				if (key.equals("rate") || key.equals("useTopMost")) {
					sb.append(value);
				} else {
					sb.append(quote).append(value).append(quote);
				}
				// The comma is placed by pair index, so the last pair gets none.
				if (pairIndex < pairCount - 1) {
					sb.append(",");
				}
				pairIndex++;
			}
			sb.append("}");
			try {
				AdDisplay adDisplay = new Gson().fromJson(sb.toString(), AdDisplay.class);
				if (adDisplay != null) {
					displays.add(adDisplay);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return displays;
	}

	public void addStrategyDisplay(String position, String configString) {
		AdStrategy strategy = findAdStrategy(position);
		if (strategy == null) {
			// A missing position gets a new placement appended to ads, which must already be
			// non-null here.
			strategy = new AdStrategy();
			AdPlacement placement = new AdPlacement();
			placement.setPosition(position);
			placement.setStrategy(strategy);
			ads.add(placement);
		}
		List<AdDisplay> adDisplays = string2AdDisplays(configString);
		// Unlike updateStrategyDisplay, an empty parse result here clears the displays.
		strategy.setDisplay(adDisplays);

	}
}
