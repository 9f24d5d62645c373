package com.norririx.norririx.adapter;

import android.content.Intent;
import android.view.View;

import com.norririx.norririx.base.BaseSimpleActivity;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.entity.plaza.Selection;
import com.norririx.norririx.panel.PanelHomeCircleDetail;

/**
 * Click handler for an experience entry in the selection list; copies the selected item into an
 * ExperienceListPoJo and opens the detail panel expecting a result.
 */
class ElaborateAdapter$2 implements View.OnClickListener {
    final ElaborateAdapter this$0;
    final int val$position;

    ElaborateAdapter$2(ElaborateAdapter adapter, int position) {
        this.this$0 = adapter;
        this.val$position = position;
    }

    public void onClick(View view) {
        Intent intent = new Intent(ElaborateAdapter.access$2400(this.this$0), PanelHomeCircleDetail.class);
        ExperienceListPoJo experienceListPoJo = new ExperienceListPoJo();
        // Each field is read from the list at click time, so if the list changed since binding,
        // the captured position may point at a different item or be out of range.
        experienceListPoJo.setId(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getId());
        experienceListPoJo.setTitle(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getTitle());
        experienceListPoJo.setFavourite_count(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getFavourite_count());
        experienceListPoJo.setComment_count(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getComment_count());
        experienceListPoJo.setTime(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getTime());
        experienceListPoJo.setIntroduction(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getIntroduction());
        experienceListPoJo.setCover_image(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getCover_image());
        experienceListPoJo.setShare_url(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getShare_url());
        experienceListPoJo.setAuthor(((Selection) ElaborateAdapter.access$2200(this.this$0).get(this.val$position)).getAuthor());
        // Extras sent here are "tag" 2 with "onlyTag" 0, and request code 1, which tells this path
        // apart from the request-code-0 paths.
        intent.putExtra("position", this.val$position);
        intent.putExtra("ExperienceListItem", experienceListPoJo);
        intent.putExtra("onlyTag", 0);
        intent.putExtra("tag", 2);
        ((BaseSimpleActivity) ElaborateAdapter.access$2400(this.this$0)).startActivityForResult(intent, 1);
    }
}
