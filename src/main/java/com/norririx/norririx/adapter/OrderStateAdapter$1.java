package com.norririx.norririx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norririx.norririx.entity.order.OrderPojo;
import com.norririx.norririx.panel.PanelUserOrderStateDetail;

/**
 * Opens the state detail screen for the tapped order.
 */
class OrderStateAdapter$1
  implements View.OnClickListener
{
  final OrderStateAdapter adapter;
  final OrderPojo item;

  OrderStateAdapter$1(OrderStateAdapter adapter, OrderPojo item)
  {
    this.adapter = adapter;
    this.item = item;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent();
    intent.setClass(OrderStateAdapter.access$1000(this.adapter), PanelUserOrderStateDetail.class);
    Bundle bundle = new Bundle();
    // The order is put in a Bundle under "order" as a Serializable, so OrderPojo must stay
    // serializable.
    bundle.putSerializable("order", this.item);
    intent.putExtras(bundle);
    OrderStateAdapter.access$1000(this.adapter).startActivity(intent);
  }
}
