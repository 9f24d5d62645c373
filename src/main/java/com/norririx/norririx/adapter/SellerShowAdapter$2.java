package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.panel.PanelCommentList;

/**
 * Opens the comment list for a seller show post.
 */
class SellerShowAdapter$2
  implements View.OnClickListener
{
  final SellerShowAdapter adapter;
  final SellerShowListPojo item;

  SellerShowAdapter$2(SellerShowAdapter adapter, SellerShowListPojo item)
  {
    this.adapter = adapter;
    this.item = item;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(SellerShowAdapter.access$1400(this.adapter), PanelCommentList.class);
    intent.putExtra("subject_id", this.item.getId());
    // The plaza type is passed as the string "3", while ShowAdapter passes "1" for show posts.
    intent.putExtra("plaza_type", "3");
    SellerShowAdapter.access$1400(this.adapter).startActivity(intent);
  }
}
