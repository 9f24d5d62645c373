package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Click handler for a seller-show entry; like the show path but without seek count.
 */
class ElaborateAdapter$5 implements View.OnClickListener {
    final ElaborateAdapter this$0;
    final int val$position;

    ElaborateAdapter$5(ElaborateAdapter adapter, int position) {
        this.this$0 = adapter;
        this.val$position = position;
    }

    public void onClick(View view) {
        SellerShowListPojo sellerShowListPojo = new SellerShowListPojo();
        sellerShowListPojo.setId(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getId());
        sellerShowListPojo.setFavourite_count(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getFavourite_count());
        sellerShowListPojo.setComment_count(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getComment_count());
        sellerShowListPojo.setTime(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getTime());
        sellerShowListPojo.setIntroduction(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getIntroduction());
        sellerShowListPojo.setIs_favourite(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getIs_favourite());
        sellerShowListPojo.setCover_image(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getCover_image());
        sellerShowListPojo.setImages(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getImages());
        sellerShowListPojo.setShare_url(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getShare_url());
        sellerShowListPojo.setAuthor(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getAuthor());
        Intent intent = new Intent(ElaborateAdapter.access$2400(this.this$0), PanelHomeCircleDetail.class);
        intent.putExtra("SellerShowListPoJoItem", sellerShowListPojo);
        intent.putExtra("position", this.val$position);
        // "tag" 3 is what separates this path from the show path, since both use request code 0.
        intent.putExtra("tag", 3);
        intent.putExtra("onlyTag", 0);
        ((BaseSimpleActivity) ElaborateAdapter.access$2400(this.this$0)).startActivityForResult(intent, 0);
    }
}
