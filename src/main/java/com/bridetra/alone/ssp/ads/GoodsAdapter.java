/*
 * Binds goods records into the rows of a recycler list built from the item_goods_list layout.
 * BaseRecyclerAdapter supplies the context, the data and the load-more footer. bindItem fills the
 * image, name, price and coin texts and sets a click listener that passes the item's material URL,
 * SKU id and source type to the owning GoodsListFragment's convertUrl.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.bridetra.R;
import com.kk.bridetra.model.JdGoodsVOModel;

import java.util.ArrayList;

/** The goods of one category's grid; tapping an item converts its link and opens the goods page. */
public class GoodsAdapter extends BaseRecyclerAdapter<JdGoodsVOModel> {
    private final GoodsListFragment fragment;

    /** location and categoryId name the grid's tab; the rows do not depend on them. */
    public GoodsAdapter(Activity activity, GoodsListFragment fragment, ArrayList<JdGoodsVOModel> data, boolean showLoadMore,
                        int location, int categoryId) {
        super(activity, data, showLoadMore);
        this.fragment = fragment;
    }

    @Override
    protected void bindItem(ViewHolder holder, final JdGoodsVOModel goods, int position) {
        ImageLoader.loadImage(context, goods.getImgUrl(), (ImageView) holder.getView(R.id.iv_goods_icon));
        ((TextView) holder.getView(R.id.tv_goods_name)).setText(goods.getSkuName());
        ((TextView) holder.getView(R.id.tv_goods_price)).setText("￥" + goods.getPrice());
        ((TextView) holder.getView(R.id.tv_goods_coin)).setText("返" + goods.getCoin() + "金币");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.convertUrl(goods.getMaterialUrl(), goods.getSkuId(), goods.getSourceType());
            }
        });
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_goods_list;
    }
}
