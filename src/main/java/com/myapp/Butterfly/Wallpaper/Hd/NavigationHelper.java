package com.myapp.Butterfly.Wallpaper.Hd;

/**
 * Tells whether a screen has a parent screen in this app: the first class its
 * getParentClassNamesArray() names, when that class is there. Every navigation style answers
 * alike.
 */
public class NavigationHelper {

  public boolean isReachable(AndromoActivity activity, String style) {
    String[] parents = activity.getParentClassNamesArray();
    if (parents.length == 0) {
      return false;
    }
    try {
      Class.forName(parents[0]);
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
