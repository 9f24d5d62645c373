package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Click handler for a show entry; copies the selected item into a ShowListPoJo, including seek
 * count, favourite flag and images.
 */
class ElaborateAdapter$4 implements View.OnClickListener {
    final ElaborateAdapter this$0;
    final int val$position;

    ElaborateAdapter$4(ElaborateAdapter adapter, int position) {
        this.this$0 = adapter;
        this.val$position = position;
    }

    public void onClick(View view) {
        ShowListPoJo showListPoJo = new ShowListPoJo();
        // Fields come from the current list at the captured position, so the list must not have
        // shrunk since binding.
        showListPoJo.setId(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getId());
        showListPoJo.setSeek_count(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getSeek_count());
        showListPoJo.setFavourite_count(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getFavourite_count());
        showListPoJo.setComment_count(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getComment_count());
        showListPoJo.setTime(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getTime());
        showListPoJo.setIntroduction(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getIntroduction());
        showListPoJo.setIs_favourite(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getIs_favourite());
        showListPoJo.setCover_image(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getCover_image());
        showListPoJo.setImages(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getImages());
        showListPoJo.setShare_url(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getShare_url());
        showListPoJo.setAuthor(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getAuthor());
        // Extras sent here are "tag" 1 with "onlyTag" 0, and request code 0, which this path
        // shares with the seller-show path.
        Intent intent = new Intent(ElaborateAdapter.access$2400(this.this$0), PanelHomeCircleDetail.class);
        intent.putExtra("ShowListPoJoItem", showListPoJo);
        intent.putExtra("position", this.val$position);
        intent.putExtra("tag", 1);
        intent.putExtra("onlyTag", 0);
        ((BaseSimpleActivity) ElaborateAdapter.access$2400(this.this$0)).startActivityForResult(intent, 0);
    }
}
