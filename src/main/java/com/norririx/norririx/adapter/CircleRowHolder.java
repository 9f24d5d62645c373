/*
 * Caches the views of one circle row by id lookup at construction and offers helpers that fill the
 * author header, the main image and count labels. Callers build it once per inflated row and reuse
 * it, calling bindAuthor and setImage for each item they bind.
 */
package com.norririx.norririx.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.plaza.AuthorPoJo;
import com.norririx.norririx.util.Constant;

/**
 * Views of one item_circle_row (the rows of ExperienceAdapter, ShowAdapter, SellerShowAdapter and
 * ExhibtionAdapter) and the bindings they share.
 */
class CircleRowHolder {
    /**
     * The fields are final, so each holder stays tied to the single row passed to the constructor.
     */
    final SimpleDraweeView avatar;
    final TextView nickname;
    final ImageView seller;
    final TextView time;
    final TextView title;
    final SimpleDraweeView image;
    final TextView introduction;
    final TextView price;
    final ImageView collectIcon;
    final TextView collect;
    final TextView share;
    final TextView comment;

    CircleRowHolder(View row) {
        avatar = (SimpleDraweeView) row.findViewById(R.id.circle_civ_avatar);
        nickname = (TextView) row.findViewById(R.id.circle_tv_nickname);
        seller = (ImageView) row.findViewById(R.id.circle_iv_seller);
        time = (TextView) row.findViewById(R.id.circle_tv_time);
        title = (TextView) row.findViewById(R.id.circle_tv_title);
        image = (SimpleDraweeView) row.findViewById(R.id.circle_iv_image);
        introduction = (TextView) row.findViewById(R.id.circle_tv_introduction);
        price = (TextView) row.findViewById(R.id.circle_tv_price);
        collectIcon = (ImageView) row.findViewById(R.id.circle_iv_collect);
        collect = (TextView) row.findViewById(R.id.circle_tv_collect);
        share = (TextView) row.findViewById(R.id.circle_btn_share);
        comment = (TextView) row.findViewById(R.id.circle_btn_comment);
    }

    /**
     * Avatar, nickname, seller badge (author type 1) and the relative time (Unix seconds).
     */
    void bindAuthor(AuthorPoJo author, String createTime) {
        if (author != null) {
            // A null avatar URL clears the image instead of calling Uri.parse on null.
            avatar.setImageURI(author.getAvatar() == null ? null : Uri.parse(author.getAvatar()));
            nickname.setText(author.getNickname());
            // Any author type other than 1 hides the badge with GONE, so it takes no space.
            seller.setVisibility(author.getType() == 1 ? View.VISIBLE : View.GONE);
        }
        // The time string must be numeric, because Long.valueOf throws NumberFormatException
        // otherwise.
        if (createTime != null) {
            time.setVisibility(View.VISIBLE);
            Constant.getRulesTime(time, Long.valueOf(createTime));
        }
    }

    void setImage(String url) {
        image.setImageURI(url == null ? null : Uri.parse(url));
    }

    /**
     * label followed by count, as the detail shows it; a "0" count shows the label alone.
     */
    static String countLabel(String label, String count) {
        // For example ("评论", "12") gives "评论12", while ("评论", "0") or a null count gives "评论". Any
        // other string, even "00", is appended as it is.
        if (count == null || count.equals("0")) {
            return label;
        }
        return label + count;
    }
}
