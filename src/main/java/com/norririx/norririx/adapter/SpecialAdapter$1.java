package com.norririx.norririx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norririx.norririx.entity.session.CurrentSessionPoJo;
import com.norririx.norririx.panel.PanelProductList;

/**
 * Opens the product list screen for a quick-buy session.
 */
class SpecialAdapter$1
  implements View.OnClickListener
{
  final SpecialAdapter adapter;
  final CurrentSessionPoJo quickBuyItem;

  SpecialAdapter$1(SpecialAdapter adapter, CurrentSessionPoJo quickBuyItem)
  {
    this.adapter = adapter;
    this.quickBuyItem = quickBuyItem;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(SpecialAdapter.access$100(this.adapter), PanelProductList.class);
    Bundle bundle = new Bundle();
    // The session is stored as a Serializable in the Bundle, so CurrentSessionPoJo must stay
    // serializable.
    bundle.putSerializable("currentSession", this.quickBuyItem);
    // The type is sent as the int 0 under "type".
    bundle.putInt("type", 0);
    intent.putExtras(bundle);
    SpecialAdapter.access$100(this.adapter).startActivity(intent);
  }
}
