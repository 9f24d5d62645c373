/*
 * Shows the user's favourites, one row per FavouriteEntity. getView checks five optional parts in
 * a fixed order (product, flash product, feed, show, seller show), and the first non-null part
 * supplies the row's image, title, description and click listener. Prices pass through price and
 * show covers through thumb; both turn missing input into null. Each listener holds the adapter
 * for its context plus the picked object, and starts PanelProductDetail or PanelHomeCircleDetail
 * with extras chosen for that kind of item.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norririx.norririx.R;
import com.norririx.norririx.entity.FavouriteEntity;
import com.norririx.norririx.entity.OtherLikePojo;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;
import com.norririx.norririx.entity.plaza.SellerShowListPojo;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.panel.PanelHomeCircleDetail;
import com.norririx.norririx.panel.PanelProductDetail;
import com.norririx.norririx.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of PanelMyFavourite. Each FavouriteEntity holds one favourited thing (product, flash
 * product, discovery feed, show or seller show); the row shows its cover, title and price or
 * author, and a tap opens it through one of the Open...Listener classes below.
 */
public class MyFavouriteAdapter extends BaseAdapter {
    /**
     * Inflates rows and starts detail pages; the listener classes read it directly.
     */
    Context mContext;
    /**
     * addItem appends without notifying the list, while clear notifies at once.
     */
    List<FavouriteEntity> items;

    public MyFavouriteAdapter(Context context) {
        this.mContext = context;
        this.items = new ArrayList<FavouriteEntity>();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and kept as a ViewHolder tag for reuse.
        if (convertView == null) {
            convertView = View.inflate(this.mContext, R.layout.item_favourite, null);
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.item_favourite_image);
            holder.title = (TextView) convertView.findViewById(R.id.item_favourite_title);
            holder.desc = (TextView) convertView.findViewById(R.id.item_favourite_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FavouriteEntity item = this.items.get(position);
        // All four start as null on every bind, so an entity with none of the five parts gets
        // empty texts and a null click listener.
        String image = null;
        String title = null;
        String desc = null;
        View.OnClickListener listener = null;
        // Order matters: if several parts are set, only the first one met here is shown; for
        // example, an entity with both product and show displays as a product.
        if (item.getProduct() != null) {
            ProductPojo product = item.getProduct();
            image = product.getCover_image();
            title = product.getTitle();
            desc = price(product.getPrice());
            listener = new OpenProductListener(this, product);
        } else if (item.getFlash_product() != null) {
            ProductPojo flash = item.getFlash_product();
            image = flash.getCover_image();
            title = flash.getTitle();
            desc = price(flash.getPrice());
            listener = new OpenFlashProductListener(this, flash);
        } else if (item.getFeed() != null) {
            OtherLikePojo feed = item.getFeed();
            image = feed.getCover_image();
            title = feed.getTitle();
            // A feed row shows its demand price rather than a sale price.
            desc = price(feed.getDemand_price());
            listener = new OpenFindItemListener(this, feed);
        } else if (item.getShow() != null) {
            ShowListPoJo show = item.getShow();
            image = thumb(show.getCover_image());
            title = show.getIntroduction();
            // A show has no price, so the author's nickname takes its place, or null when there is
            // no author.
            desc = show.getAuthor() == null ? null : show.getAuthor().getNickname();
            listener = new OpenShowListener(this, show);
        } else if (item.getSeller_show() != null) {
            SellerShowListPojo sellerShow = item.getSeller_show();
            image = thumb(sellerShow.getCover_image());
            title = sellerShow.getTitle();
            desc = price(sellerShow.getPrice());
            listener = new OpenSellerShowListener(this, sellerShow);
        }
        if (image != null) {
            // Uri.parse is only reached with a non-null image.
            holder.image.setImageURI(Uri.parse(image));
        }
        holder.title.setText(title);
        holder.desc.setText(desc);
        convertView.setOnClickListener(listener);
        return convertView;
    }

    /** Prices come in cents. */
    static String price(String cents) {
        // Null or empty input gives null, which empties the TextView; otherwise the formatted
        // value gets the currency sign in front.
        return cents == null || cents.length() == 0 ? null : "￥" + Constant.formatPrice(cents);
    }

    static String thumb(CoverImagePoJo cover) {
        // Shows use the thumbnail of their cover; a missing cover yields null.
        return cover == null ? null : cover.getThumb_image();
    }

    public void addItem(FavouriteEntity item) {
        this.items.add(item);
    }

    public void clear() {
        this.items.clear();
        // Unlike addItem, clear refreshes the list at once.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView desc;
    }

    /**
     * Opens product detail for a favourite product.
     */
    private static class OpenProductListener
        implements View.OnClickListener
    {
        final MyFavouriteAdapter adapter;
        final ProductPojo product;

        OpenProductListener(MyFavouriteAdapter adapter, ProductPojo product)
        {
            this.adapter = adapter;
            this.product = product;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelProductDetail.class);
            // The detail screen's state and key for a recommended product.
            intent.putExtra("detailState", "RECOMMEND");
            // The product goes into the intent as an extra, so ProductPojo must be a type putExtra
            // accepts, such as Serializable or Parcelable.
            intent.putExtra("recommendProduct", this.product);
            this.adapter.mContext.startActivity(intent);
        }
    }

    private static class OpenFlashProductListener
        implements View.OnClickListener
    {
        final MyFavouriteAdapter adapter;
        final ProductPojo flash;

        OpenFlashProductListener(MyFavouriteAdapter adapter, ProductPojo flash)
        {
            this.adapter = adapter;
            this.flash = flash;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelProductDetail.class);
            // The detail screen's state and key for a flash product.
            intent.putExtra("detailState", "FLASH");
            intent.putExtra("flashProduct", this.flash);
            this.adapter.mContext.startActivity(intent);
        }
    }

    private static class OpenFindItemListener
        implements View.OnClickListener
    {
        final MyFavouriteAdapter adapter;
        final OtherLikePojo otherLike;

        OpenFindItemListener(MyFavouriteAdapter adapter, OtherLikePojo otherLike)
        {
            this.adapter = adapter;
            this.otherLike = otherLike;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelProductDetail.class);
            // The detail screen's state and key for a find item.
            intent.putExtra("detailState", "FIND");
            intent.putExtra("findEntity", this.otherLike);
            this.adapter.mContext.startActivity(intent);
        }
    }

    private static class OpenShowListener
        implements View.OnClickListener
    {
        final MyFavouriteAdapter adapter;
        final ShowListPoJo showList;

        OpenShowListener(MyFavouriteAdapter adapter, ShowListPoJo showList)
        {
            this.adapter = adapter;
            this.showList = showList;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            // The whole show object travels under its own key, whereas a comment row passes only
            // an id and a tag to the same page.
            intent.putExtra("ShowListPoJoItem", this.showList);
            this.adapter.mContext.startActivity(intent);
        }
    }

    private static class OpenSellerShowListener
        implements View.OnClickListener
    {
        final MyFavouriteAdapter adapter;
        final SellerShowListPojo sellerShowListPojo;

        OpenSellerShowListener(MyFavouriteAdapter adapter, SellerShowListPojo sellerShowListPojo)
        {
            this.adapter = adapter;
            this.sellerShowListPojo = sellerShowListPojo;
        }

        public void onClick(View view)
        {
            Intent intent = new Intent(this.adapter.mContext, PanelHomeCircleDetail.class);
            // The seller show travels under a key distinct from the plain show's key.
            intent.putExtra("SellerShowListPoJoItem", this.sellerShowListPojo);
            this.adapter.mContext.startActivity(intent);
        }
    }
}
