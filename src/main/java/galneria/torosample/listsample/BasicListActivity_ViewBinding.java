/*
 * Butter Knife binding for BasicListActivity: the constructor finds the player container in the
 * given view and stores it in the activity's field, and unbind clears that field.
 */
package galneria.torosample.listsample;

import android.view.View;

import butterknife.Unbinder;

import com.vuluo.photomotion.R;

import im.ene.toro.widget.Container;

import butterknife.internal.Utils;

public class BasicListActivity_ViewBinding implements Unbinder {
  private BasicListActivity target;

  public BasicListActivity_ViewBinding(BasicListActivity target, View source) {
    this.target = target;

    target.container = Utils.findOptionalViewAsType(source, R.id.player_container, "field 'container'", Container.class);
  }

  @Override
  public void unbind() {
    BasicListActivity target = this.target;
    this.target = null;
    if (target == null) {
      return;
    }

    target.container = null;
  }
}
