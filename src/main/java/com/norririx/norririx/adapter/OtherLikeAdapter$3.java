package com.norririx.norririx.adapter;

import android.view.View;

import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.panel.PanelProductDetail;

/**
 * Opens product detail in "FIND" mode and expects a result back under request code 0.
 */
class OtherLikeAdapter$3
  implements View.OnClickListener
{
  final OtherLikeAdapter adapter;
  final int position;

  OtherLikeAdapter$3(OtherLikeAdapter adapter, int position)
  {
    this.adapter = adapter;
    this.position = position;
  }

  public void onClick(View view)
  {
    // The Intent and Bundle are shared by the adapter and reused on every click, so extras from
    // earlier clicks stay in them.
    OtherLikeAdapter.access$1200(this.adapter).setClass(OtherLikeAdapter.access$1000(this.adapter), PanelProductDetail.class);
    OtherLikeAdapter.access$1300(this.adapter).putSerializable("findEntity", this.adapter.otherLiskes.get(this.position));
    OtherLikeAdapter.access$1200(this.adapter).putExtra("position", this.position);
    OtherLikeAdapter.access$1200(this.adapter).putExtra("detailState", "FIND");
    // The Bundle is attached after its serializable entry is added, so the Intent carries that
    // entry.
    OtherLikeAdapter.access$1200(this.adapter).putExtras(OtherLikeAdapter.access$1300(this.adapter));
    ((BaseSimpleActivity)OtherLikeAdapter.access$1000(this.adapter)).startActivityForResult(OtherLikeAdapter.access$1200(this.adapter), 0);
  }
}
