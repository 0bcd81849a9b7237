package com.myapp.Butterfly.Wallpaper.Hd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. onCreate sets the subclass's content view, so the subclass finds its
 * views after super.onCreate, and shows the action bar where the screen asks for it, with the up
 * arrow where a parent screen is reachable. Up opens the first parent screen, reusing it when it
 * is already in the task.
 */
public abstract class AndromoActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView();

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (isToolbarEnabled()) {
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
      } else {
        actionBar.hide();
      }
    }
  }

  protected void setToolbarTitle(int titleRes) {
    setTitle(titleRes);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home && isParentReachable()) {
      try {
        Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Navigator.open(this, intent);
        return true;
      } catch (ClassNotFoundException e) {
        // isParentReachable has found the class
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /** Called when a delayed ad slot may load; screens with an ad slot override it. */
  public void onDelayedAdLoad() {
  }

  protected abstract void setContentView();

  protected abstract boolean getHandleCustomWindowColor();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isParentReachable();

  protected abstract boolean isDetailActivity();

  /** Class names of this screen's parent screens, nearest first; empty for a top screen. */
  public abstract String[] getParentClassNamesArray();
}
