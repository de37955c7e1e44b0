/*
 * Backs the dictionary management list. It holds a mutable list of DictInfo objects and renders
 * each one into a recycled row layout that shows names, size, and either download progress or a
 * hint. The delete and insert helpers change the list and then notify the view. setDataList swaps
 * the list without a refresh, so callers must call notifyDataSetChanged themselves. Rows for the
 * "enid" and "e2id" types replace the name and hint with their own strings and hide the right-hand
 * name and arrow.
 */
package com.naver.android.globaldict.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.globaldict.R;
import com.naver.android.globaldict.model.DictInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class DictsManagerAdapter extends BaseAdapter{
    /**
     * The list is held by reference, not copied, so changes made by the caller show up at the next
     * refresh.
     */
    private ArrayList<DictInfo> dicts;

    private Context mContext;

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        TextView downloadEditItemDictLeftName;
        TextView downloadEditItemDictRightName;
        ImageView downloadEditItemDictArrow;
        TextView downloadEditItemDictSize;
        ImageView downloadEditItemDictDelBtn;
        ImageView downloadEditItemDictDragger;
        TextView downloadEditItemDictPercent;
        TextView downloadEditItemDictHint;
    }

    public DictsManagerAdapter(Context context,ArrayList<DictInfo> dicts){
        mContext = context;
        this.dicts = dicts;
    }

    public void setDataList(ArrayList<DictInfo> dicts){
        this.dicts = dicts;
    }

    public ArrayList<DictInfo> getDataList(){
        return dicts;
    }

    /**
     * position must be a valid index, or ArrayList.remove throws.
     */
    public void deleteItemAtPostion(int position){
        dicts.remove(position);
        notifyDataSetChanged();
    }

    /**
     * position may range from 0 to size inclusive, where size appends at the end.
     */
    public void addItemToDicts(int position,DictInfo item){
        dicts.add(position,item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dicts.size();
    }

    @Override
    public Object getItem(int position) {
        return dicts.get(position);
    }

    /**
     * Ids are list positions, so they change when items are moved, deleted or inserted.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches views only for a new row. A recycled row reuses its holder from the
        // tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.dicts_manager_download_edit_item, parent, false);
            holder.downloadEditItemDictLeftName =
                    (TextView)convertView.findViewById(R.id.download_edit_item_dict_left_name);
            holder.downloadEditItemDictRightName =
                    (TextView)convertView.findViewById(R.id.download_edit_item_dict_right_name);
            holder.downloadEditItemDictArrow =
                    (ImageView)convertView.findViewById(R.id.download_edit_item_dict_arrow);
            holder.downloadEditItemDictSize =
                    (TextView)convertView.findViewById(R.id.download_edit_item_dict_size);
            holder.downloadEditItemDictDelBtn =
                    (ImageView)convertView.findViewById(R.id.download_edit_item_del_btn_iv);
            holder.downloadEditItemDictDragger =
                    (ImageView)convertView.findViewById(R.id.download_edit_item_dict_dragger_iv);
            holder.downloadEditItemDictPercent =
                    (TextView)convertView.findViewById(R.id.download_edit_item_dict_percent);
            holder.downloadEditItemDictHint =
                    (TextView)convertView.findViewById(R.id.download_edit_item_dict_hint);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        DictInfo dicInfo = dicts.get(position);

        holder.downloadEditItemDictLeftName.setText(dicInfo.getDictLeftName());
        holder.downloadEditItemDictRightName.setText(dicInfo.getDictRightName());
        holder.downloadEditItemDictHint.setText(R.string.dicts_manager_activity_download_hint);
        //复原
        holder.downloadEditItemDictRightName.setVisibility(View.VISIBLE);
        holder.downloadEditItemDictArrow.setVisibility(View.VISIBLE);

        // getDictType must not return null, since equals is called on it.
        String itemDictType = dicInfo.getDictType();
        if(itemDictType.equals("enid") || itemDictType.equals("e2id")) {
            if( itemDictType.equals("enid") ) {
                holder.downloadEditItemDictLeftName.setText(R.string.enid_download_selector_title);
                holder.downloadEditItemDictHint.setText(R.string.enid_dict_manager_description);
            } else {
                holder.downloadEditItemDictLeftName.setText(R.string.e2id_download_selector_title);
                holder.downloadEditItemDictHint.setText(R.string.e2id_dict_manager_description);
            }
            holder.downloadEditItemDictRightName.setVisibility(View.GONE);
            holder.downloadEditItemDictArrow.setVisibility(View.GONE);
        }

        // The delete button carries the row position so a click handler can tell which item it
        // belongs to.
        holder.downloadEditItemDictDelBtn.setTag(position);
        // A row that is downloading hides its drag handle and hint and shows size progress plus a
        // percentage. Otherwise it shows the full size, the handle and the hint.
        if(dicInfo.isDownloading()){
            holder.downloadEditItemDictDragger.setVisibility(View.GONE);
            DecimalFormat df = new DecimalFormat("#.#");
            // Both sizes show at most one decimal place, so 12.34 of 45.6 displays as
            // "(12.3/45.6MB)".
            holder.downloadEditItemDictSize.setText("("+df.format(dicInfo.getDictDownloadedSize()) + "/" + df.format(dicInfo.getDictTotalSize()) +"MB)");

            NumberFormat nf = NumberFormat.getPercentInstance();
            nf.setMinimumFractionDigits(0);

            // The ratio is computed in floating point, and the percent format scales it by 100.
            // For example, 12.34 / 45.6 is about 0.27, which shows as about 27%.
            String downloadedPercentage = nf.format((double) dicInfo.getDictDownloadedSize()/dicInfo.getDictTotalSize());
            holder.downloadEditItemDictPercent.setText(downloadedPercentage);
            holder.downloadEditItemDictPercent.setVisibility(View.VISIBLE);
            holder.downloadEditItemDictHint.setVisibility(View.GONE);
        }else{
            holder.downloadEditItemDictSize.setText("("+dicInfo.getDictSize()+"MB)");
            holder.downloadEditItemDictDragger.setVisibility(View.VISIBLE);
            holder.downloadEditItemDictPercent.setVisibility(View.GONE);
            holder.downloadEditItemDictHint.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
