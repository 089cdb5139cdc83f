package com.minevan.bubbles.grim.reaper.wallpapers;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1603220620_01d219183a {

  public void runIntent(Context context) {

    String launchString = context.getApplicationContext().getResources().getString(R.string.Googleplay_1603220620_01d219183a_sublink);

    // utility link generator for Amazon and Google Play
    if (BuildFlags.isAmazonMarket()) { // Amazon
      String amazonAppId = BuildFlags.getAmazonAppId(launchString);
      // An empty app id shows a toast instead of opening anything.
      if (amazonAppId.length() > 0) {

        BuildFlags.openMarketLink(context, "amzn://apps/" + amazonAppId, "http://www.amazon.com/gp/mas/dl/" + amazonAppId);

      } else {

        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();

      }

    } else if (BuildFlags.isWebLinkMarket()) { // web link
      String webLink = BuildFlags.getWebLink(context, launchString);
      // A null or empty web link does nothing.
      if (webLink != null && !webLink.equals("")) {
        BuildFlags.openMarketLink(context, webLink, webLink);
      }
    } else { // Google Play
      String marketLink;
      String webPrefix;
      if (launchString.startsWith("details?") || launchString.startsWith("developer?")) {
        webPrefix = "http://play.google.com/store/apps/";
      } else if (launchString.startsWith("dev?")) {
        webPrefix = "https://play.google.com/store/apps/";
      } else {
        webPrefix = "http://play.google.com/store/";
      }

      marketLink = "market://" + launchString;
      webPrefix += launchString;

      BuildFlags.openMarketLink(context, marketLink, webPrefix);
    }

  }

}
