/*
 * Adapter listing PetInfo entries, each with a name, optional care and feeding notes, and an
 * image. getView inflates a fresh row on every call instead of reusing convertView, fills a new
 * PetListViewHolder, and hides note lines whose text is empty. An image URL goes through the t
 * call chain with default_image passed along. Without a URL the row shows default_image directly.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import b.c.a.t;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.PetInfo;

import java.util.ArrayList;

/*
宠物多方位分析 的列表内容的adapter
 */
public class PetListAdapter extends BaseAdapter {
    private String tag = "PetListAdapter";
    private Context context = null;
    /**
     * Held by reference; getCount and getItem read it directly.
     */
    private ArrayList<PetInfo> pets = null;

    public PetListAdapter(Context context, ArrayList<PetInfo> pets) {
        this.context = context;
        this.pets = pets;
    }

    @Override

    public int getCount() {
        return this.pets.size();
    }

    @Override
    public Object getItem(int position) {
        return this.pets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // An empty list or a position past the end returns convertView unchanged, which may be
        // null.
        if (!pets.isEmpty()) {
            if (pets.size() > position) {
                PetInfo petInfo = pets.get(position);
                // A new row is inflated each time, so visibility set below never carries over from
                // an earlier item.
                view = View.inflate(context, R.layout.listview_pet_item, null);
                PetListViewHolder petListViewHolder = new PetListViewHolder();
                petListViewHolder.name = view.findViewById(R.id.nickname);
                petListViewHolder.caution = view.findViewById(R.id.caution);
                petListViewHolder.feeding = view.findViewById(R.id.feeding);
                petListViewHolder.image = view.findViewById(R.id.imageview);
                petListViewHolder.name.setText(petInfo.getName());
                // A null or empty note hides the line with GONE so it takes no space. Otherwise
                // the text gets a fixed label prefix and the line is made visible.
                if (TextUtils.isEmpty(petInfo.getCareNotes())) {
                    petListViewHolder.caution.setVisibility(View.GONE);
                } else {
                    petListViewHolder.caution.setText("照顾须知：" + petInfo.getCareNotes());
                    petListViewHolder.caution.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(petInfo.getFeedingNotes())) {
                    petListViewHolder.feeding.setVisibility(View.GONE);
                } else {
                    petListViewHolder.feeding.setText("喂养注意：" + petInfo.getFeedingNotes());
                    petListViewHolder.feeding.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(petInfo.getImageUrl())) {
                    t.o(context).j(petInfo.getImageUrl()).c().g(this.context.getResources().getDrawable(R.drawable.default_image)).e(petListViewHolder.image);

                } else {
                    petListViewHolder.image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.default_image));
                }
            }
        }
        return view;
    }

    /**
     * Holds the four views of one row. It is built anew on each call and never stored as a tag.
     */
    private static class PetListViewHolder {
        //宠物图片
        ImageView image = null;
        //宠物名字
        TextView name = null;
        //照顾须知
        TextView caution = null;
        //喂养注意
        TextView feeding = null;
    }
}
