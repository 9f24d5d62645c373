package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Opens the circle detail screen for a seller show post, along with its list position.
 */
class SellerShowAdapter$3
  implements View.OnClickListener
{
  final SellerShowAdapter adapter;
  final SellerShowListPojo item;
  final int position;

  SellerShowAdapter$3(SellerShowAdapter adapter, SellerShowListPojo item, int position)
  {
    this.adapter = adapter;
    this.item = item;
    this.position = position;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(SellerShowAdapter.access$1400(this.adapter), PanelHomeCircleDetail.class);
    intent.putExtra("SellerShowListPoJoItem", this.item);
    // Sends onlyTag 3, which matches plaza_type "3" used for the comment list of the same kind of
    // post.
    intent.putExtra("onlyTag", 3);
    intent.putExtra("position", this.position);
    SellerShowAdapter.access$1400(this.adapter).startActivity(intent);
  }
}
