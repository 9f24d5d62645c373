package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.panel.PanelHomeSendExhibitionShow;

/**
 * Picks an order to attach to a show post and returns it to the calling screen.
 */
class OrderListAdapter$1
  implements View.OnClickListener
{
  final OrderListAdapter adapter;
  final boolean finalIsOk;
  final OrderPojo item;

  OrderListAdapter$1(OrderListAdapter adapter, boolean finalIsOk, OrderPojo item)
  {
    this.adapter = adapter;
    this.finalIsOk = finalIsOk;
    this.item = item;
  }

  public void onClick(View view)
  {
    // Only orders flagged as completed can be attached; any other order shows a dialog and the
    // screen stays open.
    if (this.finalIsOk)
    {
      Intent intent = new Intent(OrderListAdapter.access$500(this.adapter), PanelHomeSendExhibitionShow.class);
      intent.putExtra("order", this.item);
      ((BaseSimpleActivity)OrderListAdapter.access$500(this.adapter)).setResult(0, intent);
      ((BaseSimpleActivity)OrderListAdapter.access$500(this.adapter)).finish();
      // setResult is called before finish so that the caller receives the order.
      return;
    }
    ((BaseSimpleActivity)OrderListAdapter.access$500(this.adapter)).showDialog("未完成的订单不能关联", false);
  }
}
